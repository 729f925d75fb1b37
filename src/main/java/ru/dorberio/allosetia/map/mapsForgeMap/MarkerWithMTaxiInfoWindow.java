/*
 * A pin that uses the marker_mtaxi drawable with a text bubble showing the route name. The
 * constructor stores routeName before calling setBubbleInfoWindow(getBubbleInfoView()), because
 * the bubble view reads that field.
 */
package ru.dorberio.allosetia.map.mapsForgeMap;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.mapsforge.core.model.LatLong;

import ru.dorberio.allosetia.R;

public class MarkerWithMTaxiInfoWindow extends MarkerWithInfoWindow
{
    private String routeName;
    public MarkerWithMTaxiInfoWindow(Context context, LatLong latLong, String routeName)
    {
        super(context, latLong, context.getResources().getDrawable(R.drawable.marker_mtaxi));

        this.routeName = routeName;

        setBubbleInfoWindow(getBubbleInfoView());
    }

    @Override
    public View getBubbleInfoView() {
        // Centred black 18 sp text, capped at 22 ems wide so that long names wrap, drawn on the
        // standard balloon background.
        TextView view = new TextView(context);

        Utils.setBackground(view, context.getResources().getDrawable(R.drawable.balloon_overlay_unfocused));

        view.setGravity(Gravity.CENTER);
        view.setMaxEms(22);
        view.setTextSize(18);
        view.setTextColor(Color.BLACK);
        view.setText(routeName);
        view.setClickable(true);

        return view;
    }

    public String getRouteName()
    {
        return routeName;
    }
}
