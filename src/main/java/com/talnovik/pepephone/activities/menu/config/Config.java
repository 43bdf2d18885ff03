/*
 * Backs a settings screen for stored credentials, the tax display flag and the default line.
 * onCreate fills the fields and checkboxes from preferences and keeps the default line in effect
 * at that moment; onResume shows the current default line, which the picker opened by
 * cambiarLineaClicked may change. OK commits both flags, drops stored credentials when remember is
 * unchecked, broadcasts a widget update and closes. Cancel writes back the line kept in onCreate,
 * and clearing data passes through a confirmation dialog first.
 */
package com.talnovik.pepephone.activities.menu.config;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talnovik.pepephone.R;
import com.talnovik.pepephone.activities.ListadoLineasHomeSimple;
import com.talnovik.pepephone.analytics.GoogleAnalyticsManager;
import com.talnovik.pepephone.base.CustomActivity;
import com.talnovik.pepephone.utils.Utils;
import com.talnovik.pepephone.widget.PepephoneWidget;

public class Config extends CustomActivity {

    // member fields
    private EditText	usernameEditText;
    private EditText	passwordEditText;
    private CheckBox	rememberCheckBox;
    private CheckBox	mostrarIvaCheckBox;
    /**
     * Set only in onCreate, so it holds the line from when the screen was created, not from later
     * resumes.
     */
    private String		lineaPrincipal;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config);

        usernameEditText = (EditText) findViewById(R.id.login_username);
        passwordEditText = (EditText) findViewById(R.id.login_password);
        rememberCheckBox = (CheckBox) findViewById(R.id.login_remember);
        mostrarIvaCheckBox = (CheckBox) findViewById(R.id.mostrar_iva_checkbox);

        usernameEditText.setText(recoverUserName());
        passwordEditText.setText(recoverPassword());
        rememberCheckBox.setChecked(getPrefs().getBoolean("remember_key", false));
        mostrarIvaCheckBox.setChecked(getPrefs().getBoolean("SP_MOSTRAR_IMPUESTO", false));

        lineaPrincipal = recoverDefaultLine();
        
        GoogleAnalyticsManager.trackView(getApplicationContext(), "Configuracion");
    }

    @Override
    public void onResume () {
        super.onResume();

        // Mostramos la línea principal actual
        TextView linea = (TextView) findViewById(R.id.config_linea_principal);
        // This local shadows the field, leaving the field's onCreate value intact for
        // cancelClicked to restore.
        String lineaPrincipal = recoverDefaultLine();

        linea.setText(lineaPrincipal);

        mostrarIvaCheckBox.requestFocus();
        
    }

    // Pulsado botón OK
    public void okClicked(View v) {

        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean("remember_key", rememberCheckBox.isChecked());

        editor.putBoolean("SP_MOSTRAR_IMPUESTO", mostrarIvaCheckBox.isChecked());

        // Both the plain and crypted keys of each credential are removed, so none stays behind;
        // nothing is written until commit.
        if (!rememberCheckBox.isChecked()) {
            editor.remove("username_key");
            editor.remove("SP_USERNAME_CRYPTED");
            editor.remove("password_key");
            editor.remove("SP_PASSWORD_CRYPTED");
        }

        // commit writes synchronously, so the values are stored before the widget update broadcast
        // below is sent.
        editor.commit();

        Intent i = new Intent(PepephoneWidget.ACTION_WIDGET_UPDATE);
        sendBroadcast(i);

        finish();

    }

    // pulsado botón cancel
    public void cancelClicked(View v) {
        // Restauramos la línea principal:
        saveDefaultLine(lineaPrincipal);

        // Only the default line is written back; checkbox changes are dropped because no editor is
        // committed here.
        finish();

    }

    public void borrarDatosClicked(View v) {
        displayBorrarDatosDialog();
    }


    private void borrarDatos() {

        borrarPreferencias();

        // The widget update is sent after borrarPreferencias and before Utils.killApp, while the
        // app is still running.
        Intent i = new Intent(PepephoneWidget.ACTION_WIDGET_UPDATE);
        sendBroadcast(i);

        Utils.killApp(this);

    }


    private void displayBorrarDatosDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.config_borrar_datos_dialog_title);
        builder.setMessage(R.string.config_borrar_datos_dialog_msg);
        builder.setCancelable(true);
        // Only this button clears data; the negative button and, since the dialog is cancelable,
        // the back key just close it.
        builder.setPositiveButton(R.string.config_borrar_datos_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                borrarDatos();
            }
        });
        builder.setNegativeButton(R.string.config_borrar_datos_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }


    public void cambiarLineaClicked (View v) {

        Intent intent = new Intent(this, ListadoLineasHomeSimple.class);
        // Marks the picker as started from this screen; after it returns, onResume shows whatever
        // line it saved.
        intent.putExtra("INTENT_CALLED_FROM_CONFIG", true);
        startActivity(intent);

    }

}
