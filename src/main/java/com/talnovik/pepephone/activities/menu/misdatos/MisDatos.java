/*
 * Shows the account holder's details and the data of the line picked in the line spinner, and lets
 * the user change that line's alias. onCreate binds the labels, takes the line list and the client
 * from the application object and sets up the spinner. Each spinner selection redraws the labels
 * through showDatos for lineaActiva. aliasClicked either shows the closure message or opens an
 * edit dialog whose OK button sends the alias through CommManager. The reply comes back to
 * handleAliasMessage, which relies on lineaAlias to know which line the request was for, since the
 * user may have switched lines meanwhile.
 */
package com.talnovik.pepephone.activities.menu.misdatos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.talnovik.pepephone.R;
import com.talnovik.pepephone.analytics.GoogleAnalyticsManager;
import com.talnovik.pepephone.base.CustomActivity;
import com.talnovik.pepephone.cache.DownloadCacheQueue;
import com.talnovik.pepephone.comm.CommManager;
import com.talnovik.pepephone.dtos.Cliente;
import com.talnovik.pepephone.dtos.LineaServicio;
import com.talnovik.pepephone.dtos.ListadoLineas;
import com.talnovik.pepephone.utils.CLog;

public class MisDatos extends CustomActivity {

    private TextView tarifa;
    private TextView tipoDeLinea;
    private TextView titular;
    private TextView datosBancarios;
    private TextView tarifaInet;
    private TextView alias;

    private AlertDialog aliasDialog;
    private String lineaAlias; // linea a la que se envio el ultimo alias
    private Cliente cliente;

    /**
     * Built with no Looper argument, so it is bound to the thread creating the activity, and
     * handleAliasMessage runs there and can touch the labels.
     */
    private Handler aliasHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            handleAliasMessage(msg);
        }
    };

    @Override
    public void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.mis_datos );
        tarifa = (TextView) findViewById( R.id.mis_datos_tarifa_value );
        tipoDeLinea = (TextView) findViewById( R.id.mis_datos_tipo_de_linea_value );
        titular = (TextView) findViewById( R.id.mis_datos_titular_value );
        datosBancarios = (TextView) findViewById( R.id.mis_datos_datos_bancarios_value );
        tarifaInet = (TextView) findViewById( R.id.mis_datos_tarifa_inet_value );
        alias = (TextView) findViewById( R.id.mis_datos_alias_value );

        // lineas and lineaActiva are not declared here but come from CustomActivity; both are read
        // before initLineaSpinner because onItemSelected draws nothing while either is null.
        lineas = getPepephoneApp().getLineas();
        cliente = getPepephoneApp().getCliente();

        initLineaSpinner();

        GoogleAnalyticsManager.trackView( getApplicationContext(), "MisDatos" );

    }

    public void aliasClicked( final View view ) {
        d( "aliasClicked()" );
        // When the ALTA_ALIAS service is inactive only the closure message is shown and no request
        // is sent.
        if ( !getPepephoneApp().isUrlActiveForId( "ALTA_ALIAS" ) ) {
            // Popup con mensaje de cierre
            AlertDialog.Builder builder = new AlertDialog.Builder( this );
            builder.setMessage( getPepephoneApp().getMensajeCierre() );
            builder.setCancelable( true );
            builder.setPositiveButton( "Ok",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( final DialogInterface dialog, final int id ) {
                            dialog.cancel();
                        }
                    } );

            AlertDialog alert = builder.create();
            alert.show();

        } else {
            LayoutInflater inflater = (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE );
            View layout = inflater.inflate( R.layout.alias_dialog, (ViewGroup) findViewById( R.id.alias_dialog_root ) );

            // Asignar el titulo
            TextView title = (TextView) layout.findViewById( R.id.alias_dialog_title );
            final TextView aliasTextview = (TextView) layout.findViewById( R.id.alias_dialog_text );

            // The title names the line being renamed, so the user sees which line the new alias
            // goes to.
            title.setText( getResources().getString( R.string.mis_datos_alias_dialog_title ) + " " + lineaActiva );

            // Poner el textview con el alias antirior (si se conoce)
            String aliasSt = alias.getText().toString();
            if ( aliasSt != null ) {
                aliasTextview.setText( aliasSt );
            }

            // Listener para el boton ok de dialog
            Button okButton = (Button) layout.findViewById( R.id.alias_dialog_ok_button );
            okButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( final View v ) {
                    String ses = getPepephoneApp().getCliente().getClienteSes();

                    // The dialog closes right after the request is sent; the new alias only shows
                    // once aliasHandler gets HANDLER_MSG_OK.
                    lineaAlias = lineaActiva;
                    // lineaAlias is set before the request so the reply is applied to the line
                    // that was renamed, not to whatever line is selected when it arrives.
                    CommManager.setAlias( ses, getThisActivity(), aliasHandler, lineaAlias, aliasTextview.getText().toString() );
                    aliasDialog.dismiss();
                }
            } );

            // Listener para el boton cancel de dialog
            Button cancelButton = (Button) layout.findViewById( R.id.alias_dialog_cancel_button );
            cancelButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    aliasDialog.dismiss();
                }
            } );

            AlertDialog.Builder builder = new AlertDialog.Builder( this );
            builder.setView( layout );
            // Kept in a field because both button listeners, created before the dialog exists,
            // need it to dismiss it; they can only fire after show().
            aliasDialog = builder.create();

            aliasDialog.show();
        }
    }

    /**
     * Only HANDLER_MSG_OK is handled; other codes leave the label and the line untouched.
     */
    private void handleAliasMessage( final Message msg ) {
        switch ( msg.what ) {
            case HANDLER_MSG_OK:
                // Coger el nuevo alias del intent
                String aliasResult = msg.getData().getString( "INTENT_ALIAS_STRING" );

                // Mostrarlo al usuario, si sigue viendo la linea renombrada
                if ( lineaAlias.equals( lineaActiva ) ) alias.setText( aliasResult );

                // Actualizarlo al singleton de la linea
                LineaServicio linea = lineas.getLineaServicio( lineaAlias );
                // The alias is written into the entry held in lineas, which showDatos reads, so
                // selecting this line again shows the new name without a reload.
                linea.setServicioAlias( aliasResult );

                // Invalidar la cache de la lista de lineas
                String ses = getPepephoneApp().getCliente().getClienteSes();
                String url = CommManager.getListadoDeLineasUrl( ses, this );
                try {
                    // Removing the cached line list for this session forces the next fetch to go
                    // to the server; otherwise it would return the old alias. A failure is only
                    // logged, since the in-memory data is already updated.
                    DownloadCacheQueue.clearCacheFile( url, this );
                } catch ( Exception e ) {
                    CLog.e( "MisDatos.handleAliasMessage(): " + e.getLocalizedMessage() );
                }
                break;
        }
    }

    @Override
    public void onItemSelected( final AdapterView<?> adapterView, final View view, int position, long id ) {
        super.onItemSelected( adapterView, view, position, id );
        if ( lineas != null && cliente != null ) {
            showDatos( lineas, cliente );
        }
    }

    private void showDatos( final ListadoLineas lineas, final Cliente cliente ) {
        LineaServicio linea = lineas.getLineaServicio( lineaActiva );

        // Full name is first name plus both surnames, separated by single spaces.
        titular.setText( cliente.getNomcli() + " " + cliente.getApe1cli() + " " + cliente.getApe2cli() );
        tipoDeLinea.setText( getTipoLinea( linea ) );
        // Example: a value "A_B" is shown as "A/B".
        tarifa.setText( linea.getServicioPrmact().replace( '_', '/' ) ); // Reemplazamos la barra baja por la / en el token devuelto por la web
        datosBancarios.setText( linea.getAttIccact() );
        tarifaInet.setText( linea.getServicioTarint().replace( '_', '/' ) ); // Reemplazamos la barra baja por la / en el token devuelto por la web
        alias.setText( linea.getServicioAlias() );
    }
}
