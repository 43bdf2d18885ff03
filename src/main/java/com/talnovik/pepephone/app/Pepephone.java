/*
 * Application object holding state shared across screens: the client, its lines, the API status, a
 * Volley request queue, and widget-to-line assignments. Credentials and the default line are
 * written to preferences through Crypt.crypt with a flag, and read back through Crypt.decrypt. API
 * URLs and on/off states come from the in-memory status when present, and otherwise from a private
 * preferences file written by setApiStatus. It also maps usage percentages to bar drawables.
 */
package com.talnovik.pepephone.app;

import android.app.Application;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.talnovik.pepephone.R;
import com.talnovik.pepephone.comm.api.dto.Api;
import com.talnovik.pepephone.comm.api.dto.ApiStatusResult;
import com.talnovik.pepephone.dtos.Cliente;
import com.talnovik.pepephone.dtos.ListadoLineas;
import com.talnovik.pepephone.utils.CLog;
import com.talnovik.pepephone.utils.Constants;
import com.talnovik.pepephone.utils.Crypt;
import com.talnovik.pepephone.utils.Utils;

import java.util.HashMap;

public class Pepephone extends Application implements Constants {

	private static final String APIPREFS = "pepephoneurls";
	private Cliente cliente;
	private ListadoLineas lineas;
	private RequestQueue requestQueue;
	private ApiStatusResult apiStatus;
	private HashMap<String, String> widgetsMap;
	
	public String getMensajeCierre(){
		// Uses the closing message from the API status when one is set and not blank, otherwise
		// the bundled mensaje_cierre string.
		if(apiStatus != null && apiStatus.getMensajeCierre() != null && apiStatus.getMensajeCierre().trim().length() != 0){
			return apiStatus.getMensajeCierre();
		}
		return getString(R.string.mensaje_cierre);
	}
	private HashMap<String, String> getWidgetsMap() {
		// Created lazily and only filled by addWidget in this process.
		if(widgetsMap == null){
			widgetsMap = new HashMap<String, String>();
		}
		return widgetsMap;
	}

	public void addWidget(String widgetId, String linea){
		CLog.w("MIERDA: " + widgetId + " - " + linea);
		SharedPreferences.Editor editor = Utils.getPrefs(this).edit();
		editor.putString("widget_line_" + widgetId, linea);
		editor.commit();
		// The widget map lives only in memory; after a restart getWidgetLinea reads the line back
		// from preferences.
		getWidgetsMap().put(widgetId, linea);
	}
	
	public String getWidgetLinea(String widgetId){
		String linea = getWidgetsMap().get(widgetId);
		// Returns null when the widget was never assigned a line, neither in memory nor in
		// preferences.
		return linea != null ? linea : Utils.getPrefs(this).getString("widget_line_" + widgetId, null);
	}
	
	/**
	 * Leaves the API status, request queue and widget assignments untouched.
	 */
	public void clearData(){
		this.cliente = null;
		this.lineas = null;
	}
	
	public ListadoLineas getLineas() {
		return lineas;
	}

	public void setLineas(ListadoLineas lineas) {
		this.lineas = lineas;
	}

	public void setCliente(Cliente cliente) {
		this.cliente = cliente;
	}

	public Cliente getCliente() {
		return cliente;
	}
	
	public void saveUserName (String userName) {
		SharedPreferences.Editor editor = Utils.getPrefs(this).edit();
		// The name is trimmed before being stored; the flag tells recoverUserName that the stored
		// value needs Crypt.decrypt.
		editor.putString ("username_key", Crypt.crypt (userName.trim()));
		editor.putBoolean("SP_USERNAME_CRYPTED", true);
		editor.commit();
		CLog.d ("Username safely saved");
	}
	
	public void savePassword (String passWord) {
		SharedPreferences.Editor editor = Utils.getPrefs(this).edit();
		// The password is stored untrimmed, unlike the user name and default line.
		editor.putString("password_key", Crypt.crypt(passWord));
		editor.putBoolean("SP_PASSWORD_CRYPTED", true);
		editor.commit();
		CLog.d ("Password safely saved");
	}
	
	public void saveDefaultLine (String defaultLine) {
		SharedPreferences.Editor editor = Utils.getPrefs(this).edit();
		editor.putString("SP_DEFAULT_LINE", Crypt.crypt (defaultLine.trim()));
		editor.putBoolean("SP_DEFAULT_LINE_CRYPTED", true);
		editor.commit();
		CLog.d ("Default line safely saved");
	}
	
	public String recoverUserName () {
		Boolean isSavedCrypted = Utils.getPrefs(this).getBoolean("SP_USERNAME_CRYPTED", false);
		// A value stored without the flag is read as plain text and rewritten through
		// saveUserName, so the decrypt below reads a value written by Crypt.crypt; with nothing
		// stored, an empty string is saved.
		if (!isSavedCrypted) {
			String clearText = Utils.getPrefs(this).getString("username_key", "");
			saveUserName(clearText);
		}
		CLog.d ("Default Line:" + Utils.getPrefs(this).getString("username_key", ""));
		return Crypt.decrypt(Utils.getPrefs(this).getString("username_key", ""));
	}
	
	public String recoverPassword () {
		Boolean isSavedCrypted = Utils.getPrefs(this).getBoolean("SP_PASSWORD_CRYPTED", false);
		if (!isSavedCrypted) {
			String clearText = Utils.getPrefs(this).getString("password_key", "");
			savePassword(clearText);
		}
		return Crypt.decrypt(Utils.getPrefs(this).getString("password_key", ""));
	}
	
	public String recoverDefaultLine () {
		Boolean isSavedCrypted = Utils.getPrefs(this).getBoolean("SP_DEFAULT_LINE_CRYPTED", false);
		// Same rewrite as recoverUserName for a default line stored without the flag.
		if (!isSavedCrypted) {
			String clearText = Utils.getPrefs(this).getString("SP_DEFAULT_LINE", "");
			saveDefaultLine(clearText);
		}
		CLog.d ("Default Line:" + Utils.getPrefs(this).getString("SP_DEFAULT_LINE", ""));
		return Crypt.decrypt(Utils.getPrefs(this).getString("SP_DEFAULT_LINE", ""));
	}
	
	public static int getBarraHorizontalDrawableId(String porc){
		int resource = R.drawable.barra_horizontal_0;
		try{
			// Any string that does not parse as an int falls back to barra_horizontal_0.
			int porcInt = Integer.parseInt(porc);
			resource = getBarraHorizontalDrawableId(porcInt);
		}catch(Exception e){
			CLog.e("getBarraHorizontalDrawableId() porc: " + porc + " error: " + e.getLocalizedMessage());
		}
		
		return resource;
	}
	public static int getBarraHorizontalDrawableId(int porc){
		int resource = R.drawable.barra_horizontal_0;
		// Buckets step by six up to 90, then 94, 97 and 100, and each shows the drawable named for
		// its lower bound: 45 gives barra_horizontal_42, 95 gives barra_horizontal_94, and
		// negatives give barra_horizontal_0.
		if(porc < 6){resource = R.drawable.barra_horizontal_0;}
		else if(porc < 12){resource = R.drawable.barra_horizontal_6;}
		else if(porc < 18){resource = R.drawable.barra_horizontal_12;}
		else if(porc < 24){resource = R.drawable.barra_horizontal_18;}
		else if(porc < 30){resource = R.drawable.barra_horizontal_24;}
		else if(porc < 36){resource = R.drawable.barra_horizontal_30;}
		else if(porc < 42){resource = R.drawable.barra_horizontal_36;}
		else if(porc < 48){resource = R.drawable.barra_horizontal_42;}
		else if(porc < 54){resource = R.drawable.barra_horizontal_48;}
		else if(porc < 60){resource = R.drawable.barra_horizontal_54;}
		else if(porc < 66){resource = R.drawable.barra_horizontal_60;}
		else if(porc < 72){resource = R.drawable.barra_horizontal_66;}
		else if(porc < 78){resource = R.drawable.barra_horizontal_72;}
		else if(porc < 84){resource = R.drawable.barra_horizontal_78;}
		else if(porc < 90){resource = R.drawable.barra_horizontal_84;}
		else if(porc < 94){resource = R.drawable.barra_horizontal_90;}
		else if(porc < 97){resource = R.drawable.barra_horizontal_94;}
		else if(porc < 100){resource = R.drawable.barra_horizontal_97;}
		else {resource = R.drawable.barra_horizontal_100;}
		return resource;
	}
	
	public RequestQueue getRequestQueue() {
		// One queue is created on first request and shared by every later caller.
		if(requestQueue == null){
			requestQueue = Volley.newRequestQueue(this);
		}
		return requestQueue;
	}

	public ApiStatusResult getApiStatus() {
		return apiStatus;
	}

	public void setApiStatus(ApiStatusResult apiStatus) {
		this.apiStatus = apiStatus;
		// Each API is persisted under id-URL and id-ESTADO so the getters below can still answer
		// when apiStatus is null after a restart.
		SharedPreferences prefs = getSharedPreferences(APIPREFS, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		for(Api api : apiStatus.getApis()){
			String id = api.getId();
			String estado = api.getEstado();
			String url = api.getUrl();
			editor.putString(getUrlKey(id), url);
			editor.putString(getEstadoKey(id), estado);
		}
		editor.commit();
	}
	
	private String getUrlKey(String id){
		return id + "-URL";
	}
	private String getEstadoKey(String id){
		return id + "-ESTADO";
	}
	
	public String getUrlForId(String id) {
		// While a status is held, only its list is searched; an id missing from it gives null
		// without checking preferences.
		if(apiStatus != null){
			for(Api api : apiStatus.getApis()){
				if (id.equalsIgnoreCase(api.getId())) {
					return api.getUrl();
				}
			}
		}else{
			SharedPreferences prefs = getSharedPreferences(APIPREFS, MODE_PRIVATE);
			String url = prefs.getString(getUrlKey(id), null);
			return url;
		}
		
		return null;
	}

	public boolean isUrlActiveForId(String id) {
		if(apiStatus != null){
			for(Api api : apiStatus.getApis()){
				if (id.equalsIgnoreCase(api.getId())) {
					return "ON".equalsIgnoreCase(api.getEstado());
				}
			}
		}else{
			SharedPreferences prefs = getSharedPreferences(APIPREFS, MODE_PRIVATE);
			// A missing stored state defaults to OFF, so unknown ids report inactive; the match
			// against ON ignores case.
			String estado = prefs.getString(getEstadoKey(id), "OFF");
			return "ON".equalsIgnoreCase(estado);
		}
		
		return false;
	}

	
}
