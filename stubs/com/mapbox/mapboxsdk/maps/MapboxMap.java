/*
 * Stand-in for MapboxMap of the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk), whose renderer
 * is native and cannot run here: keeps the camera, style, markers, polygons and click listeners of
 * its MapView. The style is read on a background task and handed over on the main looper, its
 * camera taken when none was set before; camera moves end at once; queryRenderedFeatures answers from the features of the visible layers'
 * GeoJSON sources that lie near the point.
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.GeometryCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.MultiLineString;
import com.mapbox.geojson.MultiPoint;
import com.mapbox.geojson.MultiPolygon;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class MapboxMap {

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }

    private static final String TAG = "MapboxMap";
    private static final double MIN_ZOOM = 0;
    private static final double MAX_ZOOM = 25.5;
    /** How near a tap, in dp, a feature must be to be found by a point query. */
    private static final float QUERY_RADIUS = 8;

    private final MapView view;
    private final Projection projection;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapClickListener> onMapClickListeners = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Marker> selectedMarkers = new ArrayList<>();
    private final List<com.mapbox.mapboxsdk.annotations.Polygon> polygons = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private Style style;
    private boolean cameraSet;

    MapboxMap(MapView view) {
        this.view = view;
        projection = new Projection(this, view);
    }

    /**
     * A style document that cannot be read still loads in this stub, as an empty style, and the
     * callback is called with it. The Mapbox SDK instead reports a failed map load and does not
     * call the callback.
     */
    public void setStyle(final Style.Builder builder, final Style.OnStyleLoaded callback) {
        new AsyncTask<Void, Void, Style>() {
            @Override
            protected Style doInBackground(Void... voids) {
                Style loaded = new Style(builder.getUrl());
                try {
                    loaded.read(view.getContext());
                } catch (Exception e) {
                    Log.w(TAG, "style " + builder.getUrl() + " not read, loading it empty", e);
                    loaded = new Style(builder.getUrl());
                }
                return loaded;
            }

            @Override
            protected void onPostExecute(Style loaded) {
                style = loaded;
                if (!cameraSet && loaded.defaultCamera != null) {
                    setCamera(loaded.defaultCamera);
                }
                view.invalidate();
                if (callback != null) {
                    callback.onStyleLoaded(loaded);
                }
            }
        }.execute();
    }

    /** The loaded style, or null while it is loading. */
    public Style getStyle() {
        return style;
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        onMapClickListeners.add(listener);
    }

    public Projection getProjection() {
        return projection;
    }

    /**
     * The Mapbox SDK tests what is drawn at the point in every rendered layer. This stub looks
     * only at the GeoJSON sources of visible layers and ignores layer filters. It takes any
     * feature within 8 dp of the tap, scaled by screen density.
     */
    public List<Feature> queryRenderedFeatures(PointF point, String... layerIds) {
        return query(point.x, point.y, QUERY_RADIUS * view.getResources().getDisplayMetrics().density, layerIds);
    }

    /** The features near the box: within half its shorter side of its centre. */
    public List<Feature> queryRenderedFeatures(RectF box, String... layerIds) {
        return query(box.centerX(), box.centerY(), Math.min(box.width(), box.height()) / 2, layerIds);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = options.getMarker();
        marker.setMapboxMap(this);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
        selectedMarkers.remove(marker);
        view.invalidate();
    }

    public void updateMarker(Marker marker) {
        view.invalidate();
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Shows the marker's info window, closing any other. */
    public void selectMarker(Marker marker) {
        selectedMarkers.clear();
        selectedMarkers.add(marker);
        view.invalidate();
    }

    public void deselectMarkers() {
        selectedMarkers.clear();
        view.invalidate();
    }

    public List<Marker> getSelectedMarkers() {
        return new ArrayList<>(selectedMarkers);
    }

    public com.mapbox.mapboxsdk.annotations.Polygon addPolygon(PolygonOptions options) {
        com.mapbox.mapboxsdk.annotations.Polygon polygon = options.getPolygon();
        polygons.add(polygon);
        view.invalidate();
        return polygon;
    }

    public void removePolygon(com.mapbox.mapboxsdk.annotations.Polygon polygon) {
        polygons.remove(polygon);
        view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void easeCamera(CameraUpdate update, int durationMs) {
        easeCamera(update, durationMs, null);
    }

    /**
     * The duration is ignored in this stub: the camera jumps at once and onFinish is then posted
     * to the main looper. The Mapbox SDK animates the move over durationMs and can call onCancel
     * when another move interrupts it.
     */
    public void easeCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        setCamera(update.getCameraPosition(this));
        if (callback != null) {
            handler.post(callback::onFinish);
        }
    }

    public double getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public double getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    /** The camera that shows the bounds, centred, with the padding (left, top, right, bottom) in pixels. */
    public CameraPosition getCameraForLatLngBounds(LatLngBounds bounds, int[] padding) {
        double west = Mercator.x(bounds.getLonWest());
        double east = Mercator.x(bounds.getLonEast());
        double north = Mercator.y(bounds.getLatNorth());
        double south = Mercator.y(bounds.getLatSouth());
        float density = view.getResources().getDisplayMetrics().density;
        double zoomX = Math.log((view.getWidth() - padding[0] - padding[2]) / (Mercator.worldSize(0, density) * (east - west))) / Math.log(2);
        double zoomY = Math.log((view.getHeight() - padding[1] - padding[3]) / (Mercator.worldSize(0, density) * (south - north))) / Math.log(2);
        double zoom = Math.min(zoomX, zoomY);
        LatLng target = new LatLng(Mercator.latitude((north + south) / 2), Mercator.longitude((west + east) / 2));
        return new CameraPosition(target, Double.isNaN(zoom) ? camera.zoom : zoom);
    }

    void setCamera(CameraPosition position) {
        cameraSet = true;
        camera = new CameraPosition(position.target == null ? camera.target : position.target,
                Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom)));
        view.invalidate();
    }

    /** A tap on the view: an info window closes, a marker opens its own, else the click listeners are called. */
    void onTap(float x, float y) {
        if (!selectedMarkers.isEmpty() && view.infoWindowBounds(selectedMarkers.get(0)).contains(x, y)) {
            deselectMarkers();
            return;
        }
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (view.markerBounds(marker).contains(x, y)) {
                if (marker.getTitle() != null || marker.getSnippet() != null) {
                    selectMarker(marker);
                }
                return;
            }
        }
        deselectMarkers();
        LatLng point = projection.fromScreenLocation(new PointF(x, y));
        for (OnMapClickListener listener : new ArrayList<>(onMapClickListeners)) {
            if (listener.onMapClick(point)) {
                return;
            }
        }
    }

    List<com.mapbox.mapboxsdk.annotations.Polygon> polygons() {
        return polygons;
    }

    List<Marker> markers() {
        return markers;
    }

    /** The visible layers of the style with the GeoJSON source each draws, bottom first. */
    List<Object[]> visibleLayers() {
        List<Object[]> visible = new ArrayList<>();
        if (style != null) {
            for (Layer layer : style.getLayers()) {
                Source source = layer.getSourceId() == null ? null : style.getSource(layer.getSourceId());
                if (source instanceof GeoJsonSource && !Property.NONE.equals(layer.getVisibility().getValue())) {
                    visible.add(new Object[]{layer, source});
                }
            }
        }
        return visible;
    }

    private List<Feature> query(float x, float y, float radius, String... layerIds) {
        List<String> ids = Arrays.asList(layerIds);
        List<Object[]> layers = visibleLayers();
        Collections.reverse(layers);
        List<Feature> found = new ArrayList<>();
        for (Object[] layer : layers) {
            if (!ids.isEmpty() && !ids.contains(((Layer) layer[0]).getId())) {
                continue;
            }
            for (Feature feature : ((GeoJsonSource) layer[1]).getFeatures()) {
                if (feature.geometry() != null && distance(feature.geometry(), x, y) <= radius) {
                    found.add(feature);
                }
            }
        }
        return found;
    }

    /** Pixels from the point to the geometry as drawn; 0 inside a polygon. */
    private double distance(Geometry geometry, float x, float y) {
        double min = Double.MAX_VALUE;
        if (geometry instanceof Point) {
            min = distance(Collections.singletonList((Point) geometry), x, y);
        } else if (geometry instanceof MultiPoint) {
            for (Point point : ((MultiPoint) geometry).coordinates()) {
                min = Math.min(min, distance(point, x, y));
            }
        } else if (geometry instanceof LineString) {
            min = distance(((LineString) geometry).coordinates(), x, y);
        } else if (geometry instanceof MultiLineString) {
            for (List<Point> line : ((MultiLineString) geometry).coordinates()) {
                min = Math.min(min, distance(line, x, y));
            }
        } else if (geometry instanceof Polygon) {
            min = distanceToPolygon(((Polygon) geometry).coordinates(), x, y);
        } else if (geometry instanceof MultiPolygon) {
            for (List<List<Point>> polygon : ((MultiPolygon) geometry).coordinates()) {
                min = Math.min(min, distanceToPolygon(polygon, x, y));
            }
        } else if (geometry instanceof GeometryCollection) {
            for (Geometry part : ((GeometryCollection) geometry).geometries()) {
                min = Math.min(min, distance(part, x, y));
            }
        }
        return min;
    }

    private double distanceToPolygon(List<List<Point>> rings, float x, float y) {
        boolean inside = false;
        List<Point> outer = rings.get(0);
        for (int i = 0, j = outer.size() - 1; i < outer.size(); j = i++) {
            PointF a = toScreen(outer.get(i));
            PointF b = toScreen(outer.get(j));
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        double min = inside ? 0 : Double.MAX_VALUE;
        for (List<Point> ring : rings) {
            min = Math.min(min, distance(ring, x, y));
        }
        return min;
    }

    /** Pixels from the point to the polyline through the points. */
    private double distance(List<Point> line, float x, float y) {
        double min = Double.MAX_VALUE;
        for (int i = 0; i < line.size(); i++) {
            PointF a = toScreen(line.get(i));
            PointF b = toScreen(line.get(Math.min(i + 1, line.size() - 1)));
            double dx = b.x - a.x;
            double dy = b.y - a.y;
            double t = dx == 0 && dy == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / (dx * dx + dy * dy)));
            min = Math.min(min, Math.hypot(x - (a.x + t * dx), y - (a.y + t * dy)));
        }
        return min;
    }

    private double distance(Point point, float x, float y) {
        return distance(Collections.singletonList(point), x, y);
    }

    PointF toScreen(Point point) {
        return projection.toScreen(point.latitude(), point.longitude());
    }
}
