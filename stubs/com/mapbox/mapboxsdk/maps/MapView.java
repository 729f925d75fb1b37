/*
 * Stand-in for MapView of the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk), whose renderer is
 * native and cannot run here: a plain View (no tiles) drawing its MapboxMap's visible GeoJSON layers,
 * polygons, markers and info window. A tap goes to the map, a double tap zooms in, a drag pans;
 * the camera is kept in the saved state; of the other lifecycle calls only onDestroy leaves a mark
 * (isDestroyed). Mapbox.getInstance must have been called before one is made.
 */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.GeometryCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.MultiLineString;
import com.mapbox.geojson.MultiPoint;
import com.mapbox.geojson.MultiPolygon;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.Collections;
import java.util.List;

/**
 * Each frame paints the MapboxMap's visible GeoJSON layers, then its polygons, then its markers,
 * then an info window for the first selected marker, so later items cover earlier ones; all
 * positions come from the map's projection. Gestures act only by setting a new camera on the map,
 * and the view owns nothing but its gesture detector, paint and destroyed flag.
 */
public class MapView extends View {

    private static final String STATE_CAMERA = "mapbox_camera";
    /** Size of a marker drawn without an icon, in dp. */
    private static final float MARKER_SIZE = 24;

    private final MapboxMap map;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!Mapbox.hasInstance()) {
            throw new IllegalStateException("Mapbox.getInstance(Context, String) must be called before a MapView is made");
        }
        map = new MapboxMap(this);
        density = getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.rgb(0xEE, 0xEA, 0xE0));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                map.onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                CameraPosition camera = map.getCameraPosition();
                map.setCamera(new CameraPosition(camera.target, camera.zoom + 1));
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                LatLng target = map.getProjection().fromScreenLocation(new PointF(getWidth() / 2f + dx, getHeight() / 2f + dy));
                map.setCamera(new CameraPosition(target, map.getCameraPosition().zoom));
                return true;
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] camera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(STATE_CAMERA);
        if (camera != null) {
            map.setCamera(new CameraPosition(new LatLng(camera[0], camera[1]), camera[2]));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCameraPosition();
        outState.putDoubleArray(STATE_CAMERA, new double[]{camera.target.getLatitude(), camera.target.getLongitude(), camera.zoom});
    }

    /**
     * Empty in this stub, as are onResume, onPause, onStop and onLowMemory, whereas in the Mapbox
     * SDK these lifecycle calls drive its native renderer.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    RectF markerBounds(Marker marker) {
        PointF at = map.getProjection().toScreenLocation(marker.getPosition());
        Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
        float width = icon == null ? MARKER_SIZE * density : icon.getWidth();
        float height = icon == null ? MARKER_SIZE * density : icon.getHeight();
        return new RectF(at.x - width / 2, at.y - height, at.x + width / 2, at.y);
    }

    RectF infoWindowBounds(Marker marker) {
        View window = infoWindow(marker);
        RectF under = markerBounds(marker);
        return new RectF(under.centerX() - window.getWidth() / 2f, under.top - window.getHeight(),
                under.centerX() + window.getWidth() / 2f, under.top);
    }

    /** The title and snippet of the marker in a white box, laid out. */
    private View infoWindow(Marker marker) {
        LinearLayout window = new LinearLayout(getContext());
        window.setOrientation(LinearLayout.VERTICAL);
        window.setBackgroundColor(Color.WHITE);
        int padding = (int) (8 * density);
        window.setPadding(padding, padding, padding, padding);
        for (String text : new String[]{marker.getTitle(), marker.getSnippet()}) {
            if (text != null) {
                TextView line = new TextView(getContext());
                line.setTextColor(Color.BLACK);
                line.setText(text);
                window.addView(line);
            }
        }
        window.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), (int) (300 * density)), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        return window;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Object[] layer : map.visibleLayers()) {
            int color = color((Layer) layer[0]);
            for (Feature feature : ((GeoJsonSource) layer[1]).getFeatures()) {
                draw(canvas, feature.geometry(), color, (Layer) layer[0]);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for (com.mapbox.mapboxsdk.annotations.Polygon polygon : map.polygons()) {
            Path path = new Path();
            for (LatLng point : polygon.getPoints()) {
                PointF at = map.getProjection().toScreenLocation(point);
                if (path.isEmpty()) {
                    path.moveTo(at.x, at.y);
                } else {
                    path.lineTo(at.x, at.y);
                }
            }
            paint.setColor(polygon.getFillColor());
            canvas.drawPath(path, paint);
        }
        for (Marker marker : map.markers()) {
            RectF bounds = markerBounds(marker);
            if (marker.getIcon() != null && marker.getIcon().getBitmap() != null) {
                canvas.drawBitmap(marker.getIcon().getBitmap(), bounds.left, bounds.top, null);
            } else {
                paint.setColor(Color.rgb(0x22, 0x6C, 0xE0));
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 3, paint);
            }
        }
        List<Marker> selected = map.getSelectedMarkers();
        if (!selected.isEmpty()) {
            RectF bounds = infoWindowBounds(selected.get(0));
            canvas.save();
            canvas.translate(bounds.left, bounds.top);
            infoWindow(selected.get(0)).draw(canvas);
            canvas.restore();
        }
    }

    /** The colour a layer gives its features: the first colour property it has, else grey. */
    private int color(Layer layer) {
        for (String name : new String[]{"line-color", "fill-color", "circle-color", "text-color", "icon-color"}) {
            Object value = layer.getProperty(name);
            if (value instanceof Integer) {
                return (Integer) value;
            }
            if (value instanceof String) {
                try {
                    return Color.parseColor((String) value);
                } catch (IllegalArgumentException e) {
                    break;
                }
            }
        }
        return Color.GRAY;
    }

    /** Points as dots, lines as strokes (not in symbol layers), polygons filled. */
    private void draw(Canvas canvas, Geometry geometry, int color, Layer layer) {
        paint.setColor(color);
        if (geometry instanceof Point) {
            PointF at = map.toScreen((Point) geometry);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(at.x, at.y, 5 * density, paint);
        } else if (geometry instanceof MultiPoint) {
            for (Point point : ((MultiPoint) geometry).coordinates()) {
                draw(canvas, point, color, layer);
            }
        } else if (geometry instanceof LineString && !(layer instanceof SymbolLayer)) {
            Object width = layer.getProperty("line-width");
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth((width instanceof Number ? ((Number) width).floatValue() : 1) * density);
            canvas.drawPath(path(Collections.singletonList(((LineString) geometry).coordinates())), paint);
        } else if (geometry instanceof MultiLineString) {
            for (List<Point> line : ((MultiLineString) geometry).coordinates()) {
                draw(canvas, LineString.fromLngLats(line), color, layer);
            }
        } else if (geometry instanceof Polygon) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path(((Polygon) geometry).coordinates()), paint);
        } else if (geometry instanceof MultiPolygon) {
            for (List<List<Point>> polygon : ((MultiPolygon) geometry).coordinates()) {
                draw(canvas, Polygon.fromLngLats(polygon), color, layer);
            }
        } else if (geometry instanceof GeometryCollection) {
            for (Geometry part : ((GeometryCollection) geometry).geometries()) {
                draw(canvas, part, color, layer);
            }
        }
    }

    private Path path(List<List<Point>> lines) {
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        for (List<Point> line : lines) {
            for (int i = 0; i < line.size(); i++) {
                PointF at = map.toScreen(line.get(i));
                if (i == 0) {
                    path.moveTo(at.x, at.y);
                } else {
                    path.lineTo(at.x, at.y);
                }
            }
        }
        return path;
    }
}
