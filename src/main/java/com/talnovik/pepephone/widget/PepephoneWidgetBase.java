/*
 * Refreshes home-screen widgets that show a phone line's data use, data tariff and voice spend,
 * and opens the Exit activity with the widget's line when one is tapped. onUpdate stores the
 * context, manager and widget ids in fields, binds each widget's click to a broadcast back to
 * widgetClass and, with network, calls startUpdate. The refresh is an asynchronous chain: an
 * optional API status fetch, then either a line-list request with the stored session or a login
 * whose reply requests the list. The list reply, via listadoLineasHandler, picks a line per widget
 * and updateWidget draws it.
 */
package com.talnovik.pepephone.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnovik.pepephone.R;
import com.talnovik.pepephone.activities.Exit;
import com.talnovik.pepephone.analytics.GoogleAnalyticsManager;
import com.talnovik.pepephone.app.Pepephone;
import com.talnovik.pepephone.comm.CommManager;
import com.talnovik.pepephone.comm.api.ApiStatusRequest;
import com.talnovik.pepephone.comm.api.dto.ApiStatusResult;
import com.talnovik.pepephone.dtos.Cliente;
import com.talnovik.pepephone.dtos.ConsumoDatosActual;
import com.talnovik.pepephone.dtos.ConsumoVozActual;
import com.talnovik.pepephone.dtos.LineaServicio;
import com.talnovik.pepephone.dtos.ListadoLineas;
import com.talnovik.pepephone.utils.CLog;
import com.talnovik.pepephone.utils.Constants;
import com.talnovik.pepephone.utils.Utils;

/**
 * PepephoneWidget (clase abstracta)
 * 
 * Base comun de los widgets:
 *   PepephoneWidget(2x1) y PepephoneWidgetSmall(1x1).
 */
public abstract class PepephoneWidgetBase extends AppWidgetProvider implements Constants{

	/**
	 * Overwritten by every onUpdate (context also by onReceive) and read later by the handler
	 * callbacks, so replies are drawn into the widget ids of the most recent update on this
	 * instance.
	 */
	protected Context context;
	protected AppWidgetManager appWidgetManager;
	protected int[] appWidgetIds;
	/**
	 * widgetLayout, widgetLayoutRootId and widgetClass are never assigned in this class. A
	 * subclass has to set them before any callback, since they feed every RemoteViews, click
	 * binding and ComponentName lookup; widgetClass also selects the small or big rendering in
	 * updateWidget.
	 */
	protected int widgetLayout;
	protected int widgetLayoutRootId;
	protected Class widgetClass;
	/**
	 * Counts callApiStatus requests. It is incremented before each request and never reset here,
	 * and the error path retries while the count is at most API_STATUS_MAX_RETRIES, so a run of
	 * failures sends API_STATUS_MAX_RETRIES + 1 requests at most over this instance's life.
	 */
	private int apiStatusRetry = 0;

	/**
	 * Action set on every widget's click PendingIntent; onReceive matches it to open the Exit
	 * activity, while ACTION_WIDGET_UPDATE triggers a refresh of every instance of widgetClass.
	 */
	public static String ACTION_WIDGET_CLICK = "ACTION_WIDGET_CLICK";
	public static String ACTION_WIDGET_UPDATE = "com.talnovik.pepephone.UPDATE_WIDGET";
	public static String WIDGET_ID = "com.talnovik.pepephone.WIDGET_ID";
	/*
	 * Handlers
	 */
	protected Handler loginHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Receives the reply of CommManager.doLogin; the no-argument Handler constructor binds
			// it to the Looper of the thread that created this provider.
			handleLoginMessage(msg);
		}
	};
	protected Handler listadoLineasHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Receives the replies of CommManager.getListadoDeLineas, sent from startUpdateNoCheck
			// and after a successful login.
			handleListadoLineasMessage(msg);
		}
	};

    @Override
    public void onUpdate(Context cntxt, AppWidgetManager appWidgetMngr, int[] appWdgtIds) {
    	// Kept in fields because the handler callbacks and showLoginNeededMsg later draw with them
    	// instead of parameters.
    	this.context = cntxt;
    	this.appWidgetManager = appWidgetMngr;
    	this.appWidgetIds = appWdgtIds;
    	
    	CLog.d(this.getClass().getSimpleName()+".onUpdate");

    	// Register an onClickListener
    	for (int i=0; i < appWidgetIds.length; i++) {
			int appWidgetId = appWidgetIds[i];
			
			CLog.i("MIERDA EA EA EA WIDGET ID: " + appWidgetId);
			
		    Intent intent = new Intent(context, widgetClass);

		    intent.setAction(ACTION_WIDGET_CLICK);
		    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

		    // The widget id is both an extra and the request code: Intent equality ignores extras,
		    // so without distinct request codes all widgets would share one PendingIntent, and
		    // flags 0 reuse an existing match with its first extras.
		    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, 0);

		    // These views carry only the click binding; the data are filled later by the
		    // asynchronous chain started below.
		    RemoteViews views = new RemoteViews(context.getPackageName(), widgetLayout);
		    views.setOnClickPendingIntent(widgetLayoutRootId, pendingIntent);
		    
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
    	
    	SharedPreferences.Editor editor = Utils.getPrefs(context).edit();
    	// SP_UPDATE records whether a refresh was skipped for lack of network (true) or started
    	// (false); nothing in this class reads it.
    	if(Utils.isNetworkAvailable(context)){
    		startUpdate(context);
    		editor.putBoolean("SP_UPDATE", false);
    	}else{
    		editor.putBoolean("SP_UPDATE", true);
    	}
    	editor.commit();
	}

	@Override
	public void onReceive(Context cntxt, Intent intent) {
		// super.onReceive dispatches the standard widget broadcasts, such as APPWIDGET_UPDATE to
		// onUpdate with the system's ids; the custom actions below are handled here.
		super.onReceive(cntxt, intent);
		this.context = cntxt;
		
		CLog.d(this.getClass().getSimpleName()+".onReceive");
		
		if(intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) != -1){
			CLog.d(this.getClass().getSimpleName()+" " +
					"MIERDA .onReceive() " +
					"EXTRA_APPWIDGET_ID "+
					intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		}
		
		// Ids of every placed instance of widgetClass, so the update and options-changed branches
		// refresh all of them, not only the one named in the intent.
		ComponentName thisWidget = new ComponentName(context, widgetClass);
		AppWidgetManager appWidgetMngr = AppWidgetManager.getInstance(context);
		int[] appWdgtIds = appWidgetMngr.getAppWidgetIds(thisWidget);
		
		if (intent.getAction().equals(ACTION_WIDGET_CLICK)) {
            // Puts the Login placeholder on the widgets in the appWidgetIds field; it does nothing
            // when no onUpdate has run on this instance, since that field is then null.
            showLoginNeededMsg();
            Intent exitIntent = new Intent(context, Exit.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver
            // context rather than from an activity.
            exitIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
        			| Intent.FLAG_ACTIVITY_NEW_TASK);
            int widgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            CLog.w("MIERDAGORDA 2: "+widgetId);
            // The line stored for the tapped widget, e.g. key widget_line_42 for widget 42; null
            // when none was stored or the id is missing, and passed on as INTENT_LINEA_ACTIVA.
            String linea = Utils.getPrefs(context).getString("widget_line_"+widgetId, null);
            CLog.w("MIERDAGORDA 1: "+linea);
            exitIntent.putExtra("INTENT_LINEA_ACTIVA", linea);
            
            context.startActivity(exitIntent);
            GoogleAnalyticsManager.trackWidgetEvent(context, "foreground_desde_widget");
        }else if(intent.getAction().equals(ACTION_WIDGET_UPDATE)){
			onUpdate(context, appWidgetMngr, appWdgtIds);
        }else if(intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)){
			onUpdate(context, appWidgetMngr, appWdgtIds);
		}
	}

	/**
	 * Entry of the refresh chain. Without remember_key set it only shows the Login placeholder and
	 * sends nothing.
	 */
	protected void startUpdate(final Context context){
		CLog.d("widget.startUpdate()");
		final Pepephone app = getPepephoneApp(context);
		if(app != null){
			final Cliente cliente = app.getCliente();
			boolean remember = Utils.getPrefs(context).getBoolean("remember_key", false);
			
			if(remember){
				// When getUrlOrSendError returns null for LOGIN, the API status is fetched and
				// stored first and the chain continues only from its success; a failure is only
				// logged, so the widgets keep their current views.
				if(CommManager.getUrlOrSendError("LOGIN", null, context) == null){
					app.getRequestQueue().add(new ApiStatusRequest(
							new Response.Listener<ApiStatusResult>() {

								@Override
								public void onResponse(ApiStatusResult result) {
									CLog.w("awesome: "+result.toString());
									app.setApiStatus(result);
									// Continues with the cliente read before the request was
									// queued.
									startUpdateNoCheck(context, app, cliente);
								}
							}, 
							new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									CLog.w("awesome error: "+error.getLocalizedMessage());
								}
							}, 
							app));
				}else{
					startUpdateNoCheck(context, app, cliente);
				}
			}else{
				CLog.w("widget login needed");
				showLoginNeededMsg();
			}
			
		}
	}

	/**
	 * Login needs the API status: without it, callApiStatus fetches it and calls back here, so
	 * this loops until the status is stored or the retries run out. The login reply goes to
	 * loginHandler.
	 */
	private void callLoginFromWidget(String username, String password, Context context){
		Pepephone app = getPepephoneApp(context);
		if(app.getApiStatus() != null){
			CommManager.doLogin(username,
					password,
					context,
					loginHandler,
					true);
		}else{
			callApiStatus(username, password, context);
		}
	}
	/**
	 * Asks for the line list directly when the app holds a cliente with a non-empty session,
	 * otherwise logs in with the recovered credentials; both replies arrive later, so the loop
	 * below runs before any data exist.
	 */
	private void startUpdateNoCheck(Context context, Pepephone app, Cliente cliente){
		String username = app.recoverUserName();
		String password = app.recoverPassword();
		
		if(cliente!=null){
			// The session is read from the app's current cliente; the parameter only decides
			// whether to look.
			String clienteSes = getPepephoneApp(context).getCliente().getClienteSes();
			if(clienteSes != null && clienteSes.length() > 0){
				CommManager.getListadoDeLineas(
					clienteSes,
					context, 
					listadoLineasHandler, 
					true);
			}else{
				callLoginFromWidget(username, password, context);
			}
		}else{
			callLoginFromWidget(username, password, context);
		}
		
		// Each widget is redrawn with its click binding; the loading view is shown only on a
		// widget's first refresh.
		for (int i=0; i < appWidgetIds.length; i++) {
			int appWidgetId = appWidgetIds[i];
			
		    Intent intent = new Intent(context, widgetClass);

		    intent.setAction(ACTION_WIDGET_CLICK);
		    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

		    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, 0);

		    // Get the layout for the App Widget and attach an on-click listener
		    RemoteViews views = new RemoteViews(context.getPackageName(), widgetLayout);
		    
		    // La primera vez se muestra la vista de carga
		    if(Utils.getPrefs(context).getBoolean("widget_firsttime_"+appWidgetId, true)){
		    	views.setViewVisibility(R.id.widget_grafica_values_layout, View.GONE);
		    	views.setViewVisibility(R.id.widget_loading_layout, View.VISIBLE);
				
		    	// Storing false makes later refreshes skip the loading view; a widget with no
		    	// widget_firsttime_<id> flag stored counts as first time because the default is
		    	// true.
		    	SharedPreferences.Editor editor = Utils.getPrefs(context).edit();
				editor.putBoolean("widget_firsttime_"+appWidgetId, false);
				editor.commit();
		    }
		    
		    views.setOnClickPendingIntent(widgetLayoutRootId, pendingIntent);

		    // Tell the AppWidgetManager to perform an update on the current app widget
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
	
	/**
	 * Queues one API status request. Success stores the status and resumes callLoginFromWidget,
	 * which now logs in; errors retry through this method until the counter passes
	 * API_STATUS_MAX_RETRIES, then stop with only a log line.
	 */
	private void callApiStatus(final String username, final String password, final Context context){
		CLog.w("calling api status... retry "+apiStatusRetry);
		apiStatusRetry++;
		
		getQueue(context).add(
				new ApiStatusRequest(
						new Response.Listener<ApiStatusResult>() {

							@Override
							public void onResponse(ApiStatusResult result) {
								getPepephoneApp(context).setApiStatus(result);
								callLoginFromWidget(username, password, context);
							}
						}, 
						new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								CLog.w("awesome error: "+error.getLocalizedMessage());
								if(apiStatusRetry <= API_STATUS_MAX_RETRIES){
									callApiStatus(username, password, context);
								}else{
									CLog.e("this is fucked up");
								}
							}
						}, 
						context.getApplicationContext()));
	}

	protected RequestQueue getQueue(Context context){
		return getPepephoneApp(context).getRequestQueue();
	}
	
	/**
	 * Every lookup casts the application context, so the app's Application class must be Pepephone
	 * or this throws ClassCastException.
	 */
	private Pepephone getPepephoneApp(Context context){
		return (Pepephone) context.getApplicationContext();
	}
	
	private void updateWidgets(ListadoLineas listadoLineas){
		CLog.d("widget.updateWidgets(ListadoLineas)");
		
		// An empty line list is handled like a failed request: onNetworkError drops the loading
		// view without filling any data. With more than one line, recoverDefaultLine is called
		// before rendering.
		if(listadoLineas.getLineasList().size()==0){
			CLog.e("widget updateWidget lineas size == 0");
			onNetworkError();
		}else if(listadoLineas.getLineasList().size() == 1){
			updateWidgetsNoCheck(listadoLineas);
		}else{
			getPepephoneApp(context).recoverDefaultLine();
			updateWidgetsNoCheck(listadoLineas);
		}
	}
	
	
	private void handleLoginMessage(Message msg){
		switch (msg.what) {
		// HANDLER_MSG_NOT_OK and HANDLER_MSG_ERROR only get logged, so the widget stays on its
		// loading or last view.
		case HANDLER_MSG_OK:
			// cleaning app data
			getPepephoneApp(context).clearData();

			// clearData runs first so the old session's data are gone before the new cliente is
			// stored and the list is requested with its session.
			Bundle bundle = msg.getData();
			Cliente cliente = bundle.getParcelable("INTENT_CLIENTE_OBJECT");
			// A null cliente ends the chain with the widgets left as they are.
			if(cliente!=null){
				getPepephoneApp(context).setCliente(cliente);
				CommManager.getListadoDeLineas(
						cliente.getClienteSes(),
						context,
						listadoLineasHandler,
						true);
			}
			break;
		case HANDLER_MSG_NOT_OK:
		case HANDLER_MSG_ERROR:
			CLog.e("widget error handleLoginMessage");
			break;
		}
		
	}

	/**
	 * A list in the reply goes to updateWidgets; a missing list is only logged and leaves the
	 * views, while a failed or rejected request goes to onNetworkError.
	 */
	private void handleListadoLineasMessage(Message msg){
		switch (msg.what) {
		case HANDLER_MSG_OK:
			Bundle bundle = msg.getData();
			ListadoLineas listadoLineas = bundle.getParcelable("INTENT_LISTADO_LINEAS_OBJECT");
			if(listadoLineas != null){
				updateWidgets(listadoLineas);
			}else{
				CLog.e("widget handleListadoLineasMessage lineas == null");
			}
			break;
		case HANDLER_MSG_NOT_OK:
		case HANDLER_MSG_ERROR:
			CLog.e("handleListadoLineasMessage HANDLER_MSG_ERROR or HANDLER_MSG_NOT_OK");
			onNetworkError();
			break;
		}
		
	}
	
	/**
	 * Sets no data or error text: it only swaps the loading view for the values view and rebinds
	 * the click on every widget in appWidgetIds.
	 */
	private void onNetworkError() {
		CLog.w("widget.onNetworkError()");
		for (int i=0; i < appWidgetIds.length; i++) {
			int appWidgetId = appWidgetIds[i];
			
            Intent intent = new Intent(context, widgetClass);

            intent.setAction(ACTION_WIDGET_CLICK);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, 0);

            // Get the layout for the App Widget and attach an on-click listener
            RemoteViews views = new RemoteViews(context.getPackageName(), widgetLayout);
            views.setViewVisibility(R.id.widget_grafica_values_layout, View.VISIBLE);
            views.setViewVisibility(R.id.widget_loading_layout, View.GONE);
            
            
            views.setOnClickPendingIntent(widgetLayoutRootId, pendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
	
	/**
	 * Chooses a line per widget in this order: the number stored under widget_line_<id>, the only
	 * line when the list has one, the app's getWidgetLinea for the id, then the default line from
	 * recoverDefaultLine. Only the first case passes a non-null widgetLine, which updateWidget
	 * uses as the label when the line has no alias.
	 */
	private void updateWidgetsNoCheck(ListadoLineas listadoLineas){
		CLog.d("widget.updateWidgets(LineaServicio)");
		
		// Read once and applied to every widget: true selects getPrecioPlana and
		// getPrecioTotalConsumidoII over getPrecioPlanaINI and getPrecioTotalConsumido.
		boolean showImpuesto = Utils.getPrefs(context).getBoolean(
				"SP_MOSTRAR_IMPUESTO",
				false);
		
		for (int i=0; i < appWidgetIds.length; i++) {
			int appWidgetId = appWidgetIds[i];
			String widgetLine = Utils.getPrefs(context).getString("widget_line_"+appWidgetId, null);
			
			if(widgetLine != null){
				updateWidget(appWidgetManager,
						appWidgetId,
						listadoLineas.getLineaServicio(widgetLine),
						widgetClass, context,
						widgetLayout,
						appWidgetIds,
						showImpuesto,
						listadoLineas,
						widgetLine,
						widgetLayoutRootId);
			}else{
				if(listadoLineas.getLineasList().size() == 1){
					updateWidget(appWidgetManager,
							appWidgetId,
							listadoLineas.getLineasList().get(0),
							widgetClass, context,
							widgetLayout,
							appWidgetIds,
							showImpuesto,
							listadoLineas,
							widgetLine,
							widgetLayoutRootId);
				}else{
						// Example: widget 7 with no widget_line_7 and three lines asks
						// getWidgetLinea("7"), falling back to the default line when that is null.
						String multiLinea = getPepephoneApp(context).getWidgetLinea(appWidgetId + "");
						if(multiLinea != null){
							LineaServicio linea = listadoLineas.getLineaServicio(multiLinea);
							
							
							updateWidget(appWidgetManager,
									appWidgetId,
									linea,
									widgetClass, context,
									widgetLayout,
									appWidgetIds,
									showImpuesto,
									listadoLineas,
									widgetLine,
									widgetLayoutRootId);
						}else{
							CLog.e("ni widget line ni solo una linea ni na de na xD usando linea principal");
							
							updateWidget(appWidgetManager,
									appWidgetId,
									listadoLineas.getLineaServicio(getPepephoneApp(context).recoverDefaultLine()),
									widgetClass, context,
									widgetLayout,
									appWidgetIds,
									showImpuesto,
									listadoLineas,
									widgetLine,
									widgetLayoutRootId);
						}
				}
			}
		}
	}
	
	
	/**
	 * Builds a complete view for one widget from scratch: values layout visible, loading layout
	 * hidden, data fields filled from linea when present, and the click rebound. With a null linea
	 * only the visibility and the click are applied.
	 */
	public static void updateWidget(AppWidgetManager widgetManager, int appWidgetId, LineaServicio linea, 
			Class widgetClass, Context context,
			int widgetLayout,
			int[] appWidgetIds,
			boolean showImpuesto,
			ListadoLineas listadoLineas,
			String widgetLine,
			int widgetLayoutRootId){
		CLog.d("public static void updateWidget()");
        Intent intent = new Intent(context, widgetClass);
        intent.setAction(ACTION_WIDGET_CLICK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, 0);

        RemoteViews views = new RemoteViews(context.getPackageName(), widgetLayout);
        views.setViewVisibility(R.id.widget_grafica_values_layout, View.VISIBLE);
        views.setViewVisibility(R.id.widget_loading_layout, View.GONE);
        
        if(linea != null){
        	ConsumoDatosActual consumoDatos = linea.getConsumoDatosActual();
            if(consumoDatos != null){
            	String maxPlana = consumoDatos.getMaximoPlana();
            	if(maxPlana!=null){
            		// Decimal commas become points and blank becomes 0 before the unit, e.g.
            		// "1024,5" gives 1024.5MB and "  " gives 0MB; a null maximum shows as empty.
            		maxPlana = maxPlana.replace(',', '.').trim();
                	if(maxPlana.length() == 0)
                		maxPlana = "0";
            		maxPlana += "MB";
            	}else{
            		maxPlana = "";
            	}
            	String mbConsumidos = consumoDatos.getMbConsumidos();
            	if(mbConsumidos != null){
            		mbConsumidos = mbConsumidos.replace(',', '.').trim();
            	}else{
            		mbConsumidos = "";
            	}
            	//mbs consumidos en gris oscuro
            	//mb maximos plana en gris claro
            	final String GRIS_CLARO = "#c4c2c4";
            	final String GRIS_OSCURO = "#444244";
            	
            	// Used and maximum in one bold line, used in dark grey and maximum in light grey,
            	// e.g. 300.2/1024MB for used "300,2" and maximum "1024".
            	String consumosString = ""
            			+
            			"<b>"
            			+
            			"<font color='" 
            		    +
            		    GRIS_OSCURO 
            		    +
            		    "'>" + 
            		    mbConsumidos + 
            		    "</font>"
            			+
            			"<font color='"
            			+
            			GRIS_CLARO
            			+
            			"'>" + 
            			"/" 
            			+
            			maxPlana + 
            		    "</font>"
            		    +
            		    "</b>"
            		    ;
            	
            	
            	// The small widget puts the maximum on a second line and gives the used amount its
            	// own unit, e.g. 300.2MB above 1024MB; an empty used amount gets no unit.
            	if(widgetClass == PepephoneWidgetSmall.class){
            		if(mbConsumidos.length() > 0){
                		mbConsumidos+="MB";
                	}
            		consumosString = ""
                			+
                			"<b>"
                			+
                			"<font color='" 
                		    +
                		    GRIS_OSCURO 
                		    +
                		    "'>" + 
                		    mbConsumidos + 
                		    "</font>"
                			+
                			"<font color='"
                			+
                			GRIS_CLARO
                			+
                			"'> <br />" + 
                			maxPlana + 
                		    "</font>"
                		    +
                		    "</b>"
                		    ;
            	}
        		views.setTextViewText(R.id.widget_consumo_internet, Html.fromHtml(consumosString));

        		String porcConsumido = consumoDatos.getPorcConsumido();
        		if(porcConsumido != null){
            		
                	porcConsumido = porcConsumido.trim();
        		
                	// A blank percentage becomes 0, so " 45" shows 45% and "" shows 0% with the
                	// matching bar image; a null percentage leaves both views as the layout has
                	// them.
                	if(porcConsumido.length() == 0)
                		porcConsumido = "0";
            		
        			views.setImageViewResource(R.id.widget_imagen_porcentaje, 
            			Pepephone.getBarraHorizontalDrawableId(porcConsumido));
        			
        			String porcSign = porcConsumido + "%";
        			views.setTextViewText(R.id.widget_textview_porcentaje, porcSign);
        		}
        		
        		/*
        		 * Precio tarifa datos para el widget grande
        		 */
        		if(widgetClass == PepephoneWidget.class){
        			String precioPlana = null;
            		if(showImpuesto){
                        precioPlana = consumoDatos.getPrecioPlana();
            		}else{
                		precioPlana = consumoDatos.getPrecioPlanaINI();
            		}
            		if(precioPlana != null){
            			precioPlana = precioPlana.trim().replace(',', '.');
            			if(precioPlana.length() == 0)
            				precioPlana = "0";
            			precioPlana+=context.getResources().getString(R.string.euro_sign);
            			views.setTextViewText(R.id.widget_tarifa_datos, precioPlana);
            		}
        		}
        		// The big widget also shows the line label (alias, else widgetLine), replaces the
        		// combined consumption text with the used amount alone, e.g. 300.2MB in light
        		// grey, and swaps the percentage bar for its multiline counterpart.
        		if(widgetClass.equals(PepephoneWidget.class)){
        			views.setViewVisibility(R.id.widget_linea_label, View.VISIBLE);
        			views.setTextViewText(R.id.widget_linea_label_textview, 
        					linea.getServicioAlias() != null && linea.getServicioAlias().length()>0? linea.getServicioAlias() : widgetLine);
        			views.setViewVisibility(R.id.widget_consumidos_multilinea_layout, View.VISIBLE);
        			views.setTextViewText(R.id.widget_consumidos_multilinea_textview, 
        					Html.fromHtml(
        					"<b>"
                			+
                			"<font color='"
                			+
                			GRIS_CLARO
                			+
                			"'>" + 
                			mbConsumidos
                			+
                			"MB</font></b>"
        					));
        			views.setViewVisibility(R.id.widget_consumo_internet, View.GONE);
        			views.setImageViewResource(R.id.widget_imagen_porcentaje_multilinea, 
                			Pepephone.getBarraHorizontalDrawableId(porcConsumido));
        			views.setViewVisibility(R.id.widget_imagen_porcentaje_multilinea, View.VISIBLE);
        			views.setViewVisibility(R.id.widget_imagen_porcentaje, View.GONE);
        		}
        	}
            // Voice spend is filled for both sizes whenever linea is set, independent of the data
            // block; the getter follows showImpuesto and the value is normalised to points, 0 for
            // blank, plus the euro sign.
            ConsumoVozActual consumoVoz = linea.getConsumoVozActual();
            if(consumoVoz != null){
            	String precioTotalConsumido = null;
            	if(showImpuesto){
            		precioTotalConsumido = consumoVoz.getPrecioTotalConsumidoII();
            				
            	}else{
            		precioTotalConsumido = consumoVoz.getPrecioTotalConsumido();
            	}
            	if(precioTotalConsumido != null){
            		precioTotalConsumido = precioTotalConsumido.trim().replace(',', '.');
            		if(precioTotalConsumido.length() == 0)
            			precioTotalConsumido = "0";
            		precioTotalConsumido+=context.getResources().getString(R.string.euro_sign);
            		views.setTextViewText(R.id.widget_consumo_voz, precioTotalConsumido);
            	}
            }
        }
     
        // The click is bound again because each updateAppWidget here sends a complete view.
        views.setOnClickPendingIntent(widgetLayoutRootId, pendingIntent);

        // Tell the AppWidgetManager to perform an update on the current app widget
        widgetManager.updateAppWidget(appWidgetId, views);
	}
	

	/**
	 * Clears the percentage, voice and (big widget only) tariff texts, resets the bar to its 0
	 * image and writes Login in the data field, keeping the click so a tap still opens the Exit
	 * activity. It does nothing while appWidgetIds is null.
	 */
	private void showLoginNeededMsg(){
		if(appWidgetIds != null){
			for (int i=0; i < appWidgetIds.length; i++) {
				int appWidgetId = appWidgetIds[i];

	            Intent intent = new Intent(context, widgetClass);
	            intent.setAction(ACTION_WIDGET_CLICK);
	            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

	            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, 0);

	            // Get the layout for the App Widget and attach an on-click listener
	            RemoteViews views = new RemoteViews(context.getPackageName(), widgetLayout);
	            views.setImageViewResource(R.id.widget_imagen_porcentaje, 
	            		Pepephone.getBarraHorizontalDrawableId(0));
	            
	            views.setTextViewText(R.id.widget_textview_porcentaje, "");
		        if(widgetClass == PepephoneWidget.class){
		        	views.setTextViewText(R.id.widget_tarifa_datos, "");
		        }
	            views.setTextViewText(R.id.widget_consumo_voz, "");
	            views.setTextViewText(R.id.widget_consumo_internet, "Login");

	            
				views.setOnClickPendingIntent(widgetLayoutRootId, pendingIntent);

	            appWidgetManager.updateAppWidget(appWidgetId, views);
			}
		}
	}
}
