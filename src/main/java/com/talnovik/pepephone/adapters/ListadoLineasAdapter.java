/*
 * Binds a ListadoLineas to list rows, one per entry in its list, each showing the line number,
 * active tariff text, prepaid or contract type, and flat-rate value. getView reuses a recycled row
 * when given one, otherwise inflates listado_lineas_item, then fills its four text views from the
 * entry at that position.
 */
package com.talnovik.pepephone.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnovik.pepephone.R;
import com.talnovik.pepephone.dtos.LineaServicio;
import com.talnovik.pepephone.dtos.ListadoLineas;
import com.talnovik.pepephone.utils.CLog;
import com.talnovik.pepephone.utils.Constants;

public class ListadoLineasAdapter extends BaseAdapter implements Constants{
	
	
	/**
	 * Private so the adapter can only be built with a context and a list.
	 */
	private ListadoLineasAdapter(){
		
	}

	private Context context;
	private ListadoLineas lineas;

	
	public ListadoLineasAdapter(Context _context, ListadoLineas _lineas){
		this.context = _context;
		this.lineas = _lineas;
		// A null list is swapped for an empty ListadoLineas so getCount and getView have an object
		// to read instead of failing on every call.
		if(this.lineas == null){
			CLog.e("THIS SHOULD NOT HAPPEN. ListadoLineasAdapter constructor lineas == null");
			lineas = new ListadoLineas();
		}
	}
	
	@Override
	public int getCount() {
		return lineas.getLineasList().size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout relativeLayout = (RelativeLayout) convertView;
		
		// Inflated only when there is no recycled row; a passed-in row already holds the same four
		// views.
		if(relativeLayout == null){
			LayoutInflater inflater = LayoutInflater.from(context);
			relativeLayout = (RelativeLayout) inflater.inflate(R.layout.listado_lineas_item, null);
		}
			
		TextView tvNumeroLinea = (TextView)relativeLayout.findViewById(R.id.listado_lineas_item_numero_linea);
		TextView tvPromoActiva = (TextView)relativeLayout.findViewById(R.id.listado_lineas_item_promo_activa);
		TextView tvTipoLinea = (TextView)relativeLayout.findViewById(R.id.listado_lineas_item_tipo_linea);
		TextView tvTarifaPlana = (TextView)relativeLayout.findViewById(R.id.listado_lineas_item_tarifa_plana);
		
		// Uses the promotion service text when it is non-null and not blank, otherwise the tariff
		// service text; for example "5 cent_min" becomes "5 cent/min".
		String tarifa = ((lineas.getLineasList().get(position).getServicioPrmact() != null
				&&  lineas.getLineasList().get(position).getServicioPrmact().trim().length() != 0)?
				lineas.getLineasList().get(position).getServicioPrmact() : lineas.getLineasList().get(position).getServicioTaract())
				.replace("cent_min", "cent/min");
		
		tvNumeroLinea.setText(lineas.getLineasList().get(position).getAttMsisdn() + ": ");
		tvPromoActiva.setText(tarifa);
		tvTipoLinea.setText(getTipoLinea(position));			
		tvTarifaPlana.setText(getTarifaPlana(position));
		
		return relativeLayout;
	}
	
	private String getTarifaPlana(int position) {
		// Any case of "N" reads "No"; every other value shows the maximum plan text as it is.
		if("N".equalsIgnoreCase(lineas.getLineasList().get(position).getAttTplana())){
			return "No";
		}
		return lineas.getLineasList().get(position).getAttMaxpla();
	}

	private String getTipoLinea(int position){
		String tipoLinea = lineas.getLineasList().get(position).getAttTippro();
		// Only "PRE" in any case gives "Prepago"; any other value, null included, gives
		// "Contrato".
		if("PRE".equalsIgnoreCase(tipoLinea)){
			return "Prepago";
		}
		return "Contrato";
	}


}
