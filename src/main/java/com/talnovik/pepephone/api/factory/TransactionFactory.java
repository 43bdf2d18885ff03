package com.talnovik.pepephone.api.factory;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

/**
 * Queues one API worker run on WorkManager. Each call is its own one-time request, so requests for
 * several lines run side by side instead of replacing each other.
 */
public class TransactionFactory {

    private TransactionFactory() {
        // Prevents instantiation, even through reflection.
        throw new IllegalStateException("Utility class");
    }

    /**
     * The worker reads its input under "authToken", "id" (the entity's id, e.g. the msisdn),
     * "params" and "newToken" ("true" when the HTTP client must be built again for this token).
     * WorkManager must have been initialised (the app's startup does it).
     */
    public static void setTransaction(Class<? extends ListenableWorker> worker, String authToken, String id,
            String params, String newToken) {
        // The worker reads null for any null argument, e.g. "id" and "params" for the services
        // call.
        Data inputData = new Data.Builder()
                .putString("authToken", authToken)
                .putString("id", id)
                .putString("params", params)
                .putString("newToken", newToken)
                .build();
        // No unique name and no constraints, so requests are never merged or replaced by later
        // ones.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(worker).setInputData(inputData).build();
        // The no-argument getInstance needs WorkManager already initialised.
        WorkManager.getInstance().enqueue(request);
    }
}
