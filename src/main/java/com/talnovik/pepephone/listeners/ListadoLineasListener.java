/*
 * Turns the server's line-list XML into a ListadoLineas and hands it to the caller's handler,
 * renewing the session first when the reply is an error. processIncomingData checks the raw bytes
 * with hasError. On an error it logs in again with the stored user name and password. loginHandler
 * receives that result, stores the new Cliente and requests the line list again with the same
 * caller handler and widget flag. Otherwise parsing runs on a new thread, and the caller gets
 * HANDLER_MSG_OK with the parsed object and the raw text, or HANDLER_MSG_ERROR.
 */
package com.talnovik.pepephone.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talnovik.pepephone.R;
import com.talnovik.pepephone.base.CustomListener;
import com.talnovik.pepephone.comm.CommManager;
import com.talnovik.pepephone.dtos.Cliente;
import com.talnovik.pepephone.dtos.ConsumoDatosActual;
import com.talnovik.pepephone.dtos.ConsumoVozActual;
import com.talnovik.pepephone.dtos.LineaServicio;
import com.talnovik.pepephone.dtos.ListadoLineas;
import com.talnovik.pepephone.error.PepephoneException;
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

public class ListadoLineasListener extends CustomListener {

	// Resolves every external entity and DTD to empty content
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

	/**
	 * When true, this listener shows no progress dialog, and the flag is passed unchanged to both
	 * the login and the repeated line-list request.
	 */
	private boolean isWidget;

	/**
	 * Built with the no-argument constructor, so it delivers messages on the looper of the thread
	 * that creates this listener; it only receives the re-login result started in
	 * processIncomingData.
	 */
	@SuppressLint("HandlerLeak")
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handleLoginMessage(msg);
		}
	};

	public ListadoLineasListener(Context context, Handler _handler,
			boolean widget) {
		super(context, _handler);
		this.isWidget = widget;
	}

	@Override
	public void processIncomingData(final byte[] data, int status) {

		try {
			if (hasError(data)) {
				// The session is treated as expired: the login reply goes to loginHandler, not to
				// the caller, and nothing is parsed and no dialog is shown on this pass.
				CommManager.doLogin(getPepephoneApp().recoverUserName(),
						getPepephoneApp().recoverPassword(), this.context,
						loginHandler, isWidget);
				return;
			}
		} catch (PepephoneException e1) {
			e1.printStackTrace();
			handler.sendEmptyMessage(HANDLER_MSG_ERROR);
			return;
		}
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					ListadoLineas lineas = parseListadoLineas(data);
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putParcelable("INTENT_LISTADO_LINEAS_OBJECT", lineas);
					// The raw reply is decoded with the platform default charset and passed along
					// beside the parsed object.
					bundle.putString("INTENT_NETWORK_RESULT", new String(data));
					msg.setData(bundle);
					msg.what = HANDLER_MSG_OK;
					hideProgressDialog();
					handler.sendMessage(msg);
				} catch (Exception e) {
					e(e.getLocalizedMessage());
					e.printStackTrace();
					hideProgressDialog();
					handler.sendEmptyMessage(HANDLER_MSG_ERROR);
				}

			}
		});
		// Showing the dialog before the thread starts keeps the hide call in the worker from
		// running before it.
		if (!isWidget) {
			showProgressDialog(R.string.loading);
		}

		t.start();
	}

	private void handleLoginMessage(Message msg) {
		switch (msg.what) {
		case HANDLER_MSG_OK:
			// Clear app's content data so that we can start anew
			getPepephoneApp().clearData();
			// The login reply must carry a Cliente under INTENT_CLIENTE_OBJECT; if it is missing,
			// cliente is null and the next line throws on the handler's thread.
			Cliente cliente = msg.getData().getParcelable(
					"INTENT_CLIENTE_OBJECT");
			CLog.d("cliente.getClienteSes(): " + cliente.getClienteSes());
			getPepephoneApp().setCliente(cliente);
			// Repeats the line-list request with the new session id; its result goes to the
			// caller's handler, not to loginHandler.
			CommManager.getListadoDeLineas(cliente.getClienteSes(),
					this.context, this.handler, isWidget);
			break;
		// A rejected or failed login reaches the caller as a plain HANDLER_MSG_ERROR, and any
		// error text from the login reply is dropped.
		case HANDLER_MSG_NOT_OK:
		case HANDLER_MSG_ERROR:
			handler.sendEmptyMessage(HANDLER_MSG_ERROR);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one LineaServicio for each servicio element with estado A, across every tipo_linea
	 * under the servicios root. If none match, an empty list is still returned. Any exception that
	 * escapes this method fails the whole list, and run turns it into HANDLER_MSG_ERROR.
	 */
	private ListadoLineas parseListadoLineas(byte[] data)
			throws Exception {
		ListadoLineas listadoLineas = new ListadoLineas();
		InputStream xmlInputStream = new ByteArrayInputStream(data);
		SAXReader reader = new SAXReader();
		// Set before read, so the empty-content resolver applies to every DTD or entity reference
		// in this document.
		reader.setEntityResolver(NO_EXTERNAL_ENTITIES);
		Document document = reader.read(xmlInputStream);
		List<Element> lineas = document.selectNodes("/servicios/tipo_linea");
		for (Element linea : lineas) {
			List<Element> servicios = linea.selectNodes("servicio");
			for (Element servicio : servicios) {
				// Las lineas en estado A
				if ("A".equals(servicio.attributeValue("estado").trim())) {
					// Example: under one tipo_linea, services with estado " A " and "B" give one
					// entry, because the value is trimmed before the comparison. A servicio with
					// no estado attribute makes attributeValue return null and trim throw, which
					// fails the whole parse.
					LineaServicio lineaServicio = new LineaServicio();

					// Every attribute read with trim is required: dom4j returns null for a missing
					// attribute, so the trim throws and the whole list is lost.
					lineaServicio.setTipoLineaTipo(linea.attributeValue("tipo")
							.trim());
					lineaServicio.setAttTippro(servicio.attributeValue(
							"tippro").trim());
					lineaServicio.setAttTplana(servicio.attributeValue("tplana")
							.trim());
					lineaServicio.setAttMaxpla(servicio.attributeValue("maxpla")
							.trim());
					lineaServicio.setAttswisda(servicio.attributeValue("swisda")
							.trim());
					lineaServicio.setAttMsisdn(servicio.attributeValue("msisdn")
							.trim());
					lineaServicio.setAttPuk(servicio.attributeValue("puk")
							.trim());
					lineaServicio.setAttIccact(servicio.attributeValue("iccact")
							.trim());
					lineaServicio.setAttPtoacu(servicio.attributeValue("ptoacu")
							.trim());
					lineaServicio.setAttEstado(servicio.attributeValue("estado")
							.trim());

					// The same estado value is stored a second time, here as the service state.
					lineaServicio.setServicioEstado(servicio.attributeValue(
							"estado").trim());
					lineaServicio.setServicioSubestado(servicio
							.attributeValue("subestado").trim());
					// elementTextTrim yields null for a missing child element, so these texts may
					// be null without failing the parse.
					lineaServicio.setServicioAlias(servicio
							.elementTextTrim("alias"));
					lineaServicio.setServicioTaract(servicio
							.elementTextTrim("taract"));
					lineaServicio.setServicioTarint(servicio
							.elementTextTrim("tarint"));
					lineaServicio.setServicioPrmact(servicio
							.elementTextTrim("prmact"));

					// consumo_datos_actual is required: without it the node is null and the next
					// calls throw, failing the whole list.
					Element consumoDatosActual = (Element) servicio
							.selectSingleNode("consumo_datos_actual");
					ConsumoDatosActual cda = new ConsumoDatosActual();
					cda.setAttMsisdn(consumoDatosActual.attributeValue(
							"msisdn").trim());
					cda.setAttAno(consumoDatosActual.attributeValue("ano").trim());
					cda.setAttMes(consumoDatosActual.attributeValue("mes").trim());
					cda.setMaximoPlana(consumoDatosActual
							.elementTextTrim("maximo_plana"));
					cda.setPrecioPlana(consumoDatosActual
							.elementTextTrim("precio_plana"));
					cda.setPrecioPlanaINI(consumoDatosActual
							.elementTextTrim("precio_plana_ini"));
					cda.setMbConsumidos(consumoDatosActual
							.elementTextTrim("mb_consumidos"));
					cda.setPrecioMbAdi(consumoDatosActual
							.elementTextTrim("precio_mb_adi"));
					cda.setPrecioMbAdiINI(consumoDatosActual
							.elementTextTrim("precio_mb_adi_ini"));
					cda.setPorcConsumido(consumoDatosActual
							.elementTextTrim("porc_consumido"));
					cda.setPrecioTotalConsumido(consumoDatosActual
							.elementTextTrim("precio_total_consumido"));

					lineaServicio.setConsumoDatosActual(cda);

					
					// Unlike data usage, voice usage is optional: any failure here is logged, and
					// the line is still added without a ConsumoVozActual.
					try {
						Element consumoVozActual = (Element) servicio
								.selectSingleNode("consumo_voz_actual");
						ConsumoVozActual cva = new ConsumoVozActual();
						cva.setAttMsisdn(consumoVozActual.attributeValue(
								"msisdn").trim());
						cva.setAttAno(consumoVozActual.attributeValue("ano").trim());
						cva.setAttMes(consumoVozActual.attributeValue("mes").trim());
						cva.setDuracion(consumoVozActual.elementTextTrim("duracion"));
						cva.setPrecioTotalConsumido(consumoVozActual.elementTextTrim("precio_total_consumido"));
						cva.setPrecioTotalConsumidoII(consumoVozActual.elementTextTrim("precio_total_consumido_ii"));
						lineaServicio.setConsumoVozActual(cva);							
					} catch(Exception e){
						CLog.e("Exception in consumo voz actual");
						e.printStackTrace();
					}
						
					
					// These fields are read after the voice block, so they are filled whether or
					// not voice parsing failed.
					lineaServicio.setServicioSaldoActual(servicio
							.elementTextTrim("saldo_actual"));
					lineaServicio.setServicioPtoacu(servicio
							.elementTextTrim("ptoacu"));

					listadoLineas.addLineaServicio(lineaServicio);
				}
			}

		}

		return listadoLineas;
	}
}
