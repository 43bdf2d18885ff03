/*
 * Parses the login reply on a background thread and reports a Cliente, a server error message or a
 * plain failure to the caller's handler. parseLogin is tried first; if it throws for any reason,
 * the same bytes are parsed again as an error document by parseError. A progress dialog is shown
 * unless the widget flag is set. It is hidden before each of the three possible messages is sent.
 */
package com.talnovik.pepephone.listeners;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talnovik.pepephone.R;
import com.talnovik.pepephone.base.CustomListener;
import com.talnovik.pepephone.dtos.Cliente;
import com.talnovik.pepephone.utils.CLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class LoginListener extends CustomListener  {
	
	// Resolves every external entity and DTD to empty content
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

	private boolean isWidget;
	
	public LoginListener(Context context ,Handler _handler, boolean _isWidget) {
		super(context, _handler);
		this.isWidget = _isWidget;
	}


	@Override
	public void processIncomingData(final byte[] data, int status) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					Cliente login = parseLogin(data);
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putParcelable("INTENT_CLIENTE_OBJECT",
							login);
					msg.setData(bundle);
					msg.what = HANDLER_MSG_OK;
					hideProgressDialog();
					handler.sendMessage(msg);
				} catch (Exception e) {
					// Example: a reply of <error><message> Bad </message></error> has no /cliente,
					// so parseLogin throws, parseError returns "Bad", and the caller gets
					// HANDLER_MSG_NOT_OK with that text.
					try {
						String message = parseError(data);					
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("INTENT_ERROR_MESSAGE", message);				
						msg.setData(bundle);
						msg.what = HANDLER_MSG_NOT_OK;
						hideProgressDialog();
						handler.sendMessage(msg);
					} catch (Exception e2) {	
						hideProgressDialog();
						handler.sendEmptyMessage(HANDLER_MSG_ERROR);
					}
				}

			}
		});
		if (!isWidget) {
		showProgressDialog(R.string.loading);
		}
		t.start();
	}

	/**
	 * Returns the trimmed text of /error/message; when that node is absent, error is null and
	 * getTextTrim throws.
	 */
	private String parseError(byte[] data) throws Exception {
		InputStream xmlInputStream = new ByteArrayInputStream(data);
		SAXReader reader = new SAXReader();
		reader.setEntityResolver(NO_EXTERNAL_ENTITIES);
		Document document = reader.read(xmlInputStream);
		Element error = (Element) document.selectSingleNode("/error/message");
		return error.getTextTrim();
	}
	
	/**
	 * Requires the document root to be cliente. The path can only match the root, so the count is
	 * 0 or 1, and 0 means the root has another name.
	 */
	private Cliente parseLogin(byte[] data) throws Exception {
		InputStream xmlInputStream = new ByteArrayInputStream(data);
		SAXReader reader = new SAXReader();
		reader.setEntityResolver(NO_EXTERNAL_ENTITIES);
		Document document = reader.read(xmlInputStream);
		List<Element> clientes = document.selectNodes("/cliente");
		CLog.d("linkNodes.size(): " + clientes.size());
		if (clientes.size() != 1) {
			throw new Exception("ERROR");
		}
		Cliente cliente = new Cliente();
		// Attributes are copied without trimming and are null when absent; only ses is checked
		// below.
		cliente.setClienteSes(clientes.get(0).attributeValue("ses"));
		cliente.setClienteCodidi(clientes.get(0).attributeValue("codidi"));
		cliente.setClienteIdecli(clientes.get(0).attributeValue("idecli"));
		cliente.setClienteIdi(clientes.get(0).attributeValue("idi"));
		cliente.setClienteTitcli(clientes.get(0).attributeValue("titcli"));
		
		// Name parts are optional and are set only when exactly one such child exists under the
		// cliente root; otherwise they are left unset.
		List<Element> nombreList = document.selectNodes("/cliente[1]/nomcli");
		if (nombreList.size() == 1) {
			cliente.setNomcli(nombreList.get(0).getTextTrim());
		}
		
		List<Element> apellido1List = document.selectNodes("/cliente[1]/ape1cli");
		if (apellido1List.size() == 1) {
			cliente.setApe1cli(apellido1List.get(0).getTextTrim());
		}
		
		List<Element> apellido2List = document.selectNodes("/cliente[1]/ape2cli");
		if (apellido2List.size() == 1) {
			cliente.setApe2cli(apellido2List.get(0).getTextTrim());
		}
		
		// A reply without a usable session id is rejected, which sends processing on to
		// parseError.
		if (cliente == null || cliente.getClienteSes() == null || cliente.getClienteSes().length() == 0) {
			throw new Exception("ERROR: cliente ses = null o vacio");
		}
		return cliente;
	}
	
}
