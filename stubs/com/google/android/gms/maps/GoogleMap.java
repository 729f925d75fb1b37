/*
 * Stand-in for GoogleMap of the Google Maps Android API (com.google.android.gms.maps), which needs
 * the Play services app and Google's servers: keeps the markers, polylines, camera and listeners,
 * draws them on a plain view (no tiles) and calls the listeners when that view is tapped. A tap
 * hits an info window, then a marker, then the map; a double tap zooms in, a drag pans. Camera
 * moves end at once; camera-change listeners are called afterwards, from the main looper.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    /** Height of a marker above its position, in dp. */
    private static final float MARKER_HEIGHT = 28;

    private final Surface view;
    private final float density;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final Annotations annotations = new Annotations();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private boolean cameraChangePending;
    private boolean myLocationEnabled;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnCameraChangeListener onCameraChangeListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindow;

    GoogleMap(Context context) {
        view = new Surface(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    View getView() {
        return view;
    }

    /**
     * Only the flag is kept: this stub draws no location dot or button and tracks no location,
     * unlike Google Maps, though it throws the same SecurityException without a location
     * permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        Context context = view.getContext();
        if (enabled && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(annotations, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(annotations, options);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.change.apply(camera, view.getWidth(), view.getHeight(), density);
        view.invalidate();
        cameraChanged();
    }

    public void animateCamera(CameraUpdate update) {
        // Google Maps animates the camera over time, but this stub applies the change at once.
        moveCamera(update);
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Where the point is on the map's view, in pixels. */
    private PointF toScreenLocation(LatLng latLng) {
        double size = Mercator.worldSize(camera.zoom, density);
        return new PointF(
                (float) ((Mercator.x(latLng.longitude) - Mercator.x(camera.target.longitude)) * size + view.getWidth() / 2f),
                (float) ((Mercator.y(latLng.latitude) - Mercator.y(camera.target.latitude)) * size + view.getHeight() / 2f));
    }

    /** The point of the map at the pixel of its view. */
    private LatLng fromScreenLocation(PointF point) {
        double size = Mercator.worldSize(camera.zoom, density);
        return new LatLng(
                Mercator.latitude(Mercator.y(camera.target.latitude) + (point.y - view.getHeight() / 2f) / size),
                Mercator.longitude(Mercator.x(camera.target.longitude) + (point.x - view.getWidth() / 2f) / size));
    }

    void cameraChanged() {
        if (cameraChangePending) {
            return;
        }
        cameraChangePending = true;
        handler.post(() -> {
            cameraChangePending = false;
            if (onCameraChangeListener != null) {
                onCameraChangeListener.onCameraChange(camera);
            }
        });
    }

    private void tap(float x, float y) {
        if (infoWindow != null && infoWindowBounds().contains(x, y)) {
            if (onInfoWindowClickListener != null) {
                onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
            }
            return;
        }
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            PointF at = toScreenLocation(marker.getPosition());
            if (Math.abs(x - at.x) <= MARKER_HEIGHT / 2 * density && y <= at.y + 4 * density
                    && y >= at.y - MARKER_HEIGHT * density) {
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                    animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
                return;
            }
        }
        annotations.hideInfoWindow();
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(fromScreenLocation(new PointF(x, y)));
        }
    }

    private RectF infoWindowBounds() {
        PointF at = toScreenLocation(infoWindowMarker.getPosition());
        float bottom = at.y - MARKER_HEIGHT * density;
        return new RectF(at.x - infoWindow.getWidth() / 2f, bottom - infoWindow.getHeight(),
                at.x + infoWindow.getWidth() / 2f, bottom);
    }

    private class Annotations implements Marker.Host, Polyline.Host {

        @Override
        public void showInfoWindow(Marker marker) {
            View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                View contents = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoContents(marker);
                if (contents == null) {
                    TextView title = new TextView(view.getContext());
                    // The default window here shows only the title, while Google Maps also shows
                    // the marker's snippet.
                    title.setText(marker.getTitle());
                    contents = title;
                }
                FrameLayout frame = new FrameLayout(view.getContext());
                int padding = (int) (8 * density);
                frame.setPadding(padding, padding, padding, padding);
                frame.setBackgroundColor(Color.WHITE);
                frame.addView(contents);
                window = frame;
            }
            int width = View.MeasureSpec.makeMeasureSpec(Math.max(view.getWidth(), (int) (300 * density)), View.MeasureSpec.AT_MOST);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            window.measure(width, height);
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            infoWindowMarker = marker;
            infoWindow = window;
            view.invalidate();
        }

        void hideInfoWindow() {
            infoWindowMarker = null;
            infoWindow = null;
            view.invalidate();
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return marker == infoWindowMarker;
        }

        @Override
        public void remove(Marker marker) {
            markers.remove(marker);
            if (marker == infoWindowMarker) {
                hideInfoWindow();
            }
            view.invalidate();
        }

        @Override
        public void remove(Polyline polyline) {
            polylines.remove(polyline);
            view.invalidate();
        }
    }

    private class Surface extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final GestureDetector gestures;

        Surface(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
            gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    tap(e.getX(), e.getY());
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Nothing caps the zoom here, while Google Maps stops at the map's maximum
                    // zoom level.
                    moveCamera(CameraUpdateFactory.zoomTo(camera.zoom + 1));
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                    moveCamera(CameraUpdateFactory.newLatLng(fromScreenLocation(new PointF(getWidth() / 2f + dx, getHeight() / 2f + dy))));
                    return true;
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return gestures.onTouchEvent(event);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            cameraChanged();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            for (Polyline polyline : polylines) {
                Path path = new Path();
                for (LatLng point : polyline.getPoints()) {
                    PointF at = toScreenLocation(point);
                    if (path.isEmpty()) {
                        path.moveTo(at.x, at.y);
                    } else {
                        path.lineTo(at.x, at.y);
                    }
                }
                paint.setColor(polyline.getColor());
                paint.setStrokeWidth(polyline.getWidth());
                canvas.drawPath(path, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(0xD9, 0x30, 0x25));
            for (Marker marker : markers) {
                PointF at = toScreenLocation(marker.getPosition());
                canvas.drawCircle(at.x, at.y - MARKER_HEIGHT * density * 2 / 3, MARKER_HEIGHT * density / 3, paint);
                canvas.drawLine(at.x, at.y, at.x, at.y - MARKER_HEIGHT * density / 2, paint);
            }
            if (infoWindow != null) {
                RectF bounds = infoWindowBounds();
                canvas.save();
                canvas.translate(bounds.left, bounds.top);
                // The window view is drawn live on each frame, so later changes to it show; Google
                // Maps renders the returned view once, as an image.
                infoWindow.draw(canvas);
                canvas.restore();
            }
        }
    }
}
