// Stand-in for the Google Analytics v3 SDK's Tracker, because that SDK is not served by any registry
// here and its hits need Google's servers. send() writes each hit to android.util.Log instead of
// sending it.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    private static final String TAG = "GoogleAnalytics";

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Log.i(TAG, "hit " + trackingId + " " + new TreeMap<String, String>(params));
    }
}
