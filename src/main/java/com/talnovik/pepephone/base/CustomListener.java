package com.talnovik.pepephone.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Handler;

import com.talnovik.pepephone.activities.Login;
import com.talnovik.pepephone.app.Pepephone;
import com.talnovik.pepephone.dtos.ErrorDto;
import com.talnovik.pepephone.error.PepephoneException;
import com.talnovik.pepephone.utils.CLog;
import com.talnovik.pepephone.utils.Constants;
import com.talnovik.pepephone.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Listener base que contiene las utilidades comunes de cualquier listener.
 *
 */
public abstract class CustomListener implements Constants {

	protected Context context = null;
	protected Handler handler = null;
	
	private String errorMessage = null;
	private ProgressDialog progressDialog;
	
	/**
	 * Handler may be null; then the progress dialog methods do nothing.
	 */
	public CustomListener(Context _context, Handler _handler) {
		context = _context;
		handler = _handler;
	}
		
	/**
	 * Metodo que recoge un fichero de assets y devuelve el array de bytes que lo contiene.
	 * @return array de bytes con el contenido del fichero (Ej: login.xml)
	 * @throws IOException
	 */
	protected byte[] getMockedResponse(String fileName) throws IOException {
		// Reads a bundled file from assets as a canned response instead of a network reply.
		AssetManager assetManager = context.getAssets();
				
		// Leemos el fichero desde assets
		InputStream istr = assetManager.open(fileName);

		return Utils.convertInputStreamToByteArray(istr);
	}
	
	// ---------------------------------------------------------------------
	// Error
	// ---------------------------------------------------------------------
	public void setErrorMessage(String _error) {
		// Any non-null message marks the listener as in error; passing null clears it.
		this.errorMessage = _error;
		if (errorMessage != null) {
			CLog.e(errorMessage);
		}
	}
	
	public String getErrorMessage() {
		return this.errorMessage;
	}
	
	public boolean isError() {
		return errorMessage != null;
	}
	
	// ---------------------------------------------------------------------
	// SharedPrefs
	// ---------------------------------------------------------------------
	public SharedPreferences getPrefs() {
		return Utils.getPrefs(this.context);
	}
	
	protected void goToLogin() {
		Intent intent = new Intent(context, Login.class);
		// CLEAR_TOP drops activities above an existing Login instance so the back stack has no
		// duplicate.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // No queremos que haya duplicidad en la pila
		context.startActivity(intent); // Llamamos al login
	}
	
	// ---------------------------------------------------------------------
	// Pepephone application
	// ---------------------------------------------------------------------
	public Pepephone getPepephoneApp() {
		// Assumes the application class is Pepephone; the cast fails otherwise.
		return (Pepephone)context.getApplicationContext();
	}
	
	// ---------------------------------------------------------------------
	// Error Utils
	// ---------------------------------------------------------------------
	private SAXReader newSafeReader() {
		SAXReader reader = new SAXReader();
		// No resolvemos entidades externas del XML de respuesta
		reader.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				// Returning an empty source for every external entity keeps the parser from
				// fetching anything referenced by the response XML.
				return new InputSource(new StringReader(""));
			}
		});
		return reader;
	}
	
	public boolean hasError(byte[] data) throws PepephoneException {
		try {
			// Comprobamos si el XML de la respuesta contiene un nodo de error
			SAXReader reader;
			boolean hasError;
			Element error;

			// Starts true so a null response counts as an error without parsing.
			hasError = true;

			if (data == null) {
				e("response has error because response is NULL");
			}
			else {
				InputStream xmlInputStream = new ByteArrayInputStream(data);

				reader = newSafeReader();

				// Only a root element named error counts; an error node nested deeper is not
				// detected.
				error = (Element) reader.read(xmlInputStream).selectSingleNode("/error");

				if (error != null) {
					e("response has <error />");
				} else {
					i("response has NO <error />");
					hasError = false;
				}
			}
			
			return hasError;

		}
		catch (DocumentException e) {
			e("Document exception: response is not an XML / it has error " + e.getLocalizedMessage());
			// data cannot be null here because parsing runs only for non-null input.
			w("data: " + new String(data));


			// Unparseable responses are raised as PepephoneException rather than reported as
			// false.
			PepephoneException pex = new PepephoneException(e);
			throw pex;
		}
	}
	
	public ErrorDto getError(byte[] data) throws PepephoneException {
		try {
			// Si el XML de la respuesta tiene error devolvemos todos los datos pertinentes
			SAXReader reader;
			ErrorDto error;
			Element errorEl;

			error = new ErrorDto();
			// Inicializamos con codigo de error -1 por defecto
			error.setCode("-1");

			if (data == null) {
				e("response has error because response is NULL");
			}
			else {
				InputStream xmlInputStream = new ByteArrayInputStream(data);

				reader = newSafeReader();

				errorEl = (Element) reader.read(xmlInputStream).selectSingleNode("/error");

				if (errorEl != null) {
					e("response has <error />");

					// Si tenemos error informamos el objeto con los datos de error
					error.setSes(errorEl.attributeValue("ses"));
					error.setCode(errorEl.elementTextTrim("code"));
					error.setMessage(errorEl.elementTextTrim("message"));
				} else {
					i("response has NO <error />");

					// Null signals a well-formed response without an error root, unlike the
					// null-data case which returns the default error.
					error = null;
				}
			}

			return error;

		}
		catch (DocumentException e) {
			e("Document exception: response is not an XML / it has error" + e.getLocalizedMessage());

			PepephoneException pex = new PepephoneException(e);
			throw pex;
		}
	}
	
	// ---------------------------------------------------------------------
	// Logger
	// ---------------------------------------------------------------------
	public void v(String message) {
		CLog.v(getClass().getSimpleName(), message);
	}
	public void d(String message) {
		CLog.d(getClass().getSimpleName(), message);
	}
	public void i(String message) {
		CLog.i(getClass().getSimpleName(), message);
	}
	public void w(String message) {
		CLog.w(getClass().getSimpleName(), message);
	}
	public void e(String message) {
		CLog.e(getClass().getSimpleName(), message);
	}
	
	// ---------------------------------------------------------------------
	// DIALOGS
	// ---------------------------------------------------------------------
	protected void showProgressDialog(int msgId) {
		showProgressDialog(this.context.getResources().getString(msgId));
	}
	protected void showProgressDialog(final String msg) {
		// Mostramos el progress dialog en el hilo principal, ya que este hilo no se puede 
		// utilizar para estas cosas, y la comunicacion se produce en un hilo secundario.
		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					// Only the latest dialog is kept; showing twice before hiding leaves the first
					// one open.
					progressDialog = ProgressDialog.show(context, "", msg, true, true);
				}
			});
		}
	}
	protected void hideProgressDialog() {
		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					// Safe to call when no dialog was ever shown or it was already dismissed.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
					}
				}
			});
		}
	}
	
	/**
	 * Subclasses receive the raw response and the token identifying which request it answers.
	 */
	public abstract void processIncomingData(byte[] responseData, int token);
}
