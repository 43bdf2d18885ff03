/*
 * Shows the invoice tab of the consumption screens. Whenever the inherited selection callback
 * fires, it asks CommManager for the invoice list of the active line for the current calendar
 * year, and a Handler turns the reply into a ListadoFacturasAdapter. Long-pressing a row opens a
 * context menu, and the download, delete and send actions are passed to that adapter by row
 * position.
 */
package com.talnovik.pepephone.activities.menu.consumo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talnovik.pepephone.R;
import com.talnovik.pepephone.adapters.ListadoFacturasAdapter;
import com.talnovik.pepephone.comm.CommManager;
import com.talnovik.pepephone.dtos.ListadoFacturas;
import com.talnovik.pepephone.utils.CLog;

import java.util.Calendar;

public class Facturas extends ResumenBase implements IConsumoFooter {

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the activity, and replies are handled there in the order they are posted.
	 */
	private Handler listadoFacturasHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handleListadoFacturasMessage(msg);
		}
	};

	private ListadoFacturasAdapter facturasAdapter;
	
	private ListView facturasListview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consumo_resumen_facturas);
		// Assigned before initDateChanger because the date spinner's listener writes the selected
		// month into this button.
		fechaCabecera = (Button) findViewById(R.id.header_date_button);

		// Without the extra, lineaActiva keeps whatever value the base class already holds.
		if (getIntent().getStringExtra("INTENT_LINEA_ACTIVA") != null) {
			lineaActiva = getIntent().getStringExtra("INTENT_LINEA_ACTIVA");
		}

		initDateChanger();
		initLineaSpinner();
		
		// Marks the invoices entry of the footer as selected with the lit icon, red text and
		// selected background.
		ImageView facturaImageview = (ImageView) findViewById(R.id.imagefacturas);
		facturaImageview.setImageResource(R.drawable.boton_factura_on);
		TextView textoActivo = (TextView) findViewById(R.id.textfacturas);
		textoActivo.setTextColor(getResources().getColor(R.color.rojo));
		((LinearLayout) findViewById(R.id.imagefacturas_layout))
				.setBackgroundResource(R.drawable.menu_item_background_selected);
		
		facturasListview = (ListView) findViewById(R.id.consumo_resumen_facturas_listview);

	}
	
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		super.onItemSelected(adapterView, view, position,id);
		String ses = getPepephoneApp().getCliente().getClienteSes();
		// The year comes from the device clock, so the list covers the current calendar year
		// whatever month is chosen in the date spinner.
		int year = Calendar.getInstance().get(Calendar.YEAR);
				
		CommManager.getListadoFacturas(ses, Facturas.this, listadoFacturasHandler, lineaActiva, "" + year, null);
	}

	/**
	 * HANDLER_MSG_OK carries the list under "INTENT_LISTADO_FACTURAS"; HANDLER_MSG_NOT_OK and
	 * HANDLER_MSG_ERROR are only logged, leaving any earlier adapter in place.
	 */
	private void handleListadoFacturasMessage(Message msg) {
		CLog.d("Facturas.handleListadoFacturasMessage()");
		switch (msg.what) {
		case HANDLER_MSG_OK:
			CLog.d("Facturas.handleListadoFacturasMessage() HANDLER_MSG_OK");
			ListadoFacturas facturas = msg.getData().getParcelable(
					"INTENT_LISTADO_FACTURAS");
			// Each successful reply replaces the previous adapter. The context menu is registered
			// only once data exists, so a long press does nothing before the first list arrives.
			facturasAdapter = new ListadoFacturasAdapter(this,facturas
					.getFacturasList(),lineaActiva);
			facturasListview.setAdapter(facturasAdapter);
			registerForContextMenu(facturasListview);
			break;
		case HANDLER_MSG_NOT_OK:
		case HANDLER_MSG_ERROR:
			CLog.e("Facturas.handleListadoFacturasMessage() NOT OK OR ERROR");
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.submenu_facturas, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		// info.position is the long-pressed row, which is the index handed to the adapter action.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Until a list has loaded there is no adapter, so every item goes to the superclass.
		if (facturasAdapter != null) {
			switch(item.getItemId()) {
			case R.id.facturas_submenu_descargar:
				facturasAdapter.descargarFactura(info.position);
				break;
			case R.id.facturas_submenu_borrar:
				facturasAdapter.borrarFactura(info.position);
				break;
			case R.id.facturas_submenu_enviar:
				facturasAdapter.enviarFactura(info.position);
				break;
			default:
				handled = super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}



	/**
	 * Date-spinner changes in ResumenBase call this method, and because it is empty they trigger
	 * no new request on this screen.
	 */
	@Override
	protected void callDetalle() {
	}

}
