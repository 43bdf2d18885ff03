/*
 * WorkManager job for the services list. doWork reads authToken and newToken from the input data
 * that TransactionFactory wrote, gets the shared Retrofit client from FetchService, and builds the
 * services call. APIWorker.executeCall then runs the call under the entity "services".
 */
package com.talnovik.pepephone.api.entities.services;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.talnovik.pepephone.api.APIWorker;
import com.talnovik.pepephone.api.fetch.FetchService;

import retrofit2.Call;

/**
 * Worker that fetches the customer's services and hands them to the widget Receiver as entity
 * "services".
 */
public class ServicesWorker extends APIWorker {
    private static final String TAG = "ServicesWorker";
    /**
     * Kept only to pass to FetchService.getInstance.
     */
    private final Context context;

    public ServicesWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.d(TAG, "doWork");
        // FetchService rebuilds its client here if the token differs from the last one or newToken
        // is "true".
        Call call = FetchService.getInstance(
                getInputData().getString("authToken"),
                getInputData().getString("newToken"),
                this.context).getFetchServiceInstance().create(ServicesInterface.class).getServices();
        // The id is null because the services request has no per-line parameter.
        return executeCall(call, "services", null);
    }
}
