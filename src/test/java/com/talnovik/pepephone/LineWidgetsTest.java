/*
 * Checks the line-consumption widgets against state written straight into the app's preferences,
 * with the local operator server behind them. Each test starts the server, makes WorkManager run
 * workers synchronously and places widgets through Robolectric's AppWidgetManager shadow. The
 * helpers then store tokens, services and line data through SharedPrefsUtil, send the host's or
 * the Receiver's broadcasts, idle the main looper so the receivers run, and read back the drawn
 * views, the started intents and WorkManager's records. Inside a test the order of steps matters,
 * since each step reads what the ones before it stored.
 */
package com.talnovik.pepephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.talnovik.pepephone.api.entities.auth.RefreshTokenWorker;
import com.talnovik.pepephone.api.entities.widget.WidgetWorker;
import com.talnovik.pepephone.bridge.RNWorker;
import com.talnovik.pepephone.widget.LineConsumptionWidget;
import com.talnovik.pepephone.widget.LineConsumptionWidgetSmall;
import com.talnovik.pepephone.widget.Receiver;
import com.talnovik.pepephone.widget.config.Line;
import com.talnovik.pepephone.widget.config.LineSelectionConfigureActivity;
import com.talnovik.pepephone.widget.utils.SharedPrefsUtil;
import com.talnovik.pepephone.widget.utils.TokenUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import stub.operator.OperatorServer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * The line-consumption widgets drawn from stored states made from the sample data of
 * stubs/server (customer luis.garcia: 611000001 "Trabajo" on T6, 611000002 unlimited, 611000003
 * data only), with tokens shaped as the server issues them.
 */
@RunWith(RobolectricTestRunner.class)
public class LineWidgetsTest {

    /**
     * Five entries, of which only three are active MOVIL lines; 699000009 has status "B" and
     * 910000001 is FIBRA, and the configure list at 532 leaves both out. An empty alias and a
     * missing alias are drawn the same way, as the grouped number.
     */
    private static final String SERVICES = "{\"mobile\":["
            + "{\"msisdn\":\"611000001\",\"status\":\"A\",\"productType\":\"MOVIL\",\"alias\":\"Trabajo\"},"
            + "{\"msisdn\":\"699000009\",\"status\":\"B\",\"productType\":\"MOVIL\",\"alias\":\"Baja\"},"
            + "{\"msisdn\":\"611000002\",\"status\":\"A\",\"productType\":\"MOVIL\",\"alias\":\"\"},"
            + "{\"msisdn\":\"910000001\",\"status\":\"A\",\"productType\":\"FIBRA\"},"
            + "{\"msisdn\":\"611000003\",\"status\":\"A\",\"productType\":\"MOVIL\"}],\"broadband\":[],\"errors\":[]}";
    /**
     * Data 512 of 1024 at 50% is expected as "0,5 GB" in the high style (512 / 1024 = 0.5, with a
     * decimal comma); voice value 42 is expected as "42 min".
     */
    private static final String DATA_T6 = "{\"alias\":\"Trabajo\",\"tariff\":\"Tarifa 6cent_min\","
            + "\"data\":{\"percentage\":50,\"value\":512,\"total\":1024},\"voice\":{\"percentage\":0,\"value\":42,\"total\":42}}";
    /**
     * 15% is under the 20% limit, so the low style is expected; 768 / 1024 = 0.75, which the
     * assertion at 390 expects rounded up to "0,8 GB".
     */
    private static final String DATA_D5 = "{\"alias\":\"\",\"tariff\":\"Solo datos\","
            + "\"data\":{\"percentage\":15,\"value\":768,\"total\":5120},\"voice\":{\"percentage\":0,\"value\":0,\"total\":0}}";
    /**
     * A value of -1 is what the assertions at 393 and 395 expect to be drawn as unlimited data and
     * unlimited voice.
     */
    private static final String DATA_ILIM = "{\"alias\":\"\",\"tariff\":\"Tarifa Ilimitada\","
            + "\"data\":{\"percentage\":100,\"value\":-1,\"total\":-1},\"voice\":{\"percentage\":0,\"value\":-1,\"total\":7}}";

    private OperatorServer server;
    private Application app;
    private ShadowAppWidgetManager widgets;
    /**
     * The singleton the widgets read from, so anything written here is what the next update draws.
     */
    private final SharedPrefsUtil prefs = SharedPrefsUtil.INSTANCE;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer(true);
        app = RuntimeEnvironment.getApplication();
        // Must come before placing widgets, because placing them schedules the periodic refresh
        // through WorkManager.
        initWorkManager(app);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** WorkManager as Android's startup initialises it, workers run on the calling thread. */
    static void initWorkManager(Application app) {
        // WorkManager.initialize throws while a default instance is already set, so the static
        // instance and the delegate are cleared before each test's application is initialised.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManagerImpl.setDelegate(null);
        // With Runnable::run as executor, enqueued workers run on the thread that enqueues them,
        // so their effects can be checked right after enqueuing.
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(Runnable::run).build());
    }

    /** A three-part base64url token whose payload has "exp", as the server issues them. */
    static String token(String typ, long secondsLeft) {
        // URL-safe alphabet without "=" padding, the encoding JWT segments use.
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        // exp is in epoch seconds: now plus secondsLeft, so a negative secondsLeft such as -1
        // gives a token that expired a second ago.
        String payload = "{\"sub\":\"100002\",\"typ\":\"" + typ + "\",\"exp\":"
                + (System.currentTimeMillis() / 1000 + secondsLeft) + "}";
        // The third segment is constant; only the payload's typ and exp change between calls.
        return b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
    }

    /**
     * A one-hour access token, a one-day refresh token and the services list: the state the
     * widgets need to draw lines instead of a login prompt.
     */
    private void storeSession() {
        prefs.saveWidgetAuthTokenPref(app, token("access", 3600));
        prefs.saveRefreshAuthTokenPref(app, token("refresh", 86400));
        prefs.saveKeyValuePref(app, "widget_params_services", SERVICES);
    }

    /**
     * Places widgets as the host does (Robolectric's host sends APPWIDGET_ENABLED for the first,
     * then APPWIDGET_UPDATE), and lets the periodic refresh's first run reach the Receiver.
     */
    private int[] place(boolean... small) {
        // Ids come back in the order of the flags, true for the small provider and false for the
        // large one.
        int[] ids = new int[small.length];
        for (int i = 0; i < small.length; i++) {
            ids[i] = small[i]
                    ? widgets.createWidget(LineConsumptionWidgetSmall.class, R.layout.line_consumption_widget_user_action_small)
                    : widgets.createWidget(LineConsumptionWidget.class, R.layout.line_consumption_widget_user_action);
        }
        // Fails the test when the Receiver's fetch broadcast does not show up within five seconds.
        assertTrue(Host.waitUntil(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> Receiver.ACTION_APPWIDGET_FETCH_DATA.equals(i.getAction())), 5000));
        // One more idle so the Receiver finishes handling that broadcast before the test writes
        // its own state over it.
        shadowOf(Looper.getMainLooper()).idle();
        return ids;
    }

    /** The host's APPWIDGET_UPDATE to both providers. */
    private void update() {
        // Explicit components, so each provider gets its own update and widgets of both sizes
        // redraw.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(app, LineConsumptionWidget.class)));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(app, LineConsumptionWidgetSmall.class)));
        // Runs the providers' update handling now, so the views read next are the redrawn ones.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void toReceiver(Intent intent) {
        // An explicit component, so the action reaches the Receiver itself.
        app.sendBroadcast(intent.setComponent(new ComponentName(app, Receiver.class)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int widgetId, int viewId) {
        // Reads from the view the shadow keeps for that widget id, as drawn by the last update.
        return widgets.getViewFor(widgetId).findViewById(viewId);
    }

    private String text(int widgetId, int viewId) {
        View v = view(widgetId, viewId);
        // Null for a missing or non-visible view, so assertNull checks which of the alternative
        // views, high or low style, is hidden.
        return v != null && v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
    }

    private Intent tap(int widgetId, int viewId) {
        // The click fires the view's pending intent; getNextStartedActivity also takes that intent
        // off the queue, so every tap reads only its own.
        view(widgetId, viewId).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertLoginExtras(Intent intent) {
        // A login request is MainActivity carrying extraData.widget with navigation "login" and an
        // empty payload.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        Bundle widget = intent.getBundleExtra("extraData").getBundle("widget");
        assertEquals("login", widget.getString("navigation"));
        assertTrue(widget.getBundle("payload").isEmpty());
    }

    private List<WorkInfo> work(Class<?> worker) throws Exception {
        // Counts every record under the worker's class tag, finished ones included, so counts add
        // up across a test.
        return WorkManager.getInstance(app).getWorkInfosByTag(worker.getName()).get();
    }

    @Test
    public void updateDrawsEachWidgetFromTheStoredState() {
        // Three large and two small widgets: large, small, small, large, large.
        int[] ids = place(false, true, true, false, false);
        // A token but no services yet: log in.
        prefs.saveWidgetAuthTokenPref(app, token("access", 3600));
        update();
        assertEquals(app.getString(R.string.appwidget_line_consumption_login), text(ids[0], R.id.appwidget_user_action_text));
        // Drawn in one update, each widget's login tap still carries its own id.
        assertEquals(ids[0], tap(ids[0], R.id.appwidget_user_action).getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(ids[1], tap(ids[1], R.id.appwidget_user_action).getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        storeSession();
        prefs.saveKeyValuePref(app, "widget_params_widget611000001", DATA_T6);
        prefs.saveKeyValuePref(app, "widget_params_widget611000003", DATA_D5);
        prefs.saveKeyValuePref(app, "widget_params_widget611000002", DATA_ILIM);
        prefs.saveWidgetSelectedLinePref(app, ids[0], "611000001");
        prefs.saveWidgetSelectedLinePref(app, ids[1], "611000003");
        prefs.saveWidgetSelectedLinePref(app, ids[2], "611000002");
        // ids[4] is given a line with no stored data, and ids[3] is given no line at all; both
        // should ask for a line to be chosen.
        prefs.saveWidgetSelectedLinePref(app, ids[4], "611000009");

        update();

        assertEquals("Trabajo", text(ids[0], R.id.line_consumption_widget_info_alias));
        assertEquals("0,5 GB", text(ids[0], R.id.line_consumption_widget_info_data_high));
        assertNull(text(ids[0], R.id.line_consumption_widget_info_data_low));
        assertEquals("42 min", text(ids[0], R.id.line_consumption_widget_info_voice));
        // No alias: the grouped number; under 20% left: the low style.
        assertEquals("611 000 003", text(ids[1], R.id.line_consumption_widget_info_alias));
        assertEquals("0,8 GB", text(ids[1], R.id.line_consumption_widget_info_data_low));
        assertNull(text(ids[1], R.id.line_consumption_widget_info_data_high));
        // Unlimited data reads "Datos ilimitados", unlimited voice "ilimitadas".
        assertEquals("Datos ilimitados", text(ids[2], R.id.line_consumption_widget_info_data_high));
        assertNull(text(ids[2], R.id.line_consumption_widget_info_data_low));
        assertEquals("ilimitadas", text(ids[2], R.id.line_consumption_widget_info_voice_unlimited));
        assertNull(text(ids[2], R.id.line_consumption_widget_info_voice));
        // Services but no line, or no data for the line: choose a line.
        String select = app.getString(R.string.appwidget_line_consumption_select_line_edit);
        assertEquals(select, text(ids[3], R.id.appwidget_user_action_text));
        assertEquals(select, text(ids[4], R.id.appwidget_user_action_text));

        // Tapping the line info opens a deep link ending in the selected line's number, limited to
        // the app's own package.
        Intent product = tap(ids[0], R.id.line_consumption_widget_info);
        assertEquals(Intent.ACTION_VIEW, product.getAction());
        assertEquals("pepephoneapp.com://mi-pepephone/fibra-movil/611000001", product.getDataString());
        assertEquals(app.getPackageName(), product.getPackage());
    }

    @Test
    public void tokenWindowsChooseTheTokenOrClearEverything() throws Exception {
        int id = place(false)[0];
        // 360 seconds left is over the five-minute (300 s) margin, so this token is returned as it
        // is and no refresh is queued.
        String widgetToken = token("access", 360);
        String refreshToken = token("refresh", 86400);
        prefs.saveWidgetAuthTokenPref(app, widgetToken);
        prefs.saveRefreshAuthTokenPref(app, refreshToken);
        assertEquals(widgetToken, TokenUtil.getCurrentAuthToken(app));
        assertTrue(work(RefreshTokenWorker.class).isEmpty());
        // A payload in the base64url alphabet of JWTs: "Zoë" encodes with a "_".
        String urlSafe = "eyJhbGciOiJIUzI1NiJ9." + Base64.getUrlEncoder().withoutPadding().encodeToString(("{\"name\":\"Zoë\",\"exp\":"
                + (System.currentTimeMillis() / 1000 + 3600) + "}").getBytes(StandardCharsets.UTF_8)) + ".c2ln";
        prefs.saveWidgetAuthTokenPref(app, urlSafe);
        assertEquals(urlSafe, TokenUtil.getCurrentAuthToken(app));

        // Under five minutes left with a valid refresh token: a refresh is asked for and the
        // refresh token is used meanwhile.
        prefs.saveWidgetAuthTokenPref(app, token("access", 200));
        // 200 seconds left is under 300, so the valid refresh token is returned and the first
        // RefreshTokenWorker record appears.
        assertEquals(refreshToken, TokenUtil.getCurrentAuthToken(app));
        assertEquals(1, work(RefreshTokenWorker.class).size());

        // Expired, or expiring without a valid refresh token: everything stored goes, and the
        // widgets ask for a login.
        storeSession();
        prefs.saveWidgetSelectedLinePref(app, id, "611000001");
        prefs.saveWidgetAuthTokenPref(app, token("access", 200));
        // A refresh token with exp one second in the past, next to an access token close to
        // expiry.
        prefs.saveRefreshAuthTokenPref(app, token("refresh", -1));
        update();
        // The update found both tokens unusable and cleared the services and the widget's line.
        assertNull(prefs.loadKeyValuePref(app, "widget_params_services"));
        assertNull(prefs.loadWidgetSelectedLinePref(app, id));
        assertEquals(app.getString(R.string.appwidget_line_consumption_login), text(id, R.id.appwidget_user_action_text));
        assertLoginExtras(tap(id, R.id.appwidget_user_action));

        // Never stored, or expired, with a valid refresh token: a refresh is asked for likewise.
        prefs.saveRefreshAuthTokenPref(app, refreshToken);
        // The access token was cleared above, so this counts as never stored.
        assertEquals(refreshToken, TokenUtil.getCurrentAuthToken(app));
        prefs.saveWidgetAuthTokenPref(app, token("access", -1));
        assertEquals(refreshToken, TokenUtil.getCurrentAuthToken(app));
        // Three records: one from 426, then one each from 443 and 444.
        assertEquals(3, work(RefreshTokenWorker.class).size());
    }

    @Test
    public void enabledSchedulesThePeriodicRefreshAndDisabledCancelsIt() {
        int[] ids = place(false, true);
        WorkManager wm = WorkManager.getInstance(app);
        // Unique work "WIDGET_WORK_NAME" must reach ENQUEUED within five seconds after placing.
        assertTrue(Host.waitUntil(() -> state(wm) == WorkInfo.State.ENQUEUED, 5000));
        assertTrue(info(wm).getTags().containsAll(List.of("WIDGET_REFRESH_WORK_TAG", RNWorker.class.getName())));

        // The host removes the last widget of a size, then sends that provider DISABLED: the
        // refresh goes on while the other size is placed, and stops with the last widget.
        Map<Integer, ?> placed = ReflectionHelpers.getField(widgets, "widgetInfos");
        placed.remove(ids[0]);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(new ComponentName(app, LineConsumptionWidget.class)));
        // Waits only one second and expects no cancel, because a small widget is still placed.
        assertFalse(Host.waitUntil(() -> state(wm) == WorkInfo.State.CANCELLED, 1000));
        placed.remove(ids[1]);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(new ComponentName(app, LineConsumptionWidgetSmall.class)));
        assertTrue(Host.waitUntil(() -> state(wm) == WorkInfo.State.CANCELLED, 5000));
    }

    private static WorkInfo info(WorkManager wm) {
        try {
            List<WorkInfo> infos = wm.getWorkInfosForUniqueWork("WIDGET_WORK_NAME").get();
            // Null unless exactly one record exists for the unique name, so neither zero nor
            // several records count as a state.
            return infos.size() == 1 ? infos.get(0) : null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static WorkInfo.State state(WorkManager wm) {
        // Null when info gives no single record, which the waiting conditions treat as not yet
        // reached.
        return info(wm) == null ? null : info(wm).getState();
    }

    @Test
    public void receiverActionsStoreConfigureAndRedraw() throws Exception {
        int[] ids = place(false, true);
        storeSession();
        prefs.saveWidgetSelectedLinePref(app, ids[0], "611000001");
        // Both widgets show the same line, so one REFRESH for that line has to redraw both.
        prefs.saveWidgetSelectedLinePref(app, ids[1], "611000001");

        // REFRESH stores the worker's result under widget_params_<entity><id> and redraws all.
        toReceiver(new Intent(Receiver.ACTION_APPWIDGET_REFRESH).putExtra("params", DATA_T6)
                .putExtra("entity", "widget").putExtra("id", "611000001"));
        assertEquals(DATA_T6, prefs.loadKeyValuePref(app, "widget_params_widget611000001"));
        assertEquals("0,5 GB", text(ids[0], R.id.line_consumption_widget_info_data_high));
        assertEquals("0,5 GB", text(ids[1], R.id.line_consumption_widget_info_data_high));

        // LINE_CONFIG stores the widget's line and fetches the data of every widget's line.
        toReceiver(new Intent(Receiver.ACTION_APPWIDGET_LINE_CONFIG).putExtra("appWidgetId", ids[1]).putExtra("line", "611000002"));
        assertEquals("611000002", prefs.loadWidgetSelectedLinePref(app, ids[1]));
        // Two WidgetWorker records, one for each placed widget's line: 611000001 and the new
        // 611000002.
        assertEquals(2, work(WidgetWorker.class).size());

        // CONFIGURE opens the React Native line selector with the lines.
        ArrayList<Line> lines = Line.parseLinesFromServices(SERVICES);
        toReceiver(new Intent(Receiver.ACTION_APPWIDGET_CONFIGURE).putExtra("appWidgetId", ids[0]).putExtra("lines", lines));
        Intent selector = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomReactActivity.class.getName(), selector.getComponent().getClassName());
        assertEquals("LineSelector", selector.getStringExtra("module"));
        // The selector's lines are keyed by number, and each carries the id of the widget that
        // asked.
        Bundle trabajo = selector.getBundleExtra("bundle").getBundle("lines").getBundle("611000001");
        assertEquals("Trabajo", trabajo.getString("alias"));
        assertEquals(ids[0], trabajo.getInt("appWidgetId"));

        // DELETE_STATE forgets everything and the widgets ask for a login.
        toReceiver(new Intent(Receiver.ACTION_APPWIDGET_DELETE_STATE));
        // Tokens and selected lines are both gone after DELETE_STATE.
        assertNull(prefs.loadWidgetAuthTokenPref(app));
        assertNull(prefs.loadWidgetSelectedLinePref(app, ids[0]));
        String login = app.getString(R.string.appwidget_line_consumption_login);
        assertEquals(login, text(ids[0], R.id.appwidget_user_action_text));
        assertEquals(login, text(ids[1], R.id.appwidget_user_action_text));
    }

    /** The host starts the configure activity for a new widget id, before the widget is drawn. */
    private ActivityController<LineSelectionConfigureActivity> configure(Integer widgetId) {
        // With a null widgetId the extra is left out, and 561 expects the activity to finish at
        // once.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, LineSelectionConfigureActivity.class);
        if (widgetId != null) {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        }
        return Robolectric.buildActivity(LineSelectionConfigureActivity.class, intent).setup();
    }

    @Test
    public void configureListsTheActiveMobileLinesAndStoresTheChosenOne() {
        storeSession();
        // Widget id 7 was never placed; the activity only reads stored preferences.
        Activity screen = configure(7).get();

        // The title, then each active mobile line: "alias (grouped number)" when there is an
        // alias, the grouped number alone when there is none.
        assertEquals(List.of("Elige una línea", "Trabajo (611 000 001)", "611 000 002", "611 000 003"), Host.texts(screen));
        // Position 0 of the list is the first line, 611000001; the title does not count in the
        // list's positions.
        shadowOf((ListView) screen.findViewById(R.id.configure_widget_lines_list_view)).performItemClick(0);

        assertEquals("611000001", prefs.loadWidgetSelectedLinePref(app, 7));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent is the one the selection made.
        Intent lineConfig = sent.get(sent.size() - 1);
        assertEquals(Receiver.ACTION_APPWIDGET_LINE_CONFIG, lineConfig.getAction());
        assertEquals(7, lineConfig.getIntExtra("appWidgetId", -1));
        assertEquals("611000001", lineConfig.getStringExtra("line"));
        // The result must be OK and carry widget id 7, since the host only keeps a configured
        // widget on RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(7, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void configureAsksForLoginOrSaysThereAreNoLines() {
        // With nothing stored, the configure screen shows only the login title, body and button.
        Activity login = configure(7).get();
        assertEquals(List.of(app.getString(R.string.appwidget_configure_activity_title_login),
                app.getString(R.string.appwidget_configure_activity_body_login),
                app.getString(R.string.appwidget_configure_activity_login_button)), Host.texts(login));
        login.findViewById(R.id.configure_widget_login_button).performClick();
        assertLoginExtras(shadowOf(login).getNextStartedActivity());
        // Asking for a login leaves the result as cancelled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());

        // A token but no services stored gives the no-lines screen.
        prefs.saveWidgetAuthTokenPref(app, token("access", 3600));
        Activity noLines = configure(7).get();
        assertEquals(List.of(app.getString(R.string.appwidget_configure_activity_title_line),
                app.getString(R.string.appwidget_configure_activity_body_no_lines)), Host.texts(noLines));

        assertTrue(configure(null).get().isFinishing());
    }
}
