/*
 * Renders the consumption widget for one line from its cached JSON: a title, a data row, a voice
 * row, and a tap that opens the line's screen in the app through a deep link. createWidgetView
 * parses the JSON once and passes the object to the configure methods, which each read their own
 * section and show one view of each pair (high or low data text, fixed or unlimited voice) while
 * hiding the other. A value of -1 marks a section as unlimited, and a data percentage of -1 marks
 * data as absent. Each JSON failure is recorded to Crashlytics and logged, and rendering carries
 * on with default values.
 */
package com.talnovik.pepephone.widget.views.impl;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talnovik.pepephone.R;
import com.talnovik.pepephone.widget.views.WidgetViewFactory;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumptionInfoWidgetFactory implements WidgetViewFactory {

    private static final String TAG = ConsumptionInfoWidgetFactory.class.getName();
    private static final FirebaseCrashlytics crashlytics  = FirebaseCrashlytics.getInstance();
    private static final String PACKAGE_NAME = "com.talnovik.pepephone";
    private static final Locale locale = new Locale("es", "ES");
    /**
     * The %s takes the msisdn, so each line gets its own deep link URI.
     */
    private static final String PENDING_INTENT_TEMPLATE_URL = "pepephoneapp.com://mi-pepephone/fibra-movil/%s";
    private static final String JSON_KEY_ALIAS = "alias";
    private static final String JSON_KEY_DATA = "data";
    private static final String JSON_KEY_VOICE = "voice";
    private static final String JSON_KEY_PERCENTAGE = "percentage";
    private static final String JSON_KEY_TOTAL = "total";
    private final String msisdn;
    private final String widgetStr;
    private static final String JSON_KEY_VALUE = "value";

    private ConsumptionInfoWidgetFactory(String msisdn, String widgetStr) {
        this.msisdn = msisdn;
        this.widgetStr = widgetStr;
    }

    public static ConsumptionInfoWidgetFactory create(String msisdn, String widgetStr) {
        return new ConsumptionInfoWidgetFactory(msisdn, widgetStr);
    }

    @Override
    public RemoteViews createWidgetView(Context context, int appWidgetId, boolean small) {
        int widgetLayout = small ? R.layout.line_consumption_widget_info_small : R.layout.line_consumption_widget_info;
        RemoteViews views = new RemoteViews(context.getPackageName(), widgetLayout);
        // If the JSON cannot be parsed, the layout is returned with its default content, and the
        // tap handler below is still attached.
        try {
            JSONObject info = new JSONObject(widgetStr);

            configureTitle(views, info, msisdn);
            configureInfo(context, views, info);

        } catch (JSONException exception) {
            crashlytics.recordException(exception);
            Log.d(TAG, Objects.requireNonNull(exception.getMessage()));
        }
        views.setOnClickPendingIntent(R.id.line_consumption_widget_info, getProductPendingIntent(context, appWidgetId, msisdn));
        return views;
    }

    private void configureTitle(RemoteViews views, JSONObject info, String msisdn) {
        String alias = "";
        try {
            alias = info.getString(JSON_KEY_ALIAS);
        } catch (JSONException exception) {
            crashlytics.recordException(exception);
            Log.d(TAG, Objects.requireNonNull(exception.getMessage()));
        }
        // A missing alias is recorded and leaves the empty default, so both a missing and an empty
        // alias fall back to the formatted number.
        views.setTextViewText(R.id.line_consumption_widget_info_alias, alias.isEmpty() ? formatMsisdn(msisdn) : alias);
    }

    /**
     * Groups a nine-character number in threes, e.g. 123456789 becomes 123 456 789; null gives
     * empty text and any other length is shown unchanged.
     */
    private String formatMsisdn(String msisdn) {
        if (msisdn == null) return "";
        if (msisdn.length() != 9) return msisdn;
        return msisdn.substring(0, 3) + " " + msisdn.substring(3, 6)+ " " + msisdn.substring(6, 9);

    }

    /**
     * The data row is hidden when absent, but the voice row is always configured.
     */
    private void configureInfo(Context context, RemoteViews views, JSONObject info) {
        if (hasData(info)) {
            configureDataInfo(context, views, info);
        } else {
            views.setViewVisibility(R.id.line_consumption_widget_info_data_layout, View.GONE);
        }
        configureVoiceInfo(context, views, info);
    }

    private void configureDataInfo(Context context, RemoteViews views, JSONObject info) {
        if (hasInfiniteData(info)) {
            configureInfiniteData(views);
        } else {
            configureFixedData(context, views, info);
        }
    }

    /**
     * The defaults (100 %, 0, 0) apply to any field not yet read when an exception occurs; because
     * the reads run in order, fields read before the failure keep their parsed values.
     */
    private void configureFixedData(Context context, RemoteViews views, JSONObject info) {
        double percentage = 100.0;
        double value = 0.d;
        double total = 0.d;
        try {
            JSONObject data = info.getJSONObject(JSON_KEY_DATA);
            percentage = data.getDouble(JSON_KEY_PERCENTAGE);
            value = data.getDouble(JSON_KEY_VALUE);
            total = data.getDouble(JSON_KEY_TOTAL);
        } catch (JSONException exception) {
            crashlytics.recordException(exception);
            Log.d(TAG, Objects.requireNonNull(exception.getMessage()));
        }
        double realPercentage = trimPercentage(percentage);
        // The value is divided by 1024 and shown as GB, with one decimal under 10 and none from 10
        // up; with the es-ES locale, 5120 gives "5,0 GB" and 20480 gives "20 GB".
        double GBValue = (value / 1024);
        double totalGB = (total / 1024);
        String resultText = String.format(locale, (GBValue < 10 ? "%.1f GB" : "%.0f GB"), GBValue, totalGB);
        // Below 20 %, after clamping to 0..100, the text goes to the low view; the default of 100
        // % picks the high view.
        if (realPercentage < 20) {
            views.setTextViewText(R.id.line_consumption_widget_info_data_low, resultText);
            views.setViewVisibility(R.id.line_consumption_widget_info_data_high, View.GONE);
            views.setViewVisibility(R.id.line_consumption_widget_info_data_low, View.VISIBLE);
        } else {
            views.setTextViewText(R.id.line_consumption_widget_info_data_high, resultText);
            views.setViewVisibility(R.id.line_consumption_widget_info_data_high, View.VISIBLE);
            views.setViewVisibility(R.id.line_consumption_widget_info_data_low, View.GONE);
        }
    }

    private void configureInfiniteData(RemoteViews views) {
        String dataUnlimited = "Datos ilimitados";
        SpannableStringBuilder spannableString = new SpannableStringBuilder(dataUnlimited);
        // "Datos ilimitados" is 16 characters long, so the span from 6 to 16 bolds the whole
        // second word.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 6, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        views.setTextViewText(R.id.line_consumption_widget_info_data_high, spannableString);
        views.setViewVisibility(R.id.line_consumption_widget_info_data_high, View.VISIBLE);
        views.setViewVisibility(R.id.line_consumption_widget_info_data_low, View.GONE);
    }

    private void configureVoiceInfo(Context context, RemoteViews views, JSONObject info) {
        if (hasInfiniteVoice(info)) {
            configureInfiniteVoice(context, views);
        } else {
            configureFixedVoice(views, info);
        }
    }

    private void configureInfiniteVoice(Context context, RemoteViews views) {
        String callsUnlimited = "ilimitadas";
        SpannableStringBuilder spannableString = new SpannableStringBuilder(callsUnlimited);
        // The span covers all ten characters, so the entire word is bold.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Hides both fixed-minute views so only the unlimited text remains in the voice row.
        views.setViewVisibility(R.id.line_consumption_widget_info_voice, View.GONE);
        views.setTextViewText(R.id.line_consumption_widget_info_voice_unlimited, spannableString);
        views.setViewVisibility(R.id.line_consumption_widget_info_voice_top, View.GONE);
        views.setViewVisibility(R.id.line_consumption_widget_info_voice_unlimited, View.VISIBLE);
    }

    /**
     * Falls back to showing 0 min when the voice section or one of its fields cannot be read; the
     * minutes shown come from the total field, not from value.
     */
    private void configureFixedVoice(RemoteViews views, JSONObject info) {
        int percentage = 100;
        int minutes = 0;
        try {
            JSONObject voice = info.getJSONObject(JSON_KEY_VOICE);
            percentage = voice.getInt(JSON_KEY_PERCENTAGE);
            minutes = voice.getInt(JSON_KEY_TOTAL);
        } catch (JSONException exception) {
            crashlytics.recordException(exception);
            Log.d(TAG, Objects.requireNonNull(exception.getMessage()));
        }
        int realPercentage = Math.min((percentage >= 0 ? percentage : 100), 100);
        String boldPart = String.format(locale, "%d min", minutes);
        String resultText = String.format(locale, "%d min", minutes);
        // boldPart and resultText are the same string, so start is 0 and the whole text is bold;
        // e.g. 120 minutes gives a bold "120 min".
        int start = resultText.indexOf(boldPart);
        int end = start + boldPart.length();
        SpannableStringBuilder spannableString = new SpannableStringBuilder(resultText);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        views.setTextViewText(R.id.line_consumption_widget_info_voice_top, "Has llamado");
        views.setViewVisibility(R.id.line_consumption_widget_info_voice_top, View.VISIBLE);
        views.setViewVisibility(R.id.line_consumption_widget_info_voice, View.VISIBLE);
        views.setViewVisibility(R.id.line_consumption_widget_info_voice_unlimited, View.GONE);
        views.setTextViewText(R.id.line_consumption_widget_info_voice, spannableString);
    }

    private boolean hasData(JSONObject info) {
        boolean hasData = false;
        try {
            // Data counts as present only when data.percentage exists and is not -1; because has()
            // is checked before each get, a missing section or field returns false without raising
            // an exception.
            if (info.has(JSON_KEY_DATA) && info.getJSONObject(JSON_KEY_DATA).has(JSON_KEY_PERCENTAGE) && info.getJSONObject(JSON_KEY_DATA).getInt(JSON_KEY_PERCENTAGE) != -1) {
                hasData = true;
            }
        } catch (JSONException exception) {
            crashlytics.recordException(exception);
            Log.d(TAG, Objects.requireNonNull(exception.getMessage()));
        }
        return hasData;
    }

    private boolean hasInfiniteData(JSONObject info) {
        return isInfinite(info, JSON_KEY_DATA);
    }

    private boolean hasInfiniteVoice(JSONObject info) {
        return isInfinite(info, JSON_KEY_VOICE);
    }

    private boolean isInfinite(JSONObject info, String key) {
        boolean isInfinite = false;
        try {
            // A value of -1 marks the section unlimited, e.g. {voice:{value:-1}}; for data this is
            // only consulted after hasData has found a usable percentage.
            if (info.has(key) && info.getJSONObject(key).has(JSON_KEY_VALUE) && info.getJSONObject(key).getInt(JSON_KEY_VALUE) == -1) {
                isInfinite = true;
            }
        } catch (JSONException exception) {
            crashlytics.recordException(exception);
            Log.d(TAG, Objects.requireNonNull(exception.getMessage()));
        }
        return isInfinite;
    }

    /**
     * Clamps to 0..100, e.g. -5 gives 0 and 130 gives 100.
     */
    private double trimPercentage(double percentage) {
        return percentage < 0 ? 0 : Math.min(percentage, 100);
    }

    /**
     * Request code 0 and FLAG_UPDATE_CURRENT mean intents differing only in extras share one
     * PendingIntent, but the data URI differs per msisdn, so each line keeps its own; two widgets
     * on the same line share one, and the last widget id written wins.
     */
    private static PendingIntent getProductPendingIntent(Context context, int appWidgetId, String msisdn) {
        String formattedUrl = String.format(PENDING_INTENT_TEMPLATE_URL, msisdn);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(formattedUrl));
        // Restricts the VIEW intent to the package named by PACKAGE_NAME instead of letting any
        // handler of the scheme receive it.
        intent.setPackage(PACKAGE_NAME);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

}
