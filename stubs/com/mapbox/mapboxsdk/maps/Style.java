/*
 * Stand-in for Style of the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk), whose renderer is
 * native and cannot run here: the sources and layers of the style document at the builder's URL
 * (see StyleDocument; one that cannot be read gives an empty style) and those the app adds, and
 * the document's camera.
 */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Style {

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    public static class Builder {

        private String url;

        public Builder fromUrl(String url) {
            this.url = url;
            return this;
        }

        public String getUrl() {
            return url;
        }
    }

    private final String url;
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final List<Layer> layers = new ArrayList<>();
    /** The document's camera (center and zoom), or null. */
    CameraPosition defaultCamera;

    Style(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Source getSource(String id) {
        return sources.get(id);
    }

    /**
     * In this stub, a second source with the same id replaces the first, where the Mapbox SDK
     * throws instead.
     */
    public void addSource(Source source) {
        sources.put(source.getId(), source);
    }

    public Layer getLayer(String id) {
        for (Layer layer : layers) {
            if (layer.getId().equals(id)) {
                return layer;
            }
        }
        return null;
    }

    /**
     * In this stub, a layer whose id is already taken is still appended, where the Mapbox SDK
     * throws, and getLayer then finds the earlier one.
     */
    public void addLayer(Layer layer) {
        layers.add(layer);
    }

    public List<Layer> getLayers() {
        return new ArrayList<>(layers);
    }

    /** Adds the GeoJSON sources and the layers of the style document at this style's URL. */
    void read(Context context) throws IOException, JSONException {
        JSONObject document = new JSONObject(StyleDocument.read(context, url));
        JSONArray center = document.optJSONArray("center");
        if (center != null) {
            defaultCamera = new CameraPosition(new LatLng(center.getDouble(1), center.getDouble(0)), document.optDouble("zoom", 0));
        }
        JSONObject sources = document.optJSONObject("sources");
        if (sources != null) {
            for (Iterator<String> ids = sources.keys(); ids.hasNext(); ) {
                String id = ids.next();
                JSONObject source = sources.getJSONObject(id);
                if ("geojson".equals(source.optString("type"))) {
                    Object data = source.opt("data");
                    String json = data instanceof String ? StyleDocument.read(context, (String) data) : String.valueOf(data);
                    addSource(new GeoJsonSource(id, "Feature".equals(new JSONObject(json).optString("type"))
                            ? FeatureCollection.fromFeature(Feature.fromJson(json))
                            : FeatureCollection.fromJson(json)));
                }
            }
        }
        JSONArray layers = document.optJSONArray("layers");
        for (int i = 0; layers != null && i < layers.length(); i++) {
            JSONObject json = layers.getJSONObject(i);
            String id = json.getString("id");
            String source = json.optString("source", null);
            String type = json.optString("type");
            Layer layer = "line".equals(type) ? new LineLayer(id, source)
                    : "symbol".equals(type) ? new SymbolLayer(id, source)
                    : new Layer(id, source) {
            };
            for (String group : new String[]{"layout", "paint"}) {
                JSONObject properties = json.optJSONObject(group);
                for (Iterator<String> names = properties == null ? null : properties.keys(); names != null && names.hasNext(); ) {
                    String name = names.next();
                    layer.setProperties(new PropertyValue<>(name, properties.get(name)));
                }
            }
            addLayer(layer);
        }
    }
}
