/*
 * Shows the consumption summary for the active line and the month picked in the inherited date
 * spinner: voice spend, data used against the plan limit with a percentage bar, and a
 * notifications panel. callDetalle sends a DetalleConsumo request through CommManager. The loading
 * flag blocks another request until consumoResumenHandler gets a reply, and only a successful
 * reply reaches loadData, which shows or hides the voice and data blocks. On creation the activity
 * may close itself, either because the section is closed or because the intent asks to jump
 * straight to invoices. consultaVoz and consultaDatos open ConsumoFragmentActivity only when three
 * related services are active.
 */
package com.talnovik.pepephone.activities.menu.consumo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnovik.pepephone.R;
import com.talnovik.pepephone.activities.menu.MenuPrincipal;
import com.talnovik.pepephone.analytics.GoogleAnalyticsManager;
import com.talnovik.pepephone.app.Pepephone;
import com.talnovik.pepephone.comm.CommManager;
import com.talnovik.pepephone.dtos.ConsumoDatosActual;
import com.talnovik.pepephone.dtos.DetalleConsumo;
import com.talnovik.pepephone.dtos.LineaServicio;
import com.talnovik.pepephone.utils.CLog;

public class Resumen extends ResumenBase {

	/**
	 * Set in callDetalle and cleared by any handler reply, so onItemSelected skips new requests
	 * while one is pending.
	 */
	private boolean loading = false;

	private RelativeLayout consumoVoz;
	private RelativeLayout consumoDatos;
	private TextView consumoVozImporte;
	private TextView consumoDatosConsumidos;
	private TextView consumoDatosDisponibles;
	private TextView porcentajeTextView;
	private ImageView graficaPorcentaje;
	
	/**
	 * Holds the latest successful detail reply; only the handler method writes it.
	 */
	private DetalleConsumo detalle;
	
	/**
	 * A no-argument Handler, bound to the looper of the thread that creates the activity; each
	 * reply clears the loading flag before anything else.
	 */
	private Handler consumoResumenHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handleConsumoResumenMessage(msg, true);
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consumo_resumen);

		fechaCabecera = (Button) findViewById(R.id.header_date_button);
		consumoVoz = (RelativeLayout) findViewById(R.id.consumo_resumen_voz);
		consumoDatos = (RelativeLayout) findViewById(R.id.consumo_resumen_datos);
		consumoVozImporte = (TextView) findViewById(R.id.consumo_resumen_voz_importe);
		consumoDatosConsumidos = (TextView) findViewById(R.id.consumo_resumen_datos_cantidad);
		consumoDatosDisponibles = (TextView) findViewById(R.id.consumo_resumen_datos_disponibles);
		porcentajeTextView = (TextView) findViewById(R.id.consumo_graficas_porcentaje_textview);
		graficaPorcentaje = (ImageView) findViewById(R.id.consumo_graficas_porcentaje_imageview);
		// The percentage bar stays hidden until loadData finds that the line has data.
		graficaPorcentaje.setVisibility(View.GONE);
		// fechaCabecera is assigned first because the date listener writes into it.
		initDateChanger();
		initLineaSpinner();

		// This may call finish(); then the rest of onCreate, the redirect and the news, is skipped.
		checkForClosedSections();
		if (isFinishing()) return;
		// Forwards the line and the date position to ConsumoFragmentActivity along with the
		// invoices flag, then closes, so notifications and analytics are not loaded for this
		// instance.
		if (getIntent().getBooleanExtra("INTENT_GOTO_CONSUMO_FACTURAS", false)) {
			Intent intent = new Intent(this, ConsumoFragmentActivity.class);
			intent.putExtra("INTENT_LINEA_ACTIVA", lineaActiva);
			intent.putExtra("INTENT_RESUMEN_FECHA_SELECCION", dateChangerSpinner.getSelectedItemPosition());
			intent.putExtra("INTENT_FROM_MENU", true);
			intent.putExtra("INTENT_GOTO_CONSUMO_FACTURAS", true);
			startActivity(intent);
			finish();
			return;
		}
		loadNotifications();
		GoogleAnalyticsManager.trackView(getApplicationContext(), "ConsumoResumen");
	}

	/**
	 * Carca la pestana de notificaciones, y muestra alert dialog si la notificacion no se ha leido.
	 */
	private void loadNotifications() {
		LinearLayout notificationsLayout = (LinearLayout) findViewById(R.id.notificaciones_layout);		
		try {
			// Any exception in this chain, for example from a null status or news object, is
			// caught below and shows the empty panel instead.
			String notif = getPepephoneApp().getApiStatus().getMensajeNoticia().getTexto();
			String hash = getPepephoneApp().getApiStatus().getMensajeNoticia().getHash();
			// Text that is blank or whitespace only counts as no notification.
			if (notif == null || "".equals(notif.trim())) {		
				sinNotificaciones(notificationsLayout);
			} else {
				TextView notifTextview = new TextView(this);
				notifTextview.setText(notif);
				notificationsLayout.addView(notifTextview);
				
				// Si ya se ha mostrado el popup de esta notificacion, no muestro otra vez.
				if (!getPrefs().getBoolean(hash, false)) {
					// The hash itself is the preference key. It is stored as seen before the
					// dialog opens, so the popup appears once per distinct hash even if the user
					// dismisses it at once.
					SharedPreferences.Editor editor = getPrefs().edit();
					editor.putBoolean(hash, true);
					editor.commit();
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.consumo_resumen_notificaciones);
					builder.setMessage("\n" + notif + "\n");
					builder.setCancelable(true);
					
					builder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
					builder.create().show();
				}				
			}
		} catch (Exception ex) {
			sinNotificaciones(notificationsLayout);
		}
	}
	
	/**
	 * Muestra pestaña de notificaciones vacia.
	 */
	private void sinNotificaciones(LinearLayout notificationsLayout) {
		TextView notifTextview = new TextView(this);
		notifTextview.setText(R.string.sin_notificaciones);
		notificationsLayout.addView(notifTextview);		
	}

	/**
	 * Clearing loading first means even failed replies unlock the next request.
	 */
	private synchronized void handleConsumoResumenMessage(Message msg, boolean clear) {
		loading = false;
		switch (msg.what) {
		case HANDLER_MSG_OK:
			// Only HANDLER_MSG_OK updates the screen; other replies keep the previous figures.
			detalle = msg.getData().getParcelable("INTENT_DETALLE_CONSUMO_OBJECT");
			loadData(detalle);
			break;
		default:
			break;
		}
	}

	private void checkForClosedSections() {
		// When the graphs section is closed, this shows the closure message, opens the main menu
		// and finishes; onCreate then detects this with isFinishing.
		if (!getPepephoneApp().isUrlActiveForId("GRAFICAS_CONSUMO")) {
			Toast.makeText(this, getPepephoneApp().getMensajeCierre(),Toast.LENGTH_LONG).show();
			menuClicked(null);
			finish();
		}
	}

	private void loadData(DetalleConsumo detalle) {
		// Si tiene datos, muestro en pantalla el consumo
		if (detalle.tieneDatos(this)) {
			i(lineaActiva + " tiene datos");
			consumoDatos.setVisibility(View.VISIBLE);
			// The plan limit comes from the line list held by the app, not from the reply; detalle
			// supplies only the amount consumed.
			LineaServicio linea = getPepephoneApp().getLineas().getLineaServicio(lineaActiva);
			ConsumoDatosActual datos = linea.getConsumoDatosActual();
			consumoDatosConsumidos.setText(detalle.getTotalConsumoDatos() + "MB");
			// A comma decimal separator becomes a dot, for example 1,5 is shown as 1.5MB.
			consumoDatosDisponibles.setText(datos.getMaximoPlana().replace(',', '.') + "MB");			
			i(lineaActiva + " tiene datos");
			graficaPorcentaje.setVisibility(View.VISIBLE);
			porcentajeTextView.setVisibility(View.VISIBLE);
			String porcentaje = detalle.getPorcentajeConsumoDatos(datos.getMaximoPlana());
			// An empty percentage is replaced by 0, so both the bar drawable lookup and the label
			// get a number.
			if (porcentaje.length() == 0) {
				porcentaje = "0";
			}			
			graficaPorcentaje.setImageResource(Pepephone.getBarraHorizontalDrawableId(porcentaje));
			porcentajeTextView.setText(porcentaje + getResources().getString(
					R.string.porcentaje_sign));
		} else {
			i(lineaActiva + " NO tiene datos, ocultando datos");
			consumoDatos.setVisibility(View.GONE);			
		}

		if (detalle.tieneVoz(this)) {
			i(lineaActiva + " tiene voz");
			consumoVoz.setVisibility(View.VISIBLE);
			// The amount includes or leaves out tax according to the inherited showImpuestos flag,
			// and is shown with a leading space and the euro sign.
			consumoVozImporte.setText(" " + detalle.getTotalConsumoVoz(showImpuestos)
					+ getResources().getString(R.string.euro_sign));
		} else {
			i(lineaActiva + " NO tiene voz");
			consumoVoz.setVisibility(View.GONE);
		}

		// Roaming is only logged and changes nothing on screen.
		if (detalle.tieneRoaming()) {
			i(lineaActiva + " tiene ROAMING");
		}

	}

	
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		super.onItemSelected(adapterView, view, position,id);
		
		// Selections that arrive while a request is pending are dropped, not queued.
		if(!loading)
			callDetalle();
		else
			i("no llamo a detalle consumo porque hay otra request en proceso");
	}
	
	public void consultaVoz(View v) {
		// All three services must be active. If any of them is closed, the closure message is
		// shown in a dialog instead of opening the detail screen.
		if(getPepephoneApp().isUrlActiveForId("DETALLE_LLAMADAS") 
				&& getPepephoneApp().isUrlActiveForId("DETALLE_FACTURA")
				&& getPepephoneApp().isUrlActiveForId("LISTA_FACTURAS")) {
			Intent intent = new Intent(this, ConsumoFragmentActivity.class);
			intent.putExtra("INTENT_LINEA_ACTIVA", lineaActiva);
			intent.putExtra("INTENT_RESUMEN_FECHA_SELECCION", dateChangerSpinner.getSelectedItemPosition());
			startActivity(intent);						
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getPepephoneApp().getMensajeCierre());
			builder.setCancelable(true);
			builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
			builder.create().show();			
		}
	}
	
	public void consultaDatos(View v) {
		if(getPepephoneApp().isUrlActiveForId("DETALLE_LLAMADAS") 
				&& getPepephoneApp().isUrlActiveForId("DETALLE_FACTURA")
				&& getPepephoneApp().isUrlActiveForId("LISTA_FACTURAS")) {
			Intent intent = new Intent(this, ConsumoFragmentActivity.class);
			intent.putExtra("INTENT_LINEA_ACTIVA", lineaActiva);
			intent.putExtra("INTENT_RESUMEN_FECHA_SELECCION", dateChangerSpinner.getSelectedItemPosition());
			// Same as consultaVoz, plus this extra flag, which consultaVoz does not send.
			intent.putExtra("INTENT_GOTO_CONSUMO_DATOS", true);
			startActivity(intent);							
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getPepephoneApp().getMensajeCierre());
			builder.setCancelable(true);
			builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
			builder.create().show();			
		}		
	}

	@Override
	protected synchronized void callDetalle() {
		if(getPepephoneApp() == null) {
			CLog.e("resumen getPepephoneApp() == null");
		}
		if(getPepephoneApp().getCliente() == null) {
			CLog.e("resumen getPepephoneApp().getCliente() == null");
		}
		String ses = getPepephoneApp().getCliente().getClienteSes();
		// Setting loading before the call makes onItemSelected ignore further selections until the
		// handler replies. Month and year are the values last stored by the date listener.
		loading = true;
		CommManager.getDetalleConsumo(ses, Resumen.this, consumoResumenHandler, lineaActiva, fechaMes, fechaAnio, "DIA", null);		
	}

	public void menuClicked(View view) {
		Intent intent = new Intent(getApplicationContext(), MenuPrincipal.class);
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing main menu to the front and closes the
		// activities above it in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

}
