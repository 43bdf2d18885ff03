/*
 * Shows mobile data consumption for one line and month: megabytes used, the plan cap, a percentage
 * bar, national and roaming totals and a chart image. onCreate binds the views, marks the data tab
 * as selected, and sets up the date changer and line spinner from the base class. A line selection
 * calls callDetalle, which asks CommManager for the consumption detail of lineaActiva in fechaMes
 * and fechaAnio. The reply reaches consumoResumenHandler, and on success loadData fills the views
 * from the reply and from the stored line's plan cap.
 */
package com.talnovik.pepephone.activities.menu.consumo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnovik.pepephone.R;
import com.talnovik.pepephone.app.Pepephone;
import com.talnovik.pepephone.comm.CommManager;
import com.talnovik.pepephone.dtos.ConsumoDatosActual;
import com.talnovik.pepephone.dtos.DetalleConsumo;
import com.talnovik.pepephone.dtos.GraficaConsumo;
import com.talnovik.pepephone.dtos.LineaServicio;
import com.talnovik.pepephone.utils.GraficasUtils;

import java.util.ArrayList;

public class ResumenDatos extends ResumenBase implements IConsumoFooter {

  private ImageView consumoDatosImage;

  private ImageView graficaPorcentaje;

  private TextView porcentajeTextView;

  private TextView consumoDatosConsumidos;

  private TextView consumoDatosDisponibles;

  private TextView nacional;

  private TextView roaming;

  /**
   * Last consumption detail received; each successful reply replaces it before it is passed to
   * loadData.
   */
  private DetalleConsumo detalle;

  /**
   * Set true when callDetalle sends a request, and back to false when any reply reaches the
   * handler, whatever its code.
   */
  private boolean loading = false;

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.consumo_resumen_datos);

    ImageView image = (ImageView) findViewById(R.id.imagedatos);
    image.setImageResource(R.drawable.boton_internet_on);
    TextView textoActivo = (TextView) findViewById(R.id.textdatos);

    textoActivo.setTextColor(this.getResources().getColor(R.color.rojo));

    LinearLayout background = (LinearLayout) findViewById(R.id.imagedatos_layout);
    background.setBackgroundResource(R.drawable.menu_item_background_selected);

    // Cogemos la referencia a los TextViews
    this.consumoDatosConsumidos = (TextView) findViewById(R.id.consumo_resumen_datos_cantidad);
    this.consumoDatosDisponibles = (TextView) findViewById(R.id.consumo_resumen_datos_disponibles);

    // Y al Imageview
    consumoDatosImage = (ImageView) findViewById(R.id.consumo_resumen_datos_imageview);

    // Y al botón de cambiar la fecha
    this.fechaCabecera = (Button) findViewById(R.id.header_date_button);

    // Y al imgeview que muestra el consumo
    this.porcentajeTextView = (TextView) findViewById(R.id.consumo_graficas_porcentaje_textview);
    this.graficaPorcentaje = (ImageView) findViewById(R.id.consumo_graficas_porcentaje_imageview);

    // Nacional y Roaming
    this.nacional = (TextView) this.findViewById(R.id.consumo_datos_nacional);
    this.roaming = (TextView) this.findViewById(R.id.consumo_datos_roaming);

    this.initDateChanger();

    // Si cambia la linea desde el menu...
    if (this.getIntent().getStringExtra("INTENT_LINEA_ACTIVA") != null) {
      // The INTENT_LINEA_ACTIVA extra overrides lineaActiva only when present; without it the
      // value already held is kept.
      this.lineaActiva = this.getIntent().getStringExtra("INTENT_LINEA_ACTIVA");
    }
    // All views are bound above, before initLineaSpinner, because a line selection reaches
    // loadData through onItemSelected and callDetalle, and loadData writes to them.
    this.initLineaSpinner();
  }


  /**
   * Manejador de mensajes desde comm manager para el resumen
   */
  private Handler consumoResumenHandler = new Handler() {
    public void handleMessage(Message msg) {
      handleConsumoResumenMessage(msg, true);
    }
  };

  /**
   * Only HANDLER_MSG_OK loads data; any other code just clears loading and leaves the previous
   * figures on screen. The borrar flag is ignored here.
   */
  private synchronized void handleConsumoResumenMessage(Message msg, boolean borrar) {
    this.loading = false;
    switch (msg.what) {
      case HANDLER_MSG_OK: {
        this.detalle = msg.getData().getParcelable("INTENT_DETALLE_CONSUMO_OBJECT");
        this.loadData(this.detalle);
        break;
      }
    }
  }

  private void loadData(DetalleConsumo detalle) {

    // The plan cap comes from the stored line for lineaActiva, not from the reply; detalle
    // supplies only the consumption figures.
    LineaServicio linea = this.getPepephoneApp().getLineas()
        .getLineaServicio(this.lineaActiva);
    ConsumoDatosActual consumoActual = linea.getConsumoDatosActual();

    // SET MAXIMO
    this.consumoDatosConsumidos
        .setText(new StringBuilder().append(detalle.getTotalConsumoDatos()).append("MB").toString());
    // An empty cap shows "0.00MB"; otherwise a decimal comma becomes a dot, so "500,00" is shown
    // as "500.00MB".
    if (consumoActual.getMaximoPlana().length() == 0) {
      this.consumoDatosDisponibles.setText("0.00MB");
    } else {
      this.consumoDatosDisponibles.setText(
          new StringBuilder()
              .append(consumoActual.getMaximoPlana().replace(',', '.'))
              .append("MB").toString());
    }

    // Falls back to "0" when the detail has no data or the computed value is empty. The same
    // string picks the bar drawable and, followed by the percent sign resource, fills the label,
    // so "45" gives 45 plus the sign.
    String porcentaje = "";
    if (detalle.tieneDatos(this)) {
      porcentaje = detalle.getPorcentajeConsumoDatos(consumoActual.getMaximoPlana());
    }
    if (porcentaje.length() == 0)
      porcentaje = "0";
    graficaPorcentaje.setImageResource(Pepephone.getBarraHorizontalDrawableId(porcentaje));
    this.porcentajeTextView
        .setText(
            new StringBuilder().append(porcentaje)
                .append(this.getResources().getString(R.string.porcentaje_sign))
                .toString());

    // Recorremos todas las graficas
    ArrayList<GraficaConsumo> resumenGraficas = detalle.getGraficasConsumoList();
    for (GraficaConsumo grafica : resumenGraficas) {

      // Only entries typed "dat" (any case) set the national and roaming totals. With several such
      // entries the last one wins, and with none both views keep their earlier text.
      if ("dat".equalsIgnoreCase(grafica.getAttTipo())) {

        // A total of zero or less shows "-"; non-numeric text makes Double.valueOf throw
        // NumberFormatException.
        if (Double.valueOf(grafica.getTotalConsumo()) > 0d) {
          this.nacional.setText(new StringBuilder().append(grafica.getTotalConsumo()).append("MB")
              .toString());
        } else {
          this.nacional.setText("-");
        }


        if (Double.valueOf(grafica.getTotalConsumoRoaming()) > 0d) {
          this.roaming.setText(new StringBuilder().append(grafica.getTotalConsumoRoaming())
              .append("MB").toString());
        } else {
          this.roaming.setText("-");
        }
      }
    }

    // The chart URL is sized from the ImageView's current width and height, which are 0 before
    // layout, and CommManager loads the image into that view.
    CommManager.getImageForImageView(GraficasUtils.GOOGLE_CHARTS_BASE_URL,
        GraficasUtils.makeUrl(detalle, false, this, consumoDatosImage.getWidth(),
            consumoDatosImage.getHeight()),
        this, this.consumoDatosImage, R.string.loading, null);

  }


  /**
   * Llamada al servicio para los Datos del consumo
   */
  @Override
  public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
    super.onItemSelected(adapter, v, position, id);
    // Each line selection refetches the summary for the current month.
    this.callDetalle();
  }


  @Override
  protected synchronized void callDetalle() {
    String ses = this.getPepephoneApp().getCliente().getClienteSes();
    // Requests the detail for lineaActiva in fechaMes and fechaAnio with the "DIA" argument; the
    // reply comes back through consumoResumenHandler.
    loading = true;
    CommManager.getDetalleConsumo(ses, this, this.consumoResumenHandler, lineaActiva, fechaMes,
        fechaAnio, "DIA", null);
  }


}
