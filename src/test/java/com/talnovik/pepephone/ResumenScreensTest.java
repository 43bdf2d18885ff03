/*
 * Drives the consumption screens end to end under Robolectric: logging in through Exit and Login,
 * then moving between Resumen, ResumenVoz, ResumenDatos, ResumenDetalle and Facturas with the
 * footer tabs, and checking texts, charts, dialogs and paging against the operator server's data.
 * Each test starts its own server; helpers wait for asynchronous loads with Host.waitUntil and
 * follow started activities with Host.follow. Two tests shrink the static
 * ResumenDetalle.NUMERO_REG_POR_PAGINA and put it back in finally, because the change would
 * otherwise carry over to later tests. The last two tests call DetalleConsumo, Pepephone and
 * GraficasUtils directly on hand-built chart data.
 */
package com.talnovik.pepephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talnovik.pepephone.activities.Exit;
import com.talnovik.pepephone.activities.Login;
import com.talnovik.pepephone.activities.menu.consumo.Facturas;
import com.talnovik.pepephone.activities.menu.consumo.Resumen;
import com.talnovik.pepephone.activities.menu.consumo.ResumenBase;
import com.talnovik.pepephone.activities.menu.consumo.ResumenDatos;
import com.talnovik.pepephone.activities.menu.consumo.ResumenDetalle;
import com.talnovik.pepephone.activities.menu.consumo.ResumenVoz;
import com.talnovik.pepephone.app.Pepephone;
import com.talnovik.pepephone.dtos.DetalleConsumo;
import com.talnovik.pepephone.dtos.Factura;
import com.talnovik.pepephone.dtos.GraficaConsumo;
import com.talnovik.pepephone.dtos.GraficaDia;
import com.talnovik.pepephone.dtos.Llamada;
import com.talnovik.pepephone.utils.ContactUtils;
import com.talnovik.pepephone.utils.GraficasUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.operator.OperatorServer;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The consumption screens after logging in from the launcher, against the stand-in server. The
 * figures are the server's sums of stubs/server/data.json, which do not depend on the day.
 */
@RunWith(RobolectricTestRunner.class)
public class ResumenScreensTest {

    private OperatorServer server;

    @Before
    public void startServer() throws Exception {
        server = Host.startServer(true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in from the given Exit and returns the screen Login opens. */
    private static <T extends Activity> T logIn(Exit exit, String email, String password) {
        // Exit is expected to start Login, which is followed into a live activity.
        Login login = Host.follow(exit);
        // Login is not used until the application holds an API status.
        assertTrue(Host.waitUntil(() -> ((Pepephone) login.getApplication()).getApiStatus() != null, 10000));
        ((EditText) login.findViewById(R.id.login_username)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        // Calls the button's handler directly instead of clicking the view.
        login.loginClicked(null);
        assertTrue(Host.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 10000));
        // The caller's T decides the screen type; a wrong one fails at the caller's assignment
        // with a ClassCastException.
        return Host.follow(login);
    }

    private static Resumen ana() {
        // Logs in the one-line customer from the launcher's Exit.
        return logIn(Host.launch(), "ana.perez@example.com", "ana1234");
    }

    /** Luis's default line is stored and the widget of {@code linea} opens the app, as Exit's widget entry does. */
    private static Resumen luisFromWidget(String linea) {
        ((Pepephone) RuntimeEnvironment.getApplication()).saveDefaultLine("611000001");
        // The same extra a widget tap sends in OldWidgetsTest, choosing which line Resumen opens
        // on.
        Intent widget = new Intent(RuntimeEnvironment.getApplication(), Exit.class)
                .putExtra("INTENT_LINEA_ACTIVA", linea);
        return logIn(Robolectric.buildActivity(Exit.class, widget).setup().get(), "luis.garcia@example.com", "luis1234");
    }

    private static <T extends Activity> T footer(Activity from, Consumer<ResumenBase> tab) {
        // Each footer tab is a ResumenBase handler that starts the next screen, which is then
        // followed.
        tab.accept((ResumenBase) from);
        return Host.follow(from);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitText(Activity a, int id, String expected) {
        // On timeout the message describes the screen, so the actual text can be seen.
        assertTrue(Host.describe(a), Host.waitUntil(() -> expected.equals(text(a, id)), 10000));
    }

    private static void chooseMonth(Activity a, int position) {
        ((Spinner) a.findViewById(R.id.header_date_spinner)).setSelection(position);
    }

    /** The stand-in draws the size asked for, three quarters as high as wide; the layout's placeholder is 48x24. */
    private static void waitChart(Activity a, int id) {
        // Passes only once the drawable's bitmap is wider than the 48-pixel placeholder with the
        // 3:4 ratio; a 400-wide chart must be 300 high.
        ImageView chart = a.findViewById(id);
        assertTrue(Host.waitUntil(() -> {
            Bitmap b = ((BitmapDrawable) chart.getDrawable()).getBitmap();
            return b != null && b.getWidth() > 48 && b.getHeight() == (int) (b.getWidth() * 0.75);
        }, 10000));
    }

    private static List<Dialog> newsDialogs() {
        List<Dialog> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // ProgressDialog is itself an AlertDialog, so it is excluded to count only the news
            // alerts; the shown-dialog list holds every dialog shown in the test.
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
                out.add(d);
            }
        }
        return out;
    }

    @Test
    public void resumenShowsTheMonthTotalsAndTheNewsOncePerHash() {
        Resumen resumen = ana();
        // The figure has a leading space; waiting on it also means the month's data has arrived
        // before the other texts are read.
        waitText(resumen, R.id.consumo_resumen_voz_importe, " 28.39€");
        assertEquals("658.70MB", text(resumen, R.id.consumo_resumen_datos_cantidad));
        assertEquals("1024.00MB", text(resumen, R.id.consumo_resumen_datos_disponibles));
        // 658.70MB of the 1024MB allowance truncates to 658/1024, which is 64%.
        assertEquals("64%", text(resumen, R.id.consumo_graficas_porcentaje_textview));
        assertEquals(1, newsDialogs().size());
        assertTrue(shadowOf((AlertDialog) newsDialogs().get(0)).getMessage().toString()
                .contains("Ya puedes consultar tus facturas"));

        // With tax shown, the voice total is the server's total with tax; the news is not shown again.
        resumen.getSharedPreferences("pepephoneprefs", 0).edit().putBoolean("SP_MOSTRAR_IMPUESTO", true).commit();
        // A new Resumen with no intent rereads the tax preference and the news flag.
        Resumen again = Robolectric.buildActivity(Resumen.class).setup().get();
        waitText(again, R.id.consumo_resumen_voz_importe, " 34.36€");
        // Still one: the news already seen is not shown again.
        assertEquals(1, newsDialogs().size());
    }

    @Test
    public void resumenWithTheChartsClosedGoesToTheMenuWithoutTheNews() {
        // With the charts API closed, Resumen goes straight on and the news flag is left unset.
        server.setApi("GRAFICAS_CONSUMO", false);
        Resumen resumen = ana();
        assertTrue(resumen.isFinishing());
        assertEquals(0, newsDialogs().size());
        assertFalse(resumen.getSharedPreferences("pepephoneprefs", 0).getBoolean("noticia-facturas-1", false));
    }

    @Test
    public void resumenLineSpinnerSwitchesTheLine() {
        Resumen resumen = luisFromWidget("611000002");
        // Opened on the line from the widget extra, not the stored default 611000001.
        waitText(resumen, R.id.consumo_resumen_datos_cantidad, "8750.00MB");
        assertEquals(" 0.00€", text(resumen, R.id.consumo_resumen_voz_importe));

        ((Spinner) resumen.findViewById(R.id.header_linea_spinner)).setSelection(0);
        waitText(resumen, R.id.consumo_resumen_datos_cantidad, "308.20MB");
        assertEquals(" 11.39€", text(resumen, R.id.consumo_resumen_voz_importe));
        assertEquals("30%", text(resumen, R.id.consumo_graficas_porcentaje_textview));
        assertEquals("Trabajo", text(resumen, R.id.header_linea_spinner_button));
    }

    @Test
    public void vozAndDatosShowTheChosenMonthWithTheirChart() {
        ResumenVoz voz = footer(ana(), r -> r.showVoz(null));
        // The total is national plus SMS, 27.22 + 1.17 = 28.39; international with nothing to show
        // reads "-".
        waitText(voz, R.id.consumo_resumen_voz_importe_total, "28.39 €");
        assertEquals("27.22 €", text(voz, R.id.consumo_resumen_voz_importe_nacional));
        assertEquals("1.17 €", text(voz, R.id.consumo_resumen_voz_importe_sms));
        assertEquals("-", text(voz, R.id.consumo_resumen_voz_importe_internacional));
        waitChart(voz, R.id.consumo_resumen_voz_imageview);

        // Position 1 of the month spinner is the month before the current one.
        chooseMonth(voz, 1);
        waitText(voz, R.id.consumo_resumen_voz_importe_total, "13.87 €");
        assertEquals("1.45 €", text(voz, R.id.consumo_resumen_voz_importe_internacional));

        ResumenDatos datos = footer(voz, r -> r.showData(null));
        waitText(datos, R.id.consumo_resumen_datos_cantidad, "1192.00MB");
        // 1192MB over the 1024MB allowance truncates to 116%, above 100.
        assertEquals("116%", text(datos, R.id.consumo_graficas_porcentaje_textview));
        assertEquals("1192.00MB", text(datos, R.id.consumo_datos_nacional));
        assertEquals("-", text(datos, R.id.consumo_datos_roaming));
        waitChart(datos, R.id.consumo_resumen_datos_imageview);
    }

    /** The device's contacts: one, for 915551234; it keeps the cursors it gives. */
    public static class Contacts extends ContentProvider {
        /**
         * Static, so queries from any provider instance are collected and every cursor given out
         * can be checked for closing.
         */
        static final List<Cursor> given = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            // Only 915551234 has a contact; any other number gets an empty cursor with the asked
            // columns.
            if (uri.getLastPathSegment().equals("915551234")) c.addRow(new Object[] {1, "Oficina", "915551234"});
            given.add(c);
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void detallePagesThroughTheCalls() {
        // Registers the provider under the contacts authority so ContactUtils lookups reach it.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        Contacts.given.clear();
        // Both are static, so they are emptied for the lookups of this test to reach the provider.
        ContactUtils.getInstance().getCache().clear();
        ResumenDetalle detalle = footer(ana(), r -> r.showList(null));
        ListView list = detalle.findViewById(R.id.consumo_resumen_consumo_listview);
        assertTrue(Host.waitUntil(() -> list.getAdapter().getCount() == 50, 10000));
        // Kept to check later that going back reloads the first page as new objects.
        Object first = list.getAdapter().getItem(0);
        // A row names its number's contact (the fourth call); every cursor of the lookups is closed.
        list.setSelection(3);
        assertTrue(Host.waitUntil(() -> Host.texts(detalle).contains("Oficina"), 5000));
        assertFalse(Contacts.given.isEmpty());
        for (Cursor c : Contacts.given) {
            assertTrue(c.isClosed());
        }

        // 62 calls this month, newest first: the next page adds the last 12, the previous one shows page 1 again.
        detalle.siguienteClicked(null);
        assertTrue(Host.waitUntil(() -> list.getAdapter().getCount() == 62, 10000));
        String oldest = ((Llamada) list.getAdapter().getItem(61)).getFecha();
        assertTrue(oldest, oldest.startsWith("01/") && oldest.endsWith(" 15:58:41"));

        detalle.anteriorClicked(null);
        assertTrue(Host.waitUntil(() -> list.getAdapter().getCount() != 62, 10000));
        // Going back replaces the list with page 1 instead of removing rows.
        assertEquals(50, list.getAdapter().getCount());
        assertEquals(((Llamada) first).getFecha(), ((Llamada) list.getAdapter().getItem(0)).getFecha());
        assertNotSame(first, list.getAdapter().getItem(0));

        // Last month has 26 calls, on one page that replaces the list.
        chooseMonth(detalle, 1);
        assertTrue(Host.waitUntil(() -> list.getAdapter().getCount() == 26, 10000));
        // A fecha starting dd/MM/ gives "/MM/" for substring(2, 6), so every row must be in the
        // previous month.
        String mes = String.format("/%02d/", YearMonth.now().minusMonths(1).getMonthValue());
        for (int i = 0; i < 26; i++) {
            assertEquals(mes, ((Llamada) list.getAdapter().getItem(i)).getFecha().substring(2, 6));
        }
    }

    @Test
    public void detallePreviousGoesBackOnePageAndStopsAtTheFirst() {
        String porPagina = ResumenDetalle.NUMERO_REG_POR_PAGINA;
        // 62 calls at 20 per page make pages of 20, 20, 20 and 2; each next page appends, so the
        // list grows 20, 40, 60, 62.
        ResumenDetalle.NUMERO_REG_POR_PAGINA = "20";
        try {
            ResumenDetalle detalle = footer(ana(), r -> r.showList(null));
            ListView list = detalle.findViewById(R.id.consumo_resumen_consumo_listview);
            assertTrue(Host.waitUntil(() -> list.getAdapter().getCount() == 20, 10000));
            String first = ((Llamada) list.getAdapter().getItem(0)).getFecha();
            String lastOfFirst = ((Llamada) list.getAdapter().getItem(19)).getFecha();
            detalle.siguienteClicked(null);
            assertTrue(Host.waitUntil(() -> list.getAdapter().getCount() == 40, 10000));
            String page2 = ((Llamada) list.getAdapter().getItem(20)).getFecha();
            detalle.siguienteClicked(null);
            assertTrue(Host.waitUntil(() -> list.getAdapter().getCount() == 60, 10000));
            String page3 = ((Llamada) list.getAdapter().getItem(40)).getFecha();
            // 62 calls: page 4 holds the last 2. Back one page at a time, and the first page stays the first.
            detalle.siguienteClicked(null);
            assertTrue(Host.waitUntil(() -> list.getAdapter().getCount() == 62, 10000));
            // From page 4 each previous shows one page of 20: page 3, 2, 1, then page 1 again,
            // with the matching first row.
            String[] pages = {"3", "2", "1", "1"};
            String[] tops = {page3, page2, first, first};
            for (int i = 0; i < 4; i++) {
                detalle.anteriorClicked(null);
                String label = "Página " + pages[i];
                assertTrue(text(detalle, R.id.consumo_resumen_consumo_paginacion),
                        Host.waitUntil(() -> label.equals(text(detalle, R.id.consumo_resumen_consumo_paginacion)), 10000));
                assertEquals(20, list.getAdapter().getCount());
                assertEquals(tops[i], ((Llamada) list.getAdapter().getItem(0)).getFecha());
            }
            // After the extra previous, page 1 still ends with its 20th call.
            assertEquals(lastOfFirst, ((Llamada) list.getAdapter().getItem(19)).getFecha());
        } finally {
            ResumenDetalle.NUMERO_REG_POR_PAGINA = porPagina;
        }
    }

    @Test
    public void detalleScrollsOnTheLineChosenInTheSpinner() {
        String porPagina = ResumenDetalle.NUMERO_REG_POR_PAGINA;
        // At 15 per page, 611000001's 19 calls are 15 first, then 4 more.
        ResumenDetalle.NUMERO_REG_POR_PAGINA = "15";
        try {
            ResumenDetalle detalle = footer(luisFromWidget("611000002"), r -> r.showList(null));
            ListView list = detalle.findViewById(R.id.consumo_resumen_consumo_listview);
            assertTrue(Host.waitUntil(() -> list.getAdapter().getCount() == 15, 10000));
            Object first = list.getAdapter().getItem(0);
            // 611000001 has 19 calls this month: 15 on the first page, 4 more at the end of the list.
            ((Spinner) detalle.findViewById(R.id.header_linea_spinner)).setSelection(0);
            // Waits on a new first item, since both lines fill 15 rows.
            assertTrue(Host.waitUntil(() -> list.getAdapter().getItem(0) != first, 10000));
            // Selecting the last row scrolls to the end, which loads the next page onto the same
            // list.
            list.setSelection(14);
            assertTrue(Host.waitUntil(() -> list.getAdapter().getCount() != 15, 10000));
            assertEquals(19, list.getAdapter().getCount());
        } finally {
            ResumenDetalle.NUMERO_REG_POR_PAGINA = porPagina;
        }
    }

    @Test
    public void detalleOfADataOnlyLineShowsTheNoServiceMessage() {
        // 611000003 is expected to have no voice service, so the list hides and its empty view
        // shows.
        ResumenDetalle detalle = footer(luisFromWidget("611000003"), r -> r.showList(null));
        View empty = detalle.findViewById(R.id.consumo_resumen_consumo_empty_listview);
        assertTrue(Host.waitUntil(() -> empty.getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, detalle.findViewById(R.id.consumo_resumen_consumo_listview).getVisibility());
    }

    @Test
    public void facturasListsTheInvoicesOfTheYear() {
        Facturas facturas = footer(ana(), r -> r.showFacturas(null));
        ListView list = facturas.findViewById(R.id.consumo_resumen_facturas_listview);
        assertTrue(Host.describe(facturas), Host.waitUntil(() -> list.getAdapter() != null, 10000));
        // One invoice per closed month of this year, newest first, then the "load more" row.
        YearMonth now = YearMonth.now();
        // One invoice per closed month plus the load-more row: in the fifth month, four invoices
        // and one row make five; in the first month only the row is there.
        assertEquals(now.getMonthValue(), list.getAdapter().getCount());
        for (int i = 0; i < now.getMonthValue() - 1; i++) {
            YearMonth mes = now.minusMonths(i + 1);
            // Invoice numbers are F, the year, a two-digit month and the one-line customer's
            // msisdn.
            assertEquals(String.format("F%d%02d-600000001", mes.getYear(), mes.getMonthValue()),
                    ((Factura) list.getAdapter().getItem(i)).getNumeroFactura());
        }
    }

    /**
     * Builds one chart series with zero roaming, one GraficaDia per day value given.
     */
    private static GraficaConsumo grafica(String tipo, String total, String totalII, String... dias) {
        GraficaConsumo g = new GraficaConsumo();
        g.setAttTipo(tipo);
        g.setTotalConsumo(total);
        g.setTotalConsumoII(totalII);
        g.setTotalConsumoRoaming("0");
        ArrayList<GraficaDia> list = new ArrayList<>();
        for (String d : dias) {
            GraficaDia dia = new GraficaDia();
            dia.setConsumo(d);
            dia.setConsumoRoaming("0");
            list.add(dia);
        }
        g.setGraficaDiasList(list);
        return g;
    }

    private static DetalleConsumo detalle(GraficaConsumo... graficas) {
        DetalleConsumo d = new DetalleConsumo();
        for (GraficaConsumo g : graficas) {
            d.getGraficasConsumoList().add(g);
        }
        return d;
    }

    @Test
    public void dataPercentageAndVoicePriceRules() {
        DetalleConsumo d = detalle(grafica("DAT", "1536.7", "1536.7"), grafica("VOZ", "3.20", "3.87"));
        // Both figures are truncated before dividing; the line's maximum comes with a decimal comma.
        assertEquals("75", d.getPorcentajeConsumoDatos("2048,00"));
        assertEquals("0", d.getPorcentajeConsumoDatos(""));
        // "0,50" truncates to a zero maximum, which gives "0" like an empty one.
        assertEquals("0", d.getPorcentajeConsumoDatos("0,50"));
        // Without a DAT series the data percentage is "0".
        assertEquals("0", detalle(grafica("VOZ", "3.20", "3.87")).getPorcentajeConsumoDatos("1024,00"));
        // The taxed total is totalConsumoII; without tax, totalConsumo.
        assertEquals("3.87", d.getTotalConsumoVoz(true));
        assertEquals("3.20", d.getTotalConsumoVoz(false));
        // Without a VOZ series the voice total is empty.
        assertEquals("", detalle(grafica("DAT", "1", "1")).getTotalConsumoVoz(false));
        // 64 maps to the 60 bar, 116 is capped at the 100 bar, and text that is not a number gets
        // the 0 bar.
        assertEquals(R.drawable.barra_horizontal_60, Pepephone.getBarraHorizontalDrawableId("64"));
        assertEquals(R.drawable.barra_horizontal_100, Pepephone.getBarraHorizontalDrawableId("116"));
        assertEquals(R.drawable.barra_horizontal_0, Pepephone.getBarraHorizontalDrawableId("x"));
    }

    @Test
    public void chartQueryCarriesOnlyTheAskedSeriesOnce() {
        DetalleConsumo d = detalle(grafica("DAT", "40", "40", "40", "0"), grafica("VOZ", "1.5", "1.8", "1.5", "0.5"));
        String voz = GraficasUtils.makeUrl(d, true, null, 400, 300);
        // The URL must hold exactly one data parameter, so only the asked series is sent.
        assertEquals(1, voz.split("&chd=").length - 1);
        // The voice days 1.5 and 0.5 match shares of their 2.0 sum, 75.0 and 25.0.
        assertTrue(voz, voz.contains("&chd=t:75.0,25.0&chxr=0,0,31,5|1,0,2,1&chm="));
        String datos = GraficasUtils.makeUrl(d, false, null, 400, 300);
        // Asking for data also yields exactly one axis-range parameter.
        assertEquals(1, datos.split("&chxr=").length - 1);
        assertTrue(datos, datos.contains("&chd=t:97.56,0.0&"));
    }
}
