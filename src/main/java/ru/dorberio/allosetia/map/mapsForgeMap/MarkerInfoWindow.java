/*
 * Builds a single map marker whose image is a rendered building bubble showing an address and an
 * organization count. The constructor inflates the layout, renders it to a bitmap through
 * Utils.viewToBitmap, and wraps that bitmap in a Marker whose tap handler forwards taps to
 * onBubbleTapListener. The listener is read at tap time, so it can be set after construction.
 */
package ru.dorberio.allosetia.map.mapsForgeMap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.overlay.Marker;

import ru.dorberio.allosetia.R;

/**
 * Информационное окно для метки с адресом здания (с описанием организаций в этом здании)
 */
public class MarkerInfoWindow {
    protected Context context;
    protected LatLong latLong;
    protected org.mapsforge.map.layer.overlay.Marker marker;
    protected MarkerWithInfoWindow.OnBubbleTapListener onBubbleTapListener = null;

    public MarkerInfoWindow(Context context,
                            LatLong latLong,
                            String buildingAddress,
                            ArrayList<String> orgsNames) {
        this.context = context;
        this.latLong = latLong;

        View view = getBubbleInfoView(buildingAddress, orgsNames);
        Bitmap bitmap = Utils.viewToBitmap(context, view);
        // Takes an extra reference on the reference-counted mapsforge bitmap that the marker
        // draws.
        bitmap.incrementRefCount();

        // The vertical offset of minus half the height lifts the image so its bottom edge sits on
        // the point. For example, a 100 px bitmap gets an offset of -50.
        marker = new org.mapsforge.map.layer.overlay.Marker(latLong, bitmap, 0, -bitmap.getHeight() / 2) {
            @Override
            public boolean onTap(LatLong geoPoint, Point viewPosition, Point tapPoint) {
                // Only taps inside the bitmap are handled. Returning true marks the tap as
                // consumed whether or not a listener is set.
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
     * orgsNames must be non-null. Three names give "В здании 3 организаций"; an empty list gives
     * the "no organizations" text and hides the pointer image.
     */
    public View getBubbleInfoView(String buildingAddress, ArrayList<String> orgsNames) {
        View gmap_building_infowindow = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gmap_building_infowindow, null);
        TextView buildingAddressHeader = (TextView) gmap_building_infowindow.findViewById(R.id.buildingAddress);
        TextView buildingDescr = (TextView) gmap_building_infowindow.findViewById(R.id.buildingDescr);
        ImageView pointer = (ImageView) gmap_building_infowindow.findViewById(R.id.pointer);

        buildingAddressHeader.setText(buildingAddress);

        if (orgsNames.size() != 0)
            buildingDescr.setText("В здании " + orgsNames.size() + " организаций");
        else {
            buildingDescr.setText("В здании нет организаций");
            pointer.setVisibility(View.GONE);
        }
        Utils.setBackground(gmap_building_infowindow,
                context.getResources().getDrawable(R.drawable.balloon_overlay_unfocused));
        return gmap_building_infowindow;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setOnBubbleTapListener(MarkerWithInfoWindow.OnBubbleTapListener onBubbleTapListener)
    {
        this.onBubbleTapListener = onBubbleTapListener;
    }
}
