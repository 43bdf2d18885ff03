/*
 * Base for WorkManager workers that run a Retrofit call synchronously on the worker thread and
 * turn the HTTP outcome into a Result. A 200 response body is re-serialized with Gson and parsed
 * into a JSONObject. The subclass's Consumer then gets it, or it is broadcast to the widget
 * Receiver. Every other outcome is logged and returned as failure, so WorkManager does not retry
 * the work.
 */
package com.talnovik.pepephone.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.talnovik.pepephone.widget.Receiver;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public abstract class APIWorker extends Worker {
    /**
     * Built from the runtime class, so the log lines name the concrete subclass, such as
     * AuthWidgetWorker, rather than APIWorker.
     */
    private final String tag = this.getClass().toString();

    protected APIWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Only status 200 counts as success: other 2xx codes such as 204 fall to the last branch and
     * fail. A null body serializes to "null", which JSONObject rejects, so it fails too. Any
     * exception thrown by the callback other than JSONException escapes to the caller.
     */
    public Result executeCall(Call<?> call, Consumer<JSONObject> mCallback) {
        try {
            Response<?> response = call.execute();
            if (response.code() == 200) {
                try {
                    JSONObject data = new JSONObject(new Gson().toJson(response.body()));
                    Log.d(tag, "success " + response.code());
                    mCallback.accept(data);
                } catch (JSONException e) {
                    Log.d(tag, "JSONException " + e);
                    return Result.failure();
                }
                return Result.success();
            } else if (response.code() >= 400 && response.code() < 500) {
                Log.d(tag, "session error " + response.code() + " : " + response.errorBody().string());
                return Result.failure();
            } else {
                Log.d(tag, "error " + response.code() + " : " + response.errorBody().string());
                return Result.failure();
            }
        } catch (IOException e) {
            Log.d(tag, "Exception " + e);
            return Result.failure();
        }
    }

    /**
     * Uses the same status handling as the Consumer overload. The parsed body is broadcast with
     * the entity name and task id instead of being handed to a callback.
     */
    public Result executeCall(Call<?> call, String entity, String taskId) {
        try {
            Response<?> response = call.execute();
            if (response.code() == 200) {
                try {
                    JSONObject data = new JSONObject(new Gson().toJson(response.body()));
                    Log.d(tag, "success " + response.code());
                    sendBroadcastResult(data, entity, taskId);
                } catch (JSONException e) {
                    Log.d(tag, "JSONException " + e);
                    return Result.failure();
                }
                return Result.success();
            } else if (response.code() >= 400 && response.code() < 500) {
                Log.d(tag, "session error " + response.code() + " : " + response.errorBody().string());
                return Result.failure();
            } else {
                Log.d(tag, "error " + response.code() + " : " + response.errorBody().string());
                return Result.failure();
            }
        } catch (IOException e) {
            Log.d(tag, "Exception " + e);
            return Result.failure();
        }
    }

    /**
     * The Intent names Receiver explicitly and carries the action ACTION_APPWIDGET_REFRESH. The
     * body goes as JSON text under params, with entity and id beside it.
     */
    private void sendBroadcastResult(JSONObject data, String entity, String taskId) {
        Log.d(tag, "sendBroadcastResult: " + entity + " " + data.toString());
        Intent intent = new Intent(getApplicationContext(), Receiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("ACTION_APPWIDGET_REFRESH");
        intent.putExtra("params", data.toString());
        intent.putExtra("entity", entity);
        intent.putExtra("id", taskId);
        getApplicationContext().sendBroadcast(intent);
    }

    @FunctionalInterface
    public interface Consumer<T> {
        void accept(T value);

    }
}
