/*
 * Builds and lists route options between two points passed in the fragment arguments, choosing the
 * mode from an int route type. For the bus type, a background thread calls
 * BuildRouteTrip.getRouteTransportList, and its callback hands the result list to a
 * RecyclerTransport adapter. For car and walk, a MapCarFootRouting loads its graph storage from
 * the app assets, then computes a path whose JSON instructions and points feed the same adapter.
 * In every mode the result arrives off the UI thread, so the adapter is attached and the loader
 * hidden through runOnUiThread. The recyclerView field is filled in onViewCreated before any
 * request starts, because both callbacks read it.
 */
package ru.dorberio.allosetia.map.mapBox.Extended.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.map.carRouting.MapCarFootRouting;
import ru.dorberio.allosetia.map.carRouting.OnCompleteInterface;
import ru.dorberio.allosetia.map.mapBox.Extended.Adapter.RecyclerTransport;
import ru.dorberio.allosetia.map.mapBox.Extended.BuildRouteTrip;

public class FragRoutingTrip extends Fragment {

    private RecyclerView recyclerView;

    /**
     * Holds the arguments key for the route type and the three values that onViewCreated switches
     * on.
     */
    public interface statusFragment {
        public static final String HOW_FRAGMENT = "valstatusFrahment";
        public static final int ROUTE_TRANSPORT_BUS = 0;
        public static final int ROUTE_CAR = 1;
        public static final int ROUTE_WALK = 2;
    }

    /**
     * Arguments keys for the start and end points, each read as a float array of {latitude,
     * longitude}.
     */
    public static final String NAME_BUNDLE_LATLNG_A = "latLng_a";
    public static final String NAME_BUNDLE_LATLNG_B = "latLng_b";


    /**
     * Sets the bundle as the arguments before returning, since onViewCreated reads the points and
     * route type from getArguments().
     */
    public static FragRoutingTrip inst_FragRoutingTrip(Bundle bundle) {
        FragRoutingTrip fragRoutingTrip = new FragRoutingTrip();
        fragRoutingTrip.setArguments(bundle);
        return fragRoutingTrip;
    }

    /**
     * Kept as a field so the graph-load callback can reach the same instance to run mapCalcPath.
     */
    private MapCarFootRouting carRouting = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.ll_route_trip_collection, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LatLng latLngA = null;
        try {
            // A missing key makes getFloatArray return null, so indexing throws
            // NullPointerException; it is caught and latLngA stays null.
            float[] arData = getArguments().getFloatArray(NAME_BUNDLE_LATLNG_A);
            latLngA = new LatLng(arData[0], arData[1]);
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }

        LatLng latLngB = null;
        try {
            float[] arData = getArguments().getFloatArray(NAME_BUNDLE_LATLNG_B);
            latLngB = new LatLng(arData[0], arData[1]);
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }

        // Defaults to 0, which is ROUTE_TRANSPORT_BUS, so bundles without this key get bus routes.
        // Any value other than 0, 1 or 2 matches no case, so nothing is requested and the loader
        // stays visible.
        int routeType = getArguments().getInt(statusFragment.HOW_FRAGMENT, 0);

        // лоадер пока маршруты строятся
        final ProgressBar loadProgressBar = (ProgressBar) getView().findViewById(R.id.loadProgressBar);

        // Stored in a field rather than a local because the asynchronous callbacks below set its
        // adapter later.
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerViewTransport);

        switch (routeType) {

            // выбираем режим поиска маршрута
            case statusFragment.ROUTE_TRANSPORT_BUS: {

                ArrayList<BuildRouteTrip.TransportRoutTrip> arrayTransports = new ArrayList<>();

                // создаем call back для получения асинхронного потока в getRouteTransportList
                final FragmentActivity currentActivity = getActivity();
                // Runs on the background thread started below, which is why every view change
                // inside it is posted to the UI thread.
                BuildRouteTrip.CallBack_getRouteTransportList myCall = new BuildRouteTrip.CallBack_getRouteTransportList() {
                    @Override
                    public void call(List<BuildRouteTrip.TransportRoutTrip> transportRoutTrips) {


                        // связываем адаптер с полученными маршрутами
                        final RecyclerTransport adapter = new RecyclerTransport(statusFragment.ROUTE_TRANSPORT_BUS, getContext(), transportRoutTrips, null, null);

                        // The activity is captured before the thread starts; if it was null then,
                        // the result is dropped and the loader stays shown.
                        if (currentActivity != null) {
                            currentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // показываем список маршрутов
                                    recyclerView.setAdapter(adapter);
                                    // Layout manager and animator are set together with the
                                    // adapter, once results exist.
                                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                                    adapter.notifyDataSetChanged();

                                    // скрываем ProgressBar
                                    loadProgressBar.setVisibility(View.GONE);

                                }
                            });
                        }
                    }
                };
                // запрашиваем данные из getRouteTransportList в отдельном потоке
                final LatLng finalLatLngA = latLngA;
                // Effectively final copies are needed because the anonymous Runnable cannot
                // capture the reassigned latLngA and latLngB.
                final LatLng finalLatLngB = latLngB;
                // The transport search runs off the UI thread so the view appears with its loader
                // while routes are being built.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BuildRouteTrip.getRouteTransportList(finalLatLngA, finalLatLngB, myCall, 150d, 200d, 250d, 300d, 350d, 400d, 450d, 500d);
                    }
                }).start();

                break;

            }

            // Car and walk share carRouting; they differ only in the routeType handed on to
            // mapCalcPath.
            case statusFragment.ROUTE_CAR: {
                carRouting(latLngA, latLngB, routeType);
                break;
            }

            case statusFragment.ROUTE_WALK: {
                carRouting(latLngA, latLngB, routeType);
                break;
            }
        }

    }

    /**
     * Loads the routing graph, then computes a path between the points for the given route type
     * and shows its steps in the list. A NullPointerException raised while setting up, such as
     * from getView() or getActivity() returning null, is caught and nothing is built.
     */
    private void carRouting(final LatLng latLngA, final LatLng latLngB, final int routeType) {
        try {

            // лоадер пока маршрут строится
            final ProgressBar loadProgressBar = (ProgressBar) getView().findViewById(R.id.loadProgressBar);

            final FragmentActivity currentActivity = getActivity();
            this.carRouting = new MapCarFootRouting();
            // The asset manager is given to the router before mapLoadGraphStorage is called.
            this.carRouting.setAsset(getActivity().getAssets());
            this.carRouting.mapLoadGraphStorage(new OnCompleteInterface() {
                @Override
                public void onComplete() {
                    // The path is calculated only inside onComplete, that is, once the graph
                    // storage has finished loading.
                    carRouting.mapCalcPath(latLngA.getLatitude(), latLngA.getLongitude(), latLngB.getLatitude(), latLngB.getLongitude(), routeType, new MapCarFootRouting.CallBack() {
                        @Override
                        public void go(JSONObject jsonInstructions, List<Point> points) {
                            try {
                                // Here the bus list is null and the adapter gets the JSON
                                // instructions and path points instead.
                                final RecyclerTransport adapter = new RecyclerTransport(routeType, getContext(), null, jsonInstructions, points);

                                if (currentActivity != null) {
                                    currentActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // показываем список шагов маршрута
                                            recyclerView.setAdapter(adapter);
                                            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                                            adapter.notifyDataSetChanged();

                                            // скрываем ProgressBar
                                            loadProgressBar.setVisibility(View.GONE);


                                        }
                                    });
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });

            try {

                double mLongitude = latLngA.getLongitude();
                double mLatitude = latLngA.getLatitude();
                double mLongitude_b = latLngB.getLongitude();
                double mLatitude_b = latLngB.getLatitude();

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds nothing to the base class behavior.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
