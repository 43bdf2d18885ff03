/*
 * Adapts a list of Line objects to a ListView by inflating line_item rows. Rows are recycled
 * through a ViewHolder stored as the view tag, so findViewById runs once per inflated row. Each
 * row shows "alias (number)", or just the number, with nine-character numbers grouped in threes.
 */
package com.talnovik.pepephone.widget.config;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talnovik.pepephone.R;

import java.util.List;

public class LineAdapter extends ArrayAdapter<Line> {

    private final Context context;
    /**
     * This is the same list handed to the superclass, and getView reads rows from it by position.
     */
    private final List<Line> values;

    public LineAdapter(Context context, List<Line> values) {
        super(context, R.layout.line_item, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row to reuse. The row is inflated with
        // attachToRoot false because the ListView adds it itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.line_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.aliasTextView = convertView.findViewById(R.id.line_item_alias_and_number_text_view);
            convertView.setTag(viewHolder);
        } else {
            // Every inflated row gets a ViewHolder tag above, so a recycled row always carries
            // one.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Line line = values.get(position);

        viewHolder.aliasTextView.setText(formatLine(line));

        return convertView;
    }

    /**
     * Example: alias "Work" and msisdn "600111222" give "Work (600 111 222)". A null or empty
     * alias falls back to the formatted number alone.
     */
    private String formatLine(Line line) {
        if (line.getAlias() != null && !line.getAlias().isEmpty()) {
            return line.getAlias() + " (" + formatMsisdn(line.getMsisdn()) + ")";
        }
        return formatMsisdn(line.getMsisdn());
    }

    /**
     * Only strings of exactly nine characters are split 3-3-3. Any other length, such as a
     * twelve-character number, is returned unchanged.
     */
    public String formatMsisdn(String msisdn) {
        if (msisdn.length() !=9) {
            return msisdn;
        }

        StringBuilder formattedMsisdn = new StringBuilder();
        formattedMsisdn.append(msisdn.substring(0, 3));
        formattedMsisdn.append(" ");
        formattedMsisdn.append(msisdn.substring(3, 6));
        formattedMsisdn.append(" ");
        formattedMsisdn.append(msisdn.substring(6, 9));

        return formattedMsisdn.toString();
    }

    private static class ViewHolder {

        private TextView aliasTextView;
    }
}
