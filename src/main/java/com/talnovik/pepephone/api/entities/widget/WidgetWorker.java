package com.talnovik.pepephone.api.entities.widget;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.talnovik.pepephone.api.APIWorker;
import com.talnovik.pepephone.api.fetch.FetchService;

import retrofit2.Call;

/**
 * Worker that fetches one line's figures (its msisdn comes as input "id") and hands them to the
 * widget Receiver as entity "widget" with that msisdn as id.
 */
public class WidgetWorker extends APIWorker {
    private static final String TAG = "WidgetWorker";
    private final Context context;

    public WidgetWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.d(TAG, "doWork");
        // Input "id" is the msisdn queued by APIFacade.getWidgetData.
        String msisdn = getInputData().getString("id");
        Call call = FetchService.getInstance(
                getInputData().getString("authToken"),
                getInputData().getString("newToken"),
                this.context).getFetchServiceInstance().create(WidgetInterface.class).getWidgetData(msisdn);
        // The msisdn is passed as the result's id, so the Receiver can tell which line an answer
        // belongs to when several run at once.
        return executeCall(call, "widget", msisdn);
    }
}
