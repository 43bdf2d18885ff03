/*
 * Drives login: it first asks the API for its status, then, if the LOGIN URL is active and the
 * status is on, submits automatically when credentials are remembered. Submitting validates the
 * fields, stores or clears the remembered credentials, and either reuses an existing session to
 * fetch the lines or logs in first; a successful login caches the client and then fetches the
 * lines. The lines decide the next screen: Resumen for a matching saved default line or a single
 * line, otherwise ListadoLineasHomeSimple. Network answers come back as Messages on two handlers,
 * while client, lines and API status are shared through the application object and preferences.
 */
package com.talnovik.pepephone.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnovik.pepephone.R;
import com.talnovik.pepephone.activities.menu.consumo.Resumen;
import com.talnovik.pepephone.analytics.GoogleAnalyticsManager;
import com.talnovik.pepephone.app.Pepephone;
import com.talnovik.pepephone.base.CustomActivity;
import com.talnovik.pepephone.comm.CommManager;
import com.talnovik.pepephone.comm.api.ApiStatusRequest;
import com.talnovik.pepephone.comm.api.dto.ApiStatusResult;
import com.talnovik.pepephone.dtos.Cliente;
import com.talnovik.pepephone.dtos.LineaServicio;
import com.talnovik.pepephone.utils.CLog;
import com.talnovik.pepephone.utils.Utils;

public class Login extends CustomActivity implements TextView.OnEditorActionListener {

    private EditText usernameEditText;
    private EditText passwordEditText;
    private CheckBox rememberCheckBox;
    /**
     * Counts API status requests sent so far; it is raised before each request and set back to
     * zero only by appOffLine.
     */
    private int apiStatusRetry = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        usernameEditText = (EditText) findViewById(R.id.login_username);
        passwordEditText = (EditText) findViewById(R.id.login_password);
        rememberCheckBox = (CheckBox) findViewById(R.id.login_remember);
        passwordEditText.setOnEditorActionListener(this);
        findViewById(R.id.header_linea_spinner).setVisibility(View.INVISIBLE);
        setVersion();
        initLoginFields();
        callApiStatus();
        GoogleAnalyticsManager.trackView(getApplicationContext(), "Login");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unless credentials are remembered, the cached client is dropped, so the next submit
        // cannot reuse its session and goes through doLogin instead.
        if (!getPrefs().getBoolean("remember_key", false)) {
            getPepephoneApp().setCliente(null); // release the current client
        }

    }

    private void callApiStatus() {

        CLog.w("calling api status... retry " + apiStatusRetry);

        // Indeterminate and not cancelable, so the user waits on it until the status request
        // answers or fails.
        final ProgressDialog progressDialog = ProgressDialog.show(this, //
                "", // TODO need to set this as a resource
                "Espere...", //
                true, false);
        progressDialog.show();
        // Worked example with a maximum of 2: the first request makes the counter 1 and a failure
        // retries, the second makes it 2 and retries, the third makes it 3, and its failure opens
        // the offline dialog.
        apiStatusRetry++;

        getQueue().add(

                new ApiStatusRequest(

                        new Response.Listener<ApiStatusResult>() {
                            @Override
                            public void onResponse(ApiStatusResult result) {
                                // The dialog is dismissed before continuing so it does not stay over
                                // the next step.
                                progressDialog.dismiss();
                                // The status is stored before continueLoginProcess runs, because
                                // that method reads it back from the application object.
                                getPepephoneApp().setApiStatus(result);
                                continueLoginProcess();
                            }
                        },

                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                CLog.w("awesome error: " + error.getLocalizedMessage());
                                progressDialog.dismiss();
                                // The counter is already incremented before the request, so up to
                                // API_STATUS_MAX_RETRIES + 1 requests are made in total (the first
                                // plus the retries) before the offline dialog.
                                if (apiStatusRetry <= API_STATUS_MAX_RETRIES) {
                                    callApiStatus();
                                } else {
                                    appOffLine();
                                }
                            }
                        }, //

                        getApplicationContext()
                )

        );
    }

    /**
     * Resetting the counter means a later status check starts again from zero; the dialog cannot
     * be cancelled, so its only way out is Ok, which closes this activity.
     */
    private void appOffLine() {

        apiStatusRetry = 0;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getPepephoneApp().getMensajeCierre()) //
                .setCancelable(false) //
                .setPositiveButton("Ok", //
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish(); // exit the app
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void continueLoginProcess() {
        // Both the LOGIN URL flag and the API state must be on; otherwise the offline dialog is
        // shown even though the status call itself succeeded.
        if (getPepephoneApp().isUrlActiveForId("LOGIN") && getPepephoneApp().getApiStatus().isEstadoOn()) {
            if (getPrefs().getBoolean("remember_key", false)) {
                // Auto-login passes a null view; loginClicked never reads its argument, so this
                // behaves like a tap on the button.
                loginClicked(null);
            }
        } else {
            appOffLine();
        }
    }

    private void setVersion() {

        TextView version = (TextView) findViewById(R.id.login_version);

        try {

            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version.setText("v" + info.versionName);

        } catch (Exception e1) {

            // Any failure reading the package info hides the version label instead of showing a
            // partial value.
            w("" + e1.getLocalizedMessage());
            version.setVisibility(View.GONE);

        }
    }

    /**
     * Only when remember_key is set are the stored name and password filled in and the checkbox
     * ticked, so the checkbox state that loginClicked later reads reflects the last choice.
     */
    private void initLoginFields() {
        if (getPrefs().getBoolean("remember_key", false)) {
            // get username/password
            String username = recoverUserName();
            String pass = recoverPassword();
            usernameEditText.setText(username);
            passwordEditText.setText(pass);
            rememberCheckBox.setChecked(true);
        }
    }

    /**
     * Reached from the button, from the keyboard's Done action and from auto-login; nothing is
     * sent unless validateFields passes.
     */
    public void loginClicked(View view) {

        if (validateFields()) {

            // remember credentials if required
            SharedPreferences.Editor editor = getPrefs().edit();
            if (rememberCheckBox.isChecked()) {
                saveUserName(usernameEditText.getText().toString().trim());
                savePassword(passwordEditText.getText().toString());
            } else {
                // Both the plain and the crypted key for each credential are removed, so no stored
                // copy survives unticking the checkbox.
                editor.remove("username_key");
                editor.remove("SP_USERNAME_CRYPTED");
                editor.remove("password_key");
                editor.remove("SP_PASSWORD_CRYPTED");
            }
            editor.putBoolean("remember_key", rememberCheckBox.isChecked());
            editor.commit();

            // With a cached client holding a non-empty session, login is skipped and the lines are
            // requested directly; a missing app, client or session falls back to doLogin with the
            // typed credentials.
            Pepephone app = getPepephoneApp();
            if (app != null) {
                Cliente cliente = app.getCliente();
                if (cliente != null) {
                    String ses = getPepephoneApp().getCliente().getClienteSes();
                    if (ses != null && ses.length() > 0) {
                        CommManager.getListadoDeLineas(ses, this, listadoLineasHandler, false);
                    } else {
                        CommManager.doLogin(usernameEditText.getText().toString(), passwordEditText.getText().toString(), this, loginHandler, false);
                    }
                } else {
                    CommManager.doLogin(usernameEditText.getText().toString(), passwordEditText.getText().toString(), this, loginHandler, false);
                }
            } else {
                CommManager.doLogin(usernameEditText.getText().toString(), passwordEditText.getText().toString(), this, loginHandler, false);
            }
        }
    }

    /**
     * Both fields are checked; on failure one toast is shown and every invalid field shakes, and
     * because the username is checked last it ends up with focus when both are wrong.
     */
    private boolean validateFields() {

        if (isValidEmail(usernameEditText.getText().toString()) && isValidPassword(passwordEditText.getText().toString())) { // validate fields
            return true;
        } else {
            showToastLong(getResources().getString(R.string.login_fields_validation_error));
            if (!isValidPassword(passwordEditText.getText().toString())) {
                shakeIt(passwordEditText);
                passwordEditText.requestFocus();
            }
            if (!isValidEmail(usernameEditText.getText().toString())) {
                shakeIt(usernameEditText);
                usernameEditText.requestFocus();
            }
        }
        return false;
    }

    private boolean isValidPassword(String pass) {

        // A password made only of spaces fails, because it is trimmed before its length is tested.
        if (pass == null || pass.trim().length() <= 0) {
            return false;
        }
        return true;
    }

    private boolean isValidEmail(String mail) {

        // Only checks for a non-blank value containing both an @ and a dot anywhere, so "a.b@c"
        // passes while "ab@c" fails.
        if (mail == null || mail.trim().length() <= 0 || !mail.contains("@") || !mail.contains(".")) {
            return false;
        }
        return true;
    }

    private void shakeIt(View view) {

        Animation shakeit = AnimationUtils.loadAnimation(this, R.anim.shake);
        view.startAnimation(shakeit);
    }

    private Handler loginHandler = new Handler() {

        public void handleMessage(Message msg) {
            handleLoginMessage(msg);
        }
    };

    private Handler listadoLineasHandler = new Handler() {

        public void handleMessage(Message msg) {
            handleListadoLineasMessage(msg);
        }
    };

    private void handleLoginMessage(Message msg) {
        switch (msg.what) {
            case HANDLER_MSG_OK:
                // clear the app data
                getPepephoneApp().clearData();
                Cliente cliente = msg.getData().getParcelable("INTENT_CLIENTE_OBJECT");
                CLog.d("cliente.getClienteSes() received: " + (cliente.getClienteSes() != null));
                getPepephoneApp().setCliente(cliente); // Cache the client data
                // The session from the fresh client is used straight away to fetch the lines,
                // whose answer arrives on listadoLineasHandler.
                CommManager.getListadoDeLineas(cliente.getClienteSes(), this, listadoLineasHandler, false);
                break;
            case HANDLER_MSG_ERROR:
                loginError();
                break;
            case HANDLER_MSG_NOT_OK:
                // NOT_OK shows the server's own text from INTENT_ERROR_MESSAGE, while ERROR at 471
                // shows a fixed resource string.
                loginNotOk(msg);
                break;
            default:
                break;
        }
    }

    private void loginError() {
        showToastLong(getResources().getString(R.string.login_error));
    }

    private void loginNotOk(Message msg) {
        String error = msg.getData().getString("INTENT_ERROR_MESSAGE");
        showToastLong(error);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the Done action triggers a login; returning false for any other action lets the
        // default handling run.
        if (actionId == EditorInfo.IME_ACTION_DONE) { // "done" action of the soft keyboard
            loginClicked(null);
            handled = true;
        }
        return handled;
    }

    private void handleListadoLineasMessage(Message msg) {
        switch (msg.what) {
            case HANDLER_MSG_OK:
                lineas = msg.getData().getParcelable("INTENT_LISTADO_LINEAS_OBJECT");
                // When credentials are not remembered, the password is cleared from the field once
                // the lines arrive, so returning to this screen shows it empty.
                if (!rememberCheckBox.isChecked()) {
                    passwordEditText.setText("");
                }
                getPepephoneApp().setLineas(lineas); // Cache the lines
                // get default line from preferences
                String lineaActiva = recoverDefaultLine();
                // A saved line that is still among the returned numbers opens Resumen, forwarding
                // the INTENT_LINEA_ACTIVA extra this screen received, and returns before the
                // stale-default cleanup below.
                if (lineaActiva != null) { // a line was saved earlier
                    for (LineaServicio linea : lineas.getLineasList()) {
                        if (lineaActiva.equalsIgnoreCase(linea.getAttMsisdn())) { //already saved
                            Intent intent = new Intent(getApplicationContext(), Resumen.class);
                            intent.putExtra("INTENT_LINEA_ACTIVA", getIntent().getStringExtra("INTENT_LINEA_ACTIVA"));
                            startActivity(intent);
                            return;
                        }
                    }
                }
                // right now there is no default line set or is not present in the current getLineasList
                // remove saved default line
                SharedPreferences.Editor editor = getPrefs().edit();
                // Reaching here means no saved default matched, so it is removed to keep it from
                // pointing at a line the client no longer has.
                editor.remove("SP_DEFAULT_LINE");
                editor.commit();
                // single line spinner
                if (lineas.getLineasList().size() == 1) {
                    saveDefaultLine(lineas.getLineasList().get(0).getAttMsisdn()); // Guardar la linea en preferencia por defecto
                    Intent intent = new Intent(getApplicationContext(), Resumen.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(), ListadoLineasHomeSimple.class);
                    // ListadoLineasHomeSimple forwards this flag to MenuPrincipal when it skips
                    // straight past a matching saved line.
                    intent.putExtra("INTENT_GOTO_CONSUMO", true);
                    startActivity(intent);
                }
                break;
            case HANDLER_MSG_NOT_OK:
            case HANDLER_MSG_ERROR:
                e("handleListadoLineasMessage HANDLER_MSG_ERROR or HANDLER_MSG_NOT_OK");
                // Both failure kinds are logged and reported through the shared API-problem
                // notice, and the user stays on the login screen.
                Utils.showApiProblem(this);
                break;
            default:
                break;
        }
    }
}
