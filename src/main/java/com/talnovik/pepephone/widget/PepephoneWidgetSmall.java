package com.talnovik.pepephone.widget;

import com.talnovik.pepephone.R;

/**
 * Widget 1x1: consumo de datos y voz de la linea.
 */
public class PepephoneWidgetSmall extends PepephoneWidgetBase {

	public PepephoneWidgetSmall() {
		// Android crea una instancia por cada broadcast, asi que se fijan al construirla.
		widgetLayout = R.layout.widget_small;
		// The root id inside R.layout.widget_small. The big widget sets its own root id.
		widgetLayoutRootId = R.id.widget_layout_small;
		widgetClass = PepephoneWidgetSmall.class;
	}
}
