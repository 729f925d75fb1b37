/*
 * Stand-in for Mapbox of the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk), whose renderer is
 * native and cannot run here: keeps the application context and the access token.
 */
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {

    private static Mapbox instance;

    private final Context context;
    private final String accessToken;

    private Mapbox(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (instance == null) {
            instance = new Mapbox(context.getApplicationContext(), accessToken);
        }
        return instance;
    }

    /** True once getInstance has been called; a MapView needs it. */
    public static synchronized boolean hasInstance() {
        return instance != null;
    }

    public static Context getApplicationContext() {
        return instance.context;
    }
}
