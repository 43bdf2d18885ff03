/*
 * Widget configuration screen that chooses which line a widget shows. It reads the widget id from
 * the launching intent and sets a canceled result before building any UI. It then shows one of
 * three states. With no auth token, a login prompt opens MainActivity. With a token but no stored
 * lines, it shows a message. Otherwise it lists the lines. Tapping a line stores its number under
 * the widget id through SharedPrefsUtil, broadcasts the choice to Receiver, and finishes with
 * RESULT_OK.
 */
package com.talnovik.pepephone.widget.config;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.talnovik.pepephone.MainActivity;
import com.talnovik.pepephone.R;
import com.talnovik.pepephone.widget.Receiver;
import com.talnovik.pepephone.widget.utils.SharedPrefsUtil;
import com.talnovik.pepephone.widget.utils.TokenUtil;

import java.util.List;

public class LineSelectionConfigureActivity extends ComponentActivity {

    /**
     * Key of the extra that carries the navigation bundle built by getLoginBundle.
     */
    private static final String EXTRA_DATA_KEY = "extraData";

    /**
     * This stays INVALID_APPWIDGET_ID unless the launching intent supplies an id, and onCreate
     * then finishes at once.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null && getIntent().getExtras() != null) {
            appWidgetId = getIntent().getExtras().getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Without a widget id there is nothing to configure, so the activity closes before any
        // layout is set.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // putExtra changes the launching intent itself and returns it. Setting RESULT_CANCELED
        // this early means leaving through back, the close icon or the login button reports the
        // widget as not configured.
        Intent resultValue = getIntent()
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_CANCELED, resultValue);

        setContentView(R.layout.activity_widget_configure);

        ImageView closeButtonImageView = findViewById(R.id.configure_widget_header_close_button_image_view);
        closeButtonImageView.setColorFilter(Color.WHITE);
        closeButtonImageView.setAlpha(1F);
        closeButtonImageView.setOnClickListener(view -> finish());

        TextView headerTitleTextView = findViewById(R.id.configure_widget_header_title_text_view);
        LinearLayout noLinesLayout = findViewById(R.id.configure_widget_no_lines_layout);
        TextView visibleMessageTextView = findViewById(R.id.configure_widget_user_message_text_view);
        ListView lineListView = findViewById(R.id.configure_widget_lines_list_view);
        LinearLayout loginButtonLayout = findViewById(R.id.configure_widget_login_button_layout);
        Button loginButton = findViewById(R.id.configure_widget_login_button);

        headerTitleTextView.setText(R.string.appwidget_configure_activity_title_line);
        // getCurrentAuthToken clears every stored pref when no token is usable. Lines are loaded
        // after it, so in that case the list comes back empty.
        String authToken = TokenUtil.getCurrentAuthToken(this);
        List<Line> lines = SharedPrefsUtil.INSTANCE.loadLines(this);
        // A missing token takes priority over stored lines. The list is hidden and the no-lines
        // layout, with its login button, stays visible.
        if (authToken == null) {
            lineListView.setVisibility(View.GONE);
            headerTitleTextView.setText(R.string.appwidget_configure_activity_title_login);
            visibleMessageTextView.setText(R.string.appwidget_configure_activity_body_login);
            // The result is canceled again before finishing, so this widget is still left
            // unconfigured after the login screen opens.
            loginButton.setOnClickListener(v -> {
                startActivity(getLoginIntent(this, appWidgetId));
                setResult(RESULT_CANCELED, resultValue);
                finish();
            });
        } else if (lines.isEmpty()) {
            lineListView.setVisibility(View.GONE);
            loginButtonLayout.setVisibility(View.GONE);
            visibleMessageTextView.setText(R.string.appwidget_configure_activity_body_no_lines);
        } else {
            noLinesLayout.setVisibility(View.GONE);
            // getItemAtPosition returns the Line that the adapter shows at that row.
            lineListView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
                String configuredWidgetLine = ((Line) parent.getItemAtPosition(position)).getMsisdn();
                // The choice is saved under a key built from the widget id before the broadcast is
                // sent.
                SharedPrefsUtil.INSTANCE.saveWidgetSelectedLinePref(this, appWidgetId, configuredWidgetLine);

                // Tell the widget receiver which line was selected
                Intent intent = new Intent(this, Receiver.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The action string and the "line" extra carry the choice to Receiver along with
                // the widget id.
                intent.setAction("ACTION_APPWIDGET_LINE_CONFIG");
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                intent.putExtra("line", configuredWidgetLine);
                sendBroadcast(intent);

                // RESULT_OK with the widget id replaces the canceled result set in onCreate.
                setResult(RESULT_OK, getIntent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
                finish();
            });

            LineAdapter adapter = new LineAdapter(this, lines);
            lineListView.setAdapter(adapter);
        }
    }

    /**
     * The action is set to the current time in milliseconds, giving each login intent its own
     * action string.
     */
    private Intent getLoginIntent(Context context, int appWidgetId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra(EXTRA_DATA_KEY, getLoginBundle());
        intent.setAction(Long.toString(System.currentTimeMillis()));
        return intent;
    }

    /**
     * Builds {"widget": {"navigation": "login", "payload": empty bundle}} as nested Bundles.
     */
    private Bundle getLoginBundle() {
        Bundle widgetBundle = new Bundle();
        widgetBundle.putString("navigation", "login");
        widgetBundle.putBundle("payload", new Bundle());
        Bundle bundle = new Bundle();
        bundle.putBundle("widget", widgetBundle);
        return bundle;
    }
}
