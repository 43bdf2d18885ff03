/*
 * Robolectric tests for the main menu and each section it opens, run against the stub operator
 * server. The menu() helper starts at the launcher, logs in, follows Login to Resumen (choosing
 * the first line on the picker when there are several) and opens MenuPrincipal from there. It
 * keeps the Login activity in a field so that reloadedAlias can log in again in the same session.
 * click() finds a view by its visible text and presses the nearest clickable view, so tests select
 * buttons by label rather than by id. APIs are switched off on the server before login, so the
 * config the app loads already reflects them.
 */
package com.talnovik.pepephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talnovik.pepephone.activities.Exit;
import com.talnovik.pepephone.activities.ListadoLineasHomeSimple;
import com.talnovik.pepephone.activities.Login;
import com.talnovik.pepephone.activities.menu.MenuPrincipal;
import com.talnovik.pepephone.activities.menu.atencioncliente.AtencionCliente;
import com.talnovik.pepephone.activities.menu.avisos.Avisos;
import com.talnovik.pepephone.activities.menu.config.Config;
import com.talnovik.pepephone.activities.menu.consumo.Resumen;
import com.talnovik.pepephone.activities.menu.misdatos.MisDatos;
import com.talnovik.pepephone.activities.menu.news.News;
import com.talnovik.pepephone.app.Pepephone;
import com.talnovik.pepephone.utils.Utils;
import com.talnovik.pepephone.widget.PepephoneWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.operator.OperatorServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 7: the main menu and its sections, each reached from the start after a login. */
@RunWith(RobolectricTestRunner.class)
public class MenuSectionsTest {

    private OperatorServer server;
    private Pepephone app;
    /**
     * Set by menu(); reloadedAlias reuses this activity to log in again with the live session.
     */
    private Login login;

    @Before
    public void startServer() throws Exception {
        server = Host.startServer(true);
        app = (Pepephone) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // ----- MenuPrincipal -----------------------------------------------------------------------

    @Test
    public void menuButtonsOpenTheirSections() {
        MenuPrincipal menu = menu("ana.perez@example.com", "ana1234", false);
        // Each row pairs a label with the activity it must open; the consumption and invoice rows
        // both open Resumen.
        Object[][] rows = {
            {R.string.header_title_consumo, Resumen.class},
            {R.string.header_title_consumo_facturas, Resumen.class},
            {R.string.header_title_misdatos, MisDatos.class},
            {R.string.header_title_news, News.class},
            {R.string.header_title_avisos, Avisos.class},
            {R.string.menu_configuracion, Config.class},
            {R.string.header_title_atcliente, AtencionCliente.class},
        };
        for (Object[] row : rows) {
            click(menu, (Integer) row[0]);
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
            // Only the invoices entry carries the invoices extra set to true; the others send
            // false or nothing.
            assertEquals((Integer) row[0] == R.string.header_title_consumo_facturas,
                    next.getBooleanExtra("INTENT_GOTO_CONSUMO_FACTURAS", false));
        }
        // With every API open, no entry shows a dialog.
        assertNull(Host.shownDialog());
    }

    @Test
    public void sectionsWhoseApiIsOffShowTheClosureMessage() {
        // These are set before menu(), so the config loaded at login already marks the sections as
        // closed.
        server.setApi("DETALLE_FACTURA", false);
        server.setApi("LIMITES", false);
        server.setApi("ALTA_ALIAS", false);
        MenuPrincipal menu = menu("ana.perez@example.com", "ana1234", false);
        // drawableOf compares resource ids, so a closed section must show its _off icon.
        assertEquals(R.drawable.menu_icon_consumos_off, drawableOf(menu, R.id.menu_principal_consumo_image));
        assertEquals(R.drawable.menu_icon_facturas_off, drawableOf(menu, R.id.menu_principal_facturas_image));
        assertEquals(R.drawable.menu_icon_avisos_off, drawableOf(menu, R.id.menu_principal_avisos_image));
        String cierre = "La aplicación está cerrada por mantenimiento. Vuelve a intentarlo más tarde.";
        for (int row : new int[] {R.string.header_title_consumo, R.string.header_title_consumo_facturas,
                R.string.header_title_avisos}) {
            click(menu, row);
            // A closed section starts nothing and explains itself in a dialog instead.
            assertNull(shadowOf(menu).getNextStartedActivity());
            assertEquals(cierre, shadowOf((AlertDialog) Host.shownDialog()).getMessage().toString());
            // Dismissing the dialog makes the next iteration check the dialog that entry opens,
            // not this one.
            Host.shownDialog().dismiss();
        }
        // Asked to go straight on to usage, as the line picker does, the menu stays and shows why not.
        MenuPrincipal direct = Robolectric.buildActivity(MenuPrincipal.class,
                new Intent(app, MenuPrincipal.class).putExtra("INTENT_GOTO_CONSUMO", true)).setup().get();
        // With INTENT_GOTO_CONSUMO set and usage closed, the menu must not finish.
        assertFalse(direct.isFinishing());
        assertEquals(cierre, shadowOf((AlertDialog) Host.shownDialog()).getMessage().toString());
        Host.shownDialog().dismiss();

        // MisDatos itself still opens; only its alias change depends on the closed ALTA_ALIAS.
        click(menu, R.string.header_title_misdatos);
        MisDatos misDatos = Host.follow(menu);
        click(misDatos, R.string.mis_datos_cambiar_alias);
        assertEquals(cierre, shadowOf((AlertDialog) Host.shownDialog()).getMessage().toString());
    }

    // ----- MisDatos ---------------------------------------------------------------------------

    @Test
    public void misDatosShowsTheLineAndANewAliasReachesTheServer() {
        MenuPrincipal menu = menu("ana.perez@example.com", "ana1234", false);
        click(menu, R.string.header_title_misdatos);
        MisDatos misDatos = Host.follow(menu);
        // The fields are filled only after the data arrives, so the test waits for the holder's
        // name first.
        assertTrue(Host.waitUntil(() -> text(misDatos, R.id.mis_datos_titular_value).length() > 0, 2000));
        assertEquals("Ana Pérez Gómez", text(misDatos, R.id.mis_datos_titular_value));
        assertEquals("Contrato", text(misDatos, R.id.mis_datos_tipo_de_linea_value));
        assertEquals("Bono 1GB/mes", text(misDatos, R.id.mis_datos_tarifa_value));
        assertEquals("Internet 1GB/mes", text(misDatos, R.id.mis_datos_tarifa_inet_value));
        assertEquals("ES21 **** **** **** 4821", text(misDatos, R.id.mis_datos_datos_bancarios_value));
        assertEquals("", text(misDatos, R.id.mis_datos_alias_value));

        // The alias starts empty, so the dialog is expected to open with an empty field.
        setAlias(misDatos, "", "Personal");
        assertEquals("Personal", reloadedAlias("600000001"));

        // An empty alias is sent as it is and clears the line's alias.
        setAlias(misDatos, "Personal", "");
        // Passing "Personal" as the expected text also checks that the dialog opens filled with
        // the current alias.
        assertEquals("", reloadedAlias("600000001"));
    }

    /** Opens the alias dialog, checks the text it starts with, types the alias and presses OK. */
    private void setAlias(MisDatos misDatos, String shown, String alias) {
        click(misDatos, R.string.mis_datos_cambiar_alias);
        AlertDialog dialog = (AlertDialog) Host.shownDialog();
        // The dialog title must end with the line number it edits.
        assertTrue(((TextView) dialog.findViewById(R.id.alias_dialog_title)).getText().toString().endsWith(" 600000001"));
        EditText field = dialog.findViewById(R.id.alias_dialog_text);
        assertEquals(shown, field.getText().toString());
        field.setText(alias);
        dialog.findViewById(R.id.alias_dialog_ok_button).performClick();
        // The dialog closes at once on OK; the screen value is updated only after the server
        // replies, hence the wait.
        assertFalse(dialog.isShowing());
        assertTrue(Host.waitUntil(() -> alias.equals(text(misDatos, R.id.mis_datos_alias_value)), 8000));
    }

    /** Logs in again with the live session, which reloads the line list (SERVICIOS, cached). */
    private String reloadedAlias(String msisdn) {
        // Compared by identity: the app replaces its line list after the reload, so a new object
        // means fresh data has arrived.
        Object before = app.getLineas();
        ((EditText) login.findViewById(R.id.login_password)).setText("ana1234");
        login.loginClicked(null);
        assertTrue(Host.waitUntil(() -> app.getLineas() != before, 8000));
        // Discards the intent this login started so later checks of started activities are not
        // affected by it.
        shadowOf(login).getNextStartedActivity();
        return app.getLineas().getLineaServicio(msisdn).getServicioAlias();
    }

    // ----- News -------------------------------------------------------------------------------

    @Test
    public void newsListsTheFeedAndOpensAnItemsLink() {
        MenuPrincipal menu = menu("ana.perez@example.com", "ana1234", false);
        click(menu, R.string.header_title_news);
        News news = Host.follow(menu);
        ListView list = news.findViewById(R.id.news_listview);
        // The adapter fills only after the feed is fetched, and four items are expected.
        assertTrue(Host.waitUntil(() -> list.getAdapter().getCount() == 4, 8000));
        String[] titles = {"Nuevas tarifas con más datos", "Roaming en Europa sin coste adicional",
            "Consulta tus facturas desde la aplicación", "Mejoras en la cobertura 4G"};
        for (int i = 0; i < titles.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.news_item_title)).getText().toString());
            // Dates must read as three-letter day, day number, three-letter month, four-digit
            // year, time and numeric zone offset.
            assertTrue(((TextView) row.findViewById(R.id.news_item_date)).getText().toString()
                    .matches("\\w{3}, \\d{1,2} \\w{3} \\d{4} \\d\\d:\\d\\d:\\d\\d [+-]\\d{4}"));
        }

        // Position 1 is the second item, so the browser must open that item's link.
        list.performItemClick(null, 1, 1);
        Intent browser = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://blog.mobile-operator.example/index.php/roaming-europa/", browser.getDataString());
    }

    // ----- Avisos -----------------------------------------------------------------------------

    @Test
    public void avisosListsTheLinesLimitsAndReloadsForAnotherLine() {
        MenuPrincipal menu = menu("luis.garcia@example.com", "luis1234", false);
        click(menu, R.string.header_title_avisos);
        Avisos avisos = Host.follow(menu);
        // The three-line account's first line has three limits, each shown as type, amount and
        // action.
        assertTrue(Host.waitUntil(() -> rows(avisos).size() == 3, 8000));
        assertEquals(Arrays.asList(
                Arrays.asList("Telefonía", "50€", "Email y Bloqueo"),
                Arrays.asList("Internet", "100%", "SMS y Bloqueo"),
                Arrays.asList("Roaming", "10€", "SMS")), rows(avisos));

        ((Spinner) avisos.findViewById(R.id.header_linea_spinner)).setSelection(1);
        // Selecting index 1 reloads the list for the second line, which has one limit, and the
        // header shows its number in groups of three digits.
        assertTrue(Host.waitUntil(() -> rows(avisos).size() == 1, 8000));
        assertEquals(Arrays.asList(Arrays.asList("Telefonía", "20€", "SMS")), rows(avisos));
        assertEquals("611 000 002", ((TextView) avisos.findViewById(R.id.header_linea_spinner_button)).getText().toString());
    }

    private static List<List<String>> rows(Avisos avisos) {
        ListView list = avisos.findViewById(R.id.avisos_listview);
        List<List<String>> rows = new ArrayList<>();
        // The adapter is null until the first load, and then the helper returns an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(Arrays.asList(((TextView) row.findViewById(R.id.avisos_list_item_tipo)).getText().toString(),
                    ((TextView) row.findViewById(R.id.avisos_list_item_aviso)).getText().toString(),
                    ((TextView) row.findViewById(R.id.avisos_list_item_accion)).getText().toString()));
        }
        return rows;
    }

    // ----- Config -----------------------------------------------------------------------------

    @Test
    public void configShowsTheSettingsAndOkStoresThemAndTellsTheWidgets() {
        // Remember-me is on, so Config can show the stored username and password.
        MenuPrincipal menu = menu("ana.perez@example.com", "ana1234", true);
        click(menu, R.string.menu_configuracion);
        Config config = Host.follow(menu);
        assertEquals("ana.perez@example.com", text(config, R.id.login_username));
        assertEquals("ana1234", text(config, R.id.login_password));
        CheckBox remember = config.findViewById(R.id.login_remember);
        CheckBox iva = config.findViewById(R.id.mostrar_iva_checkbox);
        assertTrue(remember.isChecked());
        assertFalse(iva.isChecked());
        assertEquals("600000001", text(config, R.id.config_linea_principal));

        remember.setChecked(false);
        iva.setChecked(true);
        // Pressing OK stores the settings: with remember off, both credential keys are removed,
        // the tax flag is saved and the widgets get an update broadcast.
        click(config, R.string.ok);
        assertFalse(Utils.getPrefs(app).getBoolean("remember_key", true));
        assertTrue(Utils.getPrefs(app).getBoolean("SP_MOSTRAR_IMPUESTO", false));
        assertFalse(Utils.getPrefs(app).contains("username_key"));
        assertFalse(Utils.getPrefs(app).contains("password_key"));
        assertTrue(widgetsTold());
        assertTrue(config.isFinishing());
    }

    @Test
    public void configChangesTheMainLineAndCancelRestoresIt() {
        MenuPrincipal menu = menu("luis.garcia@example.com", "luis1234", false);
        click(menu, R.string.menu_configuracion);
        Config config = Host.follow(menu);
        // menu() picked the first line on the picker, so that line is the main line here.
        assertEquals("611000001", text(config, R.id.config_linea_principal));

        click(config, R.string.config_cambiar_linea);
        // The flag tells the picker that Config called it, so the picker finishes without starting
        // Resumen.
        assertTrue(shadowOf(config).peekNextStartedActivity().getBooleanExtra("INTENT_CALLED_FROM_CONFIG", false));
        ListadoLineasHomeSimple picker = Host.follow(config);
        ((LinearLayout) picker.findViewById(R.id.listado_lineas_layout)).getChildAt(2).performClick();
        assertTrue(picker.isFinishing());
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertEquals("611000002", app.recoverDefaultLine());
        // onResume is called by hand so Config re-reads the default line into its label.
        config.onResume();
        assertEquals("611000002", text(config, R.id.config_linea_principal));

        // Cancel puts back the main line that was in effect when Config opened, even though the
        // picker already saved another one.
        click(config, R.string.cancelar);
        assertEquals("611000001", app.recoverDefaultLine());
        assertTrue(config.isFinishing());
    }

    @Test
    public void eraseDataAsksThenClearsEverythingAndClosesTheApp() {
        MenuPrincipal menu = menu("ana.perez@example.com", "ana1234", true);
        click(menu, R.string.menu_configuracion);
        Config config = Host.follow(menu);
        // The erase action is found by the dialog's title string, which the button also shows.
        click(config, R.string.config_borrar_datos_dialog_title);
        AlertDialog dialog = (AlertDialog) Host.shownDialog();
        assertEquals(app.getString(R.string.config_borrar_datos_dialog_msg), shadowOf(dialog).getMessage().toString());
        assertEquals("ana.perez@example.com", app.recoverUserName());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Everything is cleared in the background before Exit is started, so the test waits for
        // that intent.
        assertTrue(Host.waitUntil(() -> shadowOf(config).peekNextStartedActivity() != null, 2000));
        // Each preference key must be gone, and the key is passed as the message so a failure
        // names it.
        for (String key : new String[] {"username_key", "password_key", "remember_key", "SP_DEFAULT_LINE"}) {
            assertFalse(key, Utils.getPrefs(app).contains(key));
        }
        assertNull(app.getCliente());
        assertTrue(widgetsTold());
        Intent exit = shadowOf(config).peekNextStartedActivity();
        // The extra and CLEAR_TOP make Exit close the app instead of opening Login again.
        assertTrue(exit.getBooleanExtra("INTENT_EXIT_APP", false));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Exit closing = Host.follow(config);
        assertTrue(closing.isFinishing());
    }

    private boolean widgetsTold() {
        // Scans every broadcast sent during the test, so an earlier update also counts.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (PepephoneWidget.ACTION_WIDGET_UPDATE.equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    // ----- AtencionCliente --------------------------------------------------------------------

    @Test
    public void atencionClienteMailsCallsAndOpensTheWebLinks() {
        MenuPrincipal menu = menu("ana.perez@example.com", "ana1234", false);
        click(menu, R.string.header_title_atcliente);
        AtencionCliente atencion = Host.follow(menu);

        atencion.findViewById(R.id.atencion_arroba).performClick();
        Intent chooser = shadowOf(atencion).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is wrapped in a chooser and read back from its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/plain", mail.getType());
        assertEquals("clientes@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(app.getString(R.string.atencion_cliente_mail_asunto), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        atencion.findViewById(R.id.atencion_telefono_linea1).performClick();
        Intent call = shadowOf(atencion).getNextStartedActivity();
        // The phone entry places the call directly with ACTION_CALL rather than opening the
        // dialer.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:1000", call.getDataString());

        atencion.findViewById(R.id.atencion_face).performClick();
        assertEquals("http://fb.com/example", shadowOf(atencion).getNextStartedActivity().getDataString());
        atencion.findViewById(R.id.atencion_twitter).performClick();
        Intent twitter = shadowOf(atencion).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        assertEquals("https://twitter.com/example", twitter.getDataString());
    }

    // ----- helpers ----------------------------------------------------------------------------

    /**
     * From the launcher: logs in, follows Login to Resumen (or to the line picker, choosing the
     * first line) and opens the menu from Resumen as its menu button does.
     */
    private MenuPrincipal menu(String user, String password, boolean remember) {
        // Waits for the config because the login form depends on it.
        login = Host.follow(Host.launch());
        assertTrue(Host.waitUntil(() -> app.getApiStatus() != null, 8000));
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.login_remember)).setChecked(remember);
        login.loginClicked(null);
        Activity next = next(login);
        // Only a multi-line account reaches the picker; child 0 is the first line's button.
        if (next instanceof ListadoLineasHomeSimple) {
            ((LinearLayout) next.findViewById(R.id.listado_lineas_layout)).getChildAt(0).performClick();
            next = next(next);
        }
        ((Resumen) next).menuClicked(null);
        // Resumen's menu handler must start MenuPrincipal, which becomes the return value.
        return (MenuPrincipal) next(next);
    }

    private static Activity next(Activity from) {
        // Waits for the activity to start before following it, since screens start others after
        // background work.
        assertTrue(Host.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 8000));
        return Host.follow(from);
    }

    /** Clicks the clickable view that shows the string, or its clickable parent. */
    private static void click(Activity activity, int stringId) {
        // Searches the whole window for the label, then climbs to the first clickable ancestor
        // because the label itself is often just a TextView inside a clickable row.
        View view = find(activity.getWindow().getDecorView(), activity.getString(stringId));
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        // performClick returns true only when a click listener handled the click, so a row with no
        // action fails here.
        assertTrue(view.performClick());
    }

    /**
     * A depth-first search in child order that returns the first TextView whose text equals the
     * label, or null if none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int drawableOf(Activity activity, int id) {
        // Reads, through the Robolectric shadow, the resource id the ImageView's drawable was
        // created from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
