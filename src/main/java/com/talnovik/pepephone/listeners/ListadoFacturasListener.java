/*
 * Parses an invoice-list XML response on a worker thread and reports it to the caller's Handler.
 * processIncomingData shows a progress dialog and starts the worker, which calls
 * parseListadoFacturas. If that throws, the worker tries parseError on the same bytes and sends
 * its message as HANDLER_MSG_NOT_OK. If that also fails, it sends a bare HANDLER_MSG_ERROR. No
 * hasError check runs first, so error responses are recognised only through this fallback.
 */
package com.talnovik.pepephone.listeners;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import com.talnovik.pepephone.R;
import com.talnovik.pepephone.base.CustomListener;
import com.talnovik.pepephone.dtos.Factura;
import com.talnovik.pepephone.dtos.ListadoFacturas;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ListadoFacturasListener extends CustomListener {

    public ListadoFacturasListener(Context context, Handler _handler) {
        super(context, _handler);
    }

    @Override
    public void processIncomingData(final byte[] data, final int status) {
        // The dialog is hidden in each of the three outcomes before the Handler is notified.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A root other than facturas, such as an error document, throws here.
                    Parcelable listadoFacturas = parseListadoFacturas(data);

                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("INTENT_LISTADO_FACTURAS", listadoFacturas);
                    msg.setData(bundle);
                    msg.what = HANDLER_MSG_OK;

                    hideProgressDialog();
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    try {
                        // Reached when parsing throws: an error document, malformed XML or null
                        // data.
                        String error = parseError(data);

                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("INTENT_ERROR_MESSAGE", error);
                        msg.setData(bundle);
                        msg.what = HANDLER_MSG_NOT_OK;

                        hideProgressDialog();
                        handler.sendMessage(msg);
                    } catch (Exception e2) {
                        hideProgressDialog();
                        // Reached when the bytes are neither a facturas document nor an
                        // /error/message document, including when the data is null.
                        handler.sendEmptyMessage(HANDLER_MSG_ERROR);
                    }
                }
            }
        });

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
                return new InputSource(new StringReader(""));
            }
        });

        // Build the Document tree
        Document document = reader.read(xmlInputStream);
        // If there is no /error/message node, this is null and getTextTrim throws
        // NullPointerException, which the caller turns into HANDLER_MSG_ERROR.
        Element error = (Element) document
                .selectSingleNode("/error/message");

        return error.getTextTrim();
    }

    private Parcelable parseListadoFacturas(byte[] data) throws Exception {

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
        // This check is needed because selectNodes on an absent path returns an empty list.
        // Without it, an error document would be sent as an OK empty invoice list instead of
        // reaching parseError.
        if (document.selectSingleNode("/facturas") == null) {
            throw new Exception("The response is not an invoice list");
        }
        // A facturas root with no factura children passes the check and yields an empty list,
        // which is sent as OK.
        List<Element> facts = document.selectNodes("/facturas/factura");

        ListadoFacturas facturas = new ListadoFacturas();
        for (Element el : facts) {
            Factura factura = new Factura();
            // These use elementText, which is untrimmed and null for a missing child, so an
            // invoice missing a field is still added with that field null.
            factura.setNumeroFactura(el.elementText("numfac"));
            factura.setFechaFactura(el.elementText("fecfac"));
            factura.setImporteFactura(el.elementText("impfac"));
            factura.setTipoFactura(el.elementText("tipfac"));
            facturas.getFacturasList().add(factura);
        }

        return facturas;
    }
}
