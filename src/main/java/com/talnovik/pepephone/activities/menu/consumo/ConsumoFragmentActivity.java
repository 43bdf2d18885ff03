package com.talnovik.pepephone.activities.menu.consumo;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talnovik.pepephone.R;
import com.talnovik.pepephone.analytics.GoogleAnalyticsManager;
import com.talnovik.pepephone.base.CustomActivity;
import com.talnovik.pepephone.fragments.menu.consumo.ConsumoBaseFragment;
import com.talnovik.pepephone.fragments.menu.consumo.ConsumoDatosFragment;
import com.talnovik.pepephone.fragments.menu.consumo.ConsumoFacturasFragment;
import com.talnovik.pepephone.fragments.menu.consumo.ConsumoLlamadasFragment;
import com.talnovik.pepephone.fragments.menu.consumo.ConsumoVozFragment;
import com.talnovik.pepephone.utils.CLog;
import com.talnovik.pepephone.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

/**
 * Usage screen with four tabs (voice, data, calls, bills) in a ViewPager that loops. The adapter
 * reports NUMBER_OF_PAGES * INFINITE_LOOPS pages and each index is reduced modulo NUMBER_OF_PAGES,
 * so the user can swipe either way without reaching an edge.
 */
public class ConsumoFragmentActivity extends CustomActivity implements
        ViewPager.OnPageChangeListener {
    // TODO: crear hilos para cargar los datos desde vista de voz.
    // TODO: crear hilo para todas las llamads.
    /**
     * Variables globales de fecha a tipo String
     */
    protected String				fechaMes;
    protected String				fechaMesNoNumerico;
    protected String				fechaAnio;
    protected String				fechaInicio;
    protected String				fechaFin;

    protected Spinner				dateChangerSpinner;
    protected Button				fechaCabecera;

    private ViewPager				mViewPager;
    /**
     * Must match the number of *_POSITION constants and the cases in getItem and onPageSelected.
     */
    public final static int			NUMBER_OF_PAGES		= 4;
    public final static int			INFINITE_LOOPS			= 1000;                                                            // number
    // of
    // loops
    // to
    // swipe
    // trough
    public final static int			VOZ_POSITION			= 0;
    public final static int			DATOS_POSITION		= 1;
    public final static int			LLAMADAS_POSITION		= 2;
    public final static int			FACTURAS_POSITION 	= 3;

    private MyFragmentPagerAdapter	mMyFragmentPagerAdapter;
    /**
     * Set on the spinner's first selection event, so that event does not trigger a detail request
     * of its own; later selections do trigger one.
     */
    private boolean					alreadyCalled			= false;
    /**
     * Keeps a position chosen from the intent from being overridden by a later navigation request.
     */
    private boolean					viewPagerPositionSet	= false;

    /**
     * OnCreate method
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.consumo_activity);

        /**
         * GUI variable initialization
         */
        fechaCabecera = (Button) findViewById(R.id.header_date_button);

        /**
         * Call the fechaChanger method to initiate the spinner to change the
         * date
         */
        initDateChanger();

        if (this.getIntent().getStringExtra("INTENT_LINEA_ACTIVA") != null) {
            this.lineaActiva = this.getIntent().getStringExtra("INTENT_LINEA_ACTIVA");
        }
        initLineaSpinner();
        mViewPager = (ViewPager) findViewById(R.id.consumo_view_pager);
        mMyFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mMyFragmentPagerAdapter);
        mViewPager.setOnPageChangeListener(this);

        // Marcamos por defecto "Voz"
        selectVozButton();

        // gotoConsumoFacturas()
        if (getIntent().getBooleanExtra("INTENT_GOTO_CONSUMO_FACTURAS", false)) {
            // Tabs are selected in the middle of the virtual range (4 * 1000 / 2 = 2000) plus the
            // tab offset, e.g. 2003 for bills, so there are 2000 pages to swipe to either side.
            // 2000 % 4 == 0, so the offset is also the tab index.
            mViewPager.setCurrentItem(NUMBER_OF_PAGES * INFINITE_LOOPS / 2 + FACTURAS_POSITION, false);
            viewPagerPositionSet = true;
        }
        // gotoConsumoDatos()
        else if (alreadyCalled && !viewPagerPositionSet && getIntent().getBooleanExtra("INTENT_GOTO_CONSUMO_DATOS", false)) {
            mViewPager.setCurrentItem(NUMBER_OF_PAGES * INFINITE_LOOPS / 2 + DATOS_POSITION, false);
            viewPagerPositionSet = true;
        }
        // gotoConsumoVoz() or default
        else {
            mViewPager.setCurrentItem(NUMBER_OF_PAGES * INFINITE_LOOPS / 2 + VOZ_POSITION, false);
        }
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    }

    /**
     * initDateChanger() method
     *
     * This method is to initialize the spinner to change the month of
     * consumption and update status on 'Totales' that is found on the header
     */
    protected void initDateChanger() {
        dateChangerSpinner = (Spinner) findViewById(R.id.header_date_spinner);

        // Set the button to make it visible, this is always visible
        // in case the field is not defined right inside the xml file. With
        // this code it is assured that it will be shown
        fechaCabecera.setVisibility(View.VISIBLE);

        // Create the adapter for the spinner
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_layout);

        // Initialize the adapter with the desired content
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;

        //add remaining months
        while (month > 0 && adapter.getCount() < 7) {
            adapter.add(Utils.getMesLetras(month, this) + " " + year);
            month--;
        }
        //add remaining months of last year to fill 7 months if any is missing
        if (adapter.getCount() < 7) {
            year--;
            month = 12;
            while (adapter.getCount() < 7) {
                adapter.add(Utils.getMesLetras(month, this) + " " + year);
                month--;
            }
        }

        // Initialize the spinner with the adapter created above
        dateChangerSpinner.setAdapter(adapter);

        dateChangerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Change the said input text to the selection on spinner
                CLog.d((String) dateChangerSpinner.getSelectedItem());
                fechaCabecera.setText((String) dateChangerSpinner.getSelectedItem());

                // Obtain all the new dates from the getFecha methods
                fechaMes = getFechaMes();
                fechaMesNoNumerico = Utils.getMesLetras(getFechaMes(), getApplicationContext());
                fechaAnio = getFechaAnio();
                // Zero-pads the month, e.g. month 3 of 2014 gives "01/03/2014".
                fechaInicio = "01/"
                        + (Integer.valueOf(fechaMes).intValue() < 10 ? "0" + fechaMes : fechaMes)
                        + "/" + fechaAnio;
                fechaFin = getFechaFin(fechaMes, fechaAnio);

                if (alreadyCalled) {
                    //Peticion Detalle.
                    callDetalle();
                }
                else {
                    alreadyCalled = true;

                    if (alreadyCalled && !viewPagerPositionSet && getIntent().getBooleanExtra("INTENT_GOTO_CONSUMO_DATOS", false)) {
                        mViewPager.setCurrentItem(NUMBER_OF_PAGES * INFINITE_LOOPS / 2 + DATOS_POSITION);
                        viewPagerPositionSet = true;
                    }

                    // The adapter is set in onCreate, so it is null only if this listener fires
                    // before that.
                    if (mMyFragmentPagerAdapter == null) {
                        callDetalle();
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Check if there is preselection on month
        int preseleccion = getIntent().getIntExtra("INTENT_RESUMEN_FECHA_SELECCION", -1);
        if (preseleccion != -1) {
            // Resetting makes the preselected month's selection event count as the first one, so
            // it does not send its own detail request.
            alreadyCalled = false;
            dateChangerSpinner.setSelection(preseleccion);

        }

    }

    /**
     * This method is connected to the base methods that has an OnClickListener
     * on the button that displays the actual month
     *
     * @param view
     */
    public void dateHeaderClicked(View view) {
        d("dateHeaderClicked");

        // Make sure that the spinner is not null
        if (dateChangerSpinner == null) {
            initDateChanger();
        }

        // Perform that the user has clicked the button so it will open the
        // spinner and choose
        dateChangerSpinner.performClick();
    }

    /**
     * This method simply gets the month out of the Spinner
     *
     * @return Returns the string of the month from any year
     */
    public String getFechaMes() {
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int selectedPos = dateChangerSpinner.getSelectedItemPosition();

        // Reverses the spinner layout: position 0 is the current month, and every step back is one
        // month earlier, wrapping past January. In February, position 3 gives 2 - 3 = -1, then +12
        // = 11 (November).
        int mes = month - selectedPos;

        if (mes < 1) {
            mes += 12;
        }

        CLog.w("seleccionado mes: " + mes);
        return "" + mes;
    }

    /**
     * This method simply gets the year out of the Spinner
     *
     * @return Returns a string of the year
     */
    public String getFechaAnio() {
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int selectedPos = dateChangerSpinner.getSelectedItemPosition();

        int mes = month - selectedPos;
        int anio = Calendar.getInstance().get(Calendar.YEAR);
        // Same arithmetic as getFechaMes: a wrapped month belongs to the previous year. The
        // spinner holds only 7 entries, so it never goes back more than one year.
        if (mes < 1) {
            anio--;
        }

        CLog.w("seleccionado anio: " + anio);
        return anio + "";
    }

    public String getFechaInicio() {
        return fechaInicio;
    }

    public String getFechaFin() {
        return fechaFin;
    }

    public void showVoz(View view) {
        mViewPager.setCurrentItem(NUMBER_OF_PAGES * INFINITE_LOOPS / 2 + VOZ_POSITION, false);
    }

    public void showData(View view) {
        mViewPager.setCurrentItem(NUMBER_OF_PAGES * INFINITE_LOOPS / 2 + DATOS_POSITION, false);
    }

    public void showList(View view) {
        mViewPager.setCurrentItem(NUMBER_OF_PAGES * INFINITE_LOOPS / 2 + LLAMADAS_POSITION, false);
    }

    public void showFacturas(View view) {
        mViewPager.setCurrentItem(NUMBER_OF_PAGES * INFINITE_LOOPS / 2 + FACTURAS_POSITION, false);
    }

    /**
     * Utility method to get a Bitmap from the asset folder
     */
    public static Bitmap getBitmapFromAsset(Context context, String strName) {
        // Returns null if the asset cannot be opened or decoded. The stream is closed once decoded.
        AssetManager assets = context.getAssets();

        InputStream istr;
        Bitmap bitmap = null;

        try {
            istr = assets.open(strName);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        }
        catch (IOException e) {}

        return bitmap;
    }

    /**
     * getFechaFin method
     *
     * This method is used to obtain the ending date limit for the selected
     * month: the first day of the following month. Some simple algorithms are
     * needed to apply to int dates and then turn them into strings
     * Please remember this:
     * !!!Calendar month is initialized to 0 and not to 1!!!
     * 
     * @param fechaMes
     * @param fechaAnio
     * @return returns a joint string of the final date
     */
    public String getFechaFin(String fechaMes, String fechaAnio) {
        // Returns the first day of the month after the selected one, as dd/MM/yyyy. December rolls
        // over to the next year, e.g. 12/2013 gives "01/01/2014". Month and year must be numeric
        // strings, or Integer.valueOf throws.
        String fechaRetorno = "";

        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        int mes = Integer.valueOf(fechaMes);
        int anio = Integer.valueOf(fechaAnio);

        // Para meses del año en curso validamos si reconsideramos el mes
        // actual
        if (mes == currentMonth && anio == currentYear) {

            // Today's date for the current month is always overwritten by one of the two branches
            // below, so the result is still the first day of the next month.
            fechaRetorno = (day < 10 ? "0" + day : day) + "/"
                    + (currentMonth < 10 ? "0" + currentMonth : currentMonth) + "/"
                    + currentYear;
        }

        if (mes == 12) {
            fechaRetorno = "01/01/" + (anio + 1);
        }

        if (mes != 12) {
            mes += 1;
            fechaRetorno = "01/" + (mes < 10 ? "0" + mes : mes) + "/" + anio;
        }

        CLog.d("Fecha retorno : " + fechaRetorno);

        return fechaRetorno;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        super.onItemSelected(adapterView, view, position, id);
        // Peticion Detalle.
        callDetalle();
    }

    /**
     * Asks the usage fragments to reload for the current dates, via a local broadcast that only
     * reaches this app's receivers.
     */
    protected synchronized void callDetalle() {
        Intent intent = new Intent("INTENT_CONSUMO_FRAGMENT_UPDATE_ACTION");
        LocalBroadcastManager.getInstance(this.getThisActivity()).sendBroadcast(intent);
    }

    public String getLineaActiva() {
        return lineaActiva;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int spos) {
        // Turns the virtual index into the tab index (0 to 3) before the buttons and analytics are
        // updated.
        int position = spos % NUMBER_OF_PAGES;
        // resetear
        unselectButtons();

        switch (position) {
        case VOZ_POSITION:
            selectVozButton();
            GoogleAnalyticsManager.trackView(getApplicationContext(), "ConsumoVoz");
            break;
        case DATOS_POSITION:
            selectDatosButton();
            GoogleAnalyticsManager.trackView(getApplicationContext(), "ConsumoDatos");
            break;
        case LLAMADAS_POSITION:
            selectLlamadasButton();
            GoogleAnalyticsManager.trackView(getApplicationContext(), "ConsumoLlamadas");
            break;
        case FACTURAS_POSITION:
            selectFacturasButton();
            GoogleAnalyticsManager.trackView(getApplicationContext(), "ConsumoFacturas");
            break;
        default:
            break;
        }

    }

    private void selectVozButton() {
        ((ImageView) findViewById(R.id.imagevoz)).setImageResource(R.drawable.boton_llamadas_on);
        TextView textoActivo = (TextView) findViewById(R.id.textvoz);
        textoActivo.setTextColor(getResources().getColor(R.color.rojo));
        LinearLayout layoutActivo = (LinearLayout) findViewById(R.id.imagevoz_layout);
        layoutActivo.setBackgroundResource(R.drawable.menu_item_background_selected);
    }

    private void selectDatosButton() {
        ((ImageView) findViewById(R.id.imagedatos)).setImageResource(R.drawable.boton_internet_on);
        TextView textoActivo = (TextView) findViewById(R.id.textdatos);
        textoActivo.setTextColor(getResources().getColor(R.color.rojo));
        LinearLayout layoutActivo = (LinearLayout) findViewById(R.id.imagedatos_layout);
        layoutActivo.setBackgroundResource(R.drawable.menu_item_background_selected);
    }

    private void selectLlamadasButton() {
        ((ImageView) findViewById(R.id.imagellamdas)).setImageResource(R.drawable.boton_detalle_llamadas_on);
        TextView textoActivo = (TextView) findViewById(R.id.textllamadas);
        textoActivo.setTextColor(getResources().getColor(R.color.rojo));
        LinearLayout layoutActivo = (LinearLayout) findViewById(R.id.imagellamadas_layout);
        layoutActivo.setBackgroundResource(R.drawable.menu_item_background_selected);
    }

    private void selectFacturasButton() {
        ((ImageView) findViewById(R.id.imagefacturas)).setImageResource(R.drawable.boton_factura_on);
        TextView textoActivo = (TextView) findViewById(R.id.textfacturas);
        textoActivo.setTextColor(getResources().getColor(R.color.rojo));
        LinearLayout layoutActivo = (LinearLayout) findViewById(R.id.imagefacturas_layout);
        layoutActivo.setBackgroundResource(R.drawable.menu_item_background_selected);
    }

    /**
     * Resets all four tab buttons to their unselected look, so onPageSelected only has to
     * highlight one.
     */
    private void unselectButtons() {
        ((ImageView) findViewById(R.id.imagevoz)).setImageResource(R.drawable.boton_llamadas_off);
        TextView textoActivo = (TextView) findViewById(R.id.textvoz);
        textoActivo.setTextColor(getResources().getColor(R.color.white));
        LinearLayout layoutActivo = (LinearLayout) findViewById(R.id.imagevoz_layout);
        layoutActivo.setBackgroundResource(R.drawable.menu_item_background);

        ((ImageView) findViewById(R.id.imagedatos)).setImageResource(R.drawable.boton_internet_off);
        TextView textoActivo1 = (TextView) findViewById(R.id.textdatos);
        textoActivo1.setTextColor(getResources().getColor(R.color.white));
        LinearLayout layoutActivo1 = (LinearLayout) findViewById(R.id.imagedatos_layout);
        layoutActivo1.setBackgroundResource(R.drawable.menu_item_background);

        ((ImageView) findViewById(R.id.imagellamdas)).setImageResource(R.drawable.boton_detalle_llamadas_off);
        TextView textoActivo2 = (TextView) findViewById(R.id.textllamadas);
        textoActivo2.setTextColor(getResources().getColor(R.color.white));
        LinearLayout layoutActivo2 = (LinearLayout) findViewById(R.id.imagellamadas_layout);
        layoutActivo2.setBackgroundResource(R.drawable.menu_item_background);

        ((ImageView) findViewById(R.id.imagefacturas)).setImageResource(R.drawable.boton_factura_off);
        TextView textoActivo3 = (TextView) findViewById(R.id.textfacturas);
        textoActivo3.setTextColor(getResources().getColor(R.color.white));
        LinearLayout layoutActivo3 = (LinearLayout) findViewById(R.id.imagefacturas_layout);
        layoutActivo3.setBackgroundResource(R.drawable.menu_item_background);
    }

    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {

            // Each virtual index gets a new fragment for its tab, so the same tab at different
            // indexes is a separate fragment instance.
            int position = i % NUMBER_OF_PAGES;
            ConsumoBaseFragment item;
            switch (position) {
            case VOZ_POSITION:
                item = ConsumoVozFragment.newInstance();
                break;
            case DATOS_POSITION:
                item = ConsumoDatosFragment.newInstance();
                break;
            case LLAMADAS_POSITION:
                item = ConsumoLlamadasFragment.newInstance();
                break;
            case FACTURAS_POSITION:
            	item = ConsumoFacturasFragment.newInstance();
            	break;
            default:
                // Can only happen if NUMBER_OF_PAGES grows beyond the cases handled here.
                item = null;
                CLog.e("ConsumoFragmentActivity.MyFragmentPagerAdapter.getItem() wrong index: " + position);
            }
            return item;
        }

        @Override
        public int getCount() {
            // Virtual page count, 4 * 1000 = 4000; the real tabs repeat across this range.
            return NUMBER_OF_PAGES * INFINITE_LOOPS;
        }
    }

}
