/*
 * Reads a tax rate and tax type from a JSON response and stores them in the app preferences on a
 * worker thread. The Handler hears back only on failure; a successful save sends no message.
 */
package com.talnovik.pepephone.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Pair;

import com.talnovik.pepephone.R;
import com.talnovik.pepephone.base.CustomListener;
import com.talnovik.pepephone.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class IvaListener extends CustomListener {

    public IvaListener(Context context, Handler _handler) {
        super(context, _handler);
    }

    @Override
    public void processIncomingData(final byte[] data, int status) {
        // Null data returns at once, with no dialog, no message and no stored values.
        if (data == null)
            return;

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Pair<String, String> iva = parseIvaResponse(data);
                    SharedPreferences.Editor editor = Utils.getPrefs(context).edit();
                    // The percentage must be an integer string. A value like "21.5" makes parseInt
                    // throw NumberFormatException, which leads to the error branch and leaves the
                    // preferences unchanged.
                    int porc = Integer.parseInt(iva.first);
                    editor.putInt("SP_IMPUESTO_PORC", porc);
                    editor.putString("SP_IMPUESTO_TIPO", iva.second);
                    // commit() writes synchronously, which is acceptable here because this runs on
                    // the worker thread.
                    editor.commit();

                    hideProgressDialog();
                } catch (Exception e) {
                    e(e.getLocalizedMessage());
                    hideProgressDialog();
                    handler.sendEmptyMessage(HANDLER_MSG_ERROR);
                }
            }
        });

        showProgressDialog(R.string.loading);
        t.start();
    }

    private Pair<String,String> parseIvaResponse(byte[] data) throws JSONException {
        // The expected shape is {"impuesto_cliente":{"porcentaje":...,"tipo":...}}. A missing key
        // makes getJSONObject or getString throw JSONException.
        JSONObject response = new JSONObject(new String(data));
        JSONObject imp = response.getJSONObject("impuesto_cliente");
        return new Pair<>(imp.getString("porcentaje"), imp.getString("tipo"));
    }

}
