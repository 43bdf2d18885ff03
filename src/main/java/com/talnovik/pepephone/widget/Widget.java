/*
 * Abstract base for this app's home-screen widget providers. It builds SVG markup as strings,
 * scaled by screen density, and renders it with AndroidSVG into bitmaps for subclasses to show. It
 * also builds PendingIntents that open MainActivity with a nested navigation Bundle, open a deep
 * link, or broadcast to Receiver for configuration. In onReceive, the update action redraws every
 * instance of the concrete subclass through updateAppWidget. The enabled action starts a shared
 * 15-minute RNWorker job, and the disabled action cancels it only when none of the three listed
 * provider classes has a widget placed.
 */
package com.talnovik.pepephone.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.caverock.androidsvg.SVG;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talnovik.pepephone.MainActivity;
import com.talnovik.pepephone.bridge.RNWorker;
import com.talnovik.pepephone.widget.config.Line;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

abstract public class Widget extends AppWidgetProvider {

    /**
     * These hold the same strings as the platform's AppWidgetManager actions, and the case labels
     * in onReceive match the incoming broadcast action against them.
     */
    public static final String ACTION_APPWIDGET_DISABLED = "android.appwidget.action.APPWIDGET_DISABLED";
    public static final String ACTION_APPWIDGET_ENABLED = "android.appwidget.action.APPWIDGET_ENABLED";
    public static final String ACTION_APPWIDGET_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";

    protected static final String TAG = "WIDGET_PROVIDER";

    /**
     * Unique name for the periodic job, so enqueuing it again replaces the job instead of adding a
     * second one; the tag below is what cancellation uses.
     */
    private static final String WIDGET_WORK_NAME = "WIDGET_WORK_NAME";
    private static final String WIDGET_REFRESH_WORK_TAG = "WIDGET_REFRESH_WORK_TAG";

    /**
     * This equals WorkManager's minimum period for periodic work, so a smaller value would not
     * make refreshes more frequent.
     */
    private static final int WIDGET_REFRESH_INTERVAL_MINUTES = 15;

    /**
     * Extra key under which the nested navigation Bundle is stored on MainActivity intents.
     */
    private static String extraData = "extraData";

    /**
     * Looks up the placed instances of one provider class in this app's package by its fully
     * qualified name; the result is empty when none is on the home screen.
     */
    private static int[] getAppWidgetIds(Context context, String widgetClassName) {
        ComponentName componentName = new ComponentName(context.getPackageName(), widgetClassName);
        return AppWidgetManager.getInstance(context).getAppWidgetIds(componentName);
    }

    /**
     * Starts from an empty array and appends each class's ids in list order; for example, 2 ids
     * from one class and 1 from another give a 3-element array, while no widgets at all give
     * length 0, which the disabled branch of onReceive tests.
     */
    public static int[] getAppWidgetIds(Context context) {
        int[] appWidgetIds = new int[0];

        for (String appWidgetClassName : Widget.getAppWidgetClassNames()) {
            appWidgetIds = Widget.concat(appWidgetIds, Widget.getAppWidgetIds(context, appWidgetClassName));
        }

        return appWidgetIds;
    }

    /**
     * The disabled check counts widgets only for these names, so a new provider subclass must be
     * listed here or its widgets will not keep the shared refresh job alive.
     */
    public static String[] getAppWidgetClassNames() {
        return new String[]{
                "com.talnovik.pepephone.PepeWidget",
                "com.talnovik.pepephone.widget.PepephoneWidget",
                "com.talnovik.pepephone.widget.PepephoneWidgetSmall"
        };
    }

    /**
     * Called once per widget id by update(); each subclass draws its own layout for that instance.
     */
    protected abstract void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    /**
     * Rounds to two decimals through double arithmetic: 3.14159 becomes 314.159, rounds to 314,
     * and divides back to 3.14. The argument must be non-null, because unboxing a null Float
     * throws.
     */
    protected static float roundFloat(Float value) {
        return (float) (Math.round(value * 100.0) / 100.0);
    }

    /**
     * Returns a new array holding a's elements followed by b's; neither input is changed.
     */
    private static int[] concat(int[] a, int[] b) {
        int aLen = a.length;
        int bLen = b.length;
        int[] c = new int[aLen + bLen];
        System.arraycopy(a, 0, c, 0, aLen);
        System.arraycopy(b, 0, c, aLen, bLen);
        return c;
    }

    /**
     * Splits on single whitespace characters, upper-cases the first character of each word and
     * rejoins with one space, so "mi linea movil" becomes "Mi Linea Movil". Each token must be
     * non-empty, because substring(0, 1) throws on an empty token, and an empty input or a leading
     * or doubled space produces one.
     */
    protected static String capitalizeAll(String str) {
        String[] wordList = str.split("\\s");
        String capWords = "";
        for (String w : wordList) {
            String first = w.substring(0, 1);
            String afterFirst = w.substring(1);
            capWords += first.toUpperCase() + afterFirst + " ";
        }
        return capWords.trim();
    }

    /**
     * Parses the markup, records it as a Picture and draws it into an ARGB_8888 bitmap at its
     * intrinsic size. Any parse or render exception is sent to Crashlytics and null is returned,
     * so every bitmap getter below can return null.
     */
    private static Bitmap strToBitmap(String str) {
        try {
            SVG svg = SVG.getFromString(str);
            Drawable d = new PictureDrawable(svg.renderToPicture());
            // Create a new bitmap and canvas to draw the icon to
            Bitmap b = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            // The bounds cover the whole bitmap, so the picture is drawn at exactly the bitmap's
            // size.
            d.setBounds(0, 0, c.getWidth(), c.getHeight());
            d.draw(c);

            return b;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    /**
     * Pixels per dp; for example, at density 3.0 a 56 dp chart becomes 168 px wide.
     */
    private static float getScale(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Builds a ring chart with a grey arc and a coloured arc over it, with the given icon group
     * drawn between the background circle and the arcs. The value is clamped to 0..100 and scaled
     * onto 94 dash units with truncation, so 50 gives 47 and 33.3 gives 31. The width and height
     * are given in device pixels while the viewBox stays 56, so the drawing scales up to the
     * screen's density. The color string is inserted as-is into the stroke attribute.
     */
    private static String getChartString(float value, String color, String iconSVGString, Context context) {
        String svgSizeDP = "56.0";
        float scale = getScale(context);
        float svgSize = Float.parseFloat(svgSizeDP) * scale;
        int dashGap = 161;
        float circlePerimeter = 94;

        // Clamping keeps the coloured dash no longer than the grey one, whose dash length is also
        // 94.
        if (value > 100) value = 100;
        if (value < 0) value = 0;

        float percentElapsed = value;
        int circleOffset = (int) (circlePerimeter * percentElapsed / 100);

        String svgChart =
                "<svg width=\"" + svgSize + "px\" height=\"" + svgSize + "px\" viewBox=\"0 0 " + svgSizeDP + " " + svgSizeDP + "\">" +
                        "   <g id=\"APP\" stroke=\"none\" stroke-width=\"1\" fill=\"none\" fill-rule=\"evenodd\">\n" +
                        "        <g id=\"Widget_1x3.-1x4\" transform=\"translate(-35.000000, -283.000000)\">\n" +
                        "            <g id=\"widget\" transform=\"translate(7.000000, 276.000000)\">\n" +
                        "                <g id=\"data\" transform=\"translate(27.000000, 6.000000)\">\n" +
                        "                    <g id=\"rosco-datos\">\n" +
                        "                        <circle id=\"bg\" fill=\"#F6F6F6\" fill-rule=\"nonzero\" cx=\"29\" cy=\"29\" r=\"28\"></circle>\n" +
                        iconSVGString +
                        "                        <g id=\"rueda\" stroke-linecap=\"round\" stroke-width=\"8\">\n" +
                        "                            <path d=\"M29,49 C40.045695,49 49,40.045695 49,29 C49,17.954305 40.045695,9 29,9 C17.954305,9 9,17.954305 9,29 C9,40.045695 17.954305,49 29,49 Z\" id=\"Oval\" stroke=\"#CBCBCB\" stroke-dasharray=\"" + (int) circlePerimeter + "," + dashGap + "\" transform=\"translate(29.000000, 29.000000) rotate(-45.000000) translate(-29.000000, -29.000000) \"></path>\n" +
                        "                            <path d=\"M29,49 C40.045695,49 49,40.045695 49,29 C49,17.954305 40.045695,9 29,9 C17.954305,9 9,17.954305 9,29 C9,40.045695 17.954305,49 29,49 Z\" id=\"Oval\" stroke=\"" + color + "\" stroke-dasharray=\"" + circleOffset + "," + dashGap + "\" transform=\"translate(29.000000, 29.000000) scale(-1, 1) rotate(-45.000000) translate(-29.000000, -29.000000) \"></path>\n" +
                        "                        </g>\n" +
                        "                    </g>\n" +
                        "                </g>\n" +
                        "            </g>\n" +
                        "        </g>\n" +
                        "    </g>\n" +
                        "</svg>";
        return svgChart;
    }

    /**
     * Builds a 12 dp tariff badge with fixed colours. The unitless width and height count as
     * pixels in SVG, so the bitmap comes out 12 times density pixels wide.
     */
    private static String getTariffIconString(Context context) {
        String svgSizeDP = "12.0";
        float scale = getScale(context);
        float svgSize = Float.parseFloat(svgSizeDP) * scale;

        String svgIcon =
                "<svg width=\"" + svgSize + "\" height=\"" + svgSize + "\" viewBox=\"0 0 " + svgSizeDP + " " + svgSizeDP + "\">\n" +
                        "    <g fill=\"none\" fill-rule=\"evenodd\">\n" +
                        "        <circle cx=\"6\" cy=\"6\" r=\"5.5\" fill=\"#555\" stroke=\"#555\"/>\n" +
                        "        <path fill=\"#FFF\" fill-rule=\"nonzero\" d=\"M6.523 9.593c.417 0 .82-.047 1.211-.142l-.136-.996a3.03 3.03 0 0 1-1.001.161c-.495 0-.875-.14-1.14-.42-.266-.28-.408-.703-.428-1.27h1.739v-.688H5.029v-.625h1.739v-.688H5.034c.03-.534.176-.941.44-1.22.263-.28.64-.42 1.132-.42.33 0 .66.055.992.165l.136-1a5.196 5.196 0 0 0-1.167-.152c-.823 0-1.48.23-1.967.69-.489.461-.754 1.107-.796 1.937h-.845v.688h.84v.625h-.84v.689h.84c.026.84.278 1.494.757 1.963.478.468 1.134.703 1.967.703z\"/>\n" +
                        "    </g>\n" +
                        "</svg>";
        return svgIcon;
    }

    /**
     * Builds a 25 dp standalone voice icon filled with the caller's colour, sized like the other
     * small icons.
     */
    private static String getVoiceIconString(Context context, String color) {
        String svgSizeDP = "25.0";
        float scale = getScale(context);
        float svgSize = Float.parseFloat(svgSizeDP) * scale;

        String svgIcon =
                "<svg width=\"" + svgSize + "\" height=\"" + svgSize + "\" viewBox=\"0 0 " + svgSizeDP + " " + svgSizeDP + "\">\n" +
                        "       <g id=\"ic_data-consume\">\n" +
                        "          <path d=\"M20,15.5 C18.75,15.5 17.55,15.3 16.43,14.93 C16.08,14.82 15.69,14.9 15.41,15.17 L13.21,17.37 C10.38,15.93 8.06,13.62 6.62,10.78 L8.82,8.57 C9.1,8.31 9.18,7.92 9.07,7.57 C8.7,6.45 8.5,5.25 8.5,4 C8.5,3.45 8.05,3 7.5,3 L4,3 C3.45,3 3,3.45 3,4 C3,13.39 10.61,21 20,21 C20.55,21 21,20.55 21,20 L21,16.5 C21,15.95 20.55,15.5 20,15.5 Z M19,12 L21,12 C21,7.03 16.97,3 12,3 L12,5 C15.87,5 19,8.13 19,12 Z M15,12 L17,12 C17,9.24 14.76,7 12,7 L12,9 C13.66,9 15,10.34 15,12 Z\" id=\"Shape\" fill=\"" + color + "\" fill-rule=\"nonzero\"></path>\n" +
                        "       </g>\n" +
                        "</svg>";
        return svgIcon;
    }

    /**
     * Builds the 25 dp data icon from the same path that getDataIconSVG uses, but filled with the
     * caller's colour instead of the fixed grey.
     */
    private static String getDataIconString(Context context, String color) {
        String svgSizeDP = "25.0";
        float scale = getScale(context);
        float svgSize = Float.parseFloat(svgSizeDP) * scale;

        String svgIcon =
                "<svg width=\"" + svgSize + "\" height=\"" + svgSize + "\" viewBox=\"0 0 " + svgSizeDP + " " + svgSizeDP + "\">\n" +
                        "       <g id=\"ic_data-consume\">\n" +
                        "      <path d=\"M16,17.01 L16,10 L14,10 L14,17.01 L11,17.01 L15,21 L19,17.01 L16,17.01 L16,17.01 Z M9,3 L5,6.99 L8,6.99 L8,14 L10,14 L10,6.99 L13,6.99 L9,3 Z\" id=\"Shape\" fill=\"" + color + "\" fill-rule=\"nonzero\"></path>\n" +
                        "       </g>\n" +
                        "</svg>";
        return svgIcon;
    }

    /**
     * Builds a two-rectangle progress bar: a full background rect and a bar rect whose width is
     * the clamped percentage of the viewport, so 30 gives a bar covering the left 30%. The percent
     * must be non-null, because the comparisons unbox it.
     */
    private static String getProgressBarString(Context context, Integer percent, String barColor, String backgroundColor) {
        if (percent > 100) percent = 100;
        if (percent < 0) percent = 0;
        String svgSizeDP = "100.0";
        float scale = getScale(context);
        float svgSize = Float.parseFloat(svgSizeDP) * scale;
        String svgIcon =
                "<svg width=\"100%\" height=\"100%\"  viewBox=\"0 0 " + svgSize + " " + svgSize + "\">\n" +
                        "      <rect x=\"0\"  width=\"100%\" height=\"100%\"  fill=\"" + backgroundColor + "\"/>\n" +
                        "      <rect x=\"0\"  width=\"" + percent + "%\" height=\"100%\" fill=\"" + barColor + "\"/>\n" +
                        "</svg>";
        return svgIcon;
    }

    /**
     * Embeds the grey data icon group in the ring chart and rasterises it; the result is null if
     * rendering fails.
     */
    protected static Bitmap getDataChartBitmap(float value, String color, Context context) {
        String svgChart = Widget.getChartString(value, color, Widget.getDataIconSVG(), context);
        Bitmap bitmap = Widget.strToBitmap(svgChart);

        return bitmap;
    }

    /**
     * Works like the data chart but embeds the voice icon group.
     */
    protected static Bitmap getVoiceChartBitmap(float value, String color, Context context) {
        String svgChart = Widget.getChartString(value, color, Widget.getVoiceIconSVG(), context);
        Bitmap bitmap = Widget.strToBitmap(svgChart);

        return bitmap;
    }

    /**
     * This and the following getters each pair one markup builder with strToBitmap, so each
     * returns null on a rendering error.
     */
    protected static Bitmap getTariffSmallBitmap(Context context) {
        String svgIcon = Widget.getTariffIconString(context);
        Bitmap bitmap = Widget.strToBitmap(svgIcon);
        return bitmap;
    }

    protected static Bitmap getVoiceSmallBitmap(Context context, String color) {
        String svgIcon = Widget.getVoiceIconString(context, color);
        Bitmap bitmap = Widget.strToBitmap(svgIcon);
        return bitmap;
    }

    protected static Bitmap getDataSmallBitmap(Context context, String color) {
        String svgIcon = Widget.getDataIconString(context, color);
        Bitmap bitmap = Widget.strToBitmap(svgIcon);
        return bitmap;
    }

    protected static Bitmap getProgressBarBitmap(Context context, Integer percent, String barColor, String backgroundColor) {
        String svgIcon = Widget.getProgressBarString(context, percent, barColor, backgroundColor);
        Bitmap bitmap = Widget.strToBitmap(svgIcon);
        return bitmap;
    }


    /**
     * Produces {widget: {navigation: "login", payload: {}}}; the empty payload keeps the same
     * shape as the per-line bundles below.
     */
    private static Bundle getLoginBundle() {
        Bundle payloadBundle = new Bundle();
        Bundle bundle = new Bundle();
        bundle.putString("navigation", "login");
        bundle.putBundle("payload", payloadBundle);
        Bundle reactBundle = new Bundle();
        reactBundle.putBundle("widget", bundle);

        return reactBundle;
    }

    /**
     * Produces {widget: {navigation: "product", payload: {msisdn}}}, using the same nesting as the
     * login bundle.
     */
    private static Bundle getProductBundle(String msisdn) {
        Bundle bundle = new Bundle();
        bundle.putString("navigation", "product");
        Bundle payloadBundle = new Bundle();
        payloadBundle.putString("msisdn", msisdn);
        bundle.putBundle("payload", payloadBundle);

        Bundle reactBundle = new Bundle();
        reactBundle.putBundle("widget", bundle);

        return reactBundle;
    }

    /**
     * Same nesting as the product bundle, with navigation set to "more_data".
     */
    private static Bundle getMoreDataBundle(String msisdn) {
        Bundle bundle = new Bundle();
        bundle.putString("navigation", "more_data");
        Bundle payloadBundle = new Bundle();
        payloadBundle.putString("msisdn", msisdn);
        bundle.putBundle("payload", payloadBundle);

        Bundle reactBundle = new Bundle();
        reactBundle.putBundle("widget", bundle);

        return reactBundle;
    }

    /**
     * Explicit intent to MainActivity that carries the widget id. Callers add the navigation
     * bundle under extraData before wrapping it.
     */
    private static Intent getReactIntent(Context context, int appWidgetId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        return intent;
    }

    private static PendingIntent getPendingIntent(Context context, Intent intent) {
        // A unique action per call makes each PendingIntent distinct, even when several are made
        // in the same millisecond; with request code 0 and FLAG_UPDATE_CURRENT, identical intents
        // would otherwise share one PendingIntent and overwrite each other's extras.
        intent.setAction(UUID.randomUUID().toString());
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Tapping opens MainActivity with the login navigation bundle. The random action set in
     * getPendingIntent keeps it from sharing a PendingIntent with the other taps.
     */
    protected static PendingIntent getLoginPendingIntent(Context context, int appWidgetId) {
        Intent intent = Widget.getReactIntent(context, appWidgetId);
        Bundle reactBundle = Widget.getLoginBundle();
        intent.putExtra(Widget.extraData, reactBundle);

        return Widget.getPendingIntent(context, intent);
    }

    /**
     * Opens a deep link with the msisdn appended as the id query value. The package is pinned to
     * the app so that only it resolves the link.
     */
    protected static PendingIntent getProductPendingIntent(Context context, int appWidgetId, String msisdn) {
        String deepLink = "pepephoneapp.com://mi-pepephone/fibra-movil?id=" + msisdn;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        intent.setPackage("com.talnovik.pepephone");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // Intent equality includes the data URI, so each msisdn gets its own PendingIntent here;
        // for the same msisdn, a later call's extras replace the earlier ones.
        return PendingIntent.getActivity(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Works like the login intent but carries the more_data bundle with the msisdn.
     */
    protected static PendingIntent getMoreDataPendingIntent(Context context, int appWidgetId, String msisdn) {
        Intent intent = Widget.getReactIntent(context, appWidgetId);
        Bundle reactBundle = Widget.getMoreDataBundle(msisdn);
        intent.putExtra(Widget.extraData, reactBundle);

        return Widget.getPendingIntent(context, intent);
    }


    /**
     * Broadcasts to Receiver with the widget id and the line list; the list travels as a
     * Serializable extra, so Line must be serializable at runtime.
     */
    protected PendingIntent getConfigurePendingIntent(Context context, int appWidgetId, ArrayList<Line> lines) {
        Intent intent = new Intent(context, Receiver.class);
        intent.setAction("ACTION_APPWIDGET_CONFIGURE");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("lines", lines);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The request code is the widget id because action, component and flags are the same for
        // every widget and extras do not count toward PendingIntent identity; with a shared code,
        // one widget's lines would replace another's.
        return PendingIntent.getBroadcast(
                context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }


    /**
     * Enqueues RNWorker every 15 minutes under the unique name. REPLACE cancels any job already
     * registered under that name and starts the schedule again, so repeated enabled broadcasts
     * still leave a single job.
     */
    private void setWidgetWork() {
        PeriodicWorkRequest widgetWorkRequest =
                new PeriodicWorkRequest.Builder(RNWorker.class,
                        WIDGET_REFRESH_INTERVAL_MINUTES, TimeUnit.MINUTES)
                        .addTag(WIDGET_REFRESH_WORK_TAG)
                        .build();

        WorkManager workManager = WorkManager.getInstance();
        workManager.enqueueUniquePeriodicWork(WIDGET_WORK_NAME, ExistingPeriodicWorkPolicy.REPLACE, widgetWorkRequest);
    }

    /**
     * Cancels by tag, which stops every work request carrying the refresh tag, including the
     * unique job enqueued above.
     */
    private void unsetWidgetWork() {
        WorkManager workManager = WorkManager.getInstance();
        workManager.cancelAllWorkByTag(WIDGET_REFRESH_WORK_TAG);
    }

    /**
     * Calls updateAppWidget once per id in array order; an empty array only writes the log lines.
     */
    private void update(Context context, int[] appWidgetIds) {
        FirebaseCrashlytics.getInstance().log("3 " + Widget.TAG + " update ");
        Log.d(Widget.TAG, "update");
        for (int appWidgetId : appWidgetIds) {
            Log.d(Widget.TAG, "updating widget " + appWidgetId);
            updateAppWidget(context, AppWidgetManager.getInstance(context), appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call comes first; AppWidgetProvider's own onReceive dispatches to its
        // callbacks, such as onUpdate, before the switch below runs.
        super.onReceive(context, intent);
        String action = intent.getAction();
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log("3 " + Widget.TAG + " onReceive action: " + action);
        Log.d(Widget.TAG, "onReceive action: " + action);

        switch (action) {
            case ACTION_APPWIDGET_UPDATE:
                // The ids come from this object's runtime class rather than from the broadcast's
                // id extra, so every placed instance of this provider is redrawn on each update.
                update(context, getAppWidgetIds(context, this.getClass().getName()));
                break;
            // ENABLED arrives when the first instance of a widget provider is added and DISABLED
            // when its last one is removed; the refresh is shared by the classes listed above, so
            // it is cancelled only when none of their widgets is left.
            case ACTION_APPWIDGET_ENABLED:
                setWidgetWork();
                break;
            case ACTION_APPWIDGET_DISABLED:
                // The count spans all three listed classes, so disabling one provider leaves the
                // job running while another provider still has widgets.
                if (getAppWidgetIds(context).length == 0) unsetWidgetWork();
                break;
            default:
                crashlytics.log("3 " + Widget.TAG + " onReceive action: " + action);
                Log.d(Widget.TAG, "onReceive action: " + action);
                break;
        }
    }

    /**
     * The outer groups in the chart shift everything by (-1, -1) in total, and this group adds
     * (17, 18). The 24-unit icon is therefore centred at (28, 29), near the background circle's
     * centre at (28, 28). The polygon has no fill or stroke of its own and inherits none from the
     * outer group, so it draws nothing.
     */
    private static String getDataIconSVG() {
        return "<g id=\"usage/progress/icon/data\" transform=\"translate(17.000000, 18.000000)\">\n" +
                "   <g id=\"ic_data-consume\">\n" +
                "      <path d=\"M16,17.01 L16,10 L14,10 L14,17.01 L11,17.01 L15,21 L19,17.01 L16,17.01 L16,17.01 Z M9,3 L5,6.99 L8,6.99 L8,14 L10,14 L10,6.99 L13,6.99 L9,3 Z\" id=\"Shape\" fill=\"#737373\" fill-rule=\"nonzero\"></path>\n" +
                "      <polygon id=\"Shape\" points=\"0 0 24 0 24 24 0 24\"></polygon>\n" +
                "   </g>\n" +
                "</g>\n";
    }

    /**
     * Voice counterpart of getDataIconSVG, with the same offset, the same invisible 24-unit
     * polygon and the fixed grey fill.
     */
    private static String getVoiceIconSVG() {
        return "<g id=\"usage/progress/icon/data\" transform=\"translate(17.000000, 18.000000)\">\n" +
                "   <g id=\"ic_data-consume\">\n" +
                "      <polygon id=\"Shape\" points=\"0 0 24 0 24 24 0 24\"></polygon>\n" +
                "      <path d=\"M20,15.5 C18.75,15.5 17.55,15.3 16.43,14.93 C16.08,14.82 15.69,14.9 15.41,15.17 L13.21,17.37 C10.38,15.93 8.06,13.62 6.62,10.78 L8.82,8.57 C9.1,8.31 9.18,7.92 9.07,7.57 C8.7,6.45 8.5,5.25 8.5,4 C8.5,3.45 8.05,3 7.5,3 L4,3 C3.45,3 3,3.45 3,4 C3,13.39 10.61,21 20,21 C20.55,21 21,20.55 21,20 L21,16.5 C21,15.95 20.55,15.5 20,15.5 Z M19,12 L21,12 C21,7.03 16.97,3 12,3 L12,5 C15.87,5 19,8.13 19,12 Z M15,12 L17,12 C17,9.24 14.76,7 12,7 L12,9 C13.66,9 15,10.34 15,12 Z\" id=\"Shape\" fill=\"#737373\" fill-rule=\"nonzero\"></path>\n" +
                "   </g>\n" +
                "</g>\n";
    }
}
