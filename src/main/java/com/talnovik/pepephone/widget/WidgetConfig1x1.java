/*
 * Configuration screen for the 1x1 widget: after the base onCreate returns, it sets the small
 * layout, its root view id and PepephoneWidgetSmall.
 */
package com.talnovik.pepephone.widget;

import android.os.Bundle;

import com.talnovik.pepephone.R;

public class WidgetConfig1x1 extends WidgetConfigBase{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		widgetLayout = R.layout.widget_small;
		widgetLayoutRootId = R.id.widget_layout_small;
		widgetClass = PepephoneWidgetSmall.class;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
