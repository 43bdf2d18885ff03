/*
 * Background job that calls auth/refresh and passes the returned tokens to the widget Receiver
 * under ACTION_APPWIDGET_UPDATE_REFRESH_AUTH_TOKEN. doWork builds the call from FetchService,
 * using the authToken and newToken input data, and executeCall runs it. On a 200 response, the
 * inner consumer sends the broadcast. Any other outcome returns failure without one.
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

public class RefreshTokenWorker extends APIWorker {
    /**
     * This TAG has the same value as AuthWidgetWorker's, so log and Crashlytics lines from both
     * workers share one prefix. Only the message text, refreshAuthToken or updateAuthToken, tells
     * them apart.
     */
    private static final String TAG = "AuthWidgetWorker";
    private final Context context;
    private static final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    public RefreshTokenWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        crashlytics.log("3 " + TAG + " doWork");
        //Get the data from the call.
        Log.d(TAG, "doWork");
        // A missing input key comes back as null from getString and reaches FetchService
        // unchanged.
        Call call = FetchService.getInstance(
                getInputData().getString("authToken"), 
                getInputData().getString("newToken"),
                this.context).getFetchServiceInstance().create(AuthWidgetInterface.class).refreshAuthWidgetToken();
        return executeCall(call, new RefreshTokenWorker.RefreshAuthWidgetConsumer()); 
    }

    /**
     * Inner, not static, so it can call the worker's getApplicationContext. A token missing from
     * the body reads as "" and is left off the Intent, so the receiver finds no extra for it
     * instead of an empty value.
     */
    public class RefreshAuthWidgetConsumer implements Consumer<JSONObject> {
        @Override
        public void  accept(JSONObject data) {
            String accessToken = data.optString("accessToken");
            String refreshToken = data.optString("refreshToken");

            crashlytics.log("3 " + TAG + " refreshAuthToken, accessToken received: " + !accessToken.isEmpty());
            Log.d(TAG, "refreshAuthToken, accessToken received: " + !accessToken.isEmpty());
            crashlytics.log("3 " + TAG + " refreshAuthToken, refreshToken received: " + !refreshToken.isEmpty());
            Log.d(TAG, "refreshAuthToken, refreshToken received: " + !refreshToken.isEmpty());
            Context context = getApplicationContext();

            // Broadcast this Parameters to the widget.
            Intent intent = new Intent(context, Receiver.class);
            intent.setAction("ACTION_APPWIDGET_UPDATE_REFRESH_AUTH_TOKEN");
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
