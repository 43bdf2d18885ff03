/*
 * Drives the widgets' data path end to end against the operator server started for each test. A
 * session taken from a LOGIN POST is broadcast to Receiver, workers on WorkManager trade it for a
 * widget token pair and fetch services and line figures into SharedPrefsUtil keys, and widgets
 * placed through ShadowAppWidgetManager are checked for what they draw. setUp starts the server
 * and WorkManager before any widget or broadcast can enqueue work, and tearDown stops the server.
 * Work runs asynchronously, so each test polls with Host.waitUntil for a stored key, a changed
 * token or a WorkInfo state count before asserting.
 */
package com.talnovik.pepephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.sun.net.httpserver.HttpServer;
import com.talnovik.pepephone.api.entities.auth.AuthWidgetWorker;
import com.talnovik.pepephone.api.entities.services.ServicesWorker;
import com.talnovik.pepephone.api.fetch.FetchService;
import com.talnovik.pepephone.widget.LineConsumptionWidget;
import com.talnovik.pepephone.widget.Receiver;
import com.talnovik.pepephone.widget.config.LineSelectionConfigureActivity;
import com.talnovik.pepephone.widget.utils.SharedPrefsUtil;
import com.talnovik.pepephone.widget.utils.TokenUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import stub.operator.OperatorServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The widgets' data from the REST API of stubs/server: a session of a real LOGIN
 * becomes a widget token pair, the services and a line's figures are fetched by the workers on
 * WorkManager and drawn on the placed widget.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetDataTest {

    private OperatorServer server;
    private Application app;
    private ShadowAppWidgetManager widgets;
    /**
     * The same singleton the widget code uses, so the tests read and write the very preferences
     * the workers fill.
     */
    private final SharedPrefsUtil prefs = SharedPrefsUtil.INSTANCE;

    @Before
    public void setUp() throws Exception {
        // Passes true, the value Start also passes unless the estado property is OFF.
        server = Host.startServer(true);
        app = RuntimeEnvironment.getApplication();
        // WorkManager has to be ready before place() or a broadcast enqueues a worker.
        LineWidgetsTest.initWorkManager(app);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** POSTs the app's LOGIN body to the server and returns the session it gives. */
    private String login() throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/ppm_appmobile/LOGIN").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("p_email=luis.garcia@example.com&p_pwd=luis1234&p_verapp=v20.0.3&p_veross=15"
                .getBytes(StandardCharsets.UTF_8));
        // The session is the hex value inside ses="..." in the LOGIN answer; assertTrue fails the
        // test before group(1) could be read without a match.
        Matcher m = Pattern.compile("ses=\"([0-9A-F]+)\"").matcher(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(m.find());
        return m.group(1);
    }

    /** What the React Native app sends after its login. */
    private void sendAppToken(String session) {
        app.sendBroadcast(new Intent(Receiver.ACTION_APPWIDGET_UPDATE_AUTH_TOKEN)
                .setComponent(new ComponentName(app, Receiver.class)).putExtra("authToken", session));
    }

    private boolean servicesStored() {
        return prefs.loadKeyValuePref(app, "widget_params_services") != null;
    }

    /** Places a widget as the host does and lets the periodic work's first run reach the Receiver. */
    private int place() {
        // After createWidget, the first run of the periodic work shows up as a FETCH_DATA
        // broadcast, waited for up to 5000 ms.
        int id = widgets.createWidget(LineConsumptionWidget.class, R.layout.line_consumption_widget_user_action);
        assertTrue(Host.waitUntil(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> Receiver.ACTION_APPWIDGET_FETCH_DATA.equals(i.getAction())), 5000));
        // Idling the main looper delivers the queued broadcast to Receiver before the id is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private boolean work(Class<?> worker, Predicate<List<WorkInfo>> test) {
        try {
            // get() blocks on the query's future; checked exceptions are rewrapped so this can be
            // called from the lambdas given to waitUntil.
            return test.test(WorkManager.getInstance(app).getWorkInfosByTag(worker.getName()).get());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long count(List<WorkInfo> infos, WorkInfo.State state) {
        // For states SUCCEEDED, RUNNING, SUCCEEDED and state SUCCEEDED this returns 2.
        return infos.stream().filter(i -> i.getState() == state).count();
    }

    @Test
    public void appTokenBecomesAWidgetTokenPairAndTheServicesAreFetched() throws Exception {
        int id = place();
        sendAppToken(login());

        // Stored services mark the end of the chain that started with the app token, so the token
        // checks below only run once it is done.
        assertTrue(Host.waitUntil(this::servicesStored, 10000));
        String access = prefs.loadWidgetAuthTokenPref(app);
        // Both tokens must have three dot-separated parts, and TokenUtil must hand out the stored
        // access token unchanged.
        assertEquals(3, access.split("\\.").length);
        assertEquals(access, TokenUtil.getCurrentAuthToken(app));
        assertEquals(3, prefs.loadRefreshAuthTokenPref(app).split("\\.").length);
        assertEquals(3, new JSONObject(prefs.loadKeyValuePref(app, "widget_params_services")).getJSONArray("mobile").length());
        // With tokens but no chosen line, the widget asks the user to pick one.
        assertEquals(app.getString(R.string.appwidget_line_consumption_select_line_edit), text(id, R.id.appwidget_user_action_text));
    }

    @Test
    public void aChosenLineShowsTheFiguresTheServerComputed() throws Exception {
        // Here the token comes first and the widget is placed only after services are stored, so
        // the configure list has lines to show.
        sendAppToken(login());
        assertTrue(Host.waitUntil(this::servicesStored, 10000));
        int id = place();

        // The host's configure activity: the user picks "Trabajo" (611000001).
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        LineSelectionConfigureActivity screen = Robolectric.buildActivity(LineSelectionConfigureActivity.class, configure).setup().get();
        // Row 0 is the line the configure list shows first.
        shadowOf((ListView) screen.findViewById(R.id.configure_widget_lines_list_view)).performItemClick(0);

        assertTrue(Host.waitUntil(() -> prefs.loadKeyValuePref(app, "widget_params_widget611000001") != null, 10000));
        JSONObject served = get("widget/611000001");
        // The server's data value over 1024 is the GB figure: 5120 gives 5.0, drawn as "5,0 GB" in
        // es_ES; 20480 gives 20.0, at least 10, so "20 GB".
        double gb = served.getJSONObject("data").getDouble("value") / 1024;
        assertEquals("Trabajo", text(id, R.id.line_consumption_widget_info_alias));
        assertEquals(String.format(new Locale("es", "ES"), gb < 10 ? "%.1f GB" : "%.0f GB", gb),
                text(id, R.id.line_consumption_widget_info_data_high));
        // Voice is the server's total followed by " min".
        assertEquals(served.getJSONObject("voice").getInt("total") + " min", text(id, R.id.line_consumption_widget_info_voice));
    }

    /** The server's answer to a widget API call, with the stored widget token. */
    private JSONObject get(String path) throws Exception {
        // Widget API calls go to restUrl, not the baseUrl used by LOGIN, with the stored widget
        // token as Bearer.
        HttpURLConnection c = (HttpURLConnection) new URL(server.restUrl() + path).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + prefs.loadWidgetAuthTokenPref(app));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void aTokenAboutToExpireIsRenewedWithTheRefreshToken() throws Exception {
        int id = place();
        sendAppToken(login());
        assertTrue(Host.waitUntil(this::servicesStored, 10000));
        String refresh = prefs.loadRefreshAuthTokenPref(app);
        // An access token built with 120 as its lifetime argument replaces the stored one, so the
        // next redraw treats it as close to expiry.
        String expiring = LineWidgetsTest.token("access", 120);
        prefs.saveWidgetAuthTokenPref(app, expiring);

        // A redraw asks TokenUtil for the token, which sends the refresh token to auth/refresh.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(app, LineConsumptionWidget.class)));
        // A changed refresh token is the sign the renewal finished, since it replaces both tokens.
        assertTrue(Host.waitUntil(() -> !refresh.equals(prefs.loadRefreshAuthTokenPref(app)), 10000));
        String renewed = prefs.loadWidgetAuthTokenPref(app);
        assertNotEquals(expiring, renewed);
        assertEquals(renewed, TokenUtil.getCurrentAuthToken(app));
        assertEquals(app.getString(R.string.appwidget_line_consumption_select_line_edit), text(id, R.id.appwidget_user_action_text));
    }

    @Test
    public void thePeriodicWorkStartsTheSameFetch() throws Exception {
        sendAppToken(login());
        assertTrue(Host.waitUntil(this::servicesStored, 10000));
        // Placing the first widget enables the providers, whose periodic RNWorker runs at once.
        place();
        // Two successes are expected: the fetch that followed the login and the one the periodic
        // work triggers when place() runs.
        assertTrue(Host.waitUntil(() -> work(ServicesWorker.class, l -> count(l, WorkInfo.State.SUCCEEDED) == 2), 10000));
    }

    @Test
    public void aSessionTheServerDoesNotKnowGets401AndTheWidgetAsksForALogin() {
        int id = place();
        // A session the server never issued, so the auth call gets 401.
        sendAppToken("5E55A0DEADBEEF");

        // The auth worker fails once, no widget token is stored and the widget shows its login
        // prompt.
        assertTrue(Host.waitUntil(() -> work(AuthWidgetWorker.class, l -> count(l, WorkInfo.State.FAILED) == 1), 10000));
        assertNull(prefs.loadWidgetAuthTokenPref(app));
        assertEquals(app.getString(R.string.appwidget_line_consumption_login), text(id, R.id.appwidget_user_action_text));
    }

    @Test
    public void aBodyThatIsNotAnObjectStoresNothing() throws Exception {
        // Port 0 lets the system pick a free port; every path answers 200 with the JSON literal
        // null, valid JSON but not an object.
        HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api.createContext("/", ex -> {
            byte[] body = "null".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        api.start();
        try {
            // FetchService.BASE_URL is static, so setting it sends the workers' requests to this
            // server.
            FetchService.BASE_URL = "http://127.0.0.1:" + api.getAddress().getPort() + "/";
            // A token with 3600 as its lifetime argument needs no renewal, so FETCH_DATA goes
            // straight to the services call.
            prefs.saveWidgetAuthTokenPref(app, LineWidgetsTest.token("access", 3600));
            app.sendBroadcast(new Intent(Receiver.ACTION_APPWIDGET_FETCH_DATA).setComponent(new ComponentName(app, Receiver.class)));

            // ServicesWorker must end FAILED once, and the services key must stay unset.
            assertTrue(Host.waitUntil(() -> work(ServicesWorker.class, l -> count(l, WorkInfo.State.FAILED) == 1), 10000));
            assertFalse(servicesStored());
        } finally {
            api.stop(0);
        }
    }
}
