/*
 * Runs the configuration step for a home-screen widget: it signs the user in with remembered
 * credentials if needed, loads their phone lines, and binds the chosen line to the widget id
 * passed by the launcher. onStart drives the flow. A live session goes straight to the line-list
 * request; otherwise callLogin fetches the API status, with retries, before logging in. Each
 * network reply comes back through a Handler that moves to the next step. The lines are shared
 * with the application object, and setLineaForWidget ends the flow by drawing the widget,
 * recording the widget-to-line mapping and returning RESULT_OK.
 */
package com.talnovik.pepephone.widget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnovik.pepephone.R;
import com.talnovik.pepephone.activities.Exit;
import com.talnovik.pepephone.app.Pepephone;
import com.talnovik.pepephone.base.CustomActivity;
import com.talnovik.pepephone.comm.CommManager;
import com.talnovik.pepephone.comm.api.ApiStatusRequest;
import com.talnovik.pepephone.comm.api.dto.ApiStatusResult;
import com.talnovik.pepephone.dtos.Cliente;
import com.talnovik.pepephone.dtos.LineaServicio;
import com.talnovik.pepephone.dtos.ListadoLineas;
import com.talnovik.pepephone.utils.CLog;
import com.talnovik.pepephone.utils.Utils;

public class WidgetConfigBase extends CustomActivity {

    public static final String WIDGET_LINE_KEY = "widget_line_";

    /**
     * widgetLayout, widgetClass and widgetLayoutRootId are read by setLineaForWidget but not
     * assigned in this class; they select which widget layout and provider class are drawn.
     */
    protected int 	widgetLayout;
    protected Class widgetClass;
    protected int   widgetLayoutRootId;
    /**
     * Widget being configured, read from the launching intent in onStart; used for the widget
     * update, the stored mapping and the result intent.
     */
    private int 	mAppWidgetId;
    /**
     * Lines last loaded, kept here and in the application object so setLineaForWidget can pass the
     * full list to the widget.
     */
    private ListadoLineas lineas;
    private LinearLayout   lineasLayout;
    /**
     * Counts API status attempts; incremented before each request and reset only when the offline
     * dialog is shown.
     */
    private int apiStatusRetry = 0;

    private Pepephone getPepephoneApp(Context context) {
        return ((Pepephone) context.getApplicationContext());
    }

    /**
     * Receives the line-list reply from CommManager; the Handler is created with the activity, so
     * replies are processed on the main thread where views can be touched.
     */
    private Handler listadoLineasHandler = new Handler() {
        public void handleMessage(Message msg) {
            handleListadoLineasMessage(msg);
        }
    };

    /**
     * Receives the login reply; a successful login chains into the line-list request.
     */
    protected Handler loginHandler = new Handler() {
        public void handleMessage(Message msg) {
            handleLoginMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.listado_lineas_configwidget);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        Pepephone app = getPepephoneApp(this);
        if (null != app) {
            Cliente cliente = app.getCliente();
            SharedPreferences sp = Utils.getPrefs(this);
            boolean rememberMe = sp.getBoolean("remember_key", false);
            // Without remembered credentials there is no way to log in silently, so the activity
            // closes and the Exit activity starts in a new task; the result stays CANCELED, so the
            // widget is not placed.
            if (rememberMe) {
                String username = app.recoverUserName();
                String password = app.recoverPassword();
                if ((null != cliente)) {
                    String ses = getPepephoneApp(this).getCliente().getClienteSes();
                    // A list cached in the application is shown without a request, but if this
                    // activity already holds a list from an earlier start, the list is fetched
                    // again instead. In both request paths an empty session falls back to a full
                    // login.
                    if (lineas == null) {
                        lineas = getPepephoneApp().getLineas();
                        if (lineas == null) {
                            if ((null != ses) && (ses.length() > 0)) {
                                CommManager.getListadoDeLineas(ses, this, listadoLineasHandler, false);
                            } else {
                                callLogin(username, password);
                            }
                        } else {
                            showLineas(lineas);
                        }
                    } else {
                        if ((null != ses) && (ses.length() > 0)) {
                            CommManager.getListadoDeLineas(ses, this, listadoLineasHandler, false);
                        } else {
                            callLogin(username, password);
                        }
                    }
                } else {
                    callLogin(username, password);
                }
            }
            else {
                CLog.w("widget login needed");
                finish();
                Intent i = new Intent(this, Exit.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        }
    }

    /**
     * Login needs the API status first: when the application has none stored, it is fetched and
     * this method is called again from the success listener.
     */
    private void callLogin(final String username, final String password) {
        if (null != getPepephoneApp().getApiStatus()) {
            CommManager.doLogin(username, password , this, loginHandler, false);
        }
        else {
            callApiStatus(username, password);
        }
    }

    private void callApiStatus(final String username, final String password) {
        CLog.w("calling api status... retry " + apiStatusRetry);
        // Each attempt opens its own non-cancelable dialog; the listeners dismiss it on both
        // success and error so retries do not stack visible dialogs.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Espere...", true, false);
        progressDialog.show();
        apiStatusRetry++;

        ApiStatusRequest request = new ApiStatusRequest(
                new Response.Listener<ApiStatusResult>() {
                    @Override
                    public void onResponse(ApiStatusResult apiStatus) {
                        progressDialog.dismiss();

                        getPepephoneApp().setApiStatus(apiStatus);
                        callLogin(username, password);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CLog.w("awesome error: " + error.getLocalizedMessage());
                        progressDialog.dismiss();

                        // Worked example: with a limit of 2, attempts run with the counter at 1, 2
                        // and 3, and the third failure (3 > 2) shows the offline dialog, so limit
                        // + 1 requests are made in total.
                        if (apiStatusRetry <= API_STATUS_MAX_RETRIES) {
                            callApiStatus(username, password);
                        } else {
                            appOffLine();
                        }
                    }
                }, getApplicationContext());

        getQueue().add(request);
    }

    /**
     * Resets the retry counter and shows the application's closing message in a dialog that can
     * only be dismissed with Ok, which finishes the activity with the CANCELED result set in
     * onCreate.
     */
    private void appOffLine() {

        apiStatusRetry = 0;

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(getPepephoneApp().getMensajeCierre());
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
            }
        });

        android.app.AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Success stores the list in the application and displays it; failures are only logged,
     * leaving the screen empty and the result CANCELED until the user backs out.
     */
    private void handleListadoLineasMessage(Message msg) {
        switch (msg.what) {
            case HANDLER_MSG_OK:
                // get data
                lineas = msg.getData().getParcelable("INTENT_LISTADO_LINEAS_OBJECT");
                getPepephoneApp().setLineas(lineas);
                showLineas(lineas);
                break;

            case HANDLER_MSG_NOT_OK:
            case HANDLER_MSG_ERROR:
                e("handleListadoLineasMessage HANDLER_MSG_ERROR or HANDLER_MSG_NOT_OK");
                break;
        }
    }

    private void handleLoginMessage(Message msg) {
        switch (msg.what) {

            case HANDLER_MSG_OK:
                // Cached application data is cleared before the new client is stored, then the
                // line list is requested with that client's session. A reply without a client ends
                // the flow here.
                getPepephoneApp(this).clearData();
                Cliente cliente = msg.getData().getParcelable("INTENT_CLIENTE_OBJECT");
                if (cliente != null) {
                    getPepephoneApp(this).setCliente(cliente);
                    CommManager.getListadoDeLineas(cliente.getClienteSes(), this, listadoLineasHandler, false);
                }
                break;

            case HANDLER_MSG_NOT_OK:
            case HANDLER_MSG_ERROR:
                CLog.e("widget error handleLoginMessage");
                break;
        }
    }

    private void showLineas(ListadoLineas lineas) {

        d("lineas.getLineasList().size(): " + lineas.getLineasList().size());

        // With exactly one line there is nothing to choose, so the widget is bound to it at once
        // and the activity finishes without showing buttons.
        if (lineas.getLineasList().size() == 1) {
            setLineaForWidget(lineas.getLineasList().get(0),
                    lineas.getLineasList().get(0).getAttMsisdn());
        } else {
            // The layout is cleared first, so a list shown again replaces the earlier buttons.
            lineasLayout = (LinearLayout) findViewById(R.id.listado_lineas_layout);
            lineasLayout.removeAllViews();
            for(final LineaServicio linea : lineas.getLineasList()) {
                Button boton = (Button)getLayoutInflater().inflate(R.layout.listado_lineas_simple_button_item, null);
                boton.setText(linea.getAttMsisdn() + " - " + linea.getServicioAlias());
                // The tag carries the line number, read back on click as the main line passed to
                // setLineaForWidget.
                boton.setTag(linea.getAttMsisdn());
                boton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String lineaPrincipal = ((Button) view).getTag().toString();
                        CLog.d(lineaPrincipal);
                        setLineaForWidget(linea, lineaPrincipal);
                    }
                });
                lineasLayout.addView(boton);
                // invisible spacer between line buttons
                Button boton2 = (Button)getLayoutInflater().inflate(R.layout.listado_lineas_simple_button_item, null);
                boton2.setTextSize(2);
                boton2.setVisibility(View.INVISIBLE);
                lineasLayout.addView(boton2);
            }
        }
    }

    private void setLineaForWidget(LineaServicio linea, String lineaPrincipal) {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getThisActivity());
        // The widget is first updated with a bare RemoteViews of the chosen layout; updateWidget
        // then fills it for this single widget id, using the stored tax display preference and the
        // full line list.
        RemoteViews views = new RemoteViews(getPackageName(), widgetLayout);
        appWidgetManager.updateAppWidget(mAppWidgetId, views);
        int[] ids = new int[1];
        ids[0] = mAppWidgetId;
        SharedPreferences spPrefs = Utils.getPrefs(getThisActivity());
        boolean mMostrarImpuestos = spPrefs.getBoolean("SP_MOSTRAR_IMPUESTO", false);
        PepephoneWidgetBase.updateWidget(appWidgetManager, mAppWidgetId, linea, widgetClass,
                getThisActivity().getApplicationContext(), widgetLayout, ids, mMostrarImpuestos, lineas, lineaPrincipal, widgetLayoutRootId);
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        // The mapping is stored under the widget id as text; for example, id 42 becomes key "42",
        // mapped to the chosen line number.
        getPepephoneApp().addWidget(mAppWidgetId + "", lineaPrincipal);

        // Returning RESULT_OK with EXTRA_APPWIDGET_ID tells the widget host to keep the placed
        // widget.
        setResult(RESULT_OK, resultValue);
        finish();
    }
}
