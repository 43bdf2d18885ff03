/*
 * Decodes downloaded image bytes into a Bitmap and sets it on a given ImageView, on the thread
 * that delivers the response.
 */
package com.talnovik.pepephone.listeners;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.talnovik.pepephone.base.CustomListener;
import com.talnovik.pepephone.utils.CLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class GetImageForImageViewListener extends CustomListener {

    private ImageView imageView;
    private String url;
    private Activity activity;

    public GetImageForImageViewListener(Context context, ImageView _imageView, String _url) {
        // The base class gets a null handler; the finally block checks for null before sending
        // anything.
        super(context, null);
        imageView = _imageView;
        url = _url;
        // Constructing this with a context that is not an Activity throws ClassCastException.
        activity = (Activity) context;
    }

    @Override
    public void processIncomingData(byte[] data, int status) {
        // No worker thread is used, so the response must be delivered on the UI thread for the
        // view update.
        try {
            if (data != null) {
                InputStream is = new ByteArrayInputStream(data);
                CLog.d("image length: " + data.length);
                Bitmap original = BitmapFactory.decodeStream(is);
                imageView.setImageBitmap(original);
            } else {
                e("Empty response from server: null");
            }
        } catch (Exception e) {
            e("Exception: " + e.getLocalizedMessage());
        } finally {
            // Message 0 is sent whether decoding succeeded, failed, or the data was null, so it
            // only signals that processing finished.
            if (handler != null)
                handler.sendEmptyMessage(0);
        }
    }
}
