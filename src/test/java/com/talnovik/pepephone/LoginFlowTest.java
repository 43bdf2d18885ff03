/*
 * Robolectric tests that drive the app's start, login, remember-me, line choice and logout through
 * its real activities, beginning at the launcher activity and following each started intent. Each
 * test talks to a stub operator server that is started before it and stopped after it. The login()
 * and submit() helpers fill the Login form, press the keyboard's done key and wait until an
 * activity is started or a toast appears. The application object and the preferences from
 * Utils.getPrefs carry state between screens, and the tests read that state to check session,
 * default line and stored credentials.
 */
package com.talnovik.pepephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;
import com.talnovik.pepephone.activities.Exit;
import com.talnovik.pepephone.activities.ListadoLineasHomeSimple;
import com.talnovik.pepephone.activities.Login;
import com.talnovik.pepephone.activities.menu.MenuPrincipal;
import com.talnovik.pepephone.activities.menu.consumo.Resumen;
import com.talnovik.pepephone.app.Pepephone;
import com.talnovik.pepephone.cache.DownloadCacheDb;
import com.talnovik.pepephone.cache.DownloadCacheQueue;
import com.talnovik.pepephone.cache.Utilities;
import com.talnovik.pepephone.comm.api.ApiStatusRequest;
import com.talnovik.pepephone.comm.api.dto.Api;
import com.talnovik.pepephone.dtos.Cliente;
import com.talnovik.pepephone.utils.Crypt;
import com.talnovik.pepephone.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.operator.OperatorServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** Issue 4: start, log in, remember me, choose a line, log out, from the launcher on. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /**
     * The tests use this account as one with a single line: logging in goes straight to Resumen
     * and that line becomes the default.
     */
    private static final String ANA = "ana.perez@example.com";
    /**
     * The tests use this account as one with three lines, so logging in opens the line picker
     * unless a saved default line matches one of them.
     */
    private static final String LUIS = "luis.garcia@example.com";

    private OperatorServer server;
    private Pepephone app;

    @Before
    public void startServer() throws Exception {
        // The closure-dialog test passes false here to get a stub whose service is off, so true
        // gives an open service.
        server = Host.startServer(true);
        app = (Pepephone) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // ----- Start ------------------------------------------------------------------------------

    @Test
    public void startClearsExpiredCacheOpensLoginWithLineAndClosesOnReturn() throws Exception {
        // The extra on the launcher intent is checked below to reach Login unchanged.
        Intent launcher = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), Exit.class.getName())
                .putExtra("INTENT_LINEA_ACTIVA", "611000002");
        ActivityController<Exit> controller = Robolectric.buildActivity(Exit.class, launcher);
        Exit exit = controller.get();
        // Both entries are added before setup() so the cleanup that runs on start finds them.
        DownloadCacheQueue.add("http://old", exit, "old".getBytes());
        DownloadCacheQueue.add("http://new", exit, "new".getBytes());
        // Backdates only the "old" entry: 11 * 60 * 1000 = 660000 ms, so its savedate is eleven
        // minutes in the past while "new" keeps the current time. Rows are matched by the file
        // name derived from the URL.
        DownloadCacheDb.getOrOpenDatabase(exit).execSQL("UPDATE cache SET savedate = ? WHERE filename = ?",
                new Object[] {String.valueOf(System.currentTimeMillis() - 11 * 60 * 1000), Utilities.convertUrlToFileName("http://old")});

        controller.setup();
        // The expired entry is removed in the background, so the test polls for up to 10 seconds;
        // the fresh entry must survive.
        assertTrue(Host.waitUntil(() -> !cached(exit, "http://old"), 10000));
        assertTrue(cached(exit, "http://new"));
        Intent login = shadowOf(exit).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertEquals("611000002", login.getStringExtra("INTENT_LINEA_ACTIVA"));
        // Exit stays alive under Login so that returning to it can be detected.
        assertFalse(exit.isFinishing());

        // A restart and resume cycle on Exit stands for coming back from Login, and that alone
        // must finish Exit.
        controller.pause().stop().restart().start().resume(); // the user backs out of Login
        assertTrue(exit.isFinishing());
    }

    @Test
    public void serviceOffShowsClosureDialogThatClosesLogin() throws Exception {
        // The field is reassigned so the @After method stops the closed-service server rather than
        // the stopped one.
        server.stop();
        server = Host.startServer(false);
        Login login = Host.follow(Host.launch());
        assertTrue(Host.waitUntil(() -> closureDialog() != null, 20000));
        AlertDialog dialog = closureDialog();
        assertEquals("La aplicación está cerrada por mantenimiento. Vuelve a intentarlo más tarde.",
                shadowOf(dialog).getMessage().toString());
        // The dialog's only way out is the positive button, which must finish Login itself.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitUntil(login::isFinishing, 5000));
    }

    @Test
    public void configFailingSixTimesShowsClosureDialog() throws Exception {
        // Counts every request the app makes to the config endpoint.
        AtomicInteger hits = new AtomicInteger();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", ex -> {
            hits.incrementAndGet();
            // A length of -1 sends the 503 with no body at all.
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        failing.start();
        try {
            // Points the app's static config address at the always-failing server for this launch.
            ApiStatusRequest.API_STATUS_URL = "http://127.0.0.1:" + failing.getAddress().getPort() + "/config";
            Host.follow(Host.launch());
            assertTrue(Host.waitUntil(() -> closureDialog() != null, 20000));
            // The app must give up after exactly six config requests and then show the closure
            // message.
            assertEquals(6, hits.get());
            assertEquals(app.getString(R.string.mensaje_cierre), shadowOf(closureDialog()).getMessage().toString());
        } finally {
            failing.stop(0);
        }
    }

    // ----- Log in -----------------------------------------------------------------------------

    @Test
    public void blankPasswordIsRefusedAndWrongPasswordShowsServerMessage() {
        Login login = login();
        EditText password = login.findViewById(R.id.login_password);
        // A password of a single space counts as blank. It is refused before any request, which is
        // why the helper does not wait, and the shake animation on the password field shows that
        // it was rejected.
        assertNull(submit(login, ANA, " ", false, false));
        assertEquals(app.getString(R.string.login_fields_validation_error), ShadowToast.getTextOfLatestToast());
        assertNotNull(password.getAnimation());

        ShadowToast.reset();
        // A wrong password does reach the server, so the toast shows the server's own text and no
        // client is stored.
        assertNull(submit(login, ANA, "wrong", false, true));
        assertEquals("El usuario o la contraseña no son correctos.", ShadowToast.getTextOfLatestToast());
        assertNull(app.getCliente());
    }

    @Test
    public void oneLineLogsInWithDoneKeyAndOpensResumenOnIt() {
        Intent next = submit(login(), ANA, "ana1234", false, true);
        assertEquals(Resumen.class.getName(), next.getComponent().getClassName());
        assertNotNull(app.getCliente().getClienteSes());
        assertEquals(1, app.getLineas().getLineasList().size());
        // With one line, that line is saved as the default.
        assertEquals("600000001", app.recoverDefaultLine());
    }

    @Test
    public void passwordWithAmpersandEqualsAndPlusLogsIn() {
        // The password holds characters that have a meaning in form-encoded bodies; the login
        // succeeds only if it arrives at the server unchanged.
        server.setPassword(ANA, "a&b=c+d");
        Intent next = submit(login(), ANA, "a&b=c+d", false, true);
        assertEquals(Resumen.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginThatStallsThenGetsAnEmpty503IsAskedTwiceAndShowsTheError() throws Exception {
        Login login = login();
        AtomicInteger hits = new AtomicInteger();
        // Holds the first request unanswered until the finally block releases it.
        CountDownLatch end = new CountDownLatch(1);
        // The JDK server's default executor runs handlers on its dispatcher thread, so without
        // this pool the stalled first handler would keep the second request from being served.
        ExecutorService threads = Executors.newCachedThreadPool();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.setExecutor(threads);
        failing.createContext("/", ex -> {
            if (hits.incrementAndGet() == 1) {
                try {
                    end.await(); // the first request gets no answer
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        failing.start();
        try {
            // Only the LOGIN entry of the already loaded config is pointed at the failing server.
            for (Api api : app.getApiStatus().getApis()) {
                if ("LOGIN".equals(api.getId())) {
                    api.setUrl("http://127.0.0.1:" + failing.getAddress().getPort() + "/login");
                }
            }
            // The helper does not wait, because the test instead waits up to 40 seconds for the
            // error toast: the first request has to time out before the retry gets its 503.
            submit(login, ANA, "ana1234", false, false);
            assertTrue(Host.waitUntil(() -> app.getString(R.string.login_error).equals(ShadowToast.getTextOfLatestToast()), 40000));
            // Exactly two requests: the stalled one and the single retry.
            assertEquals(2, hits.get());
        } finally {
            // Releasing the latch first lets the blocked handler return, so stop(0) and
            // shutdownNow do not leave a thread parked.
            end.countDown();
            failing.stop(0);
            threads.shutdownNow();
        }
    }

    @Test
    public void savedDefaultLineInListOpensResumenElseItIsDropped() {
        Login login = login();
        // The saved default is one of the account's lines, so Login skips the picker.
        app.saveDefaultLine("611000003");
        assertEquals(Resumen.class.getName(), submit(login, LUIS, "luis1234", false, true).getComponent().getClassName());

        // A saved default that is not in the list sends the user to the picker and removes the
        // stored value.
        app.saveDefaultLine("699999999");
        Intent next = submit(login, LUIS, "luis1234", false, true);
        assertEquals(ListadoLineasHomeSimple.class.getName(), next.getComponent().getClassName());
        assertFalse(prefs().contains("SP_DEFAULT_LINE"));
    }

    @Test
    public void refusedSessionLogsInAgainWithStoredCredentials() {
        Login login = login();
        // A session id the server does not accept, set before submitting with remember-me on. The
        // app must log in again with the stored credentials and end up with a different session
        // id.
        Cliente stale = new Cliente();
        stale.setClienteSes("DEAD");
        app.setCliente(stale);
        Intent next = submit(login, ANA, "ana1234", true, true);
        assertEquals(Resumen.class.getName(), next.getComponent().getClassName());
        assertNotEquals("DEAD", app.getCliente().getClienteSes());
    }

    // ----- Remember me ------------------------------------------------------------------------

    @Test
    public void rememberMeStoresCredentialsEncryptedAndLogsInOnNextStart() {
        submit(login(), ANA, "ana1234", true, true);
        // Each default equals the plain value, so each assertion fails both when the key is
        // missing and when it was stored unencrypted.
        assertNotEquals(ANA, prefs().getString("username_key", ANA));
        assertNotEquals("ana1234", prefs().getString("password_key", "ana1234"));

        // Drops the client as a fresh process would, so the next launch has to log in again.
        app.clearData(); // a new process holds no client
        Login again = Host.follow(Host.launch());
        assertEquals(ANA, ((EditText) again.findViewById(R.id.login_username)).getText().toString());
        // Nothing is submitted here: the stored credentials fill the form and log in by
        // themselves.
        assertTrue(Host.waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null, 20000));
        assertEquals(Resumen.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Logging in with remember-me off deletes both stored credentials and stores false. The
        // true default below proves the false was written.
        submit(again, ANA, "ana1234", false, true);
        assertFalse(prefs().contains("username_key"));
        assertFalse(prefs().contains("password_key"));
        assertFalse(prefs().getBoolean("remember_key", true));
    }

    @Test
    public void cryptRoundTrip() {
        String crypted = Crypt.crypt("ana1234");
        assertNotEquals("ana1234", crypted);
        assertEquals("ana1234", Crypt.decrypt(crypted));
        // Decrypting an empty string must give back an empty string rather than fail.
        assertEquals("", Crypt.decrypt(""));
    }

    // ----- Choose a line ----------------------------------------------------------------------

    @Test
    public void severalLinesOpenPickerAndChosenLineBecomesDefault() {
        Login login = login();
        Intent next = submit(login, LUIS, "luis1234", false, true);
        // The picker is built from the very intent Login started, extra included.
        assertTrue(next.getBooleanExtra("INTENT_GOTO_CONSUMO", false));
        ListadoLineasHomeSimple picker = Robolectric.buildActivity(ListadoLineasHomeSimple.class, next).setup().get();
        // Texts 1 to 3 are the three lines in order, after the first text the screen shows.
        assertEquals(Arrays.asList("611000001", "611000002", "611000003"), Host.texts(picker).subList(1, 4));

        // each line's button is followed by an invisible spacer
        ((LinearLayout) picker.findViewById(R.id.listado_lineas_layout)).getChildAt(2).performClick();
        // Children alternate between button and spacer, so index 0 is the first line's button and
        // index 2 the second's, hence the second line becomes the default.
        assertEquals("611000002", app.recoverDefaultLine());
        assertTrue(picker.isFinishing());
        assertEquals(Resumen.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }

    // ----- Log out ----------------------------------------------------------------------------

    @Test
    public void logoutEndsSessionAndExitCloses() throws Exception {
        submit(login(), ANA, "ana1234", true, true);
        String ses = app.getCliente().getClienteSes();
        // Posting the session key straight to the stub proves the session is live before logout.
        assertTrue(post("SERVICIOS", "key=" + ses).contains("<servicios"));

        // The menu is built directly, because it only needs the logged-in state the application
        // object already holds.
        MenuPrincipal menu = Robolectric.buildActivity(MenuPrincipal.class).setup().get();
        shadowOf(menu).clickMenuItem(R.id.menu_salir);
        // After logout the same key gets an error element from the server, which shows the session
        // was ended there and not just forgotten locally.
        assertTrue(Host.waitUntil(() -> post("SERVICIOS", "key=" + ses).contains("<error"), 20000));
        assertNull(app.getCliente()); // the next start logs in again instead of reusing the ended session

        Intent back = shadowOf(menu).peekNextStartedActivity();
        // Masks the flags so that only CLEAR_TOP is checked, whatever other flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Following the intent back to Exit must finish it without starting Login again.
        Exit exit = Host.follow(menu);
        assertTrue(exit.isFinishing());
        assertNull(shadowOf(exit).getNextStartedActivity());
    }

    // ----- helpers ----------------------------------------------------------------------------

    /** Launches the app and returns Login once its config has arrived. */
    private Login login() {
        Login login = Host.follow(Host.launch());
        // The form only works once the config has loaded, so the helper waits for it before
        // returning.
        assertTrue(Host.waitUntil(() -> app.getApiStatus() != null, 20000));
        return login;
    }

    /** Fills the form, presses the keyboard's done key and returns the screen Login starts, if any. */
    private Intent submit(Login login, String user, String password, boolean remember, boolean wait) {
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((CheckBox) login.findViewById(R.id.login_remember)).setChecked(remember);
        // The username and remember-me are set first, because the done action on the password
        // field submits at once.
        EditText field = login.findViewById(R.id.login_password);
        field.setText(password);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // With wait set, the helper polls until an activity is started or any toast appears.
        // Callers that expect neither, or that wait on their own, pass false.
        if (wait) {
            Host.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null
                    || ShadowToast.getTextOfLatestToast() != null, 20000);
        }
        // This call consumes the intent, so the next submit sees only what it started itself; the
        // result is null when nothing was started.
        return shadowOf(login).getNextStartedActivity();
    }

    /** The alert Login shows when the service is closed, while it shows (not its progress dialogs). */
    private static AlertDialog closureDialog() {
        Dialog dialog = Host.shownDialog();
        // ProgressDialog extends AlertDialog, so it has to be excluded by name or a progress
        // spinner would count as the closure dialog.
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) ? (AlertDialog) dialog : null;
    }

    private SharedPreferences prefs() {
        return Utils.getPrefs(app);
    }

    /**
     * getFile throws when the URL has no cache entry, so any exception means the entry is absent.
     */
    private static boolean cached(Activity activity, String url) {
        try {
            DownloadCacheQueue.getFile(url, activity).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private String post(String id, String body) {
        try {
            // Posts straight to the stub, bypassing the app, to check server-side session state.
            // Any failure becomes an unchecked exception so that lambdas can call this.
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/ppm_appmobile/" + id).openConnection();
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
