/*
 * Routes app-defined broadcasts for the consumption widgets: storing tokens, starting data
 * requests, opening the line picker, saving a widget's chosen line, caching refresh payloads and
 * clearing stored state. Most branches end in refresh. refresh can store a JSON payload in shared
 * preferences, and it then sends APPWIDGET_UPDATE to every widget class so BaseWidget redraws
 * them. fetchData only starts requests through APIFacade, using the token from TokenUtil and each
 * widget's saved line from SharedPrefsUtil.
 */
package com.talnovik.pepephone.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talnovik.pepephone.CustomReactActivity;
import com.talnovik.pepephone.api.APIFacade;
import com.talnovik.pepephone.widget.config.Line;
import com.talnovik.pepephone.widget.utils.SharedPrefsUtil;
import com.talnovik.pepephone.widget.utils.TokenUtil;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class Receiver extends BroadcastReceiver {

    public static final String ACTION_APPWIDGET_UPDATE_AUTH_TOKEN = "ACTION_APPWIDGET_UPDATE_AUTH_TOKEN";
    public static final String ACTION_APPWIDGET_UPDATE_REFRESH_AUTH_TOKEN = "ACTION_APPWIDGET_UPDATE_REFRESH_AUTH_TOKEN";
    public static final String ACTION_APPWIDGET_UPDATE_WIDGET_AUTH_TOKEN = "ACTION_APPWIDGET_UPDATE_WIDGET_AUTH_TOKEN";

    public static final String ACTION_APPWIDGET_FETCH_DATA = "ACTION_APPWIDGET_FETCH_DATA";
    public static final String ACTION_APPWIDGET_CONFIGURE = "ACTION_APPWIDGET_CONFIGURE";
    public static final String ACTION_APPWIDGET_LINE_CONFIG = "ACTION_APPWIDGET_LINE_CONFIG";
    public static final String ACTION_APPWIDGET_REFRESH = "ACTION_APPWIDGET_REFRESH";
    public static final String ACTION_APPWIDGET_DELETE_STATE = "ACTION_APPWIDGET_DELETE_STATE";

    private static final String TAG = "WIDGET_RECEIVER";
    private static final String ON_RECEIVE_ACTION_TEMPLATE = "onReceive action: %s";
    private static final String EXTRA_WIDGET_ID = "appWidgetId";

    private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        crashlytics.log("3 " + TAG + String.format(ON_RECEIVE_ACTION_TEMPLATE, action));
        Log.d(TAG, String.format(ON_RECEIVE_ACTION_TEMPLATE, action));

        int id;
        // A broadcast without an action is logged above and otherwise ignored.
        if (action == null) return;
        switch (action) {
            case ACTION_APPWIDGET_UPDATE_AUTH_TOKEN:
                updateAppAuthToken(context, intent.getStringExtra("authToken"));
                // Redraws at once with whatever is already stored; the token request above does
                // not wait for a result here.
                refresh(context, null, null, null);
                break;
            case ACTION_APPWIDGET_UPDATE_REFRESH_AUTH_TOKEN:
            case ACTION_APPWIDGET_UPDATE_WIDGET_AUTH_TOKEN:
                // Both token actions share one branch: store both tokens, redraw from current
                // state, then request fresh data.
                updateWidgetAuthTokens(context, intent.getStringExtra("accessToken"), intent.getStringExtra("refreshToken"));
                refresh(context, null, null, null);
                // The string is passed through unchanged as the refresh argument to APIFacade; the
                // FETCH_DATA branch passes "false" instead.
                fetchData(context, "true");
                break;
            case ACTION_APPWIDGET_FETCH_DATA:
                fetchData(context, "false");
                break;
            case ACTION_APPWIDGET_CONFIGURE:
                // A missing extra gives -1, which is passed on without a check.
                id = intent.getIntExtra(EXTRA_WIDGET_ID, -1);
                // The lines extra must hold an ArrayList of Line; the cast is unchecked.
                configureWidget(context, id, (ArrayList<Line>) intent.getSerializableExtra("lines"));
                break;
            case ACTION_APPWIDGET_LINE_CONFIG:
                id = intent.getIntExtra(EXTRA_WIDGET_ID, -1);
                // The line is saved before fetching because fetchData reads each widget's saved
                // line to decide what to request.
                configureWidgetLine(context, intent.getStringExtra("line"), id);
                fetchData(context, "false");
                break;
            case ACTION_APPWIDGET_REFRESH:
                try {
                    // params must be JSON object text. A parse failure is recorded, and then
                    // nothing is stored and no redraw is sent.
                    refresh(context, new JSONObject(intent.getStringExtra("params")), intent.getStringExtra("entity"), intent.getStringExtra("id"));
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.d(TAG, "JSONException " + e);
                }
                break;
            case ACTION_APPWIDGET_DELETE_STATE:
                // Wipes every stored preference, then redraws from the cleared preferences.
                deleteState(context);
                refresh(context, null, null, null);
                break;
            default:
                crashlytics.log("3 " + TAG + " onReceive action: " + action);
                Log.d(TAG, "onReceive action: " + action);
        }
    }

    /**
     * A widget token is requested only when TokenUtil has none. If one already exists, the
     * incoming authToken is not used.
     */
    private void updateAppAuthToken(Context context, String authToken) {
        String currentAuthToken = TokenUtil.getCurrentAuthToken(context);
        if (currentAuthToken == null) {
            APIFacade.getWidgetAuthToken(authToken, "true");
        }
    }

    /**
     * Overwrites both stored tokens with the extras as given, including null values.
     */
    private void updateWidgetAuthTokens(Context context, String accessToken, String refreshToken) {
        SharedPrefsUtil.INSTANCE.saveWidgetAuthTokenPref(context, accessToken);
        SharedPrefsUtil.INSTANCE.saveRefreshAuthTokenPref(context, refreshToken);
    }

    /**
     * Without a stored token it only logs. Otherwise it makes one services request, then one data
     * request per placed widget that has a saved line. With three widgets where two chose line X
     * and one has no choice, getWidgetData runs twice, both times for X, because duplicates are
     * not merged.
     */
    public void fetchData(Context context, String refresh) {
        crashlytics.log("3 " + TAG + " fetchData");
        Log.d(TAG, "fetchData");

        String authToken = TokenUtil.getCurrentAuthToken(context);
        String authTokenState = authToken != null ? "set" : "null";
        crashlytics.log("3 " + TAG + " authToken prefs: " + authTokenState);
        Log.d(TAG, "authToken prefs: " + authTokenState);
        if (authToken != null) {
            crashlytics.log("3 " + TAG + " fetchData services");
            Log.d(TAG, "fetchData services");
            APIFacade.getServicesList(authToken, refresh);
            int[] allWidgetIds = BaseWidget.getAppWidgetIds(context);
            for (int appWidgetId : allWidgetIds) {
                String selectedLine = SharedPrefsUtil.INSTANCE.loadWidgetSelectedLinePref(context, appWidgetId);
                if (selectedLine != null) {
                    crashlytics.log("3 " + TAG + " fetchData consumption " + selectedLine);
                    Log.d(TAG, "fetchData consumption " + selectedLine);
                    APIFacade.getWidgetData(authToken, selectedLine, refresh);
                }
            }
        } else {
            crashlytics.log("3 " + TAG + " authToken is null");
            Log.d(TAG, "authToken is null");
        }
    }

    private void deleteState(Context context) {
        SharedPrefsUtil.INSTANCE.clearAll(context);
    }

    /**
     * Builds a bundle keyed by msisdn, each entry holding alias, msisdn and the widget id, and
     * opens the React LineSelector module with it. Two lines with the same msisdn leave only the
     * later entry.
     */
    private void configureWidget(Context context, int appWidgetId, ArrayList<Line> lines) {
        crashlytics.log("3 " + TAG + " configureWidget: " + lines);
        Log.d(TAG, "configureWidget: " + lines);

        Bundle payload = new Bundle();
        for(Line line: lines) {
            Bundle linePayload = new Bundle();
            linePayload.putString("alias", line.getAlias());
            linePayload.putString("msisdn", line.getMsisdn());
            linePayload.putInt(EXTRA_WIDGET_ID, appWidgetId);
            Log.d(TAG, "PAYLOAD: " + linePayload);
            payload.putBundle(line.getMsisdn(), linePayload);
        }
        Bundle lineBundle = new Bundle();
        lineBundle.putBundle("lines", payload);
        Intent intent = new Intent(context, CustomReactActivity.class);
        // Starting an activity from a receiver's non-Activity context needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_WIDGET_ID, appWidgetId);
        intent.putExtra("module", "LineSelector");
        intent.putExtra("bundle", lineBundle);
        context.startActivity(intent);
    }


    /**
     * Keyed by widget id, so each placed widget keeps its own line, and fetchData picks it up per
     * id.
     */
    private void configureWidgetLine(Context context, String line, int appWidgetId) {
        crashlytics.log("3 " + TAG + " configureWidgetLine line: " + line + " " + appWidgetId);
        Log.d(TAG, "configureWidgetLine line: " + line + " " + appWidgetId);
        SharedPrefsUtil.INSTANCE.saveWidgetSelectedLinePref(context, appWidgetId, line);
    }

    /**
     * Sends one explicit broadcast per widget class. A name that fails to load is logged and
     * skipped, while the rest are still sent.
     */
    private void broadcastUpdateWidget(Context context) {
        String[] allWidgetClassNames = BaseWidget.getAppWidgetClassNames();
        for (String name: allWidgetClassNames) {
            try {
                Class widgetClass = Class.forName(name);
                Intent widgetUpdateIntent = new Intent(context, widgetClass);
                widgetUpdateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // BaseWidget's switch matches this action and redraws only the ids of the class
                // the broadcast targets.
                widgetUpdateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                context.sendBroadcast(widgetUpdateIntent);
            } catch (Exception e) {
                Log.d(TAG, "broadcastUpdateWidget exception " + e);
            }
        }
    }

    /**
     * The key joins entity and id with no separator: entity "usage" with id "42" gives
     * "widget_params_usage42", and a null id gives "widget_params_usage". The redraw broadcast is
     * sent whether or not data is present.
     */
    private void refresh(Context context, JSONObject data, String entity, String id) {
        crashlytics.log("3 " + TAG + " refresh");
        if (data != null) {
            String key = "widget_params_" + entity;
            if (id != null) key += id;
            crashlytics.log("3 " + TAG + " refresh " + key + " " + data);
            Log.d(TAG, "refresh " + key + " " + data);
            SharedPrefsUtil.INSTANCE.saveKeyValuePref(context, key, data.toString());
        }
        broadcastUpdateWidget(context);
    }
}
