// Stand-in for the Google Analytics v3 SDK's MapBuilder, because that SDK is not served by any
// registry here. Builds an event hit as a map of Measurement Protocol parameters ("&t" hit type,
// "&ec" category, "&ea" action, "&el" label, "&ev" value), the same "&" keys the app uses for its
// own appview hits.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> params = new HashMap<String, String>();

    private MapBuilder() {
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        builder.put("&t", "event");
        builder.put("&ec", category);
        builder.put("&ea", action);
        builder.put("&el", label);
        builder.put("&ev", value == null ? null : value.toString());
        return builder;
    }

    private void put(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(params);
    }
}
