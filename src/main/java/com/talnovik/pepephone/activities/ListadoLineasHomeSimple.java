/*
 * Shows the client's lines as one button per number, taking them from the application cache or,
 * when that is empty, requesting them with the client session and drawing them once
 * listadoLineasHandler reports success. Before drawing, a default line saved in preferences that
 * matches one of the numbers sends the user straight to MenuPrincipal, unless the screen was
 * opened from configuration. Tapping a button saves that number as the default line and then
 * either just closes (configuration case) or opens Resumen.
 */
package com.talnovik.pepephone.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talnovik.pepephone.R;
import com.talnovik.pepephone.activities.menu.MenuPrincipal;
import com.talnovik.pepephone.activities.menu.consumo.Resumen;
import com.talnovik.pepephone.base.CustomActivity;
import com.talnovik.pepephone.comm.CommManager;
import com.talnovik.pepephone.dtos.LineaServicio;
import com.talnovik.pepephone.dtos.ListadoLineas;

public class ListadoLineasHomeSimple extends CustomActivity {

    private LinearLayout lineasLayout;
    private ListadoLineas lineas;

    /**
     * Created on the thread that builds the activity, so handleMessage runs there and may touch
     * the views that showLineas adds.
     */
    private Handler listadoLineasHandler = new Handler() {
        public void handleMessage(Message msg) {
            handleListadoLineasMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.listado_lineas_simple);

        String ses = getPepephoneApp().getCliente().getClienteSes();

        // The application-level cache is consulted before any request, so the network call at the
        // next branch only happens when no lines have been cached yet.
        if (lineas == null) {
            lineas = getPepephoneApp().getLineas();
            if (lineas == null) {
                CommManager.getListadoDeLineas(ses, this, listadoLineasHandler, false);
            } else {
                showLineas(lineas);
            }
        } else {
            showLineas(lineas);
        }
    }

    private void handleListadoLineasMessage(Message msg) {

        switch (msg.what) {

            // HANDLER_MSG_OK means the parcelable lines arrived. They are cached in the app so
            // later screens skip the request.
            case HANDLER_MSG_OK:

                this.lineas = msg.getData().getParcelable("INTENT_LISTADO_LINEAS_OBJECT");
                lineas.trace();
                getPepephoneApp().setLineas(lineas); // cache lineas
                showLineas(this.lineas);
                break;

            // On HANDLER_MSG_NOT_OK or HANDLER_MSG_ERROR the error is only logged and nothing is
            // drawn, so the screen stays empty.
            case HANDLER_MSG_NOT_OK:
            case HANDLER_MSG_ERROR:
                e("handleListadoLineasMessage HANDLER_MSG_ERROR or HANDLER_MSG_NOT_OK");
                break;

            default:
                break;
        }
    }

    private void showLineas(ListadoLineas lineas) {

        // Expects a non-null ListadoLineas with a non-null list, since size() is called before
        // anything else.
        d("lineas.getLineasList().size(): " + lineas.getLineasList().size());


        final boolean calledFromConfig = getIntent().getBooleanExtra("INTENT_CALLED_FROM_CONFIG", false);

        this.lineasLayout = (LinearLayout) findViewById(R.id.listado_lineas_layout);

        // get default line from preferences
        String lineaActiva = recoverDefaultLine();
        // Opening from configuration turns off the automatic skip so the user can choose a
        // different default line even when one is already saved.
        if (lineaActiva != null && !calledFromConfig) {
            // a line was saved earlier
            for (LineaServicio linea : lineas.getLineasList()) {
                // Numbers are compared ignoring case; the first match closes this screen, opens
                // MenuPrincipal with INTENT_GOTO_CONSUMO forwarded (false when absent) and returns
                // before any button is drawn.
                if (lineaActiva.equalsIgnoreCase(linea.getAttMsisdn())) {
                    // already saved
                    finish();
                    Intent intent = new Intent(getApplicationContext(), MenuPrincipal.class);
                    intent.putExtra("INTENT_GOTO_CONSUMO", getIntent().getBooleanExtra("INTENT_GOTO_CONSUMO", false));
                    startActivity(intent);
                    return;
                }
            }
        }
        // lineas to be painted
        for (LineaServicio linea : lineas.getLineasList()) {
            Button lineaButton;
            lineaButton = (Button) getLayoutInflater().inflate(R.layout.listado_lineas_simple_button_item, null);
            lineaButton.setText(linea.getAttMsisdn());

            // **** on click event handler ****
            View.OnClickListener lineaListener = new View.OnClickListener() {
                public void onClick(View view) {
                    // The button text was set to the line's number when it was inflated, so the
                    // text read here is exactly the value saved as the default line.
                    String lineaPrincipal = ((Button) view).getText().toString(); // saco la linea elegida del boton pulsado
                    d(lineaPrincipal);
                    saveDefaultLine(lineaPrincipal); // Save/Overwrite the selected line
                    if (calledFromConfig) {

                        finish();

                    } else {

                        finish();
                        Intent intent = new Intent(getApplicationContext(), Resumen.class);
                        startActivity(intent);
                    }
                }
            };
            // **** end of on click event handler ****

            lineaButton.setOnClickListener(lineaListener);
            lineasLayout.addView(lineaButton);
            // invisible button used as spacing
            lineaButton = (Button) getLayoutInflater().inflate(R.layout.listado_lineas_simple_button_item, null);
            lineaButton.setTextSize(2);
            lineaButton.setVisibility(View.INVISIBLE);
            lineasLayout.addView(lineaButton);
        }
    }

}
