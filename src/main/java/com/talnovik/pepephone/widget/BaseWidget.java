/*
 * Shared provider logic for both widget sizes. It reacts to enable, disable and update broadcasts.
 * Enabling any widget starts a 15-minute periodic WorkManager job that runs RNWorker. That job is
 * cancelled by tag once no widget of either class remains. An update broadcast gathers only the
 * ids of the receiving subclass and hands each one to that subclass's updateAppWidget, which
 * builds the views. The static id helpers also let Receiver collect ids across both widget
 * classes.
 */
package com.talnovik.pepephone.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talnovik.pepephone.bridge.RNWorker;

import java.util.concurrent.TimeUnit;

public abstract class BaseWidget extends AppWidgetProvider {
    private final static String TAG = "WIDGET_PROVIDER";

    private static final String WIDGET_WORK_NAME = "WIDGET_WORK_NAME";
    private static final String WIDGET_REFRESH_WORK_TAG = "WIDGET_REFRESH_WORK_TAG";
    private static final int WIDGET_REFRESH_INTERVAL_MINUTES = 15;

    /**
     * Plain string constants so they can serve as switch case labels.
     */
    public static final String ACTION_APPWIDGET_ENABLED = "android.appwidget.action.APPWIDGET_ENABLED";
    public static final String ACTION_APPWIDGET_DISABLED = "android.appwidget.action.APPWIDGET_DISABLED";
    public static final String ACTION_APPWIDGET_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";

    private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        // AppWidgetProvider's own dispatch still runs first; the switch below acts on the raw
        // action string in addition to it.
        super.onReceive(context, intent);
        String action = intent.getAction();
        crashlytics.log("3 " + TAG + " onReceive action: " + action);
        Log.d(TAG, "onReceive action: " + action);
        if (action == null) return;
        switch (action) {
            case ACTION_APPWIDGET_ENABLED:
                setWidgetWork(context);
                break;
            case ACTION_APPWIDGET_DISABLED:
                // The refresh work is shared by both sizes: it stops only when no widget is left.
                if (getAppWidgetIds(context).length == 0) unsetWidgetWork(context);
                break;
            case ACTION_APPWIDGET_UPDATE:
                // Each size is a separate provider component, so only ids registered to this
                // concrete class are redrawn here.
                update(context, getAppWidgetIds(context, this.getClass().getName()));
                break;
            default:
                crashlytics.log("3 " + TAG + " onReceive action: " + action);
                Log.d(TAG, "onReceive action: " + action);
        }
    }

    private static int[] getAppWidgetIds(Context context, String className) {
        ComponentName componentName = new ComponentName(context.getPackageName(), className);
        return AppWidgetManager.getInstance(context).getAppWidgetIds(componentName);
    }

    /**
     * Returns an empty array when nothing is placed. For example, two large widgets [4,7] and one
     * small [9] give [4,7,9], with large ids first because of the class-name order.
     */
    public static int[] getAppWidgetIds(Context context) {
        int[] appWidgetIds = new int[0];
        for (String className: getAppWidgetClassNames()) {
            appWidgetIds = concat(appWidgetIds, getAppWidgetIds(context, className));
        }
        return appWidgetIds;
    }

    /**
     * These fully qualified names must match the subclasses exactly, since they feed ComponentName
     * here and Class.forName in Receiver.
     */
    public static String[] getAppWidgetClassNames() {
        return new String[]{
            "com.talnovik.pepephone.widget.LineConsumptionWidget",
            "com.talnovik.pepephone.widget.LineConsumptionWidgetSmall",
        };
    }

    /**
     * Copies a first and then b into a new array of combined length, e.g. [4,7] and [9] become
     * [4,7,9]; empty inputs just yield the other array's contents.
     */
    private static int[] concat(int[] a, int[] b) {
        int aLen = a.length;
        int bLen = b.length;
        int[] c = new int[aLen + bLen];
        System.arraycopy(a, 0, c, 0, aLen);
        System.arraycopy(b, 0, c, aLen, bLen);
        return c;
    }

    private void setWidgetWork(Context context) {
        // Fifteen minutes is the shortest interval WorkManager allows for periodic work. The tag
        // is what unsetWidgetWork cancels by.
        PeriodicWorkRequest periodicTask = new PeriodicWorkRequest.Builder(RNWorker.class, WIDGET_REFRESH_INTERVAL_MINUTES, TimeUnit.MINUTES).addTag(WIDGET_REFRESH_WORK_TAG).build();
        // REPLACE means a second enable, such as placing the other size, swaps the existing unique
        // job for a new one instead of adding a second chain.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(WIDGET_WORK_NAME, ExistingPeriodicWorkPolicy.REPLACE, periodicTask);
    }

    private void unsetWidgetWork(Context context) {
        // Cancels by the tag added in setWidgetWork rather than by the unique work name.
        WorkManager.getInstance(context).cancelAllWorkByTag(WIDGET_REFRESH_WORK_TAG);
    }

    private void update(Context context, int[] appWidgetIds) {
        crashlytics.log("3 " + TAG + " update ");
        Log.d(TAG, "update");
        for(int appWidgetId: appWidgetIds) {
            Log.d(TAG, "updating widget " + appWidgetId);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Each subclass builds and pushes the RemoteViews for one widget id; update calls it once per
     * id.
     */
    protected abstract void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId);
}
