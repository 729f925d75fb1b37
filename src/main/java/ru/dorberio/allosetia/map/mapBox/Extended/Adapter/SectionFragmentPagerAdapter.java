/*
 * Supplies three pager tabs, each a FragRoutingTrip that gets the same two endpoints and its own
 * mode index. Titles and mode indices line up by position 0, 1 and 2.
 */
package ru.dorberio.allosetia.map.mapBox.Extended.Adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.mapbox.mapboxsdk.geometry.LatLng;

import ru.dorberio.allosetia.map.mapBox.Extended.Fragment.FragRoutingTrip;

public class SectionFragmentPagerAdapter extends FragmentStatePagerAdapter {


    /**
     * Trip endpoints; only the three-argument constructor sets them, and getItem reads both.
     */
    LatLng latLngA, latLngB;

    public SectionFragmentPagerAdapter(FragmentManager fm, LatLng latLngA, LatLng latLngB) {
        super(fm);
        this.latLngA = latLngA;
        this.latLngB = latLngB;
    }
    public SectionFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Coordinates are narrowed from double to float for the Bundle arrays "latLng_a" and
        // "latLng_b".
        float[] a = new float[]{(float) latLngA.getLatitude(), (float) latLngA.getLongitude()};
        float[] b = new float[]{(float) latLngB.getLatitude(), (float) latLngB.getLongitude()};
        Bundle args = new Bundle();
        args.putFloatArray("latLng_a", a);
        args.putFloatArray("latLng_b", b);

        // The position is passed as "valstatusFrahment". Positions beyond 2 return null, but
        // getCount limits the pager to 0 to 2.
        switch (position) {
            case 0: {
                args.putInt("valstatusFrahment", 0);
                return FragRoutingTrip.inst_FragRoutingTrip(args);
            }
            case 1: {
                args.putInt("valstatusFrahment", 1);
                return FragRoutingTrip.inst_FragRoutingTrip(args);
            }
            case 2: {
                args.putInt("valstatusFrahment", 2);
                return FragRoutingTrip.inst_FragRoutingTrip(args);
            }
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Транспорт";
            case 1:
                return "На авто";
            case 2:
                return "Пешком";
        }
        // Positions without a title fall back to the index as text.
        return String.valueOf(position);
    }

    @Override
    public int getCount() {
        return 3;
    }
}
