/*
 * Asks the service for a usage summary of the given line, month and year, then fills the total,
 * national, international, SMS and roaming labels from it. callDetalle sends the request with
 * consumoResumenHandler as the reply target, and that handler passes the received DetalleConsumo
 * to loadData. loadData shows the tax-inclusive "II" amounts when showImpuestos is set and then,
 * if the line has voice usage, requests a chart image for consumoVozImage. The views must be bound
 * in onCreateView before a reply arrives.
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
import com.talnovik.pepephone.comm.CommManager;
import com.talnovik.pepephone.custom.CustomProgressBar;
import com.talnovik.pepephone.dtos.DetalleConsumo;
import com.talnovik.pepephone.dtos.GraficaConsumo;
import com.talnovik.pepephone.utils.CLog;
import com.talnovik.pepephone.utils.GraficasUtils;

import java.util.ArrayList;

public class ConsumoVozFragment extends ConsumoBaseFragment
{

	private TextView consumoTotal;
	private TextView consumoNacional;
	private TextView consumoInternacional;
	private TextView consumoSMS;
	private TextView consumoRoaming;
	private ImageView consumoVozImage;
	/**
	 * Last summary received; each successful reply replaces it.
	 */
	private DetalleConsumo detalle;

	public static ConsumoVozFragment newInstance()
	{
		ConsumoVozFragment f = new ConsumoVozFragment();

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.fragment_consumo_voz, container, false);

		consumoTotal = (TextView) root.findViewById(R.id.consumo_resumen_voz_importe_total);
		consumoNacional = (TextView) root.findViewById(R.id.consumo_resumen_voz_importe_nacional);
		consumoInternacional = (TextView) root.findViewById(R.id.consumo_resumen_voz_importe_internacional);
		consumoSMS = (TextView) root.findViewById(R.id.consumo_resumen_voz_importe_sms);
		consumoRoaming = (TextView) root.findViewById(R.id.consumo_resumen_voz_importe_roaming);
		consumoVozImage = (ImageView) root.findViewById(R.id.consumo_resumen_voz_imageview);

		// Progress indicator handed to the detail and chart image requests.
		loader = (CustomProgressBar) root.findViewById(R.id.fragment_consumo_voz_loader);

		return root;
	}

	/**
	 * Created without an explicit Looper, so it handles messages on the thread that built the
	 * fragment.
	 */
	private Handler consumoResumenHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			handleConsumoResumenMessage(msg, true);
		}
	};

	/**
	 * Only HANDLER_MSG_OK is handled; any other code leaves the labels as they were.
	 */
	private synchronized void handleConsumoResumenMessage(Message msg, boolean clear)
	{
		switch (msg.what)
		{
		case HANDLER_MSG_OK:
			detalle = msg.getData().getParcelable("INTENT_DETALLE_CONSUMO_OBJECT");
			loadData(detalle);
			break;
		}
	}

	private void loadData(DetalleConsumo detalle)
	{
		CLog.w(this.isAdded() ? "its added" : "its NOT added");
		// A reply that comes after the fragment left its activity is dropped; onStart asks again.
		if (!isAdded()) return;

		// The total takes the same showImpuestos flag, so it agrees with the breakdown below.
		consumoTotal.setText(detalle.getTotalConsumoVoz(showImpuestos) + " "
				+ getResources().getString(R.string.consumo_detalle_graficas_leyenda_euros));

		ArrayList<GraficaConsumo> graficas = detalle.getGraficasConsumoList();

		// Only entries of type "voz" are read. If several match, the last one sets each label; if
		// none match, the labels keep their earlier text.
		for (GraficaConsumo grafica : graficas)
		{
			if ("voz".equalsIgnoreCase(grafica.getAttTipo()))
			{

				// The check always uses the plain amount, even when the II amount is shown. For
				// example, "0.00" shows "-" and "3.5" shows the amount and the euro legend. A null
				// or non-numeric string throws from Double.valueOf.
				if ((Double.valueOf(grafica.getResumenSms()) > 0) )
				{
					consumoSMS.setText((showImpuestos ? grafica.getResumenSmsII() : grafica.getResumenSms()) + " "
							+ getResources().getString(R.string.consumo_detalle_graficas_leyenda_euros));
				}
				else
				{
					consumoSMS.setText("-");
				}
				if ((Double.valueOf(grafica.getResumenNacionales()) > 0))
				{
					consumoNacional.setText((showImpuestos ? grafica.getResumenNacionalesII()
							: grafica.getResumenNacionales())
							+ " "
							+ getResources().getString(R.string.consumo_detalle_graficas_leyenda_euros));
				}
				else
				{
					consumoNacional.setText("-");
				}
				if ((Double.valueOf(grafica.getResumenRoaming()) > 0))
				{
					consumoRoaming.setText((showImpuestos ? grafica.getResumenRoamingII() : grafica.getResumenRoaming())
							+ " " + getResources().getString(R.string.consumo_detalle_graficas_leyenda_euros));
				}
				else
				{
					consumoRoaming.setText("-");
				}
				if ((Double.valueOf(grafica.getResumenInternacionales()) > 0))
				{
					consumoInternacional.setText((showImpuestos ? grafica.getResumenInternacionalesII() : grafica
							.getResumenInternacionales())
							+ " "
							+ getResources().getString(R.string.consumo_detalle_graficas_leyenda_euros));
				}
				else
				{
					consumoInternacional.setText("-");
				}
			}
		}
		
		// The image URL uses the view's current pixel size, which is zero before the view has been
		// laid out.
		if (detalle.tieneVoz(getActivity()))
		{
			CommManager.getImageForImageView(
					GraficasUtils.GOOGLE_CHARTS_BASE_URL,
					GraficasUtils.makeUrl(detalle, true, getActivity(), consumoVozImage.getWidth(),
							consumoVozImage.getHeight()), getActivity(), consumoVozImage, R.string.loading, loader);
		}
	}

	/**
	 * Every call sends a new request and does not check for one already in flight; the literal
	 * "DIA" is passed through unchanged.
	 */
	@Override
	public synchronized void callDetalle(String fechaMes, String fechaAnio, String lineaActiva)
	{
		String ses = getPepephoneApp().getCliente().getClienteSes();

		CommManager.getDetalleConsumo(ses, getActivity(), consumoResumenHandler, lineaActiva, fechaMes, fechaAnio,
				"DIA", loader);
	}
}
