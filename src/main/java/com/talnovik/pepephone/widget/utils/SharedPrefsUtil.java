/*
 * Enum singleton over one private SharedPreferences file that holds auth tokens, per-widget line
 * choices and the raw services JSON. Every method opens the file by PREFS_NAME, and writes use
 * apply(). Token keys and selected-line keys start with "appwidget_", and selected-line keys also
 * embed the widget id. The services key and free-form keys are used unprefixed. loadLines parses
 * the stored services through Line, and clearAll removes every entry at once.
 */
package com.talnovik.pepephone.widget.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.talnovik.pepephone.widget.config.Line;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages Shared Preferences storage and retrieval.
 */
public enum SharedPrefsUtil {
    /**
     * The single constant is the only instance, and it has no fields, so all state lives in the
     * preferences file.
     */
    INSTANCE;

    /**
     * All reads and writes must use this same file name to see each other's values.
     */
    private static final String PREFS_NAME = "com.talnovik.pepephone.widget.LineConsumptionWidget";
    private static final String PREF_PREFIX_KEY = "appwidget_";
    /**
     * Stored as "appwidget_app_auth_token", because the save and load methods prepend
     * PREF_PREFIX_KEY.
     */
    private static final String PREF_APP_AUTH_TOKEN_KEY = "app_auth_token";
    private static final String PREF_WIDGET_AUTH_TOKEN_KEY = "widget_auth_token";
    private static final String PREF_REFRESH_AUTH_TOKEN_KEY = "refresh_auth_token";
    /**
     * Appended after the prefix and the widget id. For example, widget 42 uses
     * "appwidget_42_selected_line".
     */
    private static final String PREF_SELECTED_LINE_KEY = "_selected_line";
    /**
     * Used as the literal key, without PREF_PREFIX_KEY.
     */
    private static final String PREF_SERVICES_KEY = "widget_params_services";

    /**
     * apply() updates the in-memory preferences at once and writes to disk later. Under Android's
     * documented rules, a null value removes the key.
     */
    public void saveAppAuthTokenPref(Context context, String value) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putString(PREF_PREFIX_KEY + PREF_APP_AUTH_TOKEN_KEY, value);
        prefs.apply();
    }

    /**
     * Returns null when nothing was saved, or after clearAll.
     */
    public String loadAppAuthTokenPref(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(PREF_PREFIX_KEY + PREF_APP_AUTH_TOKEN_KEY, null);
    }

    public void saveWidgetAuthTokenPref(Context context, String value) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putString(PREF_PREFIX_KEY + PREF_WIDGET_AUTH_TOKEN_KEY, value);
        prefs.apply();
    }

    public String loadWidgetAuthTokenPref(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(PREF_PREFIX_KEY + PREF_WIDGET_AUTH_TOKEN_KEY, null);
    }

    public void saveRefreshAuthTokenPref(Context context, String value) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putString(PREF_PREFIX_KEY + PREF_REFRESH_AUTH_TOKEN_KEY, value);
        prefs.apply();
    }

    public String loadRefreshAuthTokenPref(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(PREF_PREFIX_KEY + PREF_REFRESH_AUTH_TOKEN_KEY, null);
    }

    /**
     * Each widget id has its own key, so several widgets can keep different lines.
     */
    public void saveWidgetSelectedLinePref(Context context, int appWidgetId, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putString(PREF_PREFIX_KEY + appWidgetId + PREF_SELECTED_LINE_KEY, text);
        prefs.apply();
    }

    public String loadWidgetSelectedLinePref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(PREF_PREFIX_KEY + appWidgetId + PREF_SELECTED_LINE_KEY, null);
    }

    /**
     * With no stored services this returns a new empty list. Otherwise Line parsing runs, and it
     * also returns an empty list for malformed JSON.
     */
    public List<Line> loadLines(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String services = prefs.getString(PREF_SERVICES_KEY, null);

        if (services == null) {
            return new ArrayList<>();
        } else {
            return Line.parseLinesFromServices(services);
        }
    }

    public void saveServicesPref(Context context, String services) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putString(PREF_SERVICES_KEY, services);
        prefs.apply();
    }

    /**
     * The key is used exactly as given, so passing a name such as "widget_params_services"
     * overwrites the stored services.
     */
    public void saveKeyValuePref(Context context, String key, String value) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putString(key, value);
        prefs.apply();
    }

    public String loadKeyValuePref(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }

    /**
     * This wipes tokens, services and every widget's selected line in this file together.
     */
    public void clearAll(Context context) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.clear();
        prefs.apply();
    }
}
