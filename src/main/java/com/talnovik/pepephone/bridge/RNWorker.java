package com.talnovik.pepephone.bridge;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.talnovik.pepephone.widget.Receiver;

/**
 * Periodic widget refresh (every 15 minutes while a widget is placed): asks the widget Receiver to
 * fetch the data again.
 */
public class RNWorker extends Worker {
    private static final String TAG = "RNWorker";

    public RNWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.d(TAG, "doWork");
        Context context = getApplicationContext();
        // The broadcast names its component explicitly, so it reaches only the app's own Receiver.
        Intent intent = new Intent(context, Receiver.class);
        intent.setAction(Receiver.ACTION_APPWIDGET_FETCH_DATA);
        context.sendBroadcast(intent);
        // Succeeds as soon as the broadcast is sent. The fetch runs later in the Receiver, and its
        // failures do not retry this work.
        return Result.success();
    }
}
