/*
 * Builds the prompt shown when the user is logged in but the widget has no line selected or no
 * cached data for it. It writes back the services JSON it was created with, then picks its content
 * by platform version. From Android P on, it shows an edit hint with no tap action. Below P, it
 * parses the lines from the services and attaches a broadcast to Receiver that carries them, so
 * the user can pick one.
 */
package com.talnovik.pepephone.widget.views.impl;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.talnovik.pepephone.R;
import com.talnovik.pepephone.widget.Receiver;
import com.talnovik.pepephone.widget.config.Line;
import com.talnovik.pepephone.widget.utils.SharedPrefsUtil;
import com.talnovik.pepephone.widget.views.WidgetViewFactory;

import java.util.ArrayList;

public class LineSelectionNeededWidgetViewFactory implements WidgetViewFactory {

    private static final String INTENT_EXTRA_LINES = "lines";
    private static final String INTENT_EXTRA_APPWIDGET_ID = "appWidgetId";
    private final String servicesStr;

    private LineSelectionNeededWidgetViewFactory(String servicesStr) {
        this.servicesStr = servicesStr;
    }

    public static LineSelectionNeededWidgetViewFactory create(String servicesStr) {
        return new LineSelectionNeededWidgetViewFactory(servicesStr);
    }

    @Override
    public RemoteViews createWidgetView(Context context, int appWidgetId, boolean small) {
        int widgetLayout = small ? R.layout.line_consumption_widget_user_action_small : R.layout.line_consumption_widget_user_action;
        // Rewrites the services preference on every render, using the string this factory was
        // created with.
        SharedPrefsUtil.INSTANCE.saveServicesPref(context, servicesStr);
        RemoteViews views = new RemoteViews(context.getPackageName(), widgetLayout);
        // From Android P on, the prompt text changes and the tap handler is explicitly set to
        // null, so tapping the prompt does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            views.setTextViewText(R.id.appwidget_user_action_text, context.getResources().getString(R.string.appwidget_line_consumption_select_line_edit));
            views.setOnClickPendingIntent(R.id.appwidget_user_action, null);
        } else {
            ArrayList<Line> lines = Line.parseLinesFromServices(servicesStr);
            views.setTextViewText(R.id.appwidget_user_action_text, context.getResources().getString(R.string.appwidget_line_consumption_select_line));
            views.setOnClickPendingIntent(R.id.appwidget_user_action, getConfigurePendingIntent(context, appWidgetId, lines));
        }
        return views;
    }

    private PendingIntent getConfigurePendingIntent(Context context, int appWidgetId, ArrayList<Line> lines) {
        Intent configureReceiverIntent = new Intent(context, Receiver.class);
        // The extras carry the widget id under "appWidgetId", the same key as
        // AppWidgetManager.EXTRA_APPWIDGET_ID, plus the parsed lines.
        configureReceiverIntent.setAction("ACTION_APPWIDGET_CONFIGURE");
        configureReceiverIntent.putExtra(INTENT_EXTRA_APPWIDGET_ID, appWidgetId);
        configureReceiverIntent.putExtra(INTENT_EXTRA_LINES, lines);
        configureReceiverIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // The widget id as request code gives each widget its own PendingIntent, and
        // FLAG_UPDATE_CURRENT makes a re-render replace its extras, such as a changed line list.
        return PendingIntent.getBroadcast(context, appWidgetId, configureReceiverIntent, flags);
    }
}
