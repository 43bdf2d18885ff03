/*
 * Chooses which widget view to render from the stored auth token, the widget's selected line, the
 * services list and the cached line JSON, and defines the contract every view factory implements.
 * getInstance(Context, int) reads those four values from shared preferences and hands them to the
 * four-argument overload, which picks a login prompt, a line-selection prompt or the consumption
 * view, in that priority. The default helpers build the main activity's launch intent and wrap it
 * in a pending intent that implementations attach as tap handlers.
 */
package com.talnovik.pepephone.widget.views;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.talnovik.pepephone.MainActivity;
import com.talnovik.pepephone.widget.utils.SharedPrefsUtil;
import com.talnovik.pepephone.widget.utils.TokenUtil;
import com.talnovik.pepephone.widget.views.impl.ConsumptionInfoWidgetFactory;
import com.talnovik.pepephone.widget.views.impl.LineSelectionNeededWidgetViewFactory;
import com.talnovik.pepephone.widget.views.impl.LoginNeededWidgetViewFactory;

import java.util.UUID;

public interface WidgetViewFactory {

    /**
     * Filled with the selected line, not the widget id, so the cached consumption JSON is stored
     * per line; selecting line X reads the key widget_params_widgetX.
     */
    String PREFS_WIDGET_TEMPLATE_KEY = "widget_params_widget%s";
    String PREFS_SERVICES_KEY = "widget_params_services";

    String EXTRA_DATA_KEY = "extraData";

    /**
     * Reads every input from storage and leaves the decision to the overload below, which needs no
     * Context.
     */
    static WidgetViewFactory getInstance(Context context, int appWidgetId) {
        String token = TokenUtil.getCurrentAuthToken(context);
        String selectedLine = SharedPrefsUtil.INSTANCE.loadWidgetSelectedLinePref(context, appWidgetId);
        String servicesStr = SharedPrefsUtil.INSTANCE.loadKeyValuePref(context, PREFS_SERVICES_KEY);
        String widgetStr = SharedPrefsUtil.INSTANCE.loadKeyValuePref(context, String.format(PREFS_WIDGET_TEMPLATE_KEY, selectedLine));

        return getInstance(
                token,
                selectedLine,
                servicesStr,
                widgetStr
        );
    }

    static WidgetViewFactory getInstance(String token, String selectedLine, String servicesStr, String widgetStr) {
        // Login is checked first: without a token or a services list the selected line is ignored,
        // so a logged-out user who once chose a line still sees the login prompt.
        if (token == null || servicesStr == null) {
            return LoginNeededWidgetViewFactory.create();
        }

        // Logged in, but either no line has been chosen for this widget or nothing is cached for
        // that line, so the user is asked to pick one.
        if (selectedLine == null || widgetStr == null) {
            return LineSelectionNeededWidgetViewFactory.create(servicesStr);
        }

        return ConsumptionInfoWidgetFactory.create(selectedLine,widgetStr);

    }

    RemoteViews createWidgetView(Context context, int appWidgetId, boolean small);

    default Intent getReactIntent(Context context, int appWidgetId) {
        Intent reactIntent = new Intent(context, MainActivity.class);
        reactIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        reactIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return reactIntent;
    }

    default PendingIntent getPendingIntent(Context context, Intent reactIntent) {
        // A unique action keeps each pending intent distinct from the others, even within one update
        reactIntent.setAction(UUID.randomUUID().toString());
        return PendingIntent.getActivity(
                context,
                0,
                reactIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }
}
