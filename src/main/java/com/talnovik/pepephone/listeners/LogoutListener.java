/*
 * Parses a logout reply into a Logout object on a background thread. It sends that object, with
 * the raw reply text, to the caller's handler as HANDLER_MSG_OK, or sends HANDLER_MSG_ERROR if
 * parsing fails. Unlike the other listeners here, it takes no widget flag and shows the progress
 * dialog whenever it processes a reply.
 */
package com.talnovik.pepephone.listeners;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talnovik.pepephone.R;
import com.talnovik.pepephone.base.CustomListener;
import com.talnovik.pepephone.dtos.Logout;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class LogoutListener extends CustomListener {

	// Resolves every external entity and DTD to empty content
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

	public LogoutListener(Context context, Handler _handler) {
		super(context, _handler);
	}

	@Override
	public void processIncomingData(final byte[] data, int status) {
		// With no handler the reply is ignored entirely: no thread is started and no dialog is
		// shown.
		if (handler != null) {
			Thread t = new Thread(new Runnable() {
				public void run() {

			
					try {
						Logout logout = parseLogout(data);
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putParcelable("INTENT_LOGOUT_OBJECT",
								logout);
						// The raw reply is decoded with the platform default charset.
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
			// Requested before the thread starts, so the worker's hide call cannot come before it.
			showProgressDialog(R.string.loading);
			t.start();
		}
	}

	/**
	 * Reads the session attributes from the sesion root element into a new Logout.
	 */
	private Logout parseLogout(byte[] data)	throws Exception {
		Logout logout = new Logout();
		InputStream xmlInputStream = new ByteArrayInputStream(data);

		SAXReader reader = new SAXReader();
		reader.setEntityResolver(NO_EXTERNAL_ENTITIES);
		Document document = reader.read(xmlInputStream);
		// Without a /sesion root, sesion is null and the next line throws, which is reported as
		// what 2.
		Element sesion = (Element)document.selectSingleNode("/sesion");
		// Values are copied as they are, without trimming, and any absent attribute is stored as
		// null.
		logout.setAttSes(sesion.attributeValue("ses"));
		logout.setAttIdi(sesion.attributeValue("idi"));
		logout.setAttIdeCli(sesion.attributeValue("idecli"));
		logout.setAttCodcan(sesion.attributeValue("codcan"));
		logout.setAttCodage(sesion.attributeValue("codage"));
		logout.setAttCodsag(sesion.attributeValue("codsag"));
		logout.setAttCoduas(sesion.attributeValue("coduas"));
			
		return logout;
	}
	
}
