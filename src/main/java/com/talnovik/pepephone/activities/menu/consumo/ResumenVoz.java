/*
 * Shows voice spending for one line and month: a total, national, international, roaming and SMS
 * amounts, each followed by the euro legend, plus a chart. onCreate binds the views, marks the
 * voice tab as selected, and prepares the date changer and line spinner. Each line selection runs
 * callDetalle, which requests the consumption detail from CommManager. consumoResumenHandler
 * passes a successful reply to loadData, which chooses the II or plain amounts according to
 * showImpuestos.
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
import com.talnovik.pepephone.comm.CommManager;
import com.talnovik.pepephone.dtos.DetalleConsumo;
import com.talnovik.pepephone.dtos.GraficaConsumo;
import com.talnovik.pepephone.utils.GraficasUtils;

import java.util.ArrayList;

public class ResumenVoz extends ResumenBase implements IConsumoFooter {

  private ImageView consumoVozImage;

  private TextView consumoTotal;

  private TextView consumoNacional;

  private TextView consumoInternacional;

  private TextView consumoRoaming;

  private TextView consumoSMS;

  /**
   * Last summary received; each successful reply replaces it before loadData runs.
   */
  private DetalleConsumo detalle;

  /**
   * Set true when callDetalle sends a request, and back to false when any reply reaches the
   * handler.
   */
  private boolean loading = false;

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.consumo_resumen_voz);

    this.consumoTotal = (TextView) this.findViewById(R.id.consumo_resumen_voz_importe_total);
    this.consumoNacional = (TextView) this.findViewById(R.id.consumo_resumen_voz_importe_nacional);
    this.consumoInternacional =
        (TextView) this.findViewById(R.id.consumo_resumen_voz_importe_internacional);
    this.consumoSMS = (TextView) this.findViewById(R.id.consumo_resumen_voz_importe_sms);
    this.consumoRoaming = (TextView) this.findViewById(R.id.consumo_resumen_voz_importe_roaming);

    this.consumoVozImage = (ImageView) findViewById(R.id.consumo_resumen_voz_imageview);

    this.fechaCabecera = (Button) findViewById(R.id.header_date_button);
    ImageView image = (ImageView) findViewById(R.id.imagevoz);
    image.setImageResource(R.drawable.boton_llamadas_on);
    TextView textoActivo = (TextView) findViewById(R.id.textvoz);

    textoActivo.setTextColor(this.getResources().getColor(R.color.rojo));

    LinearLayout background = (LinearLayout) findViewById(R.id.imagevoz_layout);
    background.setBackgroundResource(R.drawable.menu_item_background_selected);

    this.initDateChanger();

    // Si cambia la linea desde el menu...
    if (this.getIntent().getStringExtra("INTENT_LINEA_ACTIVA") != null) {
      // The INTENT_LINEA_ACTIVA extra overrides lineaActiva only when present.
      this.lineaActiva = this.getIntent().getStringExtra("INTENT_LINEA_ACTIVA");
    }
    // Views are bound before initLineaSpinner because a line selection leads through
    // onItemSelected and callDetalle to loadData, which writes to them.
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
   * Only HANDLER_MSG_OK refreshes the figures; other codes just clear loading. borrar is ignored.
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

    // The total is always set, from getTotalConsumoVoz with showImpuestos, followed by a space and
    // the euro legend resource.
    this.consumoTotal.setText(new StringBuilder()
        .append(detalle.getTotalConsumoVoz(this.showImpuestos))
        .append(" ")
        .append(this.getResources().getString(R.string.consumo_detalle_graficas_leyenda_euros))
        .toString());

    // Recorremos todas las graficas
    ArrayList<GraficaConsumo> resumenGraficas = detalle.getGraficasConsumoList();
    for (GraficaConsumo grafica : resumenGraficas) {

      // Only "voz" entries (any case) fill the four breakdown fields. The last such entry wins,
      // and without one the fields keep their previous text.
      if ("voz".equalsIgnoreCase(grafica.getAttTipo())) {

        // Each field tests the plain value for being above zero but displays the II variant when
        // showImpuestos is set, so a plain "0" shows "-" whatever the II value is. Non-numeric
        // plain values make Double.valueOf throw NumberFormatException.
        if (Double.valueOf(grafica.getResumenSms()) > 0d) {
          this.consumoSMS.setText(
              new StringBuilder()
                  .append(this.showImpuestos ? grafica.getResumenSmsII() : grafica.getResumenSms())
                  .append(" ")
                  .append(
                      this.getResources().getString(R.string.consumo_detalle_graficas_leyenda_euros))
                  .toString());
        } else {
          this.consumoSMS.setText("-");
        }

        // The same rule applies to national amounts: the plain value decides between the amount
        // and "-".
        if (Double.valueOf(grafica.getResumenNacionales()) > 0d) {
          this.consumoNacional
              .setText(
                  new StringBuilder()
                      .append(this.showImpuestos ? grafica.getResumenNacionalesII()
                          : grafica.getResumenNacionales())
                      .append(" ")
                      .append(this.getResources()
                          .getString(R.string.consumo_detalle_graficas_leyenda_euros))
                      .toString());
        } else {
          this.consumoNacional.setText("-");
        }

        // The same rule applies to roaming amounts.
        if (Double.valueOf(grafica.getResumenRoaming()) > 0d) {
          this.consumoRoaming
              .setText(
                  new StringBuilder()
                      .append(this.showImpuestos ? grafica.getResumenRoamingII()
                          : grafica.getResumenRoaming())
                      .append(" ")
                      .append(this.getResources()
                          .getString(R.string.consumo_detalle_graficas_leyenda_euros))
                      .toString());
        } else {
          this.consumoRoaming.setText("-");
        }

        // The same rule applies to international amounts.
        if (Double.valueOf(grafica.getResumenInternacionales()) > 0d) {
          this.consumoInternacional
              .setText(
                  new StringBuilder()
                      .append(this.showImpuestos ? grafica.getResumenInternacionalesII()
                          : grafica.getResumenInternacionales())
                      .append(" ")
                      .append(this.getResources()
                          .getString(R.string.consumo_detalle_graficas_leyenda_euros))
                      .toString());
        } else {
          this.consumoInternacional.setText("-");
        }


      }
    }
    // The chart is requested only when tieneVoz holds; otherwise the image keeps what it showed
    // before. The URL is sized from the ImageView's current width and height.
    if (detalle.tieneVoz(this)) {
      CommManager.getImageForImageView(GraficasUtils.GOOGLE_CHARTS_BASE_URL,
          GraficasUtils.makeUrl(detalle, true, this, consumoVozImage.getWidth(),
              consumoVozImage.getHeight()),
          this, this.consumoVozImage, R.string.loading, null);
    }
  }


  @Override
  public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
    super.onItemSelected(adapter, v, position, id);
    // Every line selection refetches the summary.
    this.callDetalle();
  }

  @Override
  protected synchronized void callDetalle() {
    // Requests the detail for lineaActiva in fechaMes and fechaAnio with the "DIA" argument; the
    // reply arrives through consumoResumenHandler.
    String ses = this.getPepephoneApp().getCliente().getClienteSes();
    loading = true;
    CommManager.getDetalleConsumo(ses, this, this.consumoResumenHandler, lineaActiva, fechaMes,
        fechaAnio, "DIA", null);
  }


}
