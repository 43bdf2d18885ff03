/*
 * Configuration screen for the 2x1 widget: after the base onCreate returns, it sets the big
 * layout, its root view id and PepephoneWidget.
 */
package com.talnovik.pepephone.widget;

import android.os.Bundle;

import com.talnovik.pepephone.R;

public class WidgetConfig2x1 extends WidgetConfigBase{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		widgetLayout = R.layout.widget;
		widgetLayoutRootId = R.id.widget_layout_big;
		widgetClass = PepephoneWidget.class;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
}
