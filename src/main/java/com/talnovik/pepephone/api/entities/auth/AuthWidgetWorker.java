/*
 * Background job that fetches a widget auth token and passes it to the widget Receiver by
 * broadcast. doWork builds the auth/widget call from FetchService, using the authToken and
 * newToken input data, and executeCall runs it. On a 200 response, the inner consumer reads both
 * tokens and sends ACTION_APPWIDGET_UPDATE_WIDGET_AUTH_TOKEN. A failed call ends the work without
 * any broadcast.
 */
package com.talnovik.pepephone.api.entities.auth;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talnovik.pepephone.api.APIWorker;
import com.talnovik.pepephone.api.fetch.FetchService;
import com.talnovik.pepephone.widget.Receiver;

import org.json.JSONObject;

import retrofit2.Call;

public class AuthWidgetWorker extends APIWorker {
    private static final String TAG = "AuthWidgetWorker";
    private final Context context;
    private static final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    public AuthWidgetWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        crashlytics.log("3 " + TAG + " doWork");
        //Get the data from the call.
        Log.d(TAG, "doWork");
        // getString returns null for a missing input key, and that null is passed on to
        // FetchService as is.
        Call call = FetchService.getInstance(
                getInputData().getString("authToken"), 
                getInputData().getString("newToken"),
                this.context).getFetchServiceInstance().create(AuthWidgetInterface.class).getAuthWidgetToken();
        return executeCall(call, new AuthWidgetWorker.AuthWidgetConsumer());
    }

    /**
     * Non-static so it can reach the enclosing worker's getApplicationContext. optString gives ""
     * when a key is absent. Each empty token is left out of the Intent, so the receiver sees a
     * missing extra rather than an empty string.
     */
    public class AuthWidgetConsumer implements Consumer<JSONObject> {
        @Override
        public void  accept(JSONObject data) {
            String accessToken = data.optString("accessToken");
            String refreshToken = data.optString("refreshToken");

            // Only whether each token arrived is logged, as true or false, never the token text.
            crashlytics.log("3 " + TAG + " updateAuthToken, accessToken received: " + !accessToken.isEmpty());
            Log.d(TAG, "updateAuthToken, "+ " accessToken received: " + !accessToken.isEmpty());
            crashlytics.log("3 " + TAG + " updateAuthToken, refreshToken received: " + !refreshToken.isEmpty());
            Log.d(TAG, "updateAuthToken, refreshToken received: " + !refreshToken.isEmpty());
            Context context = getApplicationContext();

            // Broadcast this Parameters to the widget.
            Intent intent = new Intent(context, Receiver.class);
            intent.setAction("ACTION_APPWIDGET_UPDATE_WIDGET_AUTH_TOKEN");
            if (!accessToken.isEmpty()) {
                intent.putExtra("accessToken", accessToken);
            }
            if (!refreshToken.isEmpty()) {
                intent.putExtra("refreshToken", refreshToken);
            }

            context.sendBroadcast(intent);
        }
    }
}
