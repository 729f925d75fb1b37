/*
 * Lets the user choose a start point A and then an end point B at the current map camera center,
 * marking each on MapBoxView's map. Each tap on the marker button stores the next unset point,
 * swaps the button icon and prompt text, and adds a marker. Once both are set, the view is hidden
 * and a broadcast with the four coordinates asks MapBoxView to show FragRoutingTrip. The
 * selection, the marker array and the back-stack listener are static, so they are shared across
 * instances and replaced on each onCreateView. A back stack change or the view's destruction
 * clears both points and removes the markers from the map.
 */
package ru.dorberio.allosetia.map.mapBox.Extended.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.map.mapBox.Extended.BuildRouteTrip;
import ru.dorberio.allosetia.map.mapBox.MapBoxView;

public class FragmentSetLocation extends Fragment {

    private ImageButton imageButton;
    private ImageButton ib_cancel;
    private TextView description_marker_location;

    /**
     * A non-static inner class, so its one implementation is created inside onCreateView where an
     * enclosing fragment exists.
     */
    public abstract class SetLocationRout {
        public abstract void setA(LatLng latLng);

        public abstract void setB(LatLng latLng);

        public abstract LatLng getA();

        public abstract LatLng getB();

        public abstract void clearLocations();
    }

    /**
     * Static so other code can read the chosen points; each onCreateView replaces it with a fresh,
     * empty selection.
     */
    static public SetLocationRout setLocationRout;
    /**
     * Index 0 holds the A marker and index 1 holds the B marker.
     */
    public static Marker[] markers;
    /**
     * Static so the next onCreateView can unregister the listener added by the previous one.
     */
    private static FragmentManager.OnBackStackChangedListener backStackListener;

    static public FragmentSetLocation instance(Bundle arg) {
        FragmentSetLocation fragmentSetLocation = new FragmentSetLocation();
        fragmentSetLocation.setArguments(arg);

        return fragmentSetLocation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.layout_sub_fragment, container, false);

        // A new two-slot array each time the view is created.
        markers = new Marker[2];
        setLocationRout = new SetLocationRout() {
            private LatLng latLngA = null;
            private LatLng latLngB = null;

            @Override
            public void setA(LatLng latLng) {
                latLngA = latLng;
            }

            @Override
            public void setB(LatLng latLng) {
                latLngB = latLng;
            }

            @Override
            public LatLng getB() {
                return latLngB;
            }

            @Override
            public LatLng getA() {
                return latLngA;
            }

            @Override
            public void clearLocations() {
                // Removes only the markers that were actually placed, so a selection with just A
                // set skips the null B slot.
                latLngA = null;
                latLngB = null;

                for (int i = 0; i < markers.length; i++) {
                    if (markers[i] != null) {
                        MapBoxView.mapboxMap.removeMarker(markers[i]);
                    }
                }
            }
        };

        this.description_marker_location = (TextView) view.findViewById(R.id.description_marker_location);
        this.description_marker_location.setText("Укажите место и кликните по маркеру А");
        this.imageButton = (ImageButton) view.findViewById(R.id.marker_location);
        this.imageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                // The point used is the camera target, the center of the visible map, not a tapped
                // location.
                CameraPosition cameraPosition = MapBoxView.mapboxMap.getCameraPosition();
                final LatLng latLng = cameraPosition.target;

                getView().setVisibility(View.VISIBLE);
                // First tap fills A and switches the button to the B icon; second tap fills B and
                // switches back. With both already set, neither branch runs.
                if (setLocationRout.getA() == null) {

                    description_marker_location.setText("Укажите место и кликните по маркеру В");
                    setLocationRout.setA(latLng);
                    imageButton.setImageDrawable(getContext().getResources().getDrawable(R.mipmap.mip_marker_location_b));

                    markers[0] = MapBoxView.mapboxMap.addMarker(BuildRouteTrip.setIconMarker(getContext(), R.mipmap.mip_marker_location_a, new MarkerOptions())
                            .setPosition(latLng));

                } else if (setLocationRout.getB() == null) {


                    description_marker_location.setText("Укажите место и кликните по маркеру А");
                    setLocationRout.setB(latLng);
                    imageButton.setImageDrawable(getContext().getResources().getDrawable(R.mipmap.mip_marker_location_a));

                    markers[1] = MapBoxView.mapboxMap.addMarker(BuildRouteTrip.setIconMarker(getContext(), R.mipmap.mip_marker_location_b, new MarkerOptions())
                            .setPosition(latLng));


                }

                // True only right after the tap that set B; for example, after the first tap B is
                // still null, so nothing is sent.
                if ((setLocationRout.getA() != null) && (setLocationRout.getB() != null)) {

                    getView().setVisibility(View.GONE);

                    try {
                        // The action is MapBoxView's class name, and "what" names FragRoutingTrip
                        // as the screen to open.
                        Intent intent = new Intent(MapBoxView.class.getName());

                        intent.putExtra("what", FragRoutingTrip.class.getName());

                        // Laid out as {latA, lonA, latB, lonB}.
                        double[] arrLatLng = new double[4];
                        arrLatLng[0] = setLocationRout.getA().getLatitude();
                        arrLatLng[1] = setLocationRout.getA().getLongitude();
                        arrLatLng[2] = setLocationRout.getB().getLatitude();
                        arrLatLng[3] = setLocationRout.getB().getLongitude();

                        intent.putExtra("arrLatLng", arrLatLng);
                        // помещаем сообщение и отсылаем
                        getActivity().sendBroadcast(intent);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Leaving through the back stack drops the chosen points and markers and hides the bottom
        // panel. The listener of an earlier view is taken off first, so one stays registered.
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        getFragmentManager().addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {

                // Clears only if at least one point was chosen.
                if (setLocationRout.getA() != null || setLocationRout.getB() != null) {

                    setLocationRout.clearLocations();

                }

                try {
                    // A null bottomSheetBehavior throws NullPointerException, which the catch
                    // below absorbs.
                    if (MapBoxView.bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                        MapBoxView.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        this.ib_cancel = (ImageButton) view.findViewById(R.id.ib_cancel);
        this.ib_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Popping changes the back stack, so the listener above clears the points and
                // hides the bottom sheet.
                getFragmentManager().popBackStack();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers the case where no selection has been created yet.
        if (setLocationRout != null) setLocationRout.clearLocations();

    }
}
