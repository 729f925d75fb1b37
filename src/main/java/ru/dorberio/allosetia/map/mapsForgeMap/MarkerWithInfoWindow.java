/*
 * Base for map points made of a pin marker plus a separate bubble marker drawn above it. The
 * constructor builds the pin from the given drawable, or from marker_red when it is null.
 * Subclasses build a view in getBubbleInfoView and pass it to setBubbleInfoWindow, which renders
 * it into bubbleMarker. getBubbleMarker returns null until setBubbleInfoWindow has run. Each
 * marker forwards taps inside its bitmap to its own listener.
 */
package ru.dorberio.allosetia.map.mapsForgeMap;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.overlay.Marker;

import ru.dorberio.allosetia.R;

public abstract class MarkerWithInfoWindow {
    protected Context context;
    protected LatLong latLong;
    private Marker marker;
    protected OnBubbleTapListener onBubbleTapListener = null;
    protected OnMarkerTapListener onMarkerTapListener = null;
    protected org.mapsforge.map.layer.overlay.Marker bubbleMarker;
    /**
     * The pin bitmap height in pixels, used to place the bubble above the pin.
     */
    protected final int markerHeight;

    public MarkerWithInfoWindow(Context context, LatLong latLong, Drawable markerDrawable)
    {
        this.context = context;
        this.latLong = latLong;
        //метка
        Bitmap bitmap = AndroidGraphicFactory.convertToBitmap((markerDrawable == null ? context.getResources().getDrawable(R.drawable.marker_red) : markerDrawable));
        bitmap.incrementRefCount();

        markerHeight = bitmap.getHeight();
        // The offset of minus half the height puts the pin's bottom edge on latLong.
        marker = new Marker(latLong, bitmap, 0, -bitmap.getHeight() / 2) {
            @Override
            public boolean onTap(LatLong geoPoint, Point viewPosition, Point tapPoint) {
                if (contains(viewPosition, tapPoint)) {
                    if (onMarkerTapListener != null)
                        onMarkerTapListener.onMarkerTap(tapPoint);
                    return true;
                }
                return false;
            }
        };
    }

    public Marker getMarker() {
        return marker;
    }

    public Marker getBubbleMarker() {
        return bubbleMarker;
    }

    public void setOnBubbleTapListener(OnBubbleTapListener onBubbleTapListener) {
        this.onBubbleTapListener = onBubbleTapListener;
    }

    public void setOnMarkerTapListener(OnMarkerTapListener onMarkerTapListener) {
        this.onMarkerTapListener = onMarkerTapListener;
    }

    /**
     * Subclasses return the view to render as the bubble. It may read subclass fields, so those
     * must be set before it is called.
     */
    public abstract View getBubbleInfoView();

    public void setBubbleInfoWindow(View view)
    {
        Bitmap bitmap = Utils.viewToBitmap(context, view);
        bitmap.incrementRefCount();

        // A 40 px pin and a 60 px bubble give an offset of -40 - 30 = -70. The bubble then spans
        // -100 to -40 and sits directly on top of the pin.
        bubbleMarker = new Marker(latLong,bitmap, 0, -markerHeight - bitmap.getHeight() / 2) {
            @Override
            public boolean onTap(LatLong geoPoint, Point viewPosition, Point tapPoint) {
                if (contains(viewPosition, tapPoint)) {
                    if (onBubbleTapListener != null)
                        onBubbleTapListener.onBubbleTap(tapPoint);
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Markers ignore the returned boolean and treat the tap as handled either way.
     */
    public interface OnBubbleTapListener {
        public boolean onBubbleTap(Point tapPoint);
    }

    public interface OnMarkerTapListener {
        public boolean onMarkerTap(Point tapPoint);
    }
}
