// Stand-in for Google Play services analytics (com.google.android.gms.analytics): keeps and logs
// each hit it is sent, with its fields.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hits are only stored in hits and logged, never sent as the real tracker does; three setters do
 * nothing.
 */
public class Tracker {
    public static final String TAG = "GAv4";
    public final String trackingId;
    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void setUseSecure(boolean useSecure) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<String, String>(params);
        if (screenName != null)
            hit.put("screenName", screenName);
        hits.add(hit);
        Log.i(TAG, "hit " + trackingId + " " + hit);
    }
}
