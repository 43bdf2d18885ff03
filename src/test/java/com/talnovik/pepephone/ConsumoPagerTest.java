/*
 * Robolectric tests of the four-tab consumption screen, reached from the launcher through Login,
 * Resumen and, for invoices, the main menu. Every AsyncTask the app starts goes through the
 * counting executor onto real threads. Tests can then wait until running is zero and measure how
 * many requests an action caused. Some tests swap in a list that holds the tasks back, to look at
 * the screen while a request is pending, to check that two taps queue one request, or to deliver
 * replies after the screen is destroyed. Helpers find the shown page by its pager tag and fake
 * long presses and pulls with dispatched touch events.
 */
package com.talnovik.pepephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnovik.pepephone.activities.Login;
import com.talnovik.pepephone.activities.menu.MenuPrincipal;
import com.talnovik.pepephone.activities.menu.consumo.ConsumoFragmentActivity;
import com.talnovik.pepephone.activities.menu.consumo.Resumen;
import com.talnovik.pepephone.app.Pepephone;
import com.talnovik.pepephone.dtos.Factura;
import com.talnovik.pepephone.dtos.Llamada;
import com.talnovik.pepephone.fragments.menu.consumo.ConsumoDatosFragment;
import com.talnovik.pepephone.fragments.menu.consumo.ConsumoFacturasFragment;
import com.talnovik.pepephone.fragments.menu.consumo.ConsumoLlamadasFragment;
import com.talnovik.pepephone.fragments.menu.consumo.ConsumoVozFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stub.operator.OperatorServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Issue 6: ConsumoFragmentActivity's pager of four tabs and what each tab does, reached from the
 * start: launcher, Login as ana (one line), Resumen, then consultaVoz / consultaDatos or the menu's
 * facturas.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsumoPagerTest {

    /**
     * Positions in the invoice context menu's list, passed to performItemClick.
     */
    private static final int DESCARGAR = 0, BORRAR = 1, ENVIAR = 2; // submenu_facturas order

    private OperatorServer server;
    /**
     * Total number of tasks handed over. Tests compare it before and after an action.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Tasks handed over but not yet finished. Zero means every request has completed.
     */
    private final AtomicInteger running = new AtomicInteger();

    /** Runs the app's requests (AsyncTasks) on real threads, counting them. */
    private final Executor counting = r -> {
        // Counted before dispatch, so running is above zero as soon as execute returns.
        requests.incrementAndGet();
        running.incrementAndGet();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                r.run();
            } finally {
                // In finally, so a task that throws still lowers the count and the waits do not
                // hang.
                running.decrementAndGet();
            }
        });
    };

    @Before
    public void startServer() throws Exception {
        server = Host.startServer(true);
        // Set before any activity starts, so the app's first requests are counted too.
        ShadowPausedAsyncTask.overrideExecutor(counting);
    }

    @After
    public void stopServer() {
        // Requests still running get their replies from this test's server.
        Host.waitUntil(() -> running.get() == 0, 10000);
        // The override is cleared before the server goes away, so it does not carry into another
        // test.
        ShadowPausedAsyncTask.overrideExecutor(null);
        server.stop();
    }

    /** Logs in from the launcher as ana and returns the Resumen that Login opens. */
    private static Resumen resumen() {
        Login login = Host.follow(Host.launch());
        Pepephone app = (Pepephone) login.getApplication();
        // Login fetches the status on start; the form is filled only after it arrives.
        assertTrue(Host.waitUntil(() -> app.getApiStatus() != null, 10000));
        ((EditText) login.findViewById(R.id.login_username)).setText("ana.perez@example.com");
        ((EditText) login.findViewById(R.id.login_password)).setText("ana1234");
        // The click handler is called directly, with a null view.
        login.loginClicked(null);
        // Login starts Resumen only after the login reply, so the test polls for the started
        // intent.
        assertTrue(Host.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 10000));
        return Host.follow(login);
    }

    /** Logs in from the launcher and opens consumption: "voz", "datos" (Resumen) or "facturas" (menu). */
    private static ConsumoFragmentActivity open(String how) {
        Resumen resumen = resumen();
        // Any string other than "voz" or "datos" takes the menu route to invoices.
        if (how.equals("voz")) {
            resumen.consultaVoz(null);
        } else if (how.equals("datos")) {
            resumen.consultaDatos(null);
        } else {
            resumen.menuClicked(null);
            MenuPrincipal menu = Host.follow(resumen);
            menu.facturasClicked(null);
            // facturasClicked leads back to a Resumen, and the next follow opens the consumption
            // screen from there.
            resumen = Host.follow(menu);
        }
        return Host.follow(resumen);
    }

    private static Fragment shown(ConsumoFragmentActivity c) {
        ViewPager pager = c.findViewById(R.id.consumo_view_pager);
        // Pager pages are tagged "android:switcher:<pager id>:<position>", so the current item's
        // tag finds the fragment on screen.
        return c.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.consumo_view_pager + ":" + pager.getCurrentItem());
    }

    /**
     * Looks up a view inside the page shown at the moment of the call.
     */
    private static <T extends View> T inShown(ConsumoFragmentActivity c, int id) {
        return shown(c).getView().findViewById(id);
    }

    /**
     * Runs every task posted to the main looper, including handler messages from finished
     * requests.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger held on the view until the long-press timeout, then lifted. */
    private static void longPress(View view) {
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t. The point (5,5) lies inside the view.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Idling 100 ms past the long-press timeout lets the view's pending long-press check fire
        // before the lift.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    /** Long-presses an invoice row and picks one entry of its context menu. */
    private static void contextAction(ListView list, int position, int action) {
        // getChildAt counts visible children only. With row 1 at the top, position 3 is child 2.
        assertTrue(list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick());
        AlertDialog menu = (AlertDialog) Host.shownDialog();
        // The context menu is an AlertDialog list, so clicking an entry runs that action.
        shadowOf(menu.getListView()).performItemClick(action);
        idle();
    }

    /** A pull down from the list's top, past the refresh distance, and the release. */
    private static void pull(PullToRefreshListView view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        // Moves at y = 30, 70, … 390, ten events with event times spaced like y, then the release
        // at 410, 400 pixels below the press.
        for (int y = 30; y <= 410; y += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 410, 0));
    }

    private static File kept(ConsumoFragmentActivity c, Factura f) {
        return new File(c.getFilesDir(), "Pepephone/Facturas/600000001_" + f.getFechaFactura().replace("/", "") + ".pdf");
    }

    @Test
    public void opensOnAskedTabAndTabBarAndSwipesReachEveryTab() {
        ConsumoFragmentActivity c = open("datos");
        ViewPager pager = c.findViewById(R.id.consumo_view_pager);
        // consultaDatos opens the pager on the data tab.
        assertTrue(shown(c) instanceof ConsumoDatosFragment);
        // The pager loops: two swipes left of data are voice, then invoices.
        pager.setCurrentItem(pager.getCurrentItem() - 1);
        pager.setCurrentItem(pager.getCurrentItem() - 1);
        idle();
        assertTrue(shown(c) instanceof ConsumoFacturasFragment);
        int[] buttons = {R.id.imagevoz_layout, R.id.imagedatos_layout, R.id.imagellamadas_layout, R.id.imagefacturas_layout};
        int[] labels = {R.id.textvoz, R.id.textdatos, R.id.textllamadas, R.id.textfacturas};
        Class<?>[] tabs = {ConsumoVozFragment.class, ConsumoDatosFragment.class, ConsumoLlamadasFragment.class,
                ConsumoFacturasFragment.class};
        // Each tab-bar button must show its own fragment and turn its own label red.
        for (int i = 0; i < 4; i++) {
            c.findViewById(buttons[i]).performClick();
            idle();
            assertEquals(tabs[i], shown(c).getClass());
            assertEquals(c.getResources().getColor(R.color.rojo), ((TextView) c.findViewById(labels[i])).getCurrentTextColor());
        }
    }

    @Test
    public void voiceAndDataShowTheMonthWithLoaderAndReloadOnMonthChange() {
        ConsumoFragmentActivity c = open("voz");
        assertTrue(shown(c) instanceof ConsumoVozFragment);
        TextView total = inShown(c, R.id.consumo_resumen_voz_importe_total);
        View loader = inShown(c, R.id.fragment_consumo_voz_loader);
        // Waits for a total like "12.34 €" and a hidden loader, meaning the first month's reply
        // has been handled.
        assertTrue(Host.waitUntil(() -> total.getText().toString().matches("\\d+\\.\\d\\d €")
                && loader.getVisibility() == View.GONE, 10000));
        String thisMonth = total.getText().toString();

        List<Runnable> held = new ArrayList<>();
        // Holding the tasks keeps the month request pending, so the loader can be seen visible.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ((Spinner) c.findViewById(R.id.header_date_spinner)).setSelection(1);
        // Polls until the month change has queued its request.
        assertTrue(Host.waitUntil(() -> !held.isEmpty(), 5000));
        assertEquals(View.VISIBLE, loader.getVisibility());
        ShadowPausedAsyncTask.overrideExecutor(counting);
        // Released through counting, so running tracks them and the next wait sees them finish.
        held.forEach(counting::execute);
        // A different total shows the reply for the other month replaced the first one.
        assertTrue(Host.waitUntil(() -> !total.getText().toString().equals(thisMonth)
                && loader.getVisibility() == View.GONE, 10000));

        c.showData(null);
        idle();
        TextView used = inShown(c, R.id.consumo_resumen_datos_cantidad);
        TextView percent = inShown(c, R.id.consumo_graficas_porcentaje_textview);
        // Expects a used amount like "512.00MB" and a whole percentage like "42%".
        assertTrue(Host.waitUntil(() -> used.getText().toString().matches("\\d+\\.\\d\\dMB")
                && percent.getText().toString().matches("\\d+%"), 10000));
    }

    @Test
    public void callsReloadOnOnePullPageThroughMoreThanOnePageAndARowOpensTheDialler() {
        ConsumoFragmentActivity c = open("voz");
        c.showList(null);
        idle();
        PullToRefreshListView pullList = inShown(c, R.id.consumo_resumen_consumo_listview);
        ListView list = pullList.getRefreshableView();
        // The first page has 50 calls. Waiting for zero running keeps that load out of the request
        // count below.
        assertTrue(Host.waitUntil(() -> list.getAdapter().getCount() == 50 && running.get() == 0, 10000));
        int before = requests.get();
        pull(pullList);
        assertTrue(Host.waitUntil(() -> running.get() == 0, 10000));
        // The pull must cause exactly one request and leave the same 50 rows, not append them
        // again.
        assertEquals(1, requests.get() - before);
        assertEquals(50, list.getAdapter().getCount());

        // Bringing row 49, the last of the first page, into view must load a further page.
        list.setSelection(49);
        assertTrue(Host.waitUntil(() -> list.getAdapter().getCount() > 50, 10000));
        list.getChildAt(0).performClick();
        Intent dial = shadowOf(c).getNextStartedActivity();
        // Child 0 is the first visible row, so its item gives the number expected in the tel: Uri.
        Llamada first = (Llamada) list.getAdapter().getItem(list.getFirstVisiblePosition());
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:" + first.getMsisdn(), dial.getDataString());
    }

    @Test
    public void invoiceIsDownloadedKeptOpenedSentAndDeleted() throws Exception {
        ConsumoFragmentActivity c = open("facturas");
        assertTrue(shown(c) instanceof ConsumoFacturasFragment);
        ListView list = ((PullToRefreshListView) inShown(c, R.id.consumo_resumen_facturas_listview)).getRefreshableView();
        // Waits for the list to be filled and every request done before counting the pull's
        // request.
        assertTrue(Host.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 2 && running.get() == 0, 10000));
        int before = requests.get();
        pull((PullToRefreshListView) inShown(c, R.id.consumo_resumen_facturas_listview));
        assertTrue(Host.waitUntil(() -> running.get() == 0, 10000));
        assertEquals(1, requests.get() - before);
        Factura f = (Factura) list.getAdapter().getItem(0);
        File pdf = kept(c, f);
        // Nothing is on disk yet, so the tap below must download the invoice.
        assertFalse(pdf.exists());

        list.getChildAt(0).performClick();
        assertTrue(Host.waitUntil(pdf::exists, 10000));
        // Decoded as ISO-8859-1, which maps each byte to one char, so binary PDF bytes cannot
        // break the text search.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1)
                .contains("Factura " + f.getNumeroFactura()));
        // After saving, the listener opens the file with ACTION_VIEW.
        Intent view = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(pdf), view.getData());
        assertEquals("application/pdf", view.getType());

        contextAction(list, 0, ENVIAR);
        // The send action starts a chooser, and the ACTION_SEND intent travels inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(c).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(pdf), send.getParcelableExtra(Intent.EXTRA_STREAM));

        contextAction(list, 0, BORRAR);
        // BORRAR deletes the kept file.
        assertFalse(pdf.exists());
    }

    @Test
    public void anErrorAnswerToLoadMoreKeepsTheLoadMoreRow() {
        ConsumoFragmentActivity c = open("facturas");
        ListView list = ((PullToRefreshListView) inShown(c, R.id.consumo_resumen_facturas_listview)).getRefreshableView();
        assertTrue(Host.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 2 && running.get() == 0, 10000));
        int count = list.getAdapter().getCount();
        // Scrolls 40 pixels at a time until the last row, the load-more row, is on screen.
        while (list.getLastVisiblePosition() < count - 1) {
            list.scrollListBy(40);
            idle();
        }
        server.setApi("LISTA_FACTURAS", false); // the server answers with an error document
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The child index is the adapter position minus the first visible position.
        list.getChildAt(count - 1 - list.getFirstVisiblePosition()).performClick();
        // The request's and the listener's progress dialogs; the listener hides its own just before the answer is handled.
        assertTrue(Host.waitUntil(() -> ShadowDialog.getShownDialogs().size() >= dialogs + 2
                && !ShadowDialog.getLatestDialog().isShowing(), 10000));
        // waitUntil must time out: the row count stays the same for the whole second.
        assertFalse(Host.waitUntil(() -> list.getAdapter().getCount() != count, 1000));
    }

    @Test
    public void contextMenuActsOnThePressedInvoiceAndNotOnTheLoadMoreRow() {
        ConsumoFragmentActivity c = open("facturas");
        ListView list = ((PullToRefreshListView) inShown(c, R.id.consumo_resumen_facturas_listview)).getRefreshableView();
        // While the list is at its top, child 2 is position 2.
        assertTrue(Host.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 3, 10000));
        ListPopupWindow offered = ShadowListPopupWindow.getLatestListPopupWindow();
        longPress(list.getChildAt(2));
        // A new popup after the press shows that the invoice row reacted to the long press.
        assertNotSame(offered, ShadowListPopupWindow.getLatestListPopupWindow());
        contextAction(list, 2, DESCARGAR);
        File pressed = kept(c, (Factura) list.getAdapter().getItem(2));
        assertTrue(Host.waitUntil(pressed::exists, 10000));
        // The neighbouring invoices stay absent, so the action used the pressed row only.
        assertFalse(kept(c, (Factura) list.getAdapter().getItem(1)).exists());
        assertFalse(kept(c, (Factura) list.getAdapter().getItem(3)).exists());

        // Scrolled to the end, the last row, "load more", is drawn on a recycled invoice row.
        int last = list.getAdapter().getCount() - 1;
        while (list.getLastVisiblePosition() < last) {
            list.scrollListBy(40);
            idle();
        }
        offered = ShadowListPopupWindow.getLatestListPopupWindow();
        longPress(list.getChildAt(last - list.getFirstVisiblePosition()));
        // No new popup, so the load-more row ignores the long press.
        assertSame(offered, ShadowListPopupWindow.getLatestListPopupWindow());

        // The lift is a tap on "load more", which adds last year's 12 invoices.
        assertTrue(Host.waitUntil(() -> list.getAdapter().getCount() == last + 13 && running.get() == 0, 10000));

        // Tapped twice before the reply, it asks once for the year before, which adds its one invoice once.
        while (list.getLastVisiblePosition() < last + 12) {
            list.scrollListBy(40);
            idle();
        }
        // The new load-more row sits at last + 12, after the 12 added invoices.
        View more = list.getChildAt(last + 12 - list.getFirstVisiblePosition());
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        more.performClick();
        more.performClick();
        // Two taps queued one task, because the second tap came while the first request was still
        // pending.
        assertEquals(1, held.size());
        ShadowPausedAsyncTask.overrideExecutor(counting);
        held.forEach(counting::execute);
        // Exactly one more row: the earlier year's single invoice, added once.
        assertTrue(Host.waitUntil(() -> list.getAdapter().getCount() == last + 14 && running.get() == 0, 10000));
    }

    @Test
    public void repliesArrivingAfterTheScreenIsLeftAreDropped() {
        Resumen resumen = resumen();
        resumen.consultaVoz(null);
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        // The activity is built by hand from the intent Resumen started, so its lifecycle can be
        // driven step by step.
        ActivityController<ConsumoFragmentActivity> screen = Robolectric.buildActivity(
                ConsumoFragmentActivity.class, shadowOf(resumen).getNextStartedActivity()).setup();
        // Its first requests are held back before any reply can arrive.
        assertTrue(Host.waitUntil(() -> !held.isEmpty(), 5000));
        // Destroyed while every request is still pending.
        screen.pause().stop().destroy();
        ShadowPausedAsyncTask.overrideExecutor(counting);
        held.forEach(counting::execute);
        // The replies reach the tabs' handlers on the main looper, which rethrows what they throw.
        assertTrue(Host.waitUntil(() -> running.get() == 0, 10000));
        // Keeps the looper running for another second so late replies are delivered. The test
        // fails if handling one throws.
        Host.waitUntil(() -> false, 1000);
    }
}
