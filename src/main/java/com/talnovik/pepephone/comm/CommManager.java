/*
 * Builds the query string for each account service call and starts its HTTP request, with a
 * listener that handles the response. Most methods resolve the endpoint from an identifier through
 * getUrlOrSendError. When that endpoint is switched off, it returns null and posts an error to the
 * handler, and no request is made. Building a CommRequest is what sends the request, so the
 * created objects are not used afterwards. After each request an analytics event is recorded, with
 * background calls logged under a separate event type.
 */
package com.talnovik.pepephone.comm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.talnovik.pepephone.R;
import com.talnovik.pepephone.analytics.GoogleAnalyticsManager;
import com.talnovik.pepephone.app.Pepephone;
import com.talnovik.pepephone.cache.DownloadCacheQueue;
import com.talnovik.pepephone.custom.CustomProgressBar;
import com.talnovik.pepephone.listeners.AltaAliasListener;
import com.talnovik.pepephone.listeners.DescargaFacturaListener;
import com.talnovik.pepephone.listeners.DetalleConsumoListener;
import com.talnovik.pepephone.listeners.DetalleLlamadaListener;
import com.talnovik.pepephone.listeners.GetImageForImageViewListener;
import com.talnovik.pepephone.listeners.IvaListener;
import com.talnovik.pepephone.listeners.LimitesListener;
import com.talnovik.pepephone.listeners.ListadoFacturasListener;
import com.talnovik.pepephone.listeners.ListadoLineasListener;
import com.talnovik.pepephone.listeners.LoginListener;
import com.talnovik.pepephone.listeners.LogoutListener;
import com.talnovik.pepephone.listeners.RssFeedListener;
import com.talnovik.pepephone.utils.CLog;
import com.talnovik.pepephone.utils.Constants;
import com.talnovik.pepephone.utils.Utils;

/*
 * 
 * Clase que crea y envia las peticiones http a las urls del servicio.
 * 
 * */
public class CommManager implements Constants {
	/**
	 * Requested directly, without going through the identifier lookup, so the on/off check does
	 * not apply to the feed.
	 */
	private final static String RSS_FEED = "http://blog.mobile-operator.example/index.php/feed/";
	
	/**
	 * These are identifiers rather than addresses; the application object maps each one to a URL
	 * and an active flag.
	 */
	public final static String LIMITES_URL = "LIMITES";
	public final static String DETALLE_CONSUMO_URL = "GRAFICAS_CONSUMO";
	public final static String DETALLE_LLAMADAS_URL = "DETALLE_LLAMADAS";
	public final static String ALTA_ALIAS_URL = "ALTA_ALIAS";
	public final static String LISTA_FACTURAS_URL = "LISTA_FACTURAS";
	public final static String DETALLE_FACTURA_URL = "DETALLE_FACTURA";
	public final static String LOGOUT_URL = "LOGOUT";
	public final static String IVA_URL = "IMPUESTO_CLIENTE";
	public final static String RECARGAS_PROGRAMADAS_URL = "RECARGA_PROGRAMADA";
	public static final String LOGIN_URL = "LOGIN";
	public static final String LISTADO_LINEAS_URL = "SERVICIOS";

	/**
	 * When the listener reports the invoice is already on disk, it opens the invoice and no
	 * request goes out. Otherwise the DETALLE_FACTURA endpoint is requested with a ".pdf" suffix.
	 */
	public static void descargaFactura(String ses, Context _context, Handler handler, String numeroFactura, String msisdn, String fecha) {
		// Values are appended as given, without encoding, for example key=abc&p_numfac=123.
		StringBuilder getContent = new StringBuilder();
		getContent.append("key=");
		getContent.append(ses);
		getContent.append("&p_numfac=");
		getContent.append(numeroFactura);
		
		DescargaFacturaListener listener = new DescargaFacturaListener(_context, handler, msisdn, fecha);
		
		if (listener.exists()) {
			listener.openFile();
		} else {
			String descargaFacturaURL = CommManager.getUrlOrSendError
					(CommManager.DETALLE_FACTURA_URL, handler, _context);
			if (descargaFacturaURL != null) {
				// The CommRequest constructor sends the request.
				CommRequest request = new CommRequest(descargaFacturaURL + ".pdf",
						getContent.toString(), 
						listener, 
						_context, 
						_context.getResources().getString(R.string.loading), 
						false, null);
				GoogleAnalyticsManager.trackApiActionEvent(_context, descargaFacturaURL);
			}
		}
		
	}

	/**
	 * Same flow as the other calls, but the caller's progress bar is passed through to the
	 * request.
	 */
	public static void getListadoFacturas(String ses, Context _context, Handler handler, String msisdn, String year, CustomProgressBar loader) {
		StringBuilder getContent = new StringBuilder();
		getContent.append("key=");
		getContent.append(ses);
		getContent.append("&p_msisdn=");
		getContent.append(msisdn);
		getContent.append("&p_ano=");
		getContent.append(year);
		
		String listaFacturasURL = CommManager.getUrlOrSendError
				(CommManager.LISTA_FACTURAS_URL, handler, _context);
		if (listaFacturasURL != null) {
			CommRequest request = new CommRequest(listaFacturasURL,
					getContent.toString(), 
					new ListadoFacturasListener(_context, handler), 
					_context, 
					_context.getResources().getString(R.string.loading), 
					true, loader);
			GoogleAnalyticsManager.trackApiActionEvent(_context, listaFacturasURL);
		}
	}

	/**
	 * The alias is url encoded, so characters like '&' or '=' in it stay in the alias.
	 */
	public static void setAlias(String ses, Context _context, Handler handler, String msisdn, String alias) {

		// Only the alias is encoded, so "A&B" is sent as p_alias=A%26B.
		StringBuilder getContent = new StringBuilder();
		getContent.append("p_msisdn=");
		getContent.append(msisdn);
		getContent.append("&key=");
		getContent.append(ses);
		getContent.append("&p_alias=");
		getContent.append(Uri.encode(alias));
		String altaAliasURL = CommManager.getUrlOrSendError(CommManager.ALTA_ALIAS_URL, handler, _context);
		if (altaAliasURL != null) {
			CommRequest request = new CommRequest(altaAliasURL, getContent.toString(), new AltaAliasListener(_context, handler),
					_context, _context.getResources().getString(R.string.loading), false, null);
			GoogleAnalyticsManager.trackApiActionEvent(_context, altaAliasURL);
		}



	}

	/**
	 * SP_IMPUESTO_PORC uses -1 as its "not stored yet" marker, so the service is queried only once
	 * a percentage is missing. With a null handler, a switched-off endpoint ends the call
	 * silently.
	 */
	@SuppressWarnings("unused")
	private static void getIva(String ses, Context _context) {
		SharedPreferences storedPreferences = Utils.getPrefs(_context);
		int ivaPercentage = storedPreferences.getInt("SP_IMPUESTO_PORC", -1);
		if (ivaPercentage == -1) {
			StringBuilder getContent = new StringBuilder();
			getContent.append("key=");
			getContent.append(ses);
			String ivaURL = CommManager.getUrlOrSendError
					(CommManager.IVA_URL, null, _context);
			if (ivaURL != null) {
				CommRequest request = new CommRequest(ivaURL + ".json", 
						getContent.toString(), 
						new IvaListener(_context, null), 
						_context, true);
				GoogleAnalyticsManager.trackApiActionEvent(_context, ivaURL + ".json");
			}
		}
		return;
	}
	
	/**
	 * The null query means the feed URL is requested as is.
	 */
	public static void getRss(Context _context, Handler handler) {
		new CommRequest(RSS_FEED, null, new RssFeedListener(_context, handler), 
				_context, _context.getResources().getString(R.string.rss_feed_loading), 
				true, null);	
		GoogleAnalyticsManager.trackApiActionEvent(_context, RSS_FEED);
	}

	/**
	 * The session is sent both as xsid and as key. A null handler means a switched-off endpoint
	 * posts no error message.
	 */
	public static void doLogout(String ses, Context _context) {
		StringBuilder getContent = new StringBuilder();
		getContent.append("xsid=");
		getContent.append(ses);
		getContent.append("&key=");
		getContent.append(ses);		
		String logoutUrl = CommManager.getUrlOrSendError(CommManager.LOGOUT_URL, null, _context);
		if (logoutUrl != null) {
			CommRequest request = new CommRequest(logoutUrl, 
					getContent.toString(), 
					new LogoutListener(_context, null), 
					_context, 
					false);
			GoogleAnalyticsManager.trackApiActionEvent(_context, logoutUrl);
		}
	}

	public static void getLimites(String ses, Context _context, Handler handler, String msisdn) {
		StringBuilder getContent = new StringBuilder();
		getContent.append("xsid=");
		getContent.append(ses);
		getContent.append("&key=");
		getContent.append(ses);
		getContent.append("&p_msisdn=");
		getContent.append(msisdn);
		String limitesURL = CommManager.getUrlOrSendError(CommManager.LIMITES_URL, handler, _context);
		if (limitesURL != null) {
			CommRequest request = new CommRequest(limitesURL, getContent.toString(), 
					new LimitesListener(_context, handler), _context, _context.getResources().getString(R.string.limites_loading), 
					true, null);
			GoogleAnalyticsManager.trackApiActionEvent(_context, limitesURL);
		}
	}

	/**
	 * Parameter order here is xsid, key, msisdn, month, year and grouping; each value is appended
	 * unencoded.
	 */
	public static void getDetalleConsumo(String ses, Context _context, Handler handler, String msisdn, String mes, String ano, String agru, CustomProgressBar loader) {
		StringBuilder getContent = new StringBuilder();
		getContent.append("xsid=");
		getContent.append(ses);
		getContent.append("&key=");
		getContent.append(ses);
		getContent.append("&p_msisdn=");
		getContent.append(msisdn);
		getContent.append("&p_mes=");
		getContent.append(mes);
		getContent.append("&p_ano=");
		getContent.append(ano);
		getContent.append("&p_agru=");
		getContent.append(agru);
		String detalleConsumoURL = CommManager.getUrlOrSendError(CommManager.DETALLE_CONSUMO_URL, handler, _context);
		if (detalleConsumoURL != null) {
			CommRequest request = new CommRequest(detalleConsumoURL, getContent.toString(), 
					new DetalleConsumoListener(_context, handler), _context, _context.getResources().getString(R.string.detalle_consumo_loading), 
					true, loader);
			GoogleAnalyticsManager.trackApiActionEvent(_context, detalleConsumoURL);
		}
	}

	public static void getDetalleDeLlamadas(String ses, Context _context, Handler handler, String msisdn, String fechaInicio, String fechaFin, String orden,
			String pagina, String regPorPagina, CustomProgressBar loader) {
		StringBuilder getContent = new StringBuilder();
		getContent.append("xsid=");
		getContent.append(ses);
		getContent.append("&key=");
		getContent.append(ses);
		getContent.append("&p_msisdn=");
		getContent.append(msisdn);
		getContent.append("&p_fecini=");
		getContent.append(fechaInicio);
		getContent.append("&p_fecfin=");
		getContent.append(fechaFin);
		getContent.append("&p_orden=");
		getContent.append(orden);
		getContent.append("&p_numpag=");
		getContent.append(pagina);
		getContent.append("&p_numreg=");
		getContent.append(regPorPagina);
		// The fixed xres=C parameter is always added after the paging parameters.
		getContent.append("&xres=C");
		String detalleLlamadasURL = CommManager.getUrlOrSendError(CommManager.DETALLE_LLAMADAS_URL, handler, _context);
		if (detalleLlamadasURL != null) {
			CommRequest request = new CommRequest(detalleLlamadasURL, getContent.toString(), 
					new DetalleLlamadaListener(_context, handler), _context, _context.getResources().getString(R.string.detalle_llamada_loading), 
					true, loader);
			GoogleAnalyticsManager.trackApiActionEvent(_context, detalleLlamadasURL);
		}
		return;
	}

	/**
	 * Returns the combined "url/key=..." string that matches what getListadoDeLineas sends, built
	 * through getStorageString. It does not check whether the endpoint is active and sends no
	 * request.
	 */
	public static String getListadoDeLineasUrl(String ses, Context _context) {
		Pepephone application = (Pepephone)_context.getApplicationContext();
		String listadoLineasURL = application.getUrlForId(CommManager.LISTADO_LINEAS_URL);
		StringBuilder getContent = new StringBuilder();
		getContent.append("key=");
		getContent.append(ses);
		CLog.w("mierda: " + DownloadCacheQueue.getStorageString(listadoLineasURL, getContent.toString()));
		return DownloadCacheQueue.getStorageString(listadoLineasURL, getContent.toString());
	}
	/**
	 * isBackground picks the constructor without a loading message and records a background event
	 * instead of an API action event.
	 */
	public static void getListadoDeLineas(String ses, Context _context, Handler handler, boolean isBackground) {
		StringBuilder getContent = new StringBuilder();
		getContent.append("key=");
		getContent.append(ses);
		String listadoLineasURL = CommManager.getUrlOrSendError(CommManager.LISTADO_LINEAS_URL, handler, _context);
		CommRequest request;
		if (listadoLineasURL != null) {
			if (isBackground) {
				request = new CommRequest(listadoLineasURL, 
						getContent.toString(), 
						new ListadoLineasListener(_context, handler, true), 
						_context, 
						true);
				GoogleAnalyticsManager.trackBackgroundEvent(_context, listadoLineasURL);
			} else {
				request = new CommRequest(listadoLineasURL, 
						getContent.toString(), 
						new ListadoLineasListener(_context, handler, false), 
						_context, 
						_context.getResources().getString(R.string.listado_lineas_loading), 
						true, null);
				GoogleAnalyticsManager.trackApiActionEvent(_context, listadoLineasURL);
			}
			
		}
	}
	
	
	
	/**
	 * The email and password travel url encoded in the query string.
	 */
	public static void doLogin(String username, String password, Context _context, Handler handler, boolean isBackground) {
		// verApp stays empty if the package lookup fails, so login still proceeds. Spaces are
		// removed from the version, so "2.1 beta" becomes "v2.1beta".
		String verApp = "";
		String verOS = Build.VERSION.RELEASE;
		try {
			PackageManager manager = _context.getPackageManager();
		    PackageInfo info;			
			info = manager.getPackageInfo(_context.getPackageName(), 0);
		    verApp = "v" + info.versionName.replace(" ", "");
		} catch (Exception e) {
			CLog.e("CommManager.doLogin(): " + e.getLocalizedMessage());
		}
		StringBuilder getContent = new StringBuilder();
		getContent.append("p_email=");
		getContent.append(Uri.encode(username));
		getContent.append("&p_pwd=");
		getContent.append(Uri.encode(password));
		getContent.append("&p_verapp=");
		getContent.append(verApp);
		getContent.append("&p_veross=");
		getContent.append(verOS);
		String loginUrl = CommManager.getUrlOrSendError(CommManager.LOGIN_URL, handler, _context);
		if (loginUrl != null) {
			CommRequest commRequest = null;
			if (isBackground) {
				commRequest = new CommRequest(loginUrl,	getContent.toString(), 
					new LoginListener(_context, handler, isBackground), _context, false);
				GoogleAnalyticsManager.trackBackgroundEvent(_context, loginUrl);
			} else {
				commRequest = new CommRequest(loginUrl,	getContent.toString(), 
					new LoginListener(_context, handler, isBackground), _context, _context.getResources().getString(R.string.login_loading), false, null);
				GoogleAnalyticsManager.trackApiActionEvent(_context, loginUrl);
			}
		}
	}
		

	/**
	 * The URL is looked up before the active flag is checked and then replaced by null when the
	 * endpoint is off. The error message carries the application's closing text under
	 * INTENT_ERROR_MESSAGE, with what set to HANDLER_MSG_NOT_OK.
	 */
	public static String getUrlOrSendError(String urlIdentifier, Handler handler, Context context) {
		Pepephone application = (Pepephone) context.getApplicationContext();
		String toReturn = application.getUrlForId(urlIdentifier);
		boolean isUrlOn = application.isUrlActiveForId(urlIdentifier);
	
		if (!isUrlOn) {
			if (handler != null) {
				Message m = new Message();
				Bundle b = new Bundle();
				b.putString("INTENT_ERROR_MESSAGE", application.getMensajeCierre());
				m.setData(b);
				m.what = HANDLER_MSG_NOT_OK;
				handler.sendMessage(m);
			}
			toReturn = null;
		}
		return toReturn;
	}	

	/**
	 * Removes every line feed and carriage return, so "a\r\nb" becomes "ab". A null input throws
	 * NullPointerException.
	 */
	public static String quitaSaltos(String cadena) {
		String toReturn = cadena.replace("\n", "");
		toReturn = toReturn.replace("\r", "");
		return toReturn;
	}

	/**
	 * The uri is requested directly with no on/off check. loadingMessage is a string resource id,
	 * resolved through the activity.
	 */
	public static void getImageForImageView(String uri, String getData, Activity _activity, ImageView imageView, int loadingMessage, CustomProgressBar loader) {	
		CommRequest request = new CommRequest(uri, getData, new GetImageForImageViewListener(_activity, imageView, uri), _activity, _activity.getResources().getString(loadingMessage), true, loader);
	}
}
