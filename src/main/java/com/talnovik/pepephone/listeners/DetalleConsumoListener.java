/*
 * Turns a usage-graph XML response into a DetalleConsumo object and hands it to the caller's
 * Handler. processIncomingData first checks the bytes with the inherited hasError on the calling
 * thread. An error response sends the user to login, and a failing check shows an API-problem
 * dialog instead. Only when the check passes does it show a progress dialog and start a worker
 * that runs parseDetalleConsumo and posts either the parsed object or HANDLER_MSG_ERROR.
 */
package com.talnovik.pepephone.listeners;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talnovik.pepephone.R;
import com.talnovik.pepephone.base.CustomListener;
import com.talnovik.pepephone.dtos.DetalleConsumo;
import com.talnovik.pepephone.dtos.GraficaConsumo;
import com.talnovik.pepephone.dtos.GraficaDia;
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

public class DetalleConsumoListener extends CustomListener {

    public DetalleConsumoListener(Context context, Handler _handler) {
        super(context, _handler);
    }

    @Override
    public void processIncomingData(final byte[] data, int status) {
        try {
            // The error check runs synchronously, before any progress dialog is shown, so the
            // early returns leave no dialog to hide.
            if (hasError(data)) {
                goToLogin();
                return;
            }
        } catch (PepephoneException pe) {
            pe.printStackTrace();
            // If the check itself throws PepephoneException, the API-problem dialog is shown. Its
            // callback closes the screen only when the context is an Activity.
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
                    DetalleConsumo detalle = parseDetalleConsumo(data);
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("INTENT_DETALLE_CONSUMO_OBJECT", detalle);
                    // The raw response is also passed along, decoded with the platform default
                    // charset, next to the parsed object.
                    bundle.putString("INTENT_NETWORK_RESULT", new String(data));
                    msg.setData(bundle);
                    msg.what = HANDLER_MSG_OK;

                    hideProgressDialog();
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // Every parse failure collapses to the same empty HANDLER_MSG_ERROR message;
                    // the exception text only goes to the log.
                    e(e.getLocalizedMessage());
                    hideProgressDialog();
                    handler.sendEmptyMessage(HANDLER_MSG_ERROR);
                }
            }
        });

        showProgressDialog(R.string.loading);
        t.start();
    }

    private DetalleConsumo parseDetalleConsumo(byte[] data) throws Exception {
        DetalleConsumo detalle = new DetalleConsumo();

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
        // If the root is not graficas_consumo, this is null and the next line throws
        // NullPointerException, so a wrong document ends as HANDLER_MSG_ERROR.
        Element graficasConsumo = (Element) document.selectSingleNode("/graficas_consumo");
        detalle.setAttAgru(graficasConsumo.attributeValue("agru"));
        detalle.setAttMsisdn(graficasConsumo.attributeValue("msisdn"));
        // Only direct grafica_consumo children of the root are read, in document order. With none
        // of them, the result has an empty graph list but is still sent as OK.
        List<Element> graficaList = graficasConsumo.selectNodes("grafica_consumo");
        for (Element graficaConsumo : graficaList) {

            GraficaConsumo gr = new GraficaConsumo();
            gr.setAttTipo(graficaConsumo.attributeValue("tipo"));

            //grafica
            Element grafica = (Element) graficaConsumo.selectSingleNode("grafica");
            gr.setGraficaAnoIni(grafica.attributeValue("anoini"));
            gr.setGraficaMesIni(grafica.attributeValue("mesini"));
            gr.setGraficaAnoFin(grafica.attributeValue("anofin"));
            gr.setGraficaMesFin(grafica.attributeValue("mesfin"));

            // Days are added in document order, so the index in getGraficaDiasList matches each
            // dia's position in the XML. elementTextTrim gives null for a missing child.
            List<Element> dias = grafica.selectNodes("dia");
            for (Element d : dias) {
                GraficaDia dia = new GraficaDia();
                dia.setConsumo(d.elementTextTrim("consumo"));
                dia.setConsumoRoaming(d.elementTextTrim("consumo_roaming"));
                gr.getGraficaDiasList().add(dia);
            }

            gr.setTotalConsumo(grafica.elementTextTrim("total_consumo"));
            gr.setTotalConsumoRoaming(grafica.elementTextTrim("total_consumo_roaming"));
            gr.setTotalConsumoII(grafica.elementTextTrim("total_consumo_ii"));
            gr.setTotalConsumoRoamingII(grafica.elementTextTrim("total_consumo_roaming_ii"));

            // The resumen element is required in the same way as grafica; if it is absent, the
            // whole parse fails.
            Element resumen = (Element) grafica.selectSingleNode("resumen");
            gr.setResumenNacionales(resumen.elementTextTrim("nacionales"));
            gr.setResumenInternacionales(resumen.elementTextTrim("internacionales"));
            gr.setResumenRoaming(resumen.elementTextTrim("roaming"));
            gr.setResumenSms(resumen.elementTextTrim("sms"));
            gr.setResumenNacionalesII(resumen.elementTextTrim("nacionales_ii"));
            gr.setResumenInternacionalesII(resumen.elementTextTrim("internacionales_ii"));
            gr.setResumenRoamingII(resumen.elementTextTrim("roaming_ii"));
            gr.setResumenSmsII(resumen.elementTextTrim("sms_ii"));

            // grafica_consumo_actual
            Element graficaConsumoActual = (Element) graficaConsumo.selectSingleNode("grafica_consumo_actual");
            // Only grafica_consumo_actual is optional. When it is missing, those fields stay as
            // the GraficaConsumo constructor left them.
            if (graficaConsumoActual != null) {
                gr.setGraficaConsumoActualAttAno(graficaConsumoActual.attributeValue("ano"));
                gr.setGraficaConsumoActualAttMes(graficaConsumoActual.attributeValue("mes"));
                gr.setGraficaConsumoActualMaximoPlana(graficaConsumoActual.elementTextTrim("maximo_plana"));
                gr.setGraficaConsumoActualPrecioPlana(graficaConsumoActual.elementTextTrim("precio_plana"));
                gr.setGraficaConsumoActualMbConsumidos(graficaConsumoActual.elementTextTrim("mb_consumidos"));
                gr.setGraficaConsumoActualPrecioMbAdi(graficaConsumoActual.elementTextTrim("precio_mb_adi"));
                gr.setGraficaConsumoActualPrecioMbAdiINI(graficaConsumoActual.elementTextTrim("precio_mb_adi_INI"));
            }

            detalle.getGraficasConsumoList().add(gr);
        }
        return detalle;
    }
}
