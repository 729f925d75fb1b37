/*
 * Stand-in for GeoJsonSource of the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk), whose renderer is
 * native and cannot run here: a source holding GeoJSON features.
 */
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;

import java.util.ArrayList;
import java.util.List;

public class GeoJsonSource extends Source {

    private final List<Feature> features = new ArrayList<>();

    public GeoJsonSource(String id, FeatureCollection features) {
        super(id);
        if (features.features() != null) {
            this.features.addAll(features.features());
        }
    }

    public List<Feature> getFeatures() {
        return features;
    }
}
