/*
 * Turns a spending-limits XML response into a LimitesConsumo object and hands it to the caller's
 * Handler. processIncomingData checks the bytes with hasError on the calling thread. An error
 * sends the user to login, and a failing check shows an API-problem dialog. Otherwise it shows a
 * progress dialog and starts a worker that runs parseLimites, then posts the object together with
 * the raw response, or HANDLER_MSG_ERROR.
 */
package com.talnovik.pepephone.listeners;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talnovik.pepephone.R;
import com.talnovik.pepephone.base.CustomListener;
import com.talnovik.pepephone.dtos.LimiteConsumo;
import com.talnovik.pepephone.dtos.LimitesConsumo;
import com.talnovik.pepephone.error.PepephoneException;
import com.talnovik.pepephone.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class LimitesListener extends CustomListener {

    public LimitesListener(Context context, Handler _handler) {
        super(context, _handler);
    }

    @Override
    public void processIncomingData(final byte[] data, int status) {
        try {
            // Every error the check reports leads to login here; unlike the call-detail listener,
            // no error code is handled separately.
            if (hasError(data)) {
                goToLogin();
                return;
            }
        } catch (PepephoneException pe) {
            pe.printStackTrace();
            // The screen is closed after the dialog only when the context is an Activity.
            Utils.showApiProblem(context, new Runnable() {
                @Override
                public void run() {
                    if (context instanceof Activity)
                        ((Activity) context) .finish();
                }
            });
            return;
        }

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LimitesConsumo limites = parseLimites(data);
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("INTENT_LIMITES_CONSUMO_OBJECT", limites);
                    // The raw response is decoded with the platform default charset and passed
                    // along with the parsed object.
                    bundle.putString("INTENT_NETWORK_RESULT", new String(data));
                    msg.setData(bundle);
                    msg.what = HANDLER_MSG_OK;

                    hideProgressDialog();
                    handler.sendMessage(msg);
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

    private LimitesConsumo parseLimites(byte[] data) throws Exception {

        LimitesConsumo limitesConsumo = new LimitesConsumo();

        InputStream xmlInputStream = new ByteArrayInputStream(data);
        SAXReader reader = new SAXReader();
        // Ignore external entities
        reader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        Document document = reader.read(xmlInputStream);
        // A root other than limites_consumo gives null, and the following attributeValue call
        // throws, so the result is HANDLER_MSG_ERROR.
        Element limites = (Element) document.selectSingleNode("/limites_consumo");

        limitesConsumo.setAttAmbito(limites.attributeValue("ambito"));
        limitesConsumo.setAttMsisdn(limites.attributeValue("msisdn"));

        // Each direct limite_consumo child becomes one LimiteConsumo, in document order. Their
        // msisdn comes from each child's own attribute, separate from the root's msisdn. Missing
        // child elements give null fields, not a failure.
        List<Element> limitesList = limites.selectNodes("limite_consumo");
        for (Element lim : limitesList) {
            LimiteConsumo limite = new LimiteConsumo();
            limite.setAttMsisdn(lim.attributeValue("msisdn"));
            limite.setCodalr(lim.elementTextTrim("codalr"));
            limite.setImpalr(lim.elementTextTrim("impalr"));
            limite.setTiplim(lim.elementTextTrim("tiplim"));
            limite.setTipavi(lim.elementTextTrim("tipavi"));
            limite.setEstado(lim.elementTextTrim("estado"));
            limite.setAmbito(lim.elementTextTrim("ambito"));
            limitesConsumo.getLimitesList().add(limite);
        }

        // maxpla and swisda are direct children of the root, not of any limite_consumo. Each is
        // null when absent.
        limitesConsumo.setMaxpla(limites.elementTextTrim("maxpla"));
        limitesConsumo.setSwisda(limites.elementTextTrim("swisda"));

        return limitesConsumo;
    }
}
