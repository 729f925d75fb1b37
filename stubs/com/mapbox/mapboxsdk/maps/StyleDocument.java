/*
 * Stand-in for the reading of style documents of the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk), whose renderer is
 * native and cannot run here (own helper): a style is a Mapbox style document (JSON) read from an
 * http(s), file or asset:// URL, whose GeoJSON sources hold their data inline or at a URL.
 */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class StyleDocument {

    private static final String ASSET = "asset://";

    public static String read(Context context, String url) throws IOException {
        try (InputStream in = url.startsWith(ASSET)
                ? context.getAssets().open(url.substring(ASSET.length()))
                : new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** The URLs the GeoJSON sources of the style document take their data from. */
    public static List<String> sourceUrls(String style) throws JSONException {
        List<String> urls = new ArrayList<>();
        JSONObject sources = new JSONObject(style).optJSONObject("sources");
        if (sources != null) {
            for (Iterator<String> ids = sources.keys(); ids.hasNext(); ) {
                Object data = sources.getJSONObject(ids.next()).opt("data");
                if (data instanceof String) {
                    urls.add((String) data);
                }
            }
        }
        return urls;
    }
}
