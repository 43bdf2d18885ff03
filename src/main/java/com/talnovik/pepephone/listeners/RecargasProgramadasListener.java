/*
 * Turns a scheduled top-up reply into a RecargaProgramada for the caller's handler, after first
 * checking the raw bytes for an error. An error reply leads to goToLogin. If the check itself
 * fails, an API problem notice is shown, and its callback finishes the context when that context
 * is an Activity. Otherwise parsing runs on a new thread behind a progress dialog. The caller then
 * gets HANDLER_MSG_OK with the object and the raw text, or HANDLER_MSG_ERROR.
 */
package com.talnovik.pepephone.listeners;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talnovik.pepephone.R;
import com.talnovik.pepephone.base.CustomListener;
import com.talnovik.pepephone.dtos.RecPro;
import com.talnovik.pepephone.dtos.RecargaProgramada;
import com.talnovik.pepephone.error.PepephoneException;
import com.talnovik.pepephone.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class RecargasProgramadasListener extends CustomListener {

	// Resolves every external entity and DTD to empty content
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

	public RecargasProgramadasListener(Context context, Handler _handler) {
		super(context, _handler);
	}


	@Override
	public void processIncomingData(final byte[] data, int status) {
		try {
			// On an error reply nothing is parsed and the caller's handler receives no message.
			if (hasError(data)) {
				goToLogin();				
				return;
			}

		} catch (PepephoneException e1) {
			e1.printStackTrace();
			Utils.showApiProblem(this.context, new Runnable() {

				@Override
				public void run() {
					// The context need not be an Activity, so finish is called only after the type
					// check.
					if (context instanceof Activity) {
						((Activity)context).finish();
					}
				}
				
			});
			return;
		}		
		
		

		
		Thread t = new Thread(new Runnable() {
			public void run() {

				try {
					RecargaProgramada recarga = parseRecargasProgramadas(data);
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putParcelable(
							"INTENT_RECARGA_PROGRAMADA_OBJECT", recarga);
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

	/**
	 * Requires a recarga_programada root: without it rec is null and the msisdn line throws, which
	 * reaches the caller as HANDLER_MSG_ERROR.
	 */
	private RecargaProgramada parseRecargasProgramadas(byte[] data) throws Exception {


		RecargaProgramada recarga = new RecargaProgramada();
		InputStream xmlInputStream = new ByteArrayInputStream(data);
		SAXReader reader = new SAXReader();
		reader.setEntityResolver(NO_EXTERNAL_ENTITIES);
		Document document = reader.read(xmlInputStream);
		Element rec = (Element)document.selectSingleNode("/recarga_programada");
		recarga.setMsisdn(rec.elementTextTrim("msisdn"));
		Element rp = (Element)rec.selectSingleNode("recpro");
		// recpro is optional; without it the result carries only the msisdn and no RecPro. Its
		// attributes are copied untrimmed and are null when absent.
		if (rp != null) {
			RecPro recpro = new RecPro();
			recpro.setFecrec(rp.attributeValue("fecrec"));
			recpro.setImprec(rp.attributeValue("imprec"));
			recpro.setLimite(rp.attributeValue("limite"));
			recpro.setTiprec(rp.attributeValue("tiprec"));
			recarga.setRecpro(recpro);			
		}		
		
		return recarga;
	}	
	
	

}
