/*
 * Sends screen views and events in three categories (api_action, background_event, widget_event)
 * to Google Analytics. All of them go through one Tracker that is created on first use and kept in
 * a static field for the rest of the process.
 */
package com.talnovik.pepephone.analytics;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.talnovik.pepephone.utils.Constants;

import java.util.HashMap;

public class GoogleAnalyticsManager implements Constants{

	private static Tracker tracker;
	
	public static void trackView(Context context, String appView){
		// Builds the hit as raw parameters: hit type appview, with the screen name as its
		// description.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("&t", "appview");
		params.put("&cd", appView);
		getTracker(context).send(params);
	}
	
	public static void trackApiActionEvent(Context context, String event){
		getTracker(context).send(MapBuilder.createEvent("api_action",
		        event, null, null).build());
	}
	
	public static void trackBackgroundEvent(Context context, String event){
		getTracker(context).send(MapBuilder.createEvent("background_event",
		        event, null, null).build());
	}
	
	public static void trackWidgetEvent(Context context, String event){
		getTracker(context).send(MapBuilder.createEvent("widget_event",
		        event, null, null).build());
	}
	
	private static Tracker getTracker(Context context){
		// Only the first caller's context is used to create the tracker; later calls reuse it.
		if(tracker == null){
			tracker = GoogleAnalytics.getInstance(context).getTracker("UA-XXXXXXXX-X");
		}
		return tracker;
	}
}
