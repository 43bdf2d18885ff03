/*
 * Builds the logged-out prompt. Tapping it opens the main activity with a nested bundle that asks
 * the app to navigate to the login screen.
 */
package com.talnovik.pepephone.widget.views.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.talnovik.pepephone.R;
import com.talnovik.pepephone.widget.views.WidgetViewFactory;

public class LoginNeededWidgetViewFactory implements WidgetViewFactory {

    private LoginNeededWidgetViewFactory() {}

    public static LoginNeededWidgetViewFactory create() {
        return new LoginNeededWidgetViewFactory();
    }

    @Override
    public RemoteViews createWidgetView(Context context, int appWidgetId, boolean small) {
        int widgetLayout = small ? R.layout.line_consumption_widget_user_action_small : R.layout.line_consumption_widget_user_action;
        RemoteViews views = new RemoteViews(context.getPackageName(), widgetLayout);
        views.setTextViewText(R.id.appwidget_user_action_text, context.getResources().getString(R.string.appwidget_line_consumption_login));
        views.setOnClickPendingIntent(R.id.appwidget_user_action, getLoginPendingIntent(context, appWidgetId));
        return views;
    }

    private PendingIntent getLoginPendingIntent(Context context, int appWidgetId) {
        // Uses the interface's helpers, so the random action set in getPendingIntent keeps this
        // pending intent from being merged with others.
        Intent reactIntent = getReactIntent(context, appWidgetId);
        reactIntent.putExtra(EXTRA_DATA_KEY, getLoginBundle());
        return getPendingIntent(context, reactIntent);
    }

    /**
     * Nests the request as extraData, then widget, then navigation "login" with an empty payload
     * bundle, which is included even though it carries nothing.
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
