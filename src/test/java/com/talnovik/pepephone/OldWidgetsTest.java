/*
 * Places each old home-screen widget the way a launcher does and checks what it draws against
 * figures fetched separately from the operator server. The class is parameterized over two
 * customers, a one-line account with the 1x1 provider and a three-line account with the 2x1
 * provider, so every test runs once per customer. setUp starts a fresh server and stores
 * remembered credentials. Each test then calls place() first, which binds widget ID, applies the
 * provider's initial layout and runs its configure activity, before any update broadcast is sent.
 * shown() reads the widget's views and expected() rebuilds the same string from LOGIN and
 * SERVICIOS replies, so each check compares one whole string.
 */
package com.talnovik.pepephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.talnovik.pepephone.activities.Exit;
import com.talnovik.pepephone.app.Pepephone;
import com.talnovik.pepephone.utils.Utils;
import com.talnovik.pepephone.widget.PepephoneWidget;
import com.talnovik.pepephone.widget.PepephoneWidgetBase;
import com.talnovik.pepephone.widget.PepephoneWidgetSmall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.operator.OperatorServer;

/**
 * The 2x1 and 1x1 widgets of the native client, placed as the launcher would: the provider's xml
 * names the configure activity, which gets the widget id; then the broadcasts Android sends.
 * Ana (one line) places the 1x1, Luis (three lines) the 2x1 and picks his "Trabajo" line.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class OldWidgetsTest {

    /**
     * XML namespace of the attributes read from the provider's appwidget-provider element in
     * configure().
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    /**
     * Widget id placed by every test; text() and bar() always read this widget, and configure(ID +
     * 1) adds a second one only to watch the configure activity.
     */
    private static final int ID = 7;

    /**
     * Each row is email, password, provider class and the line the widget must end up showing; for
     * the three-line customer this is also the button place() taps.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> customers() {
        return Arrays.asList(
                new Object[] {"ana.perez@example.com", "ana1234", PepephoneWidgetSmall.class, "600000001"},
                new Object[] {"luis.garcia@example.com", "luis1234", PepephoneWidget.class, "611000001"});
    }

    private final String email;
    private final String password;
    private final Class<?> provider;
    private final String line;
    private OperatorServer server;
    private Pepephone app;
    /**
     * Shadow of the application's AppWidgetManager; getViewFor(ID) inflates whatever RemoteViews
     * were last sent for the widget.
     */
    private ShadowAppWidgetManager widgets;

    public OldWidgetsTest(String email, String password, Class<?> provider, String line) {
        this.email = email;
        this.password = password;
        this.provider = provider;
        this.line = line;
    }

    @Before
    public void setUp() throws Exception {
        server = Host.startServer(true);
        app = (Pepephone) RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Every updateAppWidget rebuilds the view from scratch rather than reapplying onto the old
        // one, so getViewFor shows only the latest update.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        // Credentials remembered as Login stores them.
        app.saveUserName(email);
        app.savePassword(password);
        // The widget logs in by itself only while this flag is true;
        // withoutRememberedCredentialsTheWidgetAsksToLogIn clears it to get the "Login" text.
        Utils.getPrefs(app).edit().putBoolean("remember_key", true).commit();
    }

    @After
    public void tearDown() {
        // Each setUp starts a new server, so each test stops its own.
        server.stop();
    }

    @Test
    public void configureStoresTheChosenLineAndDrawsIt() throws Exception {
        Activity config = place();
        // The configure activity must finish with RESULT_OK and hand back the same widget id in
        // its result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(ID, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // The chosen line is kept per widget under "widget_line_" plus the id, here
        // "widget_line_7".
        assertEquals(line, Utils.getPrefs(app).getString("widget_line_" + ID, null));
        // The tax preference is never set in this test, so the widget is expected to show the
        // figures without tax.
        assertEquals(expected(false), shown());
    }

    @Test
    public void updateBroadcastsRedrawWithAndWithoutTax() throws Exception {
        place();
        // No client in memory, as in a later process: the widget logs in by itself.
        app.clearData();
        // Tax on: expected(true) below takes precio_plana and precio_total_consumido_ii instead of
        // their untaxed fields.
        Utils.getPrefs(app).edit().putBoolean("SP_MOSTRAR_IMPUESTO", true).commit();
        // Android sends this explicitly, to a new instance of the provider alone.
        ((BroadcastReceiver) provider.getDeclaredConstructor().newInstance()).onReceive(app,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(app, provider))
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {ID}));
        // The update runs asynchronously, so the test polls shown() until it matches; the
        // assertEquals after it gives a readable difference if the wait timed out.
        String withTax = expected(true);
        Host.waitUntil(() -> withTax.equals(shown()), 10000);
        assertEquals(withTax, shown());

        Utils.getPrefs(app).edit().putBoolean("SP_MOSTRAR_IMPUESTO", false).commit();
        // The app's own update action goes out as an application-wide broadcast, not to a single
        // provider instance.
        app.sendBroadcast(new Intent(PepephoneWidgetBase.ACTION_WIDGET_UPDATE));
        String withoutTax = expected(false);
        Host.waitUntil(() -> withoutTax.equals(shown()), 10000);
        assertEquals(withoutTax, shown());
    }

    @Test
    public void withoutRememberedCredentialsTheWidgetAsksToLogIn() throws Exception {
        place();
        // Cleared after placing, so configuring has already succeeded and only the later update
        // sees no remembered credentials.
        Utils.getPrefs(app).edit().putBoolean("remember_key", false).commit();
        app.sendBroadcast(new Intent(PepephoneWidgetBase.ACTION_WIDGET_UPDATE));
        // Both layouts have widget_consumo_internet, because the check runs for both providers.
        Host.waitUntil(() -> "Login".equals(text(R.id.widget_consumo_internet)), 5000);
        assertEquals("Login", text(R.id.widget_consumo_internet));

        // Configuring another widget then asks to log in by opening Exit.
        Activity config = configure(ID + 1);
        // With nothing remembered, configuring a second widget cancels at once instead of listing
        // lines, and opens Exit so the user can log in.
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
        assertEquals(Exit.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapOpensExitWithTheWidgetsLine() throws Exception {
        place();
        // Clicks the inflated root view of the widget, which carries the widget's pending intent.
        widgets.getViewFor(ID).performClick();
        // The pending intent starts Exit on the main looper, so it must run before the started
        // activity can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Exit.class.getName(), started.getComponent().getClassName());
        // Exit receives the configured line, the same extra ResumenScreensTest sends to open a
        // given line.
        assertEquals(line, started.getStringExtra("INTENT_LINEA_ACTIVA"));
    }

    @Test
    public void networkBackRunsTheSkippedUpdate() throws Exception {
        place();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // A null active network makes the device look offline to the widget.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(PepephoneWidgetBase.ACTION_WIDGET_UPDATE));
        // Offline, the update is skipped and recorded in SP_UPDATE, and the voice figure stays
        // empty instead of being filled.
        Host.waitUntil(() -> Utils.getPrefs(app).getBoolean("SP_UPDATE", false), 5000);
        assertTrue(Utils.getPrefs(app).getBoolean("SP_UPDATE", false));
        assertEquals("", text(R.id.widget_consumo_voz));

        // Arguments are detailed state, network type, subtype, availability and state: a
        // connected, available Wi-Fi network.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        // The connectivity broadcast with the network info is what makes the widget run the update
        // it skipped.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        String figures = expected(false);
        Host.waitUntil(() -> figures.equals(shown()), 10000);
        assertEquals(figures, shown());
    }

    /** Places the widget as the launcher does and runs its configure activity to the end. */
    private Activity place() throws Exception {
        // For one line, configure finishes on its own; for several, it stays open with a list of
        // buttons.
        Activity config = configure(ID);
        if (!config.isFinishing()) {
            // Several lines: one button per line, then the chosen one is tapped.
            ViewGroup list = config.findViewById(R.id.listado_lineas_layout);
            // Three lines are expected to give six children; child 0 is the first line with its
            // alias, child 4 the third line with nothing after the dash.
            Host.waitUntil(() -> list.getChildCount() == 6, 10000);
            assertEquals("611000001 - Trabajo", ((TextView) list.getChildAt(0)).getText().toString());
            assertEquals("611000003 - ", ((TextView) list.getChildAt(4)).getText().toString());
            // Buttons are tagged with their msisdn, so the parameter's line selects the one to
            // tap.
            list.findViewWithTag(line).performClick();
        }
        // Both paths must end with the configure activity finishing.
        assertTrue(config.isFinishing());
        return config;
    }

    private Activity configure(int id) throws Exception {
        ComponentName component = new ComponentName(app, provider);
        // The receiver's meta-data points to the provider's XML resource, read the same way a
        // launcher reads it.
        ActivityInfo receiver = app.getPackageManager().getReceiverInfo(component, PackageManager.GET_META_DATA);
        XmlResourceParser xml = app.getResources().getXml(
                receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        // Advances to the first start tag, the root element, whose attributes are read below.
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        // The id must be bound to the provider before updateAppWidget can show anything for it.
        widgets.bindAppWidgetId(id, component);
        // Shows the provider's initialLayout before configuring, as a launcher does; a missing
        // attribute gives resource 0.
        AppWidgetManager.getInstance(app).updateAppWidget(id,
                new RemoteViews(app.getPackageName(), xml.getAttributeResourceValue(ANDROID, "initialLayout", 0)));
        // The activity class comes from the XML's configure attribute rather than being named in
        // the test.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClassName(app, xml.getAttributeValue(ANDROID, "configure"))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start and resume, as a real start would.
        Activity config = Robolectric.buildActivity(type, intent).setup().get();
        // Waits until the activity either finishes (one line, or no credentials) or fills its line
        // list.
        Host.waitUntil(() -> config.isFinishing()
                || ((ViewGroup) config.findViewById(R.id.listado_lineas_layout)).getChildCount() > 0, 10000);
        return config;
    }

    /** What the placed widget shows, in the terms {@link #expected} uses. */
    private String shown() {
        StringBuilder s = new StringBuilder();
        // The 2x1 widget shows label, consumed MB, bar and tariff price; the 1x1 shows the data
        // text and bar; both then show percentage and voice cost, joined by " | " as in
        // expected().
        if (provider == PepephoneWidget.class) {
            s.append(text(R.id.widget_linea_label_textview)).append(" | ")
                    .append(text(R.id.widget_consumidos_multilinea_textview)).append(" | ")
                    .append(bar(R.id.widget_imagen_porcentaje_multilinea)).append(" | ")
                    .append(text(R.id.widget_tarifa_datos));
        } else {
            s.append(text(R.id.widget_consumo_internet)).append(" | ").append(bar(R.id.widget_imagen_porcentaje));
        }
        return s.append(" | ").append(text(R.id.widget_textview_porcentaje))
                .append(" | ").append(text(R.id.widget_consumo_voz)).toString();
    }

    /** The same from the operator's own answer for the line (SERVICIOS after LOGIN). */
    private String expected(boolean tax) throws Exception {
        // Logs in with a form body; the ses attribute of the reply is the key that SERVICIOS
        // needs.
        String ses = find(post("LOGIN", "p_email=" + email + "&p_pwd=" + password), "ses=\"([^\"]*)\"");
        // Lazily captures from this line's msisdn up to its closing servicio tag, so fields of
        // other lines are not picked up.
        String servicio = find(post("SERVICIOS", "key=" + ses), "(msisdn=\"" + line + "\" puk.*?</servicio>)");
        String datos = find(servicio, "<consumo_datos_actual[^>]*>(.*?)</consumo_datos_actual>");
        String voz = find(servicio, "<consumo_voz_actual[^>]*>(.*?)</consumo_voz_actual>");
        // The server writes decimal commas; the widget is expected to show points, so they are
        // swapped before comparing.
        String mb = el(datos, "mb_consumidos").replace(',', '.');
        String porc = el(datos, "porc_consumido");
        // Drawable id as a number, the same form bar() gives through getCreatedFromResId.
        String bar = String.valueOf(Pepephone.getBarraHorizontalDrawableId(porc));
        StringBuilder s = new StringBuilder();
        if (provider == PepephoneWidget.class) {
            String alias = el(servicio, "alias");
            // An empty alias falls back to the msisdn; the three-line customer's "Trabajo" line
            // shows "Trabajo".
            s.append(alias.isEmpty() ? line : alias).append(" | ").append(mb).append("MB | ").append(bar).append(" | ")
                    .append(el(datos, tax ? "precio_plana" : "precio_plana_ini").replace(',', '.')).append("€");
        } else {
            // The 1x1 text is consumed MB, "MB \n", then the plan maximum; an empty maximum is
            // shown as "0".
            String max = el(datos, "maximo_plana").replace(',', '.');
            s.append(mb).append("MB \n").append(max.isEmpty() ? "0" : max).append("MB | ").append(bar);
        }
        // Percentage is used as the server sends it; the voice cost takes the taxed field only
        // when tax is on.
        return s.append(" | ").append(porc).append("% | ")
                .append(el(voz, tax ? "precio_total_consumido_ii" : "precio_total_consumido").replace(',', '.'))
                .append("€").toString();
    }

    private String text(int id) {
        TextView view = widgets.getViewFor(ID).findViewById(id);
        // Hidden views read as "(hidden)", so a view that should show a figure but is hidden fails
        // the comparison.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "(hidden)";
    }

    private String bar(int id) {
        ImageView view = widgets.getViewFor(ID).findViewById(id);
        // A visible image reports the resource id its drawable was created from, matching
        // getBarraHorizontalDrawableId in expected().
        return view.getVisibility() == View.VISIBLE
                ? String.valueOf(shadowOf(view.getDrawable()).getCreatedFromResId()) : "(hidden)";
    }

    private String post(String call, String body) throws Exception {
        // setDoOutput with a written body makes HttpURLConnection send a POST to /ppm_appmobile/
        // plus the call name.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/ppm_appmobile/" + call).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // An error status makes getInputStream throw, failing the test with the server's status.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String el(String xml, String name) {
        // Text of the first element with this name holding no nested tags; an empty element gives
        // "".
        return find(xml, "<" + name + ">([^<]*)</" + name + ">");
    }

    private static String find(String text, String regex) {
        // DOTALL lets the patterns span the line breaks of the XML replies.
        Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(text);
        // A pattern that does not match fails the test, with the pattern and searched text as
        // message, instead of returning null.
        assertTrue(regex + " in " + text, m.find());
        return m.group(1);
    }
}
