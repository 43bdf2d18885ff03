/*
 * Shows the invoice list tab for the active line inside a pull-to-refresh list. initFacturas
 * requests the invoice list for the current calendar year through CommManager; it runs when the
 * view is created, when the user pulls to refresh, and through callDetalle when the tab starts or
 * the update broadcast arrives. The reply reaches listadoFacturasHandler, which builds a new
 * adapter on success, and a long-press context menu then lets the user download, delete or send
 * the chosen invoice through that adapter.
 */
package com.talnovik.pepephone.fragments.menu.consumo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnovik.pepephone.R;
import com.talnovik.pepephone.adapters.ListadoFacturasAdapter;
import com.talnovik.pepephone.comm.CommManager;
import com.talnovik.pepephone.custom.CustomProgressBar;
import com.talnovik.pepephone.dtos.ListadoFacturas;
import com.talnovik.pepephone.utils.CLog;

import java.util.Calendar;

public class ConsumoFacturasFragment extends ConsumoBaseFragment {

	private ListadoFacturasAdapter facturasAdapter;
	private ListView facturasListview;
	private PullToRefreshListView facturasPullToRefreshListView;

	public static ConsumoFacturasFragment newInstance() {
		ConsumoFacturasFragment f = new ConsumoFacturasFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_consumo_facturas, container, false);

		facturasPullToRefreshListView = (PullToRefreshListView) root.findViewById(R.id.consumo_resumen_facturas_listview);
		facturasListview = facturasPullToRefreshListView.getRefreshableView();

		loader = (CustomProgressBar) root.findViewById(R.id.fragment_consumo_facturas_loader);

		// Only the REFRESHING state starts a request; other pull states just log.
		facturasPullToRefreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				CLog.w("refresh");
				if (state == PullToRefreshBase.State.REFRESHING) initFacturas();
			}
		});
		initFacturas();

		return root;
	}
	
	// ******************************************
	// *												 *
	// *			MENSAJES Y COMUNICACIONES		 *
	// *												 *
	// ******************************************

	private Handler listadoFacturasHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handleListadoFacturasMessage(msg);
		}
	};

	private void handleListadoFacturasMessage(Message msg) {
		CLog.d("Facturas" + ".handleListadoFacturasMessage()");
		// The refresh indicator is closed before the result is examined, so a failed or late reply
		// still ends the pull animation.
		facturasPullToRefreshListView.onRefreshComplete();
		switch (msg.what) {
		case HANDLER_MSG_OK:
			CLog.d("Facturas" + ".handleListadoFacturasMessage() HANDLER_MSG_OK");
			// A reply that comes after the fragment left its activity is dropped; onStart asks again.
			if (!isAdded()) return;
			ListadoFacturas facturas = msg.getData().getParcelable("INTENT_LISTADO_FACTURAS");
			// A new adapter is built for every successful reply, so the list and the context menu
			// actions refer to the latest invoices.
			facturasAdapter = new ListadoFacturasAdapter(getActivity(), facturas.getFacturasList(), getLineaActiva());
			facturasListview.setAdapter(facturasAdapter);

			// The long-press menu only appears once a list has loaded, since registration happens
			// here.
			registerForContextMenu(facturasListview);

			break;
		case HANDLER_MSG_NOT_OK:
		// Failures only log; the previous adapter, if any, stays in place.
		case HANDLER_MSG_ERROR:
			CLog.e("Facturas" + ".handleListadoFacturasMessage() NOT OK OR ERROR");
			break;
		}
	}


	// ******************************************
	// *												*
	// *						MENU					*
	// *												*
	// ******************************************

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater m = getActivity().getMenuInflater();
		m.inflate(R.menu.submenu_facturas, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Until the first list arrives there is no adapter, so every item falls through to the
		// default handling; positions come from the long-pressed row.
		if(facturasAdapter != null) {
			switch (item.getItemId()) {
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
		} else handled = super.onContextItemSelected(item);

		return handled;
	}

	@Override
	protected void callDetalle(String fechaMes, String fechaAnio, String lineaActiva) {
		// The month, year and line arguments are not used: initFacturas reads the line from the
		// host activity and asks for the whole current year.
		initFacturas();
	}

	private void initFacturas() {
		String ses = getPepephoneApp().getCliente().getClienteSes();
		// The year comes from the device clock, so a request made in any month asks for that
		// year's invoices, sent as a decimal string.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		CommManager.getListadoFacturas(ses, getActivity(), listadoFacturasHandler, getLineaActiva(), year + "", loader);

	}
}
