/*
 * Parses an XML response to an alias request off the UI thread and reports the result to the
 * caller's Handler. processIncomingData shows a progress dialog, then starts a worker thread. The
 * worker first tries parseAlias; if that throws, it tries parseError on the same bytes; if that
 * also throws, it sends a bare error code. Every branch hides the dialog before sending its
 * message, so the dialog is always closed before the Handler hears back.
 */
package com.talnovik.pepephone.listeners;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talnovik.pepephone.R;
import com.talnovik.pepephone.base.CustomListener;
import com.talnovik.pepephone.utils.CLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class AltaAliasListener extends CustomListener {

    public AltaAliasListener(Context context, Handler _handler) {
        super(context, _handler);
    }

    @Override
    public void processIncomingData(final byte[] data, final int status) {
        // Parsing runs on a separate thread, and results go back only through handler messages, so
        // the receiving Handler decides which thread handles them.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String alias = parseAlias(data);

                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("INTENT_ALIAS_STRING", alias);
                    msg.setData(bundle);
                    msg.what = HANDLER_MSG_OK;

                    // The dialog is hidden before the message is sent, so the Handler's code never
                    // runs while the loading dialog is still open.
                    hideProgressDialog();
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // Any failure in parseAlias leads here, for example a missing alta_alias root,
                    // malformed XML, or null data. The same bytes are then read as an error
                    // document.
                    try {
                        String error = parseError(data);

                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("INTENT_ERROR_MESSAGE", error);
                        msg.setData(bundle);
                        msg.what = HANDLER_MSG_NOT_OK;

                        hideProgressDialog();
                        handler.sendMessage(msg);
                    } catch (Exception e2) {
                        // Reached when the bytes are neither an alias document nor an error
                        // document. This includes null data, because the ByteArrayInputStream
                        // constructor throws on null in both parsers.
                        hideProgressDialog();
                        handler.sendEmptyMessage(HANDLER_MSG_ERROR);
                    }
                }
            }
        });

        // The dialog is shown on the calling thread before start(), so the worker's hide call can
        // only come after it.
        showProgressDialog(R.string.loading);
        t.start();
    }

    private String parseError(byte[] data) throws Exception {

        InputStream xmlInputStream = new ByteArrayInputStream(data);
        SAXReader reader = new SAXReader();
        // Ignore external entities
        reader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // Any DTD or external entity resolves to empty content, so parsing never fetches
                // anything outside the response bytes.
                return new InputSource(new StringReader(""));
            }
        });

        // Build the Document tree
        Document document = reader.read(xmlInputStream);
        // If there is no /error/message node, selectSingleNode returns null and getTextTrim throws
        // NullPointerException, which sends the caller to the HANDLER_MSG_ERROR branch.
        Element error = (Element) document
                .selectSingleNode("/error/message");

        return error.getTextTrim();
    }

    private String parseAlias(byte[] data) throws Exception {

        InputStream xmlInputStream = new ByteArrayInputStream(data);
        SAXReader reader = new SAXReader();
        // Ignore external entities
        reader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });

        // Build the Document tree
        Document document = reader.read(xmlInputStream);
        // A document with a different root yields null here. The next line then throws, and
        // processIncomingData falls back to parseError.
        Element el = (Element) document.selectSingleNode("/alta_alias");
        String alias = el.elementText("alias");
        String msisdn = el.elementText("msisdn");
        CLog.d("parseAlias alias: " + alias);
        CLog.d("parseAlias msisdn: " + msisdn);
        // The msisdn value is only logged; just the alias text goes back to the caller. If there
        // is no alias child, the result is null.
        return alias;
    }
}
