package com.talnovik.pepephone.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Indicador de carga dentro de la pantalla, compartido por varias peticiones a la vez: cada
 * peticion suma un loader al empezar y lo resta al acabar. Se ve mientras quede alguno pendiente.
 * Se usa solo desde el hilo principal.
 */
public class CustomProgressBar extends ProgressBar {

	private int loaders = 0;

	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addLoader() {
		loaders++;
		setVisibility(VISIBLE);
	}

	public void removeLoader() {
		// Extra removeLoader calls leave the count at zero rather than going negative, so the next
		// addLoader still shows the bar.
		if (loaders > 0) {
			loaders--;
		}
		// The bar hides only when the last pending request has ended.
		if (loaders == 0) {
			setVisibility(GONE);
		}
	}
}
