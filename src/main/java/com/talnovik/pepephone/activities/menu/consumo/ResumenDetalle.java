/*
 * Lists call records for one line from the first of the current month to today, requested fifty
 * per page from CommManager. callDetalle, reloadData and anteriorClicked ask for a page through
 * detalleLlamadasNew, whose replies replace the rows. siguienteClicked and scrolling to the last
 * row use detalleLlamadasAppend, whose replies add to the rows instead. Before requesting, the
 * button and line-change paths look the page up in llamadasList by line, page and dates.
 * paginaMostrada, hayMasRegistros, populating and rememberedPosition carry the paging state
 * between requests, replies and scroll events.
 */
package com.talnovik.pepephone.activities.menu.consumo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talnovik.pepephone.R;
import com.talnovik.pepephone.adapters.DetalleLlamadasAdapter;
import com.talnovik.pepephone.comm.CommManager;
import com.talnovik.pepephone.dtos.DetalleLlamadas;
import com.talnovik.pepephone.dtos.Llamada;
import com.talnovik.pepephone.utils.CLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ResumenDetalle extends ResumenBase
    implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, IConsumoFooter {
  /**
   * Sent as the order argument of every page request; being static, it is shared by all instances.
   */
  static public String ORDEN = "DES";
  /**
   * Page size sent with every request, as a string.
   */
  static public String NUMERO_REG_POR_PAGINA = "50";

  // Componentes
  private ListView consumoListView;

  private TextView consumoEmptyListView;

  private TextView paginacionLabel;

  // Lista y adaptar del listview
  private ArrayList<Llamada> llamadasRaw = null;

  private DetalleLlamadasAdapter consumoAdapter = null;

  /**
   * Pages searched by getDetalle. It is created lazily by getLlamadasList, so it should be read
   * only through that method.
   */
  private List<DetalleLlamadas> llamadasList = null;

  /**
   * 1-based page number sent in requests. callDetalle and reloadData reset it to 1,
   * siguienteClicked and onScroll raise it, and anteriorClicked lowers it but never below 1.
   */
  private int paginaMostrada = 1;

  /**
   * True unless the last loaded page reported "N" for more rows; onScroll fetches only while it is
   * true.
   */
  private Boolean hayMasRegistros = false;

  /**
   * Index of the first visible row when an append was requested. loadData scrolls back to it after
   * adding rows, and a replacing load resets it to 0.
   */
  private int rememberedPosition = 0;

  /**
   * Guards onScroll so that only one append request is outstanding at a time.
   */
  private Boolean populating = false;


  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.consumo_resumen_detalle);

    this.fechaCabecera = (Button) findViewById(R.id.header_date_button);

    // A DatePicker built in code starts on today's date. fechaFin is read first, then the day is
    // set to 1, so fechaInicio is the first of the same month; swapping these steps would make
    // both dates the 1st.
    DatePicker datepicker = new DatePicker(this);
    this.fechaFin = getDate(datepicker);
    datepicker.updateDate(datepicker.getYear(), datepicker.getMonth(), 1);
    this.fechaInicio = getDate(datepicker);

    // Por defecto pepe...
    this.lineaActiva = this.getIntent().getStringExtra("INTENT_LINEA_ACTIVA");
    this.paginacionLabel =
        (TextView) this.findViewById(R.id.consumo_resumen_consumo_paginacion);

    // The page label stays hidden, although loadData still updates its text.
    this.paginacionLabel.setVisibility(View.GONE);
    this.initDateChanger();

    // Si cambia la linea desde el menu...
    if (this.getIntent().getStringExtra("INTENT_LINEA_ACTIVA") != null) {
      this.lineaActiva = this.getIntent().getStringExtra("INTENT_LINEA_ACTIVA");
    }
    // The list, adapter and empty view are set up before initLineaSpinner, because a line
    // selection leads to callDetalle and loadData, which use them.
    this.initConsumoListView();
    this.initLineaSpinner();

    ImageView image = (ImageView) findViewById(R.id.imagellamdas);

    image.setImageResource(R.drawable.boton_detalle_llamadas_on);
    TextView textoActivo = (TextView) findViewById(R.id.textllamadas);

    textoActivo.setTextColor(this.getResources().getColor(R.color.rojo));

    LinearLayout background = (LinearLayout) findViewById(R.id.imagellamadas_layout);
    background.setBackgroundResource(R.drawable.menu_item_background_selected);
  }

  private void initConsumoListView() {
    this.consumoListView = (ListView) findViewById(R.id.consumo_resumen_consumo_listview);

    this.consumoEmptyListView =
        (TextView) findViewById(R.id.consumo_resumen_consumo_empty_listview);

    // El listener es esta classe en si misma por los clicks, el scroll...
    this.consumoListView.setOnScrollListener(this);

    // Adaptador (con la lista vacia por ahora, la carga se hará luego)
    this.llamadasRaw = new ArrayList<Llamada>();
    this.consumoAdapter = new DetalleLlamadasAdapter(this.getApplicationContext(), llamadasRaw);
    // The adapter starts on an empty list. loadData later hands it the current list through
    // updateLlamadas, because llamadasRaw can be swapped for a reply's list.
    this.consumoListView.setAdapter(consumoAdapter);
    this.consumoListView.setOnItemClickListener(this);

  }

  private void loadData(DetalleLlamadas detalle, boolean borrar) {

    // A replacing load clears the rows and the remembered scroll position; an append keeps both.
    if (borrar) {
      this.llamadasRaw.clear();
      this.rememberedPosition = 0;
    }

    // Si es el primer elemento, lo cogemos y listo
    if (this.llamadasRaw.size() == 0) {
      this.llamadasRaw = detalle.getLlamadasList();
    } else {
      for (Llamada l : detalle.getLlamadasList()) {
        this.llamadasRaw.add(l);
      }
    }

    this.consumoAdapter.updateLlamadas(this.llamadasRaw);
    this.consumoAdapter.notifyDataSetChanged();
    // Jumps to the top, then to rememberedPosition if it is set. After a scroll append that
    // started with row 42 first, the list ends showing row 42 with the new rows below.
    this.consumoListView.setSelectionFromTop(0, 0);
    if (this.rememberedPosition != 0) {
      this.consumoListView.setSelection(this.rememberedPosition);
    }

    // Any rowset flag other than "N" (any case), including null, counts as more rows.
    if ("N".equalsIgnoreCase(detalle.getRowsetSig())) {
      this.hayMasRegistros = false;
    } else {
      this.hayMasRegistros = true;
    }

    this.paginacionLabel
        .setText(new StringBuilder()
            .append(this.getResources().getString(R.string.consumo_detalle_llamadas_pag))
            .append(" ").append(detalle.getRowsetPag()).toString());

    // Cleared only here; a HANDLER_MSG_NOT_OK reply leaves it true, which stops any further
    // scroll loading.
    this.populating = false;

  }

  @Override
  public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
    // Clicks only log the position.
    CLog.d("click list item: " + position);
  }

  /**
   * Replies routed here replace the list (borrar true); detalleLlamadasAppend below adds to it
   * instead (borrar false).
   */
  private Handler detalleLlamadasNew = new Handler() {
    public void handleMessage(Message msg) {
      handleDetalleLlamadasMessage(msg, true);
    }
  };

  private Handler detalleLlamadasAppend = new Handler() {
    public void handleMessage(Message msg) {
      handleDetalleLlamadasMessage(msg, false);
    }
  };

  /**
   * Manejador del mensaje para la llamada del detalle de llamadas
   */
  private void handleDetalleLlamadasMessage(Message msg, boolean borrar) {

    // HANDLER_MSG_OK carries the records. HANDLER_MSG_NOT_OK swaps the list for the "not
    // available" view. Other codes are ignored.
    switch (msg.what) {
      case HANDLER_MSG_OK: {

        // The list is made visible before loading, undoing any earlier not-available state.
        this.showServiceAvailableListView();
        DetalleLlamadas data =
            msg.getData().getParcelable("INTENT_DETALLE_LLAMADAS_OBJECT");
        this.loadData(data, borrar);

        break;
      }
      case HANDLER_MSG_NOT_OK: {

        this.showServiceNotAvailable();
        break;
      }
    }
  }

  private void showServiceAvailableListView() {
    this.consumoListView.setVisibility(View.VISIBLE);
    this.consumoEmptyListView.setVisibility(View.GONE);
  }

  private void showServiceNotAvailable() {
    this.consumoListView.setVisibility(View.GONE);
    this.consumoEmptyListView.setVisibility(View.VISIBLE);
  }

  /**
   * Formatea una fecha en un string
   */
  private String getDate(DatePicker datePicker) {
    // Builds dd/MM/yyyy with zero padding. The month is incremented because DatePicker months
    // start at 0, so day 5 of month index 2 gives "05/03/" followed by the year.
    String fecha = new StringBuilder().append(
        datePicker.getDayOfMonth() < 10 ? "0" + datePicker.getDayOfMonth()
            : datePicker.getDayOfMonth())
        .append("/").append(
            datePicker.getMonth() + 1 < 10 ? "0" + (datePicker.getMonth() + 1) : (datePicker
                .getMonth() + 1))
        .append("/").append(datePicker.getYear()).toString();
    return fecha;

  }

  /**
   * Recarga los datos de la llamada
   */
  private void reloadData() {
    String ses = this.getPepephoneApp().getCliente().getClienteSes();
    // Uses the line chosen in the spinner, as callDetalle does.
    String lineaActiva = this.lineaActiva;
    // Starts over at page 1 and requests it through detalleLlamadasNew, so the reply replaces the
    // list.
    this.paginaMostrada = 1;

    DetalleLlamadas detalle = null;
    if (detalle != null) {
      this.loadData(detalle, true);
    } else {
      CommManager.getDetalleDeLlamadas(ses, this.getThisActivity(), this.detalleLlamadasNew,
          lineaActiva,
          this.fechaInicio, this.fechaFin,
          ResumenDetalle.ORDEN, "" + this.paginaMostrada,
          ResumenDetalle.NUMERO_REG_POR_PAGINA,
          null);
    }
  }


  /**
   * Paginar el listview
   */
  public void siguienteClicked(View v) {
    String ses = this.getPepephoneApp().getCliente().getClienteSes();
    String lineaActiva = this.lineaActiva;

    // La siguiente pagina!!!!
    this.paginaMostrada++;

    // The cache is checked first. A cached page replaces the list, while a fetched one arrives
    // through detalleLlamadasAppend and is added after the rows already shown.
    DetalleLlamadas detalle = this.getDetalle(lineaActiva, this.paginaMostrada, this.fechaInicio,
        this.fechaFin);
    if (detalle != null) {
      this.loadData(detalle, true);
    } else {
      CommManager.getDetalleDeLlamadas(ses, this.getThisActivity(), this.detalleLlamadasAppend,
          lineaActiva,
          this.fechaInicio, this.fechaFin,
          ResumenDetalle.ORDEN, "" + this.paginaMostrada,
          ResumenDetalle.NUMERO_REG_POR_PAGINA,
          null);
    }
  }

  /**
   * Paginar el listview
   */
  public void anteriorClicked(View v) {
    String ses = this.getPepephoneApp().getCliente().getClienteSes();
    String lineaActiva = this.lineaActiva;

    // La pagina anterior; the first page stays the first
    this.paginaMostrada = Math.max(1, this.paginaMostrada - 1);

    // From page 1 the floor keeps the request at page 1; a cached or fetched page replaces the
    // list.
    DetalleLlamadas detalle = this.getDetalle(lineaActiva, this.paginaMostrada, this.fechaInicio,
        this.fechaFin);
    if (detalle != null) {
      this.loadData(detalle, true);
    } else {
      CommManager.getDetalleDeLlamadas(ses, this.getThisActivity(), this.detalleLlamadasNew,
          lineaActiva,
          this.fechaInicio, this.fechaFin,
          ResumenDetalle.ORDEN, "" + this.paginaMostrada,
          ResumenDetalle.NUMERO_REG_POR_PAGINA,
          null);
    }
  }

  /**
   * Llamada al servicio para el detalle del consumo
   */
  public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
    // Changing line restarts at page 1 through callDetalle.
    super.onItemSelected(adapter, v, position, id);
    this.callDetalle();
  }

  private DetalleLlamadas getDetalle(String linea, int pagina, String fecini, String fecfin) {
    // All four fields are matched case-insensitively, and the page is compared as text, so page 2
    // matches a rowset page of "2" but not "02". The first match is returned; null means the page
    // must be fetched.
    for (DetalleLlamadas d : this.getLlamadasList()) {

      if (d.getControlMsisdn().equalsIgnoreCase(linea)
          && d.getRowsetPag().equalsIgnoreCase(pagina + "")
          && d.getControlFecIni().equalsIgnoreCase(fecini)
          && d.getControlFecFin().equalsIgnoreCase(fecfin)) {
        return d;
      }
    }
    return null;
  }

  private void addDetalleLlamadasToList(DetalleLlamadas detalle) {
    // Adds a page to the cache that getDetalle searches.
    this.getLlamadasList().add(detalle);
  }

  private List<DetalleLlamadas> getLlamadasList() {

    // Lazy creation lets getDetalle iterate before any page is cached; an empty cache makes it
    // return null.
    if (this.llamadasList == null) {
      this.llamadasList = new ArrayList<DetalleLlamadas>();
    }
    return this.llamadasList;
  }

  /**
   * FUNCIONALIDAD AL HACER SCROLL, DETECTAR EL FINAL Y LEER MAS DATOS
   */

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem,
      int visibleItemCount, int totalItemCount) {

    // Fires when the last row is visible: with 50 rows, 8 visible and the first visible at 42, 42
    // + 8 = 50. It is skipped for an empty list, when no further rows exist, or while a request is
    // in flight.
    if ((totalItemCount == visibleItemCount + firstVisibleItem)
        && (totalItemCount > 0)
        && (this.hayMasRegistros) && !this.populating) {

      // Set before the request so that scroll events arriving before the reply cannot send
      // duplicates; loadData clears it.
      this.populating = true;

      CLog.d("totalItemCount" + totalItemCount);
      CLog.d("visibleItemCount" + visibleItemCount);
      CLog.d("firstVisibleItem" + firstVisibleItem);

      String ses = this.getPepephoneApp().getCliente().getClienteSes();
      String lineaActiva = this.lineaActiva;

      // La siguiente pagina!!!!
      this.paginaMostrada++;

      CLog.d("Pagina Mostrada" + this.paginaMostrada);

      // Saved so that loadData can return to this row after the append.
      this.rememberedPosition = firstVisibleItem;


      CommManager.getDetalleDeLlamadas(ses, this.getThisActivity(), this.detalleLlamadasAppend,
          lineaActiva,
          this.fechaInicio, this.fechaFin,
          ResumenDetalle.ORDEN, "" + this.paginaMostrada,
          ResumenDetalle.NUMERO_REG_POR_PAGINA,
          null);
    }
  }


  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
  }

  @Override
  protected void callDetalle() {

    String ses = this.getPepephoneApp().getCliente().getClienteSes();

    // Each call starts at page 1 for the current line and dates. It uses a cached page if one is
    // present and otherwise requests the page through detalleLlamadasNew, so the reply replaces
    // the list.
    this.paginaMostrada = 1;

    DetalleLlamadas detalle = this.getDetalle(this.lineaActiva, this.paginaMostrada,
        this.fechaInicio, this.fechaFin);
    if (detalle != null) {
      this.loadData(detalle, true);
    } else {
      CommManager.getDetalleDeLlamadas(ses, this, this.detalleLlamadasNew, this.lineaActiva,
          this.fechaInicio, this.fechaFin,
          ResumenDetalle.ORDEN,
          "" + this.paginaMostrada,
          ResumenDetalle.NUMERO_REG_POR_PAGINA,
          null);
    }

  }


}
