/*
 * Lists a line's invoices and ends with a "load more" row that asks the server for the year before
 * the last one loaded. year starts at the current calendar year; each non-empty reply appends its
 * invoices and moves year back by one. An empty reply sets year to 0, which removes the extra row
 * because getCount and getView only add it while year is 2010 or later. Tapping an invoice
 * requests its download, and descargarFactura, borrarFactura and enviarFactura act on the
 * downloaded PDF located by DescargaFacturaListener. Both reply handlers end in
 * notifyDataSetChanged so the downloaded marker and the row count are redrawn.
 */
package com.talnovik.pepephone.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnovik.pepephone.R;
import com.talnovik.pepephone.app.Pepephone;
import com.talnovik.pepephone.comm.CommManager;
import com.talnovik.pepephone.dtos.Factura;
import com.talnovik.pepephone.dtos.ListadoFacturas;
import com.talnovik.pepephone.listeners.DescargaFacturaListener;
import com.talnovik.pepephone.utils.CLog;
import com.talnovik.pepephone.utils.Constants;

import java.util.ArrayList;
import java.util.Calendar;

public class ListadoFacturasAdapter extends BaseAdapter implements Constants {

	private ArrayList<Factura> facturas;
	private Context context;
	/**
	 * Line number sent with every request and used to locate the downloaded invoice files.
	 */
	private String msisdn;
	/**
	 * Year of the last batch loaded; 0 once the server returns an empty batch.
	 */
	private int year;
	/**
	 * True from a "load more" tap until its reply arrives, so a second tap meanwhile asks for nothing.
	 */
	private boolean cargando = false;

	private ListadoFacturasAdapter() {
		// este constructor no se usa...
	}

	public ListadoFacturasAdapter(Context _context, ArrayList<Factura> _facturas, String _msisdn) {
		this.context = _context;
		this.facturas = _facturas;
		this.msisdn = _msisdn;
		this.year = Calendar.getInstance().get(Calendar.YEAR);
	}

	public int getCount() {
		// Example: with three invoices and year 2011 the count is 4, the last row being "load
		// more"; once year is 0 it is 3.
		return (facturas != null ? (year >= 2010 ? facturas.size() + 1 : facturas.size()) : 0);
	}

	public Object getItem(int position) {
		return facturas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.consumo_resumen_facturas_item, null);
		}

		ImageView imgFlecha = (ImageView) view.findViewById(R.id.consumo_resumen_facturas_item_flecha);
		TextView txtMes = (TextView) view.findViewById(R.id.consumo_resumen_facturas_item_mes);
		TextView txtMesEstado = (TextView) view.findViewById(R.id.consumo_resumen_facturas_item_mes_estado);
		TextView txtAño = (TextView) view.findViewById(R.id.consumo_resumen_facturas_item_anio);
		final TextView txtCargarMas = (TextView) view.findViewById(R.id.consumo_resumen_facturas_cargar_mas);
		TextView txtCargarMasSigno = (TextView) view.findViewById(R.id.consumo_resumen_facturas_cargar_mas_signo);

		// mientras el año a cargar sea 2010 o posterior, el último item es el de cargar más...
		if (year >= 2010 && position == getCount() - 1) {
			imgFlecha.setVisibility(View.GONE);
			txtMes.setVisibility(View.GONE);
			txtMesEstado.setVisibility(View.GONE);
			txtAño.setVisibility(View.GONE);
			txtCargarMas.setVisibility(View.VISIBLE);
			txtCargarMasSigno.setVisibility(View.VISIBLE);
			view.setLongClickable(false);
			// Views are recycled, so each branch sets every visibility and its own click listener,
			// overwriting what the previous use of the view left.
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CLog.d("cargar massssssssssssssssssssss");
					// Ignoring taps while a request is in flight keeps the same year from being
					// requested and appended twice.
					if (cargando) return;
					cargando = true;
					String ses = ((Pepephone) context.getApplicationContext()).getCliente().getClienteSes();
					// Example: with year 2011 the tap requests 2010; after a non-empty reply year
					// becomes 2010, the row stays and the next tap asks for 2009.
					CommManager.getListadoFacturas(ses, context, listadoFacturasHandler, msisdn, (year - 1) + "", null);
				}
			});
		} else {
			final Factura factura = facturas.get(position);

			imgFlecha.setVisibility(View.VISIBLE);
			txtMes.setVisibility(View.VISIBLE);
			// Hidden first and shown below only when the file exists, so a recycled view never
			// keeps the marker of another invoice.
			txtMesEstado.setVisibility(View.GONE);
			txtAño.setVisibility(View.VISIBLE);
			txtCargarMas.setVisibility(View.GONE);
			txtCargarMasSigno.setVisibility(View.GONE);
			txtMes.setText(factura.getMesFactura(context));
			txtAño.setText(factura.getAnioFactura());

			// Comprobar si existe descargada para mostrarlo al usuario
			DescargaFacturaListener facturasListener = new DescargaFacturaListener(context, null, msisdn, factura.getFechaFactura());
			if (facturasListener.exists()) {
				txtMesEstado.setVisibility(View.VISIBLE);
			}

			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CLog.d("clicado en factura " + factura.getFechaFactura() + " con num fac: " + factura.getNumeroFactura());
					String ses = ((Pepephone) context.getApplicationContext()).getCliente().getClienteSes();
					CommManager.descargaFactura(ses, context, getFacturaHandler, factura.getNumeroFactura(), msisdn, factura.getFechaFactura());
				}
			});
			// Returning false leaves the long press unconsumed, so it can still be handled
			// elsewhere, for example by a context menu.
			view.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					return false;
				}
			});
		}
		return view;
	}

	public void descargarFactura(int position) {
		final Factura factura = facturas.get(position);

		// Comprobar si existe descargada para mostrarlo al usuario
		DescargaFacturaListener facturasListener = new DescargaFacturaListener(context, null, msisdn, factura.getFechaFactura());
		// An invoice already on disk is not downloaded again; the user is told instead.
		if (facturasListener.exists()) {
			Toast.makeText(context, R.string.facturas_factura_ya_descargada, Toast.LENGTH_LONG).show();
		} else {
			String ses = ((Pepephone) context.getApplicationContext()).getCliente().getClienteSes();
			CommManager.descargaFactura(ses, context, getFacturaHandler, factura.getNumeroFactura(), msisdn, factura.getFechaFactura());
		}
	}

	public void borrarFactura(int position) {
		final Factura factura = facturas.get(position);

		// Comprobar si existe descargada para mostrarlo al usuario
		DescargaFacturaListener facturasListener = new DescargaFacturaListener(context, null, msisdn, factura.getFechaFactura());
		if (facturasListener.exists()) {
			facturasListener.deleteFile();
			// Redraws the rows so the deleted invoice loses its downloaded marker.
			notifyDataSetChanged();
		} else {
			Toast.makeText(context, R.string.facturas_factura_inexistente, Toast.LENGTH_LONG).show();
		}
	}

	public void enviarFactura(int position) {
		final Factura factura = facturas.get(position);

		// Comprobar si existe descargada para mostrarlo al usuario
		DescargaFacturaListener facturasListener = new DescargaFacturaListener(context, null, msisdn, factura.getFechaFactura());
		if (facturasListener.exists()) {
			// The PDF is shared from its local file through a chooser, so it must have been
			// downloaded first.
			Uri uri = Uri.fromFile(facturasListener.getFile());
			Intent i = new Intent(Intent.ACTION_SEND);
			i.putExtra(Intent.EXTRA_SUBJECT, "Factura Pepephone " + msisdn + " " + factura.getMesFactura(context) + " " + factura.getAnioFactura());
			i.putExtra(Intent.EXTRA_TEXT, "");
			i.putExtra(Intent.EXTRA_STREAM, uri);
			i.setType("application/pdf");
			context.startActivity(Intent.createChooser(i, context.getResources().getString(R.string.facturas_enviar_intent_chooser)));
		} else {
			Toast.makeText(context, R.string.facturas_descarga_antes_de_enviar, Toast.LENGTH_LONG).show();
		}
	}

	private void handleGetFacturasMessage(final Message msg) {
		// Refreshes on any reply code, so a finished download shows its marker.
		notifyDataSetChanged();
	}

	private void handleListadoFacturasMessage(final Message msg) {
		CLog.d("ListadoFacturasAdapter.handleListadoFacturasMessage()");
		// Cleared before looking at the code, so an error also allows another tap to retry.
		cargando = false;
		switch (msg.what) {
		case HANDLER_MSG_OK:
			CLog.d("ListadoFacturasAdapter.handleListadoFacturasMessage() HANDLER_MSG_OK");
			// Obtener el listado de facturas del intent
			ListadoFacturas listadoFacturas = msg.getData().getParcelable("INTENT_LISTADO_FACTURAS");
			CLog.d("ListadoFacturasAdapter.handleListadoFacturasMessage() listadoFacturas.getFacturasList().size(): " + listadoFacturas.getFacturasList().size());

			// comprobar si ya no hay más facturas para cargar...
			if (listadoFacturas.getFacturasList().size() == 0) {
				// Setting year to 0 makes getCount drop the "load more" row, since no further
				// years are expected.
				year = 0;
				Toast.makeText(context, R.string.consumo_detalle_facturas_no_mas_facturas, Toast.LENGTH_LONG).show();
			} else {
				// cada vez que se baja un año, pongo el año anterior, y añado las facturas al array actual
				facturas.addAll(listadoFacturas.getFacturasList());
				// resto un año...
				year--;
			}
			notifyDataSetChanged();
			break;
		case HANDLER_MSG_NOT_OK:
		// On failure year and the list are kept, so the row stays and the same year can be
		// requested again.
		case HANDLER_MSG_ERROR:
			CLog.e("ListadoFacturasAdapter.handleListadoFacturasMessage() NOT OK OR ERROR");
			break;
		}
	}

	/**
	 * Field initializers run during construction, so both handlers exist before any click listener
	 * can use them, and they are bound to the thread that builds the adapter.
	 */
	private Handler listadoFacturasHandler = new Handler() {
		public void handleMessage(final Message msg) {
			handleListadoFacturasMessage(msg);
		}
	};
	private Handler getFacturaHandler = new Handler() {
		public void handleMessage(final Message msg) {
			handleGetFacturasMessage(msg);
		}
	};
}
