package com.talnovik.pepephone.widget;

import com.talnovik.pepephone.R;

/**
 * Widget 2x1: linea con alias, consumo de datos y voz y precio del MB.
 */
public class PepephoneWidget extends PepephoneWidgetBase {

	public PepephoneWidget() {
		// Android crea una instancia por cada broadcast, asi que se fijan al construirla.
		widgetLayout = R.layout.widget;
		// The root id inside R.layout.widget. The small widget sets its own root id.
		widgetLayoutRootId = R.id.widget_layout_big;
		widgetClass = PepephoneWidget.class;
	}
}
