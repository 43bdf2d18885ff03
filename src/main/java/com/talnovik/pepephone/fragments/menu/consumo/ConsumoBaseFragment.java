/*
 * Shared base for the consumption tabs: each time a tab starts it asks its subclass to fetch data
 * for the month, year and line the host activity currently holds, and while started it listens for
 * a local broadcast action that triggers the same fetch again. The getters read the selection from
 * the host on every call instead of caching it.
 */
package com.talnovik.pepephone.fragments.menu.consumo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.talnovik.pepephone.activities.menu.consumo.ConsumoFragmentActivity;
import com.talnovik.pepephone.custom.CustomProgressBar;
import com.talnovik.pepephone.fragments.CustomFragment;

public abstract class ConsumoBaseFragment extends CustomFragment {

	/**
	 * Set by subclasses when they inflate their view and handed to the network calls as the
	 * progress indicator.
	 */
	protected CustomProgressBar loader;

	public void onStart() {
		super.onStart();
		callDetalle(getFechaMes(), getFechaAnio(), getLineaActiva());
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver,
		new IntentFilter("INTENT_CONSUMO_FRAGMENT_UPDATE_ACTION"));
	}

	public void onStop() {
		super.onStop();
		// Unregistering here pairs with the registration in onStart, so the receiver only runs
		// between start and stop and is not registered twice.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
	}

	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			callDetalle(getFechaMes(), getFechaAnio(), getLineaActiva());
		}
	};

	protected abstract void callDetalle(String fechaMes, String fechaAnio, String lineaActiva);

	protected String getLineaActiva() {
		// Each getter casts the host, so these fragments must only be placed in
		// ConsumoFragmentActivity; any other host throws ClassCastException.
		ConsumoFragmentActivity consumoActivity = (ConsumoFragmentActivity) getActivity();
		return consumoActivity.getLineaActiva();
	}

	protected String getFechaMes() {
		ConsumoFragmentActivity consumoActivity = (ConsumoFragmentActivity) getActivity();
		return consumoActivity.getFechaMes();
	}

	protected String getFechaAnio() {
		ConsumoFragmentActivity consumoActivity = (ConsumoFragmentActivity) getActivity();
		return consumoActivity.getFechaAnio();
	}

	protected String getFechaInicio() {
		ConsumoFragmentActivity consumoActivity = (ConsumoFragmentActivity) getActivity();
		return consumoActivity.getFechaInicio();
	}

	protected String getFechaFin() {
		ConsumoFragmentActivity consumoActivity = (ConsumoFragmentActivity) getActivity();
		return consumoActivity.getFechaFin();
	}
}
