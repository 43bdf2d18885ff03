/*
 * Shared base of the consumption tabs. It fills the header date spinner with the last seven months
 * and turns the selected position into month, year and start and end date strings in protected
 * fields. When the user changes the month, it calls the subclass's callDetalle. It also implements
 * the footer navigation: each show method starts the chosen tab with the active line and date
 * position, then finishes the current one. A static helper loads a bitmap from assets.
 */
package com.talnovik.pepephone.activities.menu.consumo;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.talnovik.pepephone.R;
import com.talnovik.pepephone.base.CustomActivity;
import com.talnovik.pepephone.utils.CLog;
import com.talnovik.pepephone.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public abstract class ResumenBase extends CustomActivity implements IConsumoFooter {

	public static String GOOGLE_CHARTS_BASE_URL = "http://chart.apis.google.com/chart";
	/**
	 * These date fields are written only by the date spinner listener and stay null until it first
	 * runs.
	 */
	protected String fechaInicio;
	protected String fechaFin;
	protected String fechaMes;
	protected String fechaAnio;
	protected String fechaMesNoNumerico;

	protected Spinner dateChangerSpinner;
	protected Button fechaCabecera;

	/**
	 * False until the spinner's first selection is handled. That first selection only computes the
	 * dates; later ones also call callDetalle.
	 */
	private boolean alreadyCalled = false;

	protected void initDateChanger() {
		dateChangerSpinner = (Spinner) findViewById(R.id.header_date_spinner);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(	this, android.R.layout.simple_spinner_dropdown_item);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_layout);
		// Example: if the current month is 3, the entries are months 3, 2 and 1 of year Y, then
		// 12, 11, 10 and 9 of year Y-1. In December all seven come from the current year.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;

		for (int m = month; m > 0 && adapter.getCount() < 7; m--) {
			adapter.add(Utils.getMesLetras(m, this) + " " + year);
		}

		if (adapter.getCount() < 7) {
			year -= 1;

			for (int m = 12; adapter.getCount() < 7; m--) {
				adapter.add(Utils.getMesLetras(m, this) + " " + year);
			}
		}

		dateChangerSpinner.setAdapter(adapter);
		dateChangerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				CLog.d((String) dateChangerSpinner.getSelectedItem());
				fechaCabecera.setText((String) dateChangerSpinner.getSelectedItem());
				fechaMes = getFechaMes();
				fechaMesNoNumerico = Utils.getMesLetras(getFechaMes(),getApplicationContext());
				fechaAnio = getFechaAnio();
				// The month is padded to two digits, for example month 3 gives 01/03/Y.
				fechaInicio = "01/"	+ (Integer.valueOf(fechaMes) < 10 ? "0" + fechaMes : fechaMes) + "/" + fechaAnio;
				fechaFin = getFechaFin(fechaMes, fechaAnio);

				// On the spinner's first selection the flag is still false, so only the date
				// fields are filled.
				if (alreadyCalled) {
					callDetalle();
				}
				alreadyCalled = true;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		int preseleccion = getIntent().getIntExtra("INTENT_RESUMEN_FECHA_SELECCION", -1);
		if (preseleccion != -1) {
			// Resetting the flag makes the preselected position count as a first selection, so on
			// its own it does not trigger callDetalle.
			alreadyCalled = false;
			dateChangerSpinner.setSelection(preseleccion);
		}
	}

	protected abstract void callDetalle();

	/**
	 * Builds the spinner if it does not exist yet, then opens its dropdown from the header button.
	 */
	public void dateHeaderClicked(View view) {
		d("dateHeaderClicked");
		if (dateChangerSpinner == null) {
			initDateChanger();
		}
		dateChangerSpinner.performClick();
	}

	protected String getFechaMes() {
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		int selectedPos = dateChangerSpinner.getSelectedItemPosition();
		// Position 0 is the current month and each position goes one month back, wrapping into the
		// previous year: month 3 with position 4 gives -1, which becomes 11. With seven entries
		// one wrap is enough.
		int mes = month - selectedPos;
		if (mes < 1)
			mes += 12;
		CLog.w("seleccionado mes: " + mes);
		return "" + mes;
	}

	protected String getFechaAnio() {
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		int selectedPos = dateChangerSpinner.getSelectedItemPosition();
		int mes = month - selectedPos;
		int anio = Calendar.getInstance().get(Calendar.YEAR);
		// Uses the same wrap test as getFechaMes, so the month and year agree for the same entry.
		if (mes < 1)
			anio -= 1;
		CLog.w("seleccionado anio: " + anio);
		return anio + "";
	}

	@Override
	public void showVoz(View v) {
		// Does nothing when already on that tab.
		if(!(this instanceof ResumenVoz)) {
			Intent intent = new Intent(this, ResumenVoz.class);
			intent.putExtra("INTENT_LINEA_ACTIVA", lineaActiva);
			// From Facturas, the position received in its own intent is forwarded (0 if absent);
			// other tabs forward their spinner's current position. Finishing afterwards makes tabs
			// replace each other instead of stacking.
			intent.putExtra("INTENT_RESUMEN_FECHA_SELECCION", (this instanceof Facturas ?
					getIntent().getIntExtra("INTENT_RESUMEN_FECHA_SELECCION", 0) : dateChangerSpinner.getSelectedItemPosition()));
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void showData(View v) {
		if(!(this instanceof ResumenDatos)) {
			Intent intent = new Intent(this, ResumenDatos.class);
			intent.putExtra("INTENT_LINEA_ACTIVA", lineaActiva);
			intent.putExtra("INTENT_RESUMEN_FECHA_SELECCION", (this instanceof Facturas ?
					getIntent().getIntExtra("INTENT_RESUMEN_FECHA_SELECCION", 0) : dateChangerSpinner.getSelectedItemPosition()));
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void showList(View v) {
		if(!(this instanceof ResumenDetalle)) {
			Intent intent = new Intent(this, ResumenDetalle.class);
			intent.putExtra("INTENT_LINEA_ACTIVA", lineaActiva);
			intent.putExtra("INTENT_RESUMEN_FECHA_SELECCION", (this instanceof Facturas ?
					getIntent().getIntExtra("INTENT_RESUMEN_FECHA_SELECCION", 0) : dateChangerSpinner.getSelectedItemPosition()));
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void showFacturas(View v) {
		if (!(this instanceof Facturas)) {
			Intent intent = new Intent(this, Facturas.class);
			intent.putExtra("INTENT_LINEA_ACTIVA", lineaActiva);
			// Unlike the other tab methods, this one always forwards the spinner position.
			intent.putExtra("INTENT_RESUMEN_FECHA_SELECCION", dateChangerSpinner.getSelectedItemPosition());
			startActivity(intent);
			finish();
		}
	}
	
	

	/**
	 * Recupera un assets de la carpeta /assets y retorna un Bitmap
	 * 
	 * @param ctx el Context activo en el momento
	 * @param strName nombre del asset del que sacar la informacion
	 * @return el bitmap del asset con el nombre pasado
	 */
	public static Bitmap getBitmapFromAsset(Context ctx, String strName) {
		AssetManager assets = ctx.getAssets();
		Bitmap bitmap = null;
		try {
			// If the asset cannot be opened or read, the IOException is swallowed and null is
			// returned.
			InputStream istr = assets.open(strName);
			bitmap = BitmapFactory.decodeStream(istr);
			istr.close();
		} catch (IOException e) {
		}
		return bitmap;
	}

	/**
	 * Builds a dd/MM/yyyy string for the day after the given month ends. For example, month 3 of
	 * year Y gives 01/04/Y, and month 12 gives 01/01/Y+1.
	 */
	protected String getFechaFin(String fechaMes, String fechaAnio) {
		String fechaRetorno = "";
		Calendar now = Calendar.getInstance();
		int currentYear = now.get(Calendar.YEAR);
		int currentMonth = now.get(Calendar.MONTH) + 1;
		int day = now.get(Calendar.DAY_OF_MONTH);
		int mes = Integer.valueOf(fechaMes);
		int anio = Integer.valueOf(fechaAnio);
		
		if(mes == currentMonth && anio == currentYear){
			  fechaRetorno = (day < 10 ? ("0" + day) : day) + "/"
			  + (currentMonth < 10 ? ("0" + currentMonth) : currentMonth) + "/"
			  + currentYear;
		}
		if (mes == 12) {
			fechaRetorno = "01/01/" + (anio + 1);
		}
		if (mes != 12) {
			mes = mes + 1;
			fechaRetorno = "01/"
					+ (mes < 10 ? ("0" + mes) : mes) + "/"
					+ anio;
		}
		CLog.d("Fecha retorno : " + fechaRetorno);
		return fechaRetorno;
	}
	
	
}
