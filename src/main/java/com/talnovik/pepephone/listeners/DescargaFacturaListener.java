package com.talnovik.pepephone.listeners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.talnovik.pepephone.base.CustomListener;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Guarda el PDF de una factura en los ficheros de la app (FACTURAS_DIR), lo abre con un visor de
 * PDF y avisa al handler (what 0 si se guardo, 2 si no) cuando lo hay. Cada factura es un fichero
 * &lt;msisdn&gt;_&lt;fecha sin separadores&gt;.pdf, asi que sin handler sirve tambien para saber si
 * ya esta descargada, borrarla o enviarla.
 */
public class DescargaFacturaListener extends CustomListener {

	private File file;

	public DescargaFacturaListener(Context context, Handler _handler, String msisdn, String fecha) {
		super(context, _handler);
		File dir = new File(context.getFilesDir(), FACTURAS_DIR);
		// Only letters and digits of fecha are kept: "01/03/2014" becomes "01032014". The same
		// msisdn and date therefore always map to the same file.
		file = new File(dir, msisdn + "_" + fecha.replaceAll("[^0-9A-Za-z]", "") + ".pdf");
	}

	public File getFile() {
		return file;
	}

	public boolean exists() {
		return file.exists();
	}

	public void deleteFile() {
		file.delete();
	}

	public void openFile() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/pdf");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e("No PDF viewer: " + e.getLocalizedMessage());
		}
	}

	@Override
	public void processIncomingData(byte[] data, int status) {
		// Solo un PDF es una factura; una respuesta vacia o un documento de error no se guarda.
		boolean saved = false;
		// Only the first four bytes are checked. Math.min keeps new String in range when fewer
		// than four bytes arrive.
		if (data != null && new String(data, 0, Math.min(data.length, 4)).equals("%PDF")) {
			try {
				// Creates FACTURAS_DIR on the first download.
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(data);
				} finally {
					out.close();
				}
				saved = true;
			} catch (Exception e) {
				e("Exception: " + e.getLocalizedMessage());
				// Removes a partly written file, so exists() never reports a broken invoice as
				// downloaded.
				file.delete();
			}
		} else {
			e("Response is not a PDF");
		}
		if (saved) {
			// The viewer is started before the handler is told of the result.
			openFile();
		}
		if (handler != null) {
			handler.sendEmptyMessage(saved ? HANDLER_MSG_OK : HANDLER_MSG_ERROR);
		}
	}
}
