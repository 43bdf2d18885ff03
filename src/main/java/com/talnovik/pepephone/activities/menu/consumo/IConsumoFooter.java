package com.talnovik.pepephone.activities.menu.consumo;

import android.view.View;

/**
 * Define el menu pie de Consumo
 */
public interface IConsumoFooter {

	/**
	 * Each method is meant as an onClick target for a footer view, hence the View parameter.
	 */
	public void showVoz(View v);
	public void showData(View v);
	public void showList(View v);
	public void showFacturas(View v);

}
