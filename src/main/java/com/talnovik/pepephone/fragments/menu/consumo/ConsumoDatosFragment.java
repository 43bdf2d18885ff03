/*
 * Shows the data usage tab for the active line. callDetalle asks CommManager for the consumption
 * detail of the selected month and year; the reply arrives on consumoResumenHandler, which on
 * success stores the DetalleConsumo and passes it to loadData. loadData fills the used and
 * available amounts, the percentage bar, and the national and roaming totals, then requests the
 * chart image sized to its ImageView.
 */
package com.talnovik.pepephone.fragments.menu.consumo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovik.pepephone.R;
import com.talnovik.pepephone.app.Pepephone;
import com.talnovik.pepephone.comm.CommManager;
import com.talnovik.pepephone.custom.CustomProgressBar;
import com.talnovik.pepephone.dtos.ConsumoDatosActual;
import com.talnovik.pepephone.dtos.DetalleConsumo;
import com.talnovik.pepephone.dtos.GraficaConsumo;
import com.talnovik.pepephone.dtos.LineaServicio;
import com.talnovik.pepephone.utils.GraficasUtils;

import java.util.ArrayList;

public class ConsumoDatosFragment extends ConsumoBaseFragment {

	private TextView consumoDatosConsumidos;
	private TextView consumoDatosDisponibles;
	private ImageView consumoDatosImage;

	private TextView porcentajeTextView;
	private ImageView graficaPorcentaje;

	private TextView nacional, roaming;

	/**
	 * Last detail received with an OK reply; replaced on each such reply.
	 */
	private DetalleConsumo detalle;

	public static ConsumoDatosFragment newInstance() {
		ConsumoDatosFragment f = new ConsumoDatosFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_consumo_datos,
				container, false);
		consumoDatosConsumidos = (TextView) root.findViewById(R.id.consumo_resumen_datos_cantidad);
		consumoDatosDisponibles = (TextView) root.findViewById(R.id.consumo_resumen_datos_disponibles);
		consumoDatosImage = (ImageView) root.findViewById(R.id.consumo_resumen_datos_imageview);
		porcentajeTextView = (TextView) root.findViewById(R.id.consumo_graficas_porcentaje_textview);
		graficaPorcentaje = (ImageView) root.findViewById(R.id.consumo_graficas_porcentaje_imageview);

		nacional = (TextView) root.findViewById(R.id.consumo_datos_nacional);
		roaming = (TextView) root.findViewById(R.id.consumo_datos_roaming);

		// loader
		loader = (CustomProgressBar) root.findViewById(R.id.fragment_consumo_datos_loader);

		return root;
	}


	// ******************************************
	// *												*
	// *		 MENSAJES Y COMUNICACIONES		*
	// *												*
	// ******************************************

	private Handler consumoResumenHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handleConsumoResumenMessage(msg, true);
		}
	};

	/**
	 * Only HANDLER_MSG_OK loads data; other codes are ignored, so on failure the old values stay on
	 * screen.
	 */
	private synchronized void handleConsumoResumenMessage(Message msg, boolean clear) {
		switch (msg.what) {
			case HANDLER_MSG_OK:
				detalle = msg.getData().getParcelable("INTENT_DETALLE_CONSUMO_OBJECT");
				loadData(detalle);
				break;
			default:
				break;
		}
	}

	// ******************************************
	// *												*
	// *						FUNCIONES				*
	// *												*
	// ******************************************

	private void loadData(DetalleConsumo detalle) {
		// A reply that comes after the fragment left its activity is dropped; onStart asks again.
		if (!isAdded()) return;
		// The line's service data comes from the application's cached line list, looked up by the
		// active line read from the host activity.
		LineaServicio linea = getPepephoneApp().getLineas().getLineaServicio(getLineaActiva());

		ConsumoDatosActual datos = linea.getConsumoDatosActual();
		consumoDatosConsumidos.setText(detalle.getTotalConsumoDatos() + "MB");

		// An empty plan maximum shows as 0.00MB; otherwise commas become dots, so "1024,50" is
		// shown as "1024.50MB".
		if(datos.getMaximoPlana().length() == 0) {
			consumoDatosDisponibles.setText("0.00MB");
		} else {
			consumoDatosDisponibles.setText(datos.getMaximoPlana().replace(',', '.') + "MB");
		}

		String porcentaje = "";
		// The percentage is computed only when the detail reports data; if it is skipped or comes
		// back empty, "0" is used, so the bar drawable and the label get a value such as "0"
		// followed by the percent-sign string.
		if(detalle.tieneDatos(getActivity())) porcentaje = detalle.getPorcentajeConsumoDatos(datos.getMaximoPlana());
		if(porcentaje.length() == 0) porcentaje = "0";
		graficaPorcentaje.setImageResource(Pepephone.getBarraHorizontalDrawableId(porcentaje));
		porcentajeTextView.setText(porcentaje + getResources().getString(R.string.porcentaje_sign));

		ArrayList<GraficaConsumo> graficas = detalle.getGraficasConsumoList();
		// Only entries whose type is "dat", in any letter case, are used, and if several match the
		// last one sets the labels. Totals must parse as doubles; zero shows as "-", so "0" gives
		// "-" while "12.5" gives "12.5MB".
		for(GraficaConsumo grafica : graficas) {
			if("dat".equalsIgnoreCase(grafica.getAttTipo())) {
				if(Double.valueOf(grafica.getTotalConsumo()) > 0) nacional.setText(grafica.getTotalConsumo() + "MB");
				else nacional.setText("-");
				if(Double.valueOf(grafica.getTotalConsumoRoaming()) > 0) roaming.setText(grafica.getTotalConsumoRoaming() + "MB");
				else roaming.setText("-");
			}
		}
		// The chart URL is built from the detail and the ImageView's width and height at this
		// moment, and the image is fetched into that view with the loader shown meanwhile.
		CommManager.getImageForImageView(GraficasUtils.GOOGLE_CHARTS_BASE_URL, GraficasUtils.makeUrl(detalle, false, getActivity(), consumoDatosImage.getWidth(), consumoDatosImage.getHeight()), getActivity(), consumoDatosImage, R.string.loading, loader);
	}

	public synchronized void callDetalle(String fechaMes, String fechaAnio, String lineaActiva) {
		// The client session from the application object is sent with the request, together with
		// the month, year, line and the fixed value "DIA".
		String ses = getPepephoneApp().getCliente().getClienteSes();
		CommManager.getDetalleConsumo(ses, getActivity(), consumoResumenHandler, lineaActiva, fechaMes, fechaAnio, "DIA", loader);
	}
}
