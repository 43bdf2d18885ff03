/*
 * Turns a call-detail XML response into a DetalleLlamadas object and hands it to the caller's
 * Handler. processIncomingData checks the bytes on the calling thread first. An error with code
 * 770 is reported as HANDLER_MSG_NOT_OK, any other error sends the user to login, and a failing
 * check shows an API-problem dialog. Otherwise a progress dialog is shown and a worker thread runs
 * parseDetalleLlamadas, then posts the parsed object or HANDLER_MSG_ERROR.
 */
package com.talnovik.pepephone.listeners;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talnovik.pepephone.R;
import com.talnovik.pepephone.base.CustomListener;
import com.talnovik.pepephone.dtos.DetalleLlamadas;
import com.talnovik.pepephone.dtos.Llamada;
import com.talnovik.pepephone.error.PepephoneException;
import com.talnovik.pepephone.utils.CLog;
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

public class DetalleLlamadaListener extends CustomListener {

    public DetalleLlamadaListener(Context context, Handler _handler) {
        super(context, _handler);
    }

    @Override
    public void processIncomingData(final byte[] data, int status) {
        try {
            if (hasError(data)) {
                // The whole raw error response is logged before the code decides what to do with
                // it.
                CLog.e(new String(data));
                // The code comparison ignores case. Code 770 sends an empty HANDLER_MSG_NOT_OK
                // without any bundle, so the Handler gets no error text on this path.
                if ("770".equalsIgnoreCase(getError(data).getCode())) {
                    handler.sendEmptyMessage(HANDLER_MSG_NOT_OK);
                }
                else
                    goToLogin();
                return;
            }
        } catch (PepephoneException pe) {
            // Reached if hasError or getError throws PepephoneException. The screen is closed only
            // when the context is an Activity.
            pe.printStackTrace();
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
                    DetalleLlamadas detalle = parseDetalleLlamadas(data);
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("INTENT_DETALLE_LLAMADAS_OBJECT", detalle);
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

    private DetalleLlamadas parseDetalleLlamadas(byte[] data) throws Exception {
        DetalleLlamadas detalle = new DetalleLlamadas();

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
        // A root other than detalle_llamadas gives null here and a NullPointerException on the
        // next line, which ends as HANDLER_MSG_ERROR.
        Element detalleLlamadas = (Element) document.selectSingleNode("/detalle_llamadas");
        detalle.setAttSes(detalleLlamadas.attributeValue("ses"));
        detalle.setAttIdi(detalleLlamadas.attributeValue("idi"));
        detalle.setAttIdecli(detalleLlamadas.attributeValue("idecli"));
        detalle.setAttCodage(detalleLlamadas.attributeValue("codage"));
        detalle.setAttCodcan(detalleLlamadas.attributeValue("codcan"));
        detalle.setAttCodsga(detalleLlamadas.attributeValue("codsga"));

        // Each llamada is read only from its attributes, in document order. attributeValue returns
        // null for an absent attribute, so missing fields stay null and do not fail the parse.
        List<Element> llamadas = detalleLlamadas.selectNodes("llamada");
        for (Element l : llamadas) {
            Llamada llamada = new Llamada();
            llamada.setMsisdn(l.attributeValue("msisdn"));
            llamada.setFecha(l.attributeValue("fecha"));
            llamada.setMinlla(l.attributeValue("minlla"));
            llamada.setSeglla(l.attributeValue("seglla"));
            llamada.setTiplla(l.attributeValue("tiplla"));
            llamada.setImplla(l.attributeValue("implla"));
            llamada.setImpllaII(l.attributeValue("implla_ii"));
            llamada.setPais(l.attributeValue("pais"));
            llamada.setProvincia(l.attributeValue("provincia"));
            llamada.setObservaciones(l.attributeValue("observaciones"));
            llamada.setOpedst(l.attributeValue("opedst"));

            detalle.getLlamadasList().add(llamada);
        }

        // The resumen, rowset and control elements are all required. If any one is absent, the
        // whole parse fails, even when every llamada was read. Unlike the other listeners, these
        // texts use elementText and are not trimmed.
        Element resumen = (Element) detalleLlamadas.selectSingleNode("resumen");
        detalle.setResumenTotalLlamadas(resumen.elementText("total_llamadas"));
        detalle.setResumenTotalTiempoLlamadas(resumen.elementText("total_tiempo_llamadas"));
        detalle.setResumenTotalOtros(resumen.elementText("total_otros"));
        detalle.setResumenTotal(resumen.elementText("total"));
        detalle.setResumenContadorLlamadas(resumen.elementText("contador_llamadas"));
        detalle.setResumenContadorOtros(resumen.elementText("contador_otros"));
        detalle.setResumenContadorTotal(resumen.elementText("contador_total"));

        Element rowset = (Element) detalleLlamadas.selectSingleNode("rowset");
        // The rowset attributes carry paging values (ant, sig, numreg, pag). They are copied as
        // strings without being checked.
        detalle.setRowsetAnt(rowset.attributeValue("ant"));
        detalle.setRowsetSig(rowset.attributeValue("sig"));
        detalle.setRowsetNumreg(rowset.attributeValue("numreg"));
        detalle.setRowsetPag(rowset.attributeValue("pag"));

        Element control = (Element) detalleLlamadas.selectSingleNode("control");
        // The control attributes are copied the same way, and a missing attribute leaves its field
        // null.
        detalle.setControlMsisdn(control.attributeValue("msisdn"));
        detalle.setControlFecIni(control.attributeValue("fecini"));
        detalle.setControlFecFin(control.attributeValue("fecfin"));
        detalle.setControlOrden(control.attributeValue("orden"));

        return detalle;
    }
}
