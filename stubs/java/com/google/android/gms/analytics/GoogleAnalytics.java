// Stand-in for Google Play services analytics (com.google.android.gms.analytics), which is only on
// Google's own repository.
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    /**
     * Empty here; the real one reports activity starts.
     */
    public void enableAutoActivityReports(Application application) {
    }

    public Tracker newTracker(String trackingId) {
        Log.i(Tracker.TAG, "new tracker " + trackingId);
        return new Tracker(trackingId);
    }
}
