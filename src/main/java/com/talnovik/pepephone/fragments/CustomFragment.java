/*
 * Base for the app's support-library fragments: it logs every lifecycle callback under the runtime
 * subclass name, so each log line shows which screen it came from, reads the SP_MOSTRAR_IMPUESTO
 * preference once the activity exists, and gives subclasses typed access to the application
 * object. Implementing Constants lets subclasses use its names, such as the handler codes,
 * unqualified.
 */
package com.talnovik.pepephone.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.talnovik.pepephone.app.Pepephone;
import com.talnovik.pepephone.utils.CLog;
import com.talnovik.pepephone.utils.Constants;
import com.talnovik.pepephone.utils.Utils;

public abstract class CustomFragment extends Fragment implements Constants {
	
	/**
	 * Meaningful only from onActivityCreated on; before that it holds false, the same value used
	 * when the preference is missing.
	 */
	protected boolean showImpuestos;	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CLog.v(getClass().getSimpleName() + ".onActivityCreated()");
		showImpuestos = Utils.getPrefs(getActivity()).getBoolean("SP_MOSTRAR_IMPUESTO", false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		CLog.v(getClass().getSimpleName() + ".onAttach()");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CLog.v(getClass().getSimpleName() + ".onCreate()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CLog.v(getClass().getSimpleName() + ".onDestroy()");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		CLog.v(getClass().getSimpleName() + ".onDestroyView()");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		CLog.v(getClass().getSimpleName() + ".onLowMemory()");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		CLog.v(getClass().getSimpleName() + ".onDetach()");
	}

	@Override
	public void onPause() {
		super.onPause();
		CLog.v(getClass().getSimpleName() + ".onPause()");
	}

	@Override
	public void onStart() {
		super.onStart();
		CLog.v(getClass().getSimpleName() + ".onStart()");
	}

	@Override
	public void onStop() {
		super.onStop();
		CLog.v(getClass().getSimpleName() + ".onStop()");
	}

	@Override
	public void onResume() {
		super.onResume();
		CLog.v(getClass().getSimpleName() + ".onResume()");
	}

	protected Pepephone getPepephoneApp(){
		// Casts the host activity's application, so it needs the fragment to be attached, since
		// getActivity returns null otherwise.
		return(Pepephone)getActivity().getApplication();
	}
}
