package com.talnovik.pepephone.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnovik.pepephone.R;
import com.talnovik.pepephone.dtos.Llamada;
import com.talnovik.pepephone.utils.Constants;
import com.talnovik.pepephone.utils.ContactUtils;
import com.talnovik.pepephone.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Shows the call detail rows, hiding the date on a row with the same day as the row above.
 */
public class DetalleLlamadasAdapter extends BaseAdapter implements Constants {
    private Context mContext;
    private ArrayList<Llamada> mLlamadas;
    private boolean showImpuesto;

    private DetalleLlamadasAdapter() {
        // este constructor no se usa...
    }

    public DetalleLlamadasAdapter(Context context, ArrayList<Llamada> llamadas) {
        mContext = context;
        mLlamadas = llamadas;

        // miro las preferencias y me guardo en una variable privada si tengo que mostrar el impuesto o no..
        SharedPreferences sp = Utils.getPrefs(context);
        // Read once at construction; a change to the preference only applies to a new adapter.
        showImpuesto = sp.getBoolean("SP_MOSTRAR_IMPUESTO", false);
    }

    /**
     * Doesn't call notifyDataSetChanged; the caller must do that.
     */
    public void updateLlamadas(ArrayList<Llamada> llamadas) {
        this.mLlamadas = llamadas;
    }

    @Override
    public int getCount() {
        return (mLlamadas != null ? mLlamadas.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return mLlamadas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Llamada llamada = mLlamadas.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.consumo_resumen_detalle_item, null);
        }

        // Obtener las referencias a los TextViews
        final TextView lineFecha = (TextView) convertView.findViewById(R.id.line_fecha);
        final TextView lineNumero = (TextView) convertView.findViewById(R.id.line_numero);
        final TextView lineNombreAgenda = (TextView) convertView.findViewById(R.id.line_nombreagenda);
        final TextView lineHoraInicio = (TextView) convertView.findViewById(R.id.line_hora_inicio);
        final TextView lineTipo = (TextView) convertView.findViewById(R.id.line_tipo);
        final TextView lineDuracion = (TextView) convertView.findViewById(R.id.line_duracion);
        final TextView lineImporte = (TextView) convertView.findViewById(R.id.line_importe);

        // Poner todo su contenido
        lineFecha.setText(llamada.getFecha().substring(0, 10));

        String tel = llamada.getMsisdn().trim();
        // Numbers shorter than 6 characters are shown trimmed but not formatted.
        if (tel.length() >= 6) {
            tel = Utils.formatTelNumber(tel);
        }
        lineNumero.setText(tel);
        // The contact lookup uses the trimmed raw number, not the formatted one.
        lineNombreAgenda.setText(ContactUtils.getInstance().getContactNameOrBlank(mContext, llamada.getMsisdn().trim()));
        lineHoraInicio.setText(llamada.getFecha().substring(11, 16));
        lineTipo.setText(llamada.getObservaciones());

        // miro si es sms o no...
        if ("sms".equalsIgnoreCase(llamada.getTiplla())) {
            lineDuracion.setText("SMS");
        } else {
            try {
                // los minutos se muestran como numero, sin ceros a la izquierda
                lineDuracion.setText(Integer.parseInt(llamada.getMinlla().trim()) + "m " + llamada.getSeglla().trim() + "s");
            } catch (Exception e) {
                // si los minutos no son numericos, se muestran tal cual
                lineDuracion.setText(llamada.getMinlla().trim() + "m " + llamada.getSeglla().trim() + "s");
            }
        }

        double importe2decimales;
        // The tax-included amount is used only if the preference is on and that field isn't blank;
        // otherwise the plain amount.
        if (showImpuesto && (llamada.getImpllaII() != null && llamada.getImpllaII().trim().length() > 0)) {
            importe2decimales = Double.valueOf(llamada.getImpllaII().trim());
        } else {
            importe2decimales = Double.valueOf(llamada.getImplla().trim());
        }
        // "0.##" keeps at most two decimals and drops trailing zeros, with the locale's separator,
        // such as 0.2 giving "0,2" in Spanish.
        DecimalFormat df = new DecimalFormat("0.##");
        String importeFormateado = df.format(importe2decimales);

        // comprobamos si hay que meterle un cero más... (p.ej: 0,2 --> 0,20€)
        int separador = importeFormateado.indexOf(df.getDecimalFormatSymbols().getDecimalSeparator());
        // Pads one decimal to two, as "0,2" to "0,20"; zero formats to "0" with no separator and
        // stays so.
        if (importe2decimales != 0 && separador >= 0 && importeFormateado.substring(separador + 1).length() == 1) {
            importeFormateado = importeFormateado + "0";
        }

        lineImporte.setText(importeFormateado + " " + mContext.getResources().getString(R.string.euro_sign));

        // si no es la primera, miro a ver si tengo que poner la fecha, o no (si es igual a la anterior saco solo la hora, pero si es diferente pongo fecha y hora)
        if (position > 0) {
            // Compares only the day part with the row above, so calls on the same day share one
            // date heading.
            if (llamada.getFecha().substring(0, 10).equalsIgnoreCase(((Llamada) getItem(position - 1)).getFecha().substring(0, 10))) {
                lineFecha.setVisibility(View.GONE);
            } else {
                lineFecha.setVisibility(View.VISIBLE);
            }
        } else {
            lineFecha.setVisibility(View.VISIBLE);
        }

        // listener para poder llamar de un click
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String number = "tel:" + llamada.getMsisdn();
                Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(number));
                // NEW_TASK is needed since mContext may not be an Activity.
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(callIntent);
            }
        });

        return convertView;
    }

}
