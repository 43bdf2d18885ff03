package com.talnovik.pepephone.fragments.menu.consumo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnovik.pepephone.R;
import com.talnovik.pepephone.adapters.DetalleLlamadasAdapter;
import com.talnovik.pepephone.comm.CommManager;
import com.talnovik.pepephone.custom.CustomProgressBar;
import com.talnovik.pepephone.dtos.DetalleLlamadas;
import com.talnovik.pepephone.dtos.Llamada;
import com.talnovik.pepephone.utils.CLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the call detail for the selected line and date range, one page at a time, and asks the
 * service for the next page when the list is scrolled to its end.
 */
public class ConsumoLlamadasFragment extends ConsumoBaseFragment implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener
{
	/** Orden de los resultados pedidos al servicio. */
	public static String ORDEN = "DES";
	/** El numero de registros a considerar por cada pagina. */
	public static String NUMERO_REG_POR_PAGINA = "50";

	private TextView consumoEmptyListView;
	private ListView consumoListView;
	private PullToRefreshListView consumoPullToRefreshListView;

	private TextView paginacionLabel;

	private ArrayList<Llamada> llamadasRaw = null;

	private DetalleLlamadasAdapter consumoAdapter = null;

	private List<DetalleLlamadas> llamadasList = null;

	/**
	 * Page numbers start at 1; every fresh load resets this, and each end-of-list request
	 * increments it before asking.
	 */
	private int paginaMostrada = 1;

	/**
	 * Set only from the rowset flag of the last page loaded; while false, scrolling to the end
	 * requests nothing.
	 */
	private Boolean hayMasRegistros = false;

	private int rememberedPosition = 0;

	/**
	 * Guards against requesting the same next page twice while a request is in flight; cleared
	 * only in loadData, so a service failure leaves it set and stops further paging.
	 */
	private Boolean populating = false;

	public static ConsumoLlamadasFragment newInstance()
	{
		ConsumoLlamadasFragment f = new ConsumoLlamadasFragment();

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.fragment_consumo_llamadas, container, false);

		this.paginacionLabel = (TextView) root.findViewById(R.id.consumo_resumen_consumo_paginacion);
		this.paginacionLabel.setVisibility(View.GONE);

		// Progress indicator handed to the service calls.
		this.loader = (CustomProgressBar) root.findViewById(R.id.fragment_consumo_llamadas_loader);

		this.initConsumoListView(root);

		return root;
	}

	private void initConsumoListView(View root)
	{
		consumoPullToRefreshListView = (PullToRefreshListView) root.findViewById(R.id.consumo_resumen_consumo_listview);
		consumoListView = consumoPullToRefreshListView.getRefreshableView();
		consumoEmptyListView = (TextView) root.findViewById(R.id.consumo_resumen_consumo_empty_listview);

		consumoListView.setOnScrollListener(this);
		llamadasRaw = new ArrayList<Llamada>();
		consumoAdapter = new DetalleLlamadasAdapter(getActivity(), llamadasRaw);
		consumoListView.setAdapter(consumoAdapter);
		consumoListView.setOnItemClickListener(this);
		consumoPullToRefreshListView
				.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>()
				{

					@Override
					public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
							PullToRefreshBase.Mode direction)
					{
						CLog.w("refresh");
						if (state == PullToRefreshBase.State.REFRESHING) callDetalle(false);

					}
				});
	}

	@Override
	protected void callDetalle(String fechaMes, String fechaAnio, String lineaActiva)
	{
		this.callDetalle(true);
	}

	protected void callDetalle(boolean showLoader)
	{
		String ses = getPepephoneApp().getCliente().getClienteSes();
		// A fresh query always starts at page 1, so only the first page of a range is ever looked
		// up in the local cache.
		paginaMostrada = 1;

		// Se comprueba si ya se nos pidio este calculo y, si es asi, lo
		// ignoramos, si no lo hemos calculado, pedimos el calculo.
		DetalleLlamadas detalle = this.getDetalle(this.getLineaActiva(), paginaMostrada, this.getFechaInicio(),
				this.getFechaFin());

		// A cached page is reloaded with clear set, replacing whatever the list held.
		if (detalle != null)
		{
			loadData(detalle, true);
		}
		else
		{
			/*
			 * Call the service that will download the call detail for the
			 * selected dates, only if both dates are set.
			 */
			if (this.getFechaInicio() != null && this.getFechaFin() != null)
			{
				CommManager.getDetalleDeLlamadas(ses, getActivity(), detalleLlamadasNew, this.getLineaActiva(), this
						.getFechaInicio(), this.getFechaFin(), ORDEN, "" + paginaMostrada, NUMERO_REG_POR_PAGINA,
						this.loader);
			}
		}
	}

	/**
	 * Matches on line, page number and both dates, ignoring case; returns null when nothing
	 * matches, including when the list is empty.
	 */
	private DetalleLlamadas getDetalle(String linea, int pagina, String fecini, String fecfin)
	{
		for (DetalleLlamadas detalle : this.getLlamadasList())
		{
			if (detalle.getControlMsisdn().equalsIgnoreCase(linea)
					&& detalle.getRowsetPag().equalsIgnoreCase("" + pagina)
					&& detalle.getControlFecIni().equalsIgnoreCase(fecini)
					&& detalle.getControlFecFin().equalsIgnoreCase(fecfin))
			{
				return detalle;
			}
		}

		return null;
	}

	private List<DetalleLlamadas> getLlamadasList()
	{
		if (this.llamadasList == null)
		{
			this.llamadasList = new ArrayList<DetalleLlamadas>();
		}

		return this.llamadasList;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		/*
		 * Se activa la logica de paginacion si se ha llegado al final de la
		 * lista, quedan mas registros y si no se esta aun haciendo la llamada
		 * al web service
		 */
		if (totalItemCount == visibleItemCount + firstVisibleItem && totalItemCount > 0 && this.hayMasRegistros
				&& !this.populating)
		{
			this.populating = true;
			// Provee valores que pueden ayudar a debuggear
			CLog.d("totalItemCount" + totalItemCount);
			CLog.d("visibleItemCount" + visibleItemCount);
			CLog.d("firstVisibleItem" + firstVisibleItem);

			String ses = getPepephoneApp().getCliente().getClienteSes();
			paginaMostrada++;
			CLog.d("Pagina Mostrada" + paginaMostrada);
			// Saved so loadData can scroll back to where the user was once the next page is
			// appended.
			this.rememberedPosition = firstVisibleItem;
			// Uses the append handler so the new page is added to the existing rows instead of
			// replacing them.
			CommManager.getDetalleDeLlamadas(ses, getActivity(), detalleLlamadasAppend, this.getLineaActiva(), this
					.getFechaInicio(), this.getFechaFin(), ORDEN, "" + paginaMostrada, NUMERO_REG_POR_PAGINA,
					this.loader);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	private void showServiceAvailableListView()
	{
		this.consumoListView.setVisibility(View.VISIBLE);
		this.consumoEmptyListView.setVisibility(View.GONE);
	}

	private void showServiceNotAvailable()
	{
		this.consumoListView.setVisibility(View.GONE);
		this.consumoEmptyListView.setVisibility(View.VISIBLE);
	}

	/**
	 * Formats as dd/MM/yyyy; DatePicker months are zero-based, so 1 is added before padding,
	 * giving March 5 as 05/03/2024.
	 */
	private String getDate(DatePicker datePicker)
	{
		StringBuilder builder = new StringBuilder();
		String date = builder
				.append((datePicker.getDayOfMonth() < 10) ? "0" + datePicker.getDayOfMonth() : datePicker
						.getDayOfMonth())
				.append("/")
				.append((datePicker.getMonth() + 1 < 10) ? "0" + (datePicker.getMonth() + 1) : (datePicker.getMonth() + 1))
				.append("/").append(datePicker.getYear()).toString();

		return date;
	}

	private void loadData(DetalleLlamadas detalle, boolean clear)
	{
		// A reply that comes after the fragment left its activity is dropped; onStart asks again.
		if (!isAdded()) return;
		if (clear)
		{
			this.llamadasRaw.clear();
			this.paginaMostrada = 1;
			this.rememberedPosition = 0;
		}

		// When the list is empty, the page's own list becomes the backing list instead of being
		// copied, so later appends go into that same list object.
		if (this.llamadasRaw.size() == 0)
		{
			this.paginaMostrada = 1;
			this.llamadasRaw = detalle.getLlamadasList();
		}
		else
		{
			for (Llamada call : detalle.getLlamadasList())
			{
				this.llamadasRaw.add(call);
			}
		}

		consumoAdapter.updateLlamadas(this.llamadasRaw);
		consumoAdapter.notifyDataSetChanged();
		// Jumps to the top first; when a position was remembered, the selection below moves back
		// to it.
		consumoListView.setSelectionFromTop(0, 0);
		if (this.rememberedPosition != 0)
		{
			/*
			 * Si el usuario ha obtenido mas datos de otras paginas, se provee
			 * el efecto de este usuario quedarse en el lugar en el que estaba
			 * leyendo el detalle y no regresarlo al comienzo de donde estaba.
			 * aka Rememberedposition representa la ultima posicion de la lista en donde
			 * el usuario se encontraba antes de recibir los datos de una nueva pagina.
			 */
			consumoListView.setSelection(this.rememberedPosition);
		}

		// Provee la logica de cuando terminar la paginacion si es el ultimo
		// indice
		// o para seguir haciendo llamadas al WS si no es el ultimo indice
		// posible.
		if ("N".equalsIgnoreCase(detalle.getRowsetSig()))
		{
			this.hayMasRegistros = false;
		}
		else
		{
			this.hayMasRegistros = true;
		}

		// Actualiza el pager en base a lo que devuelve el WS
		this.paginacionLabel.setText(getResources().getString(R.string.consumo_detalle_llamadas_pag) + " "
				+ detalle.getRowsetPag());

		this.populating = false;
	}

	private Handler detalleLlamadasNew = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			handleDetalleLlamadasMessage(msg, true);
		}
	};

	private Handler detalleLlamadasAppend = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			handleDetalleLlamadasMessage(msg, false);
		}
	};

	private void handleDetalleLlamadasMessage(Message msg, boolean clear)
	{
		// Ends the pull-to-refresh indicator for every reply, including failures, so it never
		// stays spinning.
		this.consumoPullToRefreshListView.onRefreshComplete();

		// HANDLER_MSG_OK carries the detail parcel and HANDLER_MSG_NOT_OK means the service is
		// unavailable; any other code changes nothing but the refresh indicator.
		switch (msg.what)
		{
		case HANDLER_MSG_OK:
			showServiceAvailableListView();
			DetalleLlamadas detalle = msg.getData().getParcelable(
					"INTENT_DETALLE_LLAMADAS_OBJECT");
			this.loadData(detalle, clear);
			break;
		case HANDLER_MSG_NOT_OK:
			showServiceNotAvailable();
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		CLog.d("click list item: " + position);

	}
}
