/*
 * Tracks a trip from point A to point B on a Mapbox map and finds the transport lines that serve
 * it. setCoordA and setCoordB each place or move one marker and store the point. The static
 * getRouteTransportList takes both points and tests every transport in TransportHelper's list
 * against a circle around each point. A transport qualifies when its polyline reaches A no later
 * than it reaches B. The matches go to the callback sorted by search radius, and
 * removeAllMapAppearance hides the route layers and clears both markers.
 */
package ru.dorberio.allosetia.map.mapBox.Extended;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.Property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.map.mapBox.MapBoxView;

/** Класс для постройки маршрута */
public class BuildRouteTrip {

    public static final String LINK_API_MAPBOX_PART = "/directions/v5/mapbox/";
    public static final String LINK_API_MAPBOX = "https://api.mapbox.com";
    /**
     * Search radius in coordinate degrees, used when a null radius is passed; a radius argument of
     * 90 gives the same value after dividing by 100000.
     */
    public static final double DEFAULT_RADIUS_CIRCLE = 0.0009;

    public static int REQUEST_CODE_INTENT_SELECTED_ADDRESS = 1;

    private MapboxMap mapboxMap;
    private FragmentActivity activity;

    /**
     * Both stay null until a non-null point is set, and removeMarkerAll resets them to null.
     */
    public LatLng coordA = null;
    public LatLng coordB = null;
    public Marker marker_a, marker_b;


    public BuildRouteTrip(FragmentActivity activity, MapboxMap mapboxMap){
        this.activity = activity;
        this.mapboxMap = mapboxMap;
    }

    /**
     * A null argument is ignored and keeps the previous point and marker. The first call creates
     * marker A; later calls only move it, so there is never more than one A marker from this
     * builder.
     */
    public void setCoordA(LatLng coordA) {
        if(coordA != null){
            if(marker_a == null){
                marker_a = initMarker(new MarkerOptions(), R.mipmap.mip_marker_location_a, coordA);
            }else{
                marker_a.setPosition(coordA);
            }
            this.coordA = coordA;
        }
    }

    public LatLng getCoordA() {
        return coordA;
    }

    public LatLng getCoordB() {
        return coordB;
    }

    /**
     * Mirrors setCoordA for the B marker: null is ignored, the first call creates the marker,
     * later calls move it.
     */
    public void setCoordB(LatLng coordB) {
        if(coordB != null){
            if(marker_b == null){
                marker_b = initMarker(new MarkerOptions(), R.mipmap.mip_marker_location_b, coordB);
            }else{
                marker_b.setPosition(coordB);
            }
            this.coordB = coordB;
        }
    }

    /**
     * The marker is added through the static MapBoxView.mapboxMap, not this builder's own
     * mapboxMap field, and the returned Marker is the handle later used to move or remove it.
     */
    public Marker initMarker(MarkerOptions markerOptions, int idImage, LatLng coord){
        markerOptions = setIconMarker(activity, idImage, markerOptions);
        markerOptions.setPosition(coord);
        return MapBoxView.mapboxMap.addMarker(markerOptions);
    }

    /**
     * Decodes the drawable resource into a bitmap and wraps it as a Mapbox icon; the same options
     * object is changed and returned, so calls can be chained.
     */
    public static MarkerOptions setIconMarker(Context context, int idImage, MarkerOptions markerOptions){
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), idImage);
        markerOptions.setIcon(IconFactory.getInstance(context).fromBitmap(icon));
        return markerOptions;
    }

    /**
     * Each removal has its own try, so a failure on A still lets B be removed. The fields are
     * cleared afterwards, so the next setCoordA or setCoordB creates a fresh marker instead of
     * moving a removed one.
     */
    public void removeMarkerAll(){
        if(marker_a != null || marker_b != null){
            try{
                mapboxMap.removeMarker(marker_a);
            }catch(NullPointerException np){np.printStackTrace();}
            try{
                mapboxMap.removeMarker(marker_b);
            }catch(NullPointerException np){np.printStackTrace();}
        }
        marker_a=null;
        marker_b=null;
        coordA = null;
        coordB = null;
    }

    /**
     * Each radius is tried in the order given. The first radius at which a transport number and
     * type qualifies fixes its stored distance, because later duplicates are skipped. If no radius
     * arguments are passed, the loop never runs and the callback receives an empty list.
     */
    public static void getRouteTransportList(LatLng coordA, LatLng coordB, CallBack_getRouteTransportList callBack_getRouteTransportList, Double... _radiusInnerCircle) {
        List<TransportRoutTrip> resListAllTransportRoutTrip = new ArrayList<>();
        try{
            double radiusInnerCircle;
            int distanceTransport;
            for(Double _radius : _radiusInnerCircle) {
                // A radius of 90 becomes 90 / 100000 = 0.0009 degrees with distance ceil(90) = 90.
                // A null element falls back to 0.0009 degrees with distance ceil(0.0009) = 1.
                radiusInnerCircle = _radiusInnerCircle.length > 0 && _radius != null ? (double)_radius / 100000 : DEFAULT_RADIUS_CIRCLE;
                distanceTransport = (int) (_radiusInnerCircle.length > 0 && _radius != null ? Math.ceil(_radius) : Math.ceil(DEFAULT_RADIUS_CIRCLE));
                // Iterates the shared transport list, so the distances set here stay on those
                // Transport objects after the call.
                for (Transport transport : TransportHelper.getListTrans()) {
                    Transport.ResultLineInnerCircle resultLineInnerCircleA = null, resultLineInnerCircleB = null;
                    if (transport.isLineInnerCircle(coordA, radiusInnerCircle) != null)
                        resultLineInnerCircleA = transport.isLineInnerCircle(coordA, radiusInnerCircle);
                    if (transport.isLineInnerCircle(coordB, radiusInnerCircle) != null)
                        resultLineInnerCircleB = transport.isLineInnerCircle(coordB, radiusInnerCircle);
                    try {
                        // The iteration is the index of the first polyline segment that enters
                        // each circle. Requiring A's index to be less than or equal to B's keeps
                        // only directions that pass A before B, for example A at segment 3 and B
                        // at segment 7.
                        if (resultLineInnerCircleA != null && resultLineInnerCircleB != null
                                && resultLineInnerCircleA.getIteration() <= resultLineInnerCircleB.getIteration()
                                && !new TransportRoutTrip(transport).containsByTransportNumber(resListAllTransportRoutTrip)){
                            // Overwrites any distance left on this shared Transport by an earlier
                            // search; the sort below orders by this value.
                            transport.setDistance(distanceTransport);
                            resListAllTransportRoutTrip.add(
                                    new TransportRoutTrip(
                                            transport,
                                            resultLineInnerCircleA,
                                            resultLineInnerCircleB
                                    )
                            );
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // The list is sorted in place before delivery; with a null callback, the result is
        // computed and discarded.
        if(callBack_getRouteTransportList != null)
            callBack_getRouteTransportList.call(TransportRoutTrip.sortTransRoutTripDistance(resListAllTransportRoutTrip));
    }

    /**
     * setPropertyLayer matches layer ids by substring, so the second call also hides every
     * per-transport line and arrow layer. Layers are only hidden, not removed, so
     * showTransportRoute can reveal them again.
     */
    public static void removeAllMapAppearance(BuildRouteTrip buildRouteTrip){
        Transport.setPropertyLayer(buildRouteTrip.mapboxMap, Transport.ID_UNIQUE_LAYER_ROUTE, Property.NONE);
        Transport.setPropertyLayer(buildRouteTrip.mapboxMap, Transport.ID_CURR_TRANS_SHOW_LAYER, Property.NONE);
        buildRouteTrip.removeMarkerAll();
    }

    public interface CallBack_getRouteTransportList {
        void call(List<TransportRoutTrip> listAllRouteTransport);
    }

    public interface CallBack {
        void go();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // This runs on the finalizer thread, so only this builder's own markers go, on the main
        // thread; the route layers may belong to a newer builder's route on the same map.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                removeMarkerAll();
            }
        });
    }

    public void callBackBottomSheetTransport(){}

    /**
     * Pairs a transport with the two circle hits that made it match A and B; both hits are null
     * when built with the single-argument constructor.
     */
    public static class TransportRoutTrip {
        Transport transport;
        Transport.ResultLineInnerCircle resultLineInnerCircleA, resultLineInnerCircleB;

        public TransportRoutTrip(Transport transport, Transport.ResultLineInnerCircle resultLineInnerCircleA, Transport.ResultLineInnerCircle resultLineInnerCircleB) {
            this.transport = transport;
            this.resultLineInnerCircleA = resultLineInnerCircleA;
            this.resultLineInnerCircleB = resultLineInnerCircleB;
        }
        /**
         * Used for lookups such as containsByTransportNumber, which reads only the transport.
         */
        public TransportRoutTrip(Transport transport) {
            this.transport = transport;
        }

        @Override
        public int hashCode() {
            return transport.hashCode();
        }

        /**
         * Equal when number, type and route direction all match, so the "to" and "back" variants
         * of one line are different trips here.
         */
        @Override
        public boolean equals(Object otherRoutTrip) {
            if(otherRoutTrip == null || (!(otherRoutTrip instanceof TransportRoutTrip))) return false;
            TransportRoutTrip _otherRoutTrip = ((TransportRoutTrip) otherRoutTrip);
            boolean routEquals =
                    _otherRoutTrip
                            .getTransport()
                            .getRoute()
                            .equals(
                                    this.getTransport().getRoute()
                            );
            boolean typeEquals =
                    _otherRoutTrip
                            .getTransport()
                            .getType()
                            .equals(
                                    this.getTransport().getType()
                            );
            return _otherRoutTrip
                    .getTransport()
                    .getNumber()
                    .equals(
                            this.getTransport().getNumber()
                    ) && typeEquals && routEquals;
        }

        /**
         * Sorts the given list in place, ascending by the distance stored on each transport, and
         * returns that same list.
         */
        public static List<TransportRoutTrip> sortTransRoutTripDistance(List<TransportRoutTrip> listTransRoutTrip){
            Collections.sort(listTransRoutTrip, new Comparator<TransportRoutTrip>() {
                @Override
                public int compare(TransportRoutTrip o1, TransportRoutTrip o2) {
                    return o1.getTransport().getDistance() - o2.getTransport().getDistance();
                }
            });
            return listTransRoutTrip;
        }

        /**
         * Keeps the list order and drops the circle hits.
         */
        public static List<Transport> transportRoutTripToTransport(List<TransportRoutTrip> listTransRoutTrip){
            List<Transport> res = new ArrayList<>();
            for(TransportRoutTrip trans : listTransRoutTrip){
                res.add(trans.getTransport());
            }
            return res;
        }

        public void setTransport(Transport transport) {
            this.transport = transport;
        }

        public void setResultLineInnerCircleA(Transport.ResultLineInnerCircle resultLineInnerCircleA) {
            this.resultLineInnerCircleA = resultLineInnerCircleA;
        }

        public void setResultLineInnerCircleB(Transport.ResultLineInnerCircle resultLineInnerCircleB) {
            this.resultLineInnerCircleB = resultLineInnerCircleB;
        }

        public Transport getTransport() {
            return transport;
        }

        public Transport.ResultLineInnerCircle getResultLineInnerCircleA() {
            return resultLineInnerCircleA;
        }

        public Transport.ResultLineInnerCircle getResultLineInnerCircleB() {
            return resultLineInnerCircleB;
        }

        /**
         * Matches on number and type only, ignoring route direction. The search therefore keeps
         * only one direction of each line, whichever came first in the transport list.
         */
        public boolean containsByTransportNumber(List<TransportRoutTrip> _otherListRoutTrip){
            for(int iter = 0; iter < _otherListRoutTrip.size(); iter++){
                Transport _transportOther = _otherListRoutTrip.get(iter).getTransport();
                Transport _transportThis = this.getTransport();
                if(_transportOther.getNumber().equals(_transportThis.getNumber()) &&
                        _transportOther.getType().equals(_transportThis.getType()))
                    return true;
            }
            return false;
        }
    }
}
