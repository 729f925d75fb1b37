/*
 * Stand-in for IconFactory of the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk), whose renderer is
 * native and cannot run here: makes marker icons from bitmaps.
 */
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;

import android.graphics.Bitmap;

public final class IconFactory {

    private static IconFactory instance;

    public static synchronized IconFactory getInstance(Context context) {
        if (instance == null) {
            instance = new IconFactory();
        }
        return instance;
    }

    public Icon fromBitmap(Bitmap bitmap) {
        return new Icon(bitmap);
    }
}
