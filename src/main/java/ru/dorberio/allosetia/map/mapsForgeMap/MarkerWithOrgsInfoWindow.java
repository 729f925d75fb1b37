/*
 * A default red pin with a bubble giving a building address and the number of organizations in it.
 * getBubbleInfoView inflates the building layout, fills it in, and also builds a bubbleMarker from
 * a rendering of it. The constructor then passes the same view to setBubbleInfoWindow, which
 * renders it again and replaces bubbleMarker. The marker kept after construction is therefore the
 * one setBubbleInfoWindow creates.
 */
package ru.dorberio.allosetia.map.mapsForgeMap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.overlay.Marker;

import ru.dorberio.allosetia.R;

public class MarkerWithOrgsInfoWindow extends MarkerWithInfoWindow
{
    private ArrayList<String> orgsInBuildingNames;
    private String buildingAddress;
    public MarkerWithOrgsInfoWindow(Context context, LatLong latLong, String buildingAddress, ArrayList<String> orgsInBuildingNames)
    {
        super(context, latLong, null);
        // Both fields are set before setBubbleInfoWindow, because getBubbleInfoView reads them.
        this.orgsInBuildingNames = orgsInBuildingNames;
        this.buildingAddress = buildingAddress;

        setBubbleInfoWindow(getBubbleInfoView());
    }

    @Override
    public View getBubbleInfoView() {
        View gmap_building_infowindow = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gmap_building_infowindow, null);
        TextView buildingAddressHeader = (TextView) gmap_building_infowindow.findViewById(R.id.buildingAddress);
        TextView buildingDescr = (TextView) gmap_building_infowindow.findViewById(R.id.buildingDescr);

        buildingAddressHeader.setText(buildingAddress);

        // The list must be non-null. An empty list shows a count of 0; there is no separate
        // empty-case text or pointer handling here.
        buildingDescr.setText("В здании " + orgsInBuildingNames.size() + " организаций");
        Utils.setBackground(gmap_building_infowindow,
                            context.getResources().getDrawable(R.drawable.balloon_overlay_unfocused));

        Bitmap bitmap = Utils.viewToBitmap(context, gmap_building_infowindow);
        bitmap.incrementRefCount();

        // Same offset rule as the base class, so the bubble's bottom edge meets the top of the
        // pin.
        bubbleMarker = new org.mapsforge.map.layer.overlay.Marker(latLong, bitmap, 0, -markerHeight - bitmap.getHeight() / 2) {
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
        return gmap_building_infowindow;
    }
}
