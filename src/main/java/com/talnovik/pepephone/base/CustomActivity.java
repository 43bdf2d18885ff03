/*
 * Base activity for the app's screens that holds the active line, the cached list of lines and the
 * tax-display flag, and sets up the shared header. onCreate fills those fields from the intent
 * extra "INTENT_LINEA_ACTIVA", the stored default line, the application object and the
 * preferences. onStart then checks the runtime subclass to decide which header parts (date, date
 * button, icon and title) to show. A subclass that calls initLineaSpinner gets a spinner of its
 * lines, with this activity as the selection listener that keeps lineaActiva and the header button
 * text in step. Preferences, credentials, the session client and the request queue are all reached
 * through the application object.
 */
package com.talnovik.pepephone.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.talnovik.pepephone.R;
import com.talnovik.pepephone.activities.menu.MenuPrincipal;
import com.talnovik.pepephone.activities.menu.atencioncliente.AtencionCliente;
import com.talnovik.pepephone.activities.menu.avisos.Avisos;
import com.talnovik.pepephone.activities.menu.config.Config;
import com.talnovik.pepephone.activities.menu.consumo.Facturas;
import com.talnovik.pepephone.activities.menu.consumo.Resumen;
import com.talnovik.pepephone.activities.menu.consumo.ResumenDatos;
import com.talnovik.pepephone.activities.menu.consumo.ResumenDetalle;
import com.talnovik.pepephone.activities.menu.consumo.ResumenVoz;
import com.talnovik.pepephone.activities.menu.misdatos.MisDatos;
import com.talnovik.pepephone.activities.menu.news.News;
import com.talnovik.pepephone.app.Pepephone;
import com.talnovik.pepephone.comm.CommManager;
import com.talnovik.pepephone.dtos.LineaServicio;
import com.talnovik.pepephone.dtos.ListadoLineas;
import com.talnovik.pepephone.utils.CLog;
import com.talnovik.pepephone.utils.Constants;
import com.talnovik.pepephone.utils.Utils;

import java.util.Calendar;
import java.util.Map;

/**
 * Actividad base que contiene todas las utilidades comunes.
 *
 */
public abstract class CustomActivity extends FragmentActivity implements Constants, AdapterView.OnItemSelectedListener {

	// ---------------------------------------------------------------------
	// ATRIBUTOS
	// ---------------------------------------------------------------------
	protected String lineaActiva; // linea seleccionada
	/**
	 * Line list shared through the application object; initLineaSpinner walks it, so it must
	 * already be set when that method runs.
	 */
	protected ListadoLineas lineas;
	/**
	 * True only when the "SP_MOSTRAR_IMPUESTO" preference is set; it defaults to false when the
	 * key is missing.
	 */
	protected boolean showImpuestos;
	
	/**
	 * Visible header control for the line picker; onItemSelected writes the chosen line's label to
	 * it, so it must be assigned by initLineaSpinner first.
	 */
	private Button lineaSpinnerButton;
	
	// ---------------------------------------------------------------------
	// onCreate
	// ---------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CLog.v(getClass().getSimpleName() + ".onCreate()");

		// Por defecto ocultamos el titulo de Android
		requestWindowFeature(Window.FEATURE_NO_TITLE);
				
		// Linea (msisdn) activa; si no viene en el intent usamos la guardada por defecto
		this.lineaActiva = getIntent().getStringExtra("INTENT_LINEA_ACTIVA");

		// A missing extra falls back to the default line kept by the application, so a screen
		// opened without the extra still has an active line.
		if (lineaActiva == null) {
			this.lineaActiva = recoverDefaultLine();
		}
		
		this.lineas = this.getPepephoneApp().getLineas();
		this.showImpuestos = this.getPrefs().getBoolean("SP_MOSTRAR_IMPUESTO", false);
		
		// Logs the raw extra, not lineaActiva, so this shows null whenever the stored default line
		// was used.
		CLog.i(getClass().getSimpleName() + ".onCreate(): default line passed: " + getIntent().getStringExtra("INTENT_LINEA_ACTIVA"));
	}
	
	// ---------------------------------------------------------------------
	// onStart
	// ---------------------------------------------------------------------
	@Override
	protected void onStart() {
		super.onStart();
		// The lifecycle overrides only add a verbose trace tagged with the subclass name.
		v(".onStart()");
		
		// Fecha en la cabecera (solo en la parte superior de algunas secciones)
		if (this instanceof Resumen || this instanceof Facturas) {
			// Only Resumen and Facturas show the current date and time, so their layouts must
			// contain these header ids before onStart runs.
			findViewById(R.id.consumo_resumen_fecha).setVisibility(View.VISIBLE);
			TextView fechaDiaMes = (TextView) findViewById(R.id.fecha_dia);
			TextView fechaHora = (TextView) findViewById(R.id.fecha_hora);
			
			fechaDiaMes.setText(getDiaMesCabecera());
			fechaHora.setText(getHoraCabecera());
		} 
		
		// Boton en la cabecera para acceder a la fecha de consumo
		if (this instanceof Resumen || this instanceof ResumenDetalle || this instanceof ResumenVoz || this instanceof ResumenDatos) {
			// The date button is shown on the four Resumen screens but not on Facturas, even
			// though Facturas shows the date text.
			findViewById(R.id.header_date_button).setVisibility(View.VISIBLE);
		}

		// header bar (ya contiene el titulo de cada seccion, aparece en cada una de las pantallas)
		ImageView icon = (ImageView) findViewById(R.id.header_icon);
		// Icon and title are looked up for every screen but written only when one of the checks
		// below matches.
		TextView title = (TextView) findViewById(R.id.header_title);
		
		// These are separate ifs, not else-ifs, so a class that passed more than one check would
		// keep the last title set; all five consumption screens share the header_consumo icon.
		if (this instanceof Resumen) {
			findViewById(R.id.header_title_bar).setVisibility(View.VISIBLE);
			icon.setImageDrawable(getResources().getDrawable(R.drawable.header_consumo));
			title.setText(R.string.header_title_consumo);
		} 
		if (this instanceof ResumenDatos) {
			findViewById(R.id.header_title_bar).setVisibility(View.VISIBLE);
			icon.setImageDrawable(getResources().getDrawable(R.drawable.header_consumo));
			title.setText(R.string.header_title_consumo_internet);
		} 
		if (this instanceof ResumenVoz) {
			findViewById(R.id.header_title_bar).setVisibility(View.VISIBLE);
			icon.setImageDrawable(getResources().getDrawable(R.drawable.header_consumo));
			title.setText(R.string.header_title_consumo_voz);
		} 
		if (this instanceof ResumenDetalle) {
			findViewById(R.id.header_title_bar).setVisibility(View.VISIBLE);
			icon.setImageDrawable(getResources().getDrawable(R.drawable.header_consumo));
			title.setText(R.string.header_title_consumo_llamadas);
		}
		if (this instanceof Facturas) {
			findViewById(R.id.header_title_bar).setVisibility(View.VISIBLE);
			icon.setImageDrawable(getResources().getDrawable(R.drawable.header_consumo));
			title.setText(R.string.header_title_consumo_facturas);
		}
		if (this instanceof MisDatos) {
			findViewById(R.id.header_title_bar).setVisibility(View.VISIBLE);
			icon.setImageDrawable(getResources().getDrawable(R.drawable.header_misdatos));
			title.setText(R.string.header_title_misdatos);
		}
		if (this instanceof News) {
			findViewById(R.id.header_title_bar).setVisibility(View.VISIBLE);
			icon.setImageDrawable(getResources().getDrawable(R.drawable.header_news));
			title.setText(R.string.header_title_news);
		}
		if (this instanceof Avisos) {
			findViewById(R.id.header_title_bar).setVisibility(View.VISIBLE);
			icon.setImageDrawable(getResources().getDrawable(R.drawable.header_avisos));
			title.setText(R.string.header_title_avisos);
		}
		if (this instanceof AtencionCliente) {
			findViewById(R.id.header_title_bar).setVisibility(View.VISIBLE);
			icon.setImageDrawable(getResources().getDrawable(R.drawable.header_at_cliente));
			title.setText(R.string.header_title_atcliente);
		}
	}
	
	// ---------------------------------------------------------------------
	// onResume
	// ---------------------------------------------------------------------
	@Override
	public void onResume() {
		super.onResume();
		v(".onResume()");
	}

	@Override
	protected void onPause() {
		super.onPause();
		v(".onPause()");
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
		v(".onStop()");
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
		v(".onDestroy()");
	}
	
	// ---------------------------------------------------------------------
	// Logger
	// ---------------------------------------------------------------------
	public SharedPreferences getPrefs() {
		// Same preferences helper the listeners use, so screens and listeners read and write one
		// store.
		return Utils.getPrefs(this);
	}
	
	public void showToastLong(String message) {
		// Toast helpers use this activity as context, so they must be called on the UI thread.
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
	
	public void showToastShort(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}	
	
	
	/**
	 * The log tag is the runtime subclass name, so entries from this shared code name the concrete
	 * screen.
	 */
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
	// App
	// ---------------------------------------------------------------------
	public Pepephone getPepephoneApp() {
		// The cast holds only while Pepephone is the application class declared for the app.
		return (Pepephone)getApplicationContext();
	}
	
	// ---------------------------------------------------------------------
	// Comodidad
	// ---------------------------------------------------------------------
	public CustomActivity getThisActivity() {
		// Gives anonymous inner classes a way to reach the activity, since this inside them is the
		// inner object.
		return this;
	}
	
	// ---------------------------------------------------------------------
	// Headers
	// ---------------------------------------------------------------------
	protected void initLineaSpinner() {
		// Linea activa (show line#)
		Spinner lineaSpinner = (Spinner)findViewById(R.id.header_linea_spinner);
		
		// The button is what the user sees; a click on it is passed to the spinner below so the
		// spinner's dropdown opens.
		lineaSpinnerButton = (Button)findViewById(R.id.header_linea_spinner_button);
		lineaSpinnerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.header_linea_spinner).performClick();
			}
		});
		
		// The adapter starts empty and is filled in the loop below; its rows use
		// linea_spinner_layout, and dropdown rows use their own layout.
		ArrayAdapter<CharSequence> lineaSpinnerAdapter = new ArrayAdapter<CharSequence>(getApplicationContext(), R.layout.linea_spinner_layout);
		lineaSpinnerButton.setVisibility(View.VISIBLE);
		
		// Asociamos el spinner a nuestra fuente personalizada
		lineaSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_layout);

		// Aplicamos el adapter al spinner
		lineaSpinner.setAdapter(lineaSpinnerAdapter);

		// Each change of selection reaches onItemSelected, which rewrites lineaActiva and the
		// button text.
		lineaSpinner.setOnItemSelectedListener(this);
		
		// Follows the adapter index, since each line adds exactly one row, so setSelection points
		// at the row just added.
		int position = 0;
				
		// Recorremos las lineas e incluimos cada una de ellas en el spinner
		for (LineaServicio linea : lineas.getLineasList()) {
			// Formateamos el telefono 
			String msisdnFormateado = Utils.formatTelNumber(linea.getAttMsisdn());
			String aliasLinea = linea.getServicioAlias();
			// Depends only on lineaActiva, so it has the same value on every pass of the loop.
			String lineaActivaFormateada = Utils.formatTelNumber(lineaActiva);
			
			String lineaYalias = msisdnFormateado;
			// The alias is appended only when it has non-blank text, giving a label of the
			// formatted number, " - " and the alias; otherwise the label is just the number.
			if (aliasLinea != null && aliasLinea.trim().length() > 0) {
				lineaYalias += " - " + aliasLinea;
			}
			
			lineaSpinnerAdapter.add(lineaYalias);
			CLog.i("lineaSpinnerAdapter.add(lineaYalias); " + lineaYalias);
			
			// The comparison uses both numbers in formatted form, ignoring case, so the saved line
			// is preselected whatever raw form it was stored in.
			if (lineaActivaFormateada.equalsIgnoreCase(msisdnFormateado)) {
				lineaSpinner.setSelection(position);
			}
			position++;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view,
			int position, long id) {
		
		
		// Only the line spinner is handled; selections from any other AdapterView that uses this
		// listener are ignored.
		if (adapterView.getId() == R.id.header_linea_spinner) {
			
			// Starts as the row text, such as number plus alias, and is replaced by the raw msisdn
			// once a line matches.
			lineaActiva = ((TextView)view).getText().toString();
			String aliasLinea = null;
			
			for (LineaServicio linea : lineas.getLineasList()) {
				// Quitamos espacios al texto del combo antes de comparar con el msisdn
				if (lineaActiva.replace(" ", "").startsWith(linea.getAttMsisdn())) {
					// Stripping spaces from the label lets it begin with the raw msisdn; this
					// match works only when formatting adds nothing but spaces. The first line in
					// list order that matches wins, and the return below skips the rest.
					lineaActiva = linea.getAttMsisdn();
					aliasLinea = linea.getServicioAlias();
					
					String lineaActivaFormateada = Utils.formatTelNumber(linea.getAttMsisdn());
					
					String lineaYalias = lineaActivaFormateada;
					if (aliasLinea != null && aliasLinea.trim().length() > 0) {
						// Unlike the spinner row, the button shows only the alias when there is
						// one, and the formatted number otherwise.
						lineaYalias = aliasLinea;
					}
					
					lineaSpinnerButton.setText(lineaYalias);
					return;
				}
			}
		}	
	}

	/**
	 * Nothing to do when the selection is cleared; lineaActiva keeps its last value.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	/**
	 * Builds a readable line type: an attTippro of "PRE" in any case gives "Prepago", and any
	 * other value, null included, gives "Contrato". A tipoLineaTipo of "DATOS" adds " (Solo
	 * datos)", so tippro "pre" with type "datos" yields "Prepago (Solo datos)".
	 */
	protected String getTipoLinea(LineaServicio linea) {
		String tipo = linea.getAttTippro();
		String soloDatos = "";
		if (linea.getTipoLineaTipo().equalsIgnoreCase("DATOS")) {
			soloDatos = " (Solo datos)"; 
		}
		return "PRE".equalsIgnoreCase(tipo) ? "Prepago" + soloDatos : "Contrato" + soloDatos;
	}
	
	/**
	 * Takes a View so it can serve as a layout onClick handler; the view is not used, which is why
	 * the menu passes null.
	 */
	public void salirClicked(View view) {
		// The session must be read before the client is cleared a few lines below.
		String ses = getPepephoneApp().getCliente().getClienteSes();
		// Logout is requested with the current session; killApp leaves the process alive, so the
		// ended session is dropped here and the next start logs in again.
		CommManager.doLogout(ses, this); // Hacemos el logout y matamos la app
		getPepephoneApp().setCliente(null);
		
		Utils.killApp(this);
	}
	
	// ---------------------------------------------------------------------
	// Options Menu
	// ---------------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Si es alguna de las que no queremos que se vea salimos
		if (!(( this instanceof Resumen)
				|| (this instanceof ResumenDetalle)
				|| (this instanceof ResumenDatos)
				|| (this instanceof ResumenVoz)
				|| (this instanceof MenuPrincipal)
				|| (this instanceof MisDatos)
				|| (this instanceof News)
				|| (this instanceof Avisos)
				|| (this instanceof AtencionCliente)
				|| (this instanceof Facturas) )) {
			// Returning false stops the options menu from showing on every screen not listed
			// above.
			return false;
		}
		
	    MenuInflater inflater = getMenuInflater();
	    // The inflated menu supplies the menu_config and menu_salir items that
	    // onOptionsItemSelected handles.
	    inflater.inflate(R.menu.menu, menu);
	    
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.menu_config:
				// Opening Config consumes the event by returning true; ids that are not handled
				// return false so default handling goes on.
				Intent intent = new Intent(this, Config.class);
				startActivity(intent);
	            return true;
	        case R.id.menu_salir:
	        	salirClicked(null);
	        default:
	            return false;
	    }
	}
	
	// ---------------------------------------------------------------------
	// SharedPrefs
	// ---------------------------------------------------------------------
	protected void borrarPreferencias() {
		// The keys come from a snapshot taken by getAll, so removing them through the editor does
		// not disturb the loop.
		Map<String,?> prefs = getPrefs().getAll();
		
		// Recorremos preferencias para eliminarlas
		SharedPreferences.Editor editor = getPrefs().edit();
		for(String s : prefs.keySet()) {
			editor.remove(s);
		}
		// commit writes the removals synchronously; its boolean result is not checked.
		editor.commit();
		
		// Reseteamos el cliente
		getPepephoneApp().setCliente(null);
	}
	
	
	/**
	 * These save and recover helpers just forward to the application object, which decides where
	 * the values are kept.
	 */
	protected void saveUserName(String userName) {
		getPepephoneApp().saveUserName(userName);
	}
	protected void savePassword(String passWord) {
		getPepephoneApp().savePassword(passWord);
	}
	protected void saveDefaultLine(String defaultLine) {
		getPepephoneApp().saveDefaultLine(defaultLine);
	}
	
	protected String recoverUserName() {
		return getPepephoneApp().recoverUserName();
	}
	protected String recoverPassword() {
		return getPepephoneApp().recoverPassword();
	}
	protected String recoverDefaultLine() {
		return getPepephoneApp().recoverDefaultLine();
	}
	
	// ---------------------------------------------------------------------
	// USABLES PARA CABECERAS
	// ---------------------------------------------------------------------
	protected String getDiaMesCabecera() {
		// Builds "<weekday> <day> <de> <month>" from string resources; for Monday 3 March that is
		// the dia_lunes text, " 3 ", the dia_de text, " ", then the mes_marzo text. The day number
		// is not padded.
		StringBuilder dateFormatted = new StringBuilder();
		
		switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) { // 1-7, 1 = Sunday, 7 = Saturday
		case Calendar.MONDAY:
			dateFormatted.append(getResources().getString(R.string.dia_lunes));
			break;
		case Calendar.TUESDAY:
			dateFormatted.append(getResources().getString(R.string.dia_martes));
			break;
		case Calendar.WEDNESDAY:
			dateFormatted.append(getResources().getString(R.string.dia_miercoles));
			break;
		case Calendar.THURSDAY:
			dateFormatted.append(getResources().getString(R.string.dia_jueves));
			break;
		case Calendar.FRIDAY:
			dateFormatted.append(getResources().getString(R.string.dia_viernes));
			break;
		case Calendar.SATURDAY:
			dateFormatted.append(getResources().getString(R.string.dia_sabado));
			break;
		case Calendar.SUNDAY:
			dateFormatted.append(getResources().getString(R.string.dia_domingo));
			break;
		}
		// Separator between the weekday name and the day number.
		dateFormatted.append(" ");
			
		// DAY
		dateFormatted.append(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		
		// "de"
		dateFormatted.append(" " + getResources().getString(R.string.dia_de) + " ");
	    
		// Month
		switch (Calendar.getInstance().get(Calendar.MONTH)) { // 0-11, 0 = January
		case Calendar.JANUARY:
			dateFormatted.append(getResources().getString(R.string.mes_enero));
			break;
		case Calendar.FEBRUARY:
			dateFormatted.append(getResources().getString(R.string.mes_febrero));
			break;
		case Calendar.MARCH:
			dateFormatted.append(getResources().getString(R.string.mes_marzo));
			break;
		case Calendar.APRIL:
			dateFormatted.append(getResources().getString(R.string.mes_abril));
			break;
		case Calendar.MAY:
			dateFormatted.append(getResources().getString(R.string.mes_mayo));
			break;
		case Calendar.JUNE:
			dateFormatted.append(getResources().getString(R.string.mes_junio));
			break;
		case Calendar.JULY:
			dateFormatted.append(getResources().getString(R.string.mes_julio));
			break;
		case Calendar.AUGUST:
			dateFormatted.append(getResources().getString(R.string.mes_agosto));
			break;
		case Calendar.SEPTEMBER:
			dateFormatted.append(getResources().getString(R.string.mes_septiembre));
			break;
		case Calendar.OCTOBER:
			dateFormatted.append(getResources().getString(R.string.mes_octubre));
			break;
		case Calendar.NOVEMBER:
			dateFormatted.append(getResources().getString(R.string.mes_noviembre));
			break;
		case Calendar.DECEMBER:
			dateFormatted.append(getResources().getString(R.string.mes_diciembre));
			break;
		}
		
		return dateFormatted.toString();
	}
	
	protected String getHoraCabecera() {
		// Hour and minute are zero-padded to two digits in 24-hour time, so 9:05 gives "09:05 h"
		// and 14:30 gives "14:30 h".
		int hora = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int minuto = Calendar.getInstance().get(Calendar.MINUTE);
		
		StringBuilder hour = new StringBuilder();
		
		hour.append(hora < 10 ? "0"+hora : hora);
		hour.append(":");
		hour.append(minuto < 10 ? "0"+minuto : minuto);
		hour.append(" h");
		
		return hour.toString();
	}
	
	protected RequestQueue getQueue() {
		// All screens share the application's single Volley queue instead of each building its
		// own.
		return this.getPepephoneApp().getRequestQueue();
	}
}
