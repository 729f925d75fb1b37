/*
 * A default red pin with a text bubble showing an organization name. orgName is set before
 * setBubbleInfoWindow(getBubbleInfoView()) because the bubble view reads it.
 */
package ru.dorberio.allosetia.map.mapsForgeMap;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.mapsforge.core.model.LatLong;

import ru.dorberio.allosetia.R;

public class MarkerWithOrgInfoWindow extends MarkerWithInfoWindow
{
    private String orgName;
    public MarkerWithOrgInfoWindow(Context context, LatLong latLong, String orgName)
    {
        super(context, latLong, null);
        this.orgName = orgName;

        setBubbleInfoWindow(getBubbleInfoView());
    }

    @Override
    public View getBubbleInfoView() {
        // Styled like the route bubble: centred black 18 sp text on the balloon background, at
        // most 22 ems wide.
        TextView view = new TextView(context);

        Utils.setBackground(view, context.getResources().getDrawable(R.drawable.balloon_overlay_unfocused));

        view.setGravity(Gravity.CENTER);
        view.setMaxEms(22);
        view.setTextSize(18);
        view.setTextColor(Color.BLACK);
        view.setText(orgName);
        view.setClickable(true);

        return view;
    }

    public String getOrgName()
    {
        return orgName;
    }
}
