/*
 * Same flow as LineConsumptionWidget, but passes true as the third createWidgetView argument.
 * BaseWidget decides when it runs and for which ids.
 */
package com.talnovik.pepephone.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.talnovik.pepephone.widget.views.WidgetViewFactory;

public class LineConsumptionWidgetSmall extends BaseWidget {

    @Override
    protected void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews = WidgetViewFactory.getInstance(context, appWidgetId).createWidgetView(context, appWidgetId, true);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
}
