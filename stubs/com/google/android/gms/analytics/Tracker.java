/*
 * Stand-in for the Google Analytics Tracker of Google Play services (com.google.android.gms.analytics),
 * which needs the Play services app and Google's servers: each hit sent is written to the log.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Log.i(GoogleAnalytics.TAG, "hit " + trackingId + " " + params);
    }
}
