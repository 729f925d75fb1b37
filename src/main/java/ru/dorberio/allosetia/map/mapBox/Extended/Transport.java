/*
 * Models one direction of one transport line, given by route, type, number and an ordered polyline
 * of points, and draws it on a Mapbox style. Drawing uses a GeoJSON source with a line layer and
 * an arrow symbol layer, all keyed by an id built from number, route and type. The same id prefix
 * lets setPropertyLayer show or hide every transport layer at once. Camera framing, search for the
 * opposite direction and a circle-proximity search over polyline segments support the route search
 * in BuildRouteTrip, which writes the distance used for sorting.
 */
package ru.dorberio.allosetia.map.mapBox.Extended;

import android.graphics.Color;
import android.util.Log;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineCap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineJoin;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineWidth;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.symbolPlacement;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.symbolSpacing;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textField;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textKeepUpright;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.textSize;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.visibility;

public class Transport implements Serializable {

    private static final String TAG = "Transport";

    /**
     * Layer-id fragments; setPropertyLayer matches them as substrings, so passing
     * ID_CURR_TRANS_SHOW_LAYER hits every id from getIdLayerUniqueMap and its arrow layer.
     */
    public static final String ID_UNIQUE_LAYER_ROUTE = "id_unique_layer_route";
    public static final String ID_CURR_TRANS_SHOW_LAYER = "idShowCurrentTransLayer";
    /**
     * Suffixes added to the unique id for the arrow symbol layer and for the GeoJSON source.
     */
    public static final String PART_SUB_ROW = "-row";
    public static final String PART_SUB_SOURCE = "-source";

    private String route;
    private String type;
    private String number;
    private int sort;
    private List<LatLngSerial> latLng;
    /**
     * Stays -1 until a search sets it, so unsorted transports sort ahead of any searched ones.
     */
    private int distance = -1;// для сортировки по расстоянию пассажира

    public Transport(String route, String type, String number, int sort, List<LatLngSerial> latLng){
        this.route = route;
        this.type = type;
        this.number = number;
        this.sort = sort;
        this.latLng = latLng;
    }

    public Transport setDistance(int distance) {
        this.distance = distance;
        return this;
    }

    public int getDistance() {
        return distance;
    }

    public String getRoute(){
        return route;
    }
    public String getType(){
        return type;
    }
    public String getNumber(){
        return number;
    }
    public int getSort(){
        return sort;
    }
    public List<LatLngSerial> getLatLng(){
        return latLng;
    }

    /** Найти маршрут автобуса по принципу туда <--> по возвращению */
    public Transport findViceVersaRoute(List<Transport> listTransport) {
        // Any route other than "to" is treated as outbound and looks for "to"; returns the first
        // transport with the opposite route and the same number and type, or null.
        String viceVersaRoute = getRoute().equals(nameRoute.TO) ? nameRoute.BACK : nameRoute.TO;
        for(Transport _trans : listTransport){
            if(_trans.getRoute().equals(viceVersaRoute)
                    && _trans.getNumber().equals(getNumber())
                    && _trans.getType().equals(getType())
             ) {
                return _trans;
            }
        }
        return null;
    }

    /**
     * Установить универсальные маршрут на карту (позиции в виде полилинии и направления движения в виде символов-стрелочек)
     *
     * @param mapboxMap - Картам mapBOX
     * @return false при ошибке
     */
    public boolean showTransportRoute(MapboxMap mapboxMap){
        // Returns false if any step throws, for example when the style is not loaded yet.
        try {
            Feature feature = Feature.fromGeometry(LineString.fromLngLats(listCoorToListPosition()));
            feature.addStringProperty("number", getNumber());
            feature.addStringProperty("route", getRoute());
            feature.addStringProperty("type", getType());
            FeatureCollection featureCollection = FeatureCollection.fromFeatures(new Feature[]{feature});

            // An existing source with this id is reused as is, and its data is not replaced with
            // the current feature.
            if (mapboxMap.getStyle().getSource(getIdLayerUniqueMap() + PART_SUB_SOURCE) == null) {
                GeoJsonSource uniqueGeoJsonSource = new GeoJsonSource(getIdLayerUniqueMap() + Transport.PART_SUB_SOURCE, featureCollection);
                mapboxMap.getStyle().addSource(uniqueGeoJsonSource);
            }

            // Both layers are created together, so the presence of the line layer is taken to mean
            // the arrow layer exists too.
            if(mapboxMap.getStyle().getLayer(getIdLayerUniqueMap() ) == null){
                LineLayer uniqueLineLayer = new LineLayer( getIdLayerUniqueMap() , getIdLayerUniqueMap() + Transport.PART_SUB_SOURCE );
                //layer с направлением движения транспорта (в виде символа "стрелочки")
                SymbolLayer symbolLayerTransportRow = new SymbolLayer(getIdLayerUniqueMap() + Transport.PART_SUB_ROW, getIdLayerUniqueMap() + Transport.PART_SUB_SOURCE);

                // Arrows repeat along the line every 80 pixels; textKeepUpright(false) lets them
                // turn with the line so they point in the direction of travel.
                symbolLayerTransportRow.setProperties(
                        visibility(Property.VISIBLE),
                        symbolPlacement("line"),
                        textField("▶"),
                        textSize(22f),
                        symbolSpacing(80f),
                        textKeepUpright(false),
                        getRoute().equals(nameRoute.TO) ? textColor(Color.parseColor("#cd80b5")) : textColor(Color.parseColor("#a481de"))
                );

                uniqueLineLayer.setProperties(
                        visibility(Property.VISIBLE),
                        lineCap(Property.LINE_CAP_ROUND),
                        lineJoin(Property.LINE_JOIN_ROUND),
                        lineWidth(2f),
                        getRoute().equals(nameRoute.TO) ? lineColor(Color.parseColor("#cd80b5")) : lineColor(Color.parseColor("#a481de"))
                );

                // Layers added later draw on top, so the line is drawn over its arrows.
                mapboxMap.getStyle().addLayer( symbolLayerTransportRow );
                mapboxMap.getStyle().addLayer( uniqueLineLayer );
            }else{
                //установим существующий layer и его row (Символьный layer с направлением движения)
                Layer layer = mapboxMap.getStyle().getLayer(getIdLayerUniqueMap());
                try {
                    // Shows only layers that are currently hidden; a layer without the arrow
                    // companion throws a NullPointerException that is caught here.
                    String visibility = layer.getVisibility().getValue();
                    if (visibility.equals(Property.NONE)) {
                        layer.setProperties(
                                visibility(Property.VISIBLE)
                        );
                    }

                    String visibilityStr = mapboxMap.getStyle().getLayer(getIdLayerUniqueMap() + PART_SUB_ROW).getVisibility().getValue();
                    if (visibilityStr.equals(Property.NONE)) {
                        mapboxMap.getStyle().getLayer(getIdLayerUniqueMap() + PART_SUB_ROW).setProperties(
                                visibility(Property.VISIBLE)
                        );
                    }
                }catch(NullPointerException np){np.printStackTrace();}
            }

        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Изменить видимость layer, у которых есть id-шник, согласно переданного id
     *
     * @param mapboxMap - Картам mapBOX
     * @param partIdLayer - id-шник layer, у которого следует изменить видимость
     * @param typeVisibility - тип видимости (видимый или невидимый)
     * @return false при ошибке
     */
    public static boolean setPropertyLayer(MapboxMap mapboxMap, String partIdLayer, String typeVisibility) {
        try {
            // Checks every layer in the style, so one call can affect many layers.
            List<Layer> listLayer = mapboxMap.getStyle().getLayers();

            for (Layer layer : listLayer) {
                try {
                    // Substring match: "idShowCurrentTransLayer" also matches
                    // "idShowCurrentTransLayer5totram-row".
                    if (layer.getId().contains(partIdLayer)) {
                        layer.setProperties(visibility(typeVisibility));
                    }
                }catch (NullPointerException np) {
                    np.printStackTrace();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Конвертировть список координат в список позиций
     *
     * @return - Список позиций ( List<Point> )
     */
    private List<Point> listCoorToListPosition(){
        List<Point> routeCoordinates = new ArrayList<>();
        for (LatLngSerial _latlng : getLatLng()) {
            Log.d(TAG, "listCoorToListPosition: "+_latlng.getLongitude() + " " +_latlng.getLatitude());
            // GeoJSON points take longitude first, so the order is swapped from the stored
            // latitude-longitude pair.
            routeCoordinates.add(Point.fromLngLat(_latlng.getLongitude(), _latlng.getLatitude()));
        }
        return routeCoordinates;
    }

    /* сортировка по возрастанию дистанции */
    public static List<Transport> sortAscDistance(List<Transport> listUnsortedTrans){
        // Sorts the caller's list in place and returns it.
        Collections.sort(listUnsortedTrans, new Comparator<Transport>() {
            @Override
            public int compare(Transport o1, Transport o2) {
                return o1.getDistance() - o2.getDistance();
            }
        });
        return listUnsortedTrans;
    }

    /** Получить уникальный ID для layer MapBox. Этот уникальный ID зависит от номера транспорта + наименование + тип транспорта */
    public String getIdLayerUniqueMap() {
        // For number "5", route "to" and type "tram", this gives "idShowCurrentTransLayer5totram";
        // the source adds "-source" and the arrows add "-row".
        return ID_CURR_TRANS_SHOW_LAYER + getNumber() + getRoute() + getType();
    }

    /** Установить область просмотра камеры (границы просмотра в виде квадрата) */
    public void setCameraBoundsRoute(MapboxMap mapboxMap){
        try{
            List<LatLngSerial> listAllCoorRoute = new ArrayList<>(getLatLng());
            // Adds the opposite direction's points when one exists in the shared list, so the view
            // fits both directions.
            Transport transportViceVersa = findViceVersaRoute(TransportHelper.getListTrans());
            if(transportViceVersa != null){
                listAllCoorRoute.addAll(transportViceVersa.getLatLng());
            }
            setCameraByBoundsListCoor(listAllCoorRoute, mapboxMap);
        }catch(Exception e){e.printStackTrace();}
    }

    /** Суть: Переместить камеру (границы просмотра) на определённый квадрат, согласно координат (минимальных и максимальных широты и долготы в списке @Param listAllCoorRoute) на карте
     *
     * @param listAllCoorRoute используется для определения границ квадратной области просмотра на карте
     * */
    public static boolean setCameraByBoundsListCoor(List<LatLngSerial> listAllCoorRoute, MapboxMap mapboxMap) {
        try {
            // Copies are sorted so the caller's list keeps its order; a null or empty list throws
            // and makes the method return false.
            List<LatLngSerial> listSortedLong = new ArrayList<>(listAllCoorRoute);
            List<LatLngSerial> listSortedLati = new ArrayList<>(listAllCoorRoute);

            //сортировка в убывающем порядке
            Collections.sort(listSortedLong, new Comparator<LatLngSerial>() {
                @Override
                public int compare(LatLngSerial o1, LatLngSerial o2) {
                    // Equal values compare as 0. The first element ends up as the maximum and the
                    // last as the minimum, giving north-east and south-west.
                    if (o1.getLongitude() < o2.getLongitude()) {
                        return 1;
                    } else {
                        return o1.getLongitude() > o2.getLongitude() ? -1 : 0;
                    }
                }
            });

            //сортировка в убывающем порядке
            Collections.sort(listSortedLati, new Comparator<LatLngSerial>() {
                @Override
                public int compare(LatLngSerial o1, LatLngSerial o2) {
                    if (o1.getLatitude() < o2.getLatitude()) {
                        return 1;
                    } else {
                        return o1.getLatitude() > o2.getLatitude() ? -1 : 0;
                    }
                }
            });

            // Both copies have the same size, so one last index serves for both.
            int lastIdIter = listSortedLati.size() - 1;

            double topLat = listSortedLati.get(0).getLatitude(),
                    bottomLat = listSortedLati.get(lastIdIter).getLatitude(),
                    topLong = listSortedLong.get(0).getLongitude(),
                    bottomLong = listSortedLong.get(lastIdIter).getLongitude();

            // Points (43.0, 44.6) and (43.1, 44.7) give south-west (43.0, 44.6) and north-east
            // (43.1, 44.7).
            LatLng sw = new LatLng(bottomLat, bottomLong),
                    ne = new LatLng(topLat, topLong);

            // Eases over 1000 ms to fit the bounds with 100 pixels of padding.
            mapboxMap.easeCamera(CameraUpdateFactory.newLatLngBounds(
                    new LatLngBounds.Builder()
                            .include(sw)
                            .include(ne)
                            .build(),
                    100
            ), 1000);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Cуть: Найти первый участок маршрута транспорта, который пересекает круг (для указания номера маршрута транспорта на остановке)
     * @param centerCircle центр круга
     * @param radius радиус круга в градусах координат
     * @return - данные о позиции участка маршрута, попавшего в круг, либо null
     */
    public ResultLineInnerCircle isLineInnerCircle(LatLng centerCircle, double radius) {
        // Treats latitude and longitude as plane coordinates, with the radius in degrees.
        LineInnerCircle lineInnerCircle = new LineInnerCircle(
                centerCircle,
                radius
        );
        LatLngSerial startRout, endRout;
        // Segment curr runs from point curr-1 to point curr, so the first segment reports 1. With
        // fewer than two points, there are no segments and the result is null.
        for(int curr = 1; curr < getLatLng().size(); curr++) {
            endRout = getLatLng().get(curr);
            startRout = getLatLng().get(curr - 1);
            if(lineInnerCircle.isLineInnerCircle(startRout, endRout))
                return new ResultLineInnerCircle(curr, centerCircle, startRout, endRout);
        }
        return null;
    }

    /* Преобразовать список транспорта в список TransportRoutTrip */
    public static List<BuildRouteTrip.TransportRoutTrip> listAttTransToTransportRoutTrip(List<Transport> listTransport){
        // Each wrapper holds only the transport, with both circle results null.
        List<BuildRouteTrip.TransportRoutTrip> routTripsRes = new ArrayList<>();
        for(Transport transport : listTransport){
            try{
                routTripsRes.add(new BuildRouteTrip.TransportRoutTrip(transport));
            }catch(NullPointerException np){
                np.printStackTrace();
            }
        }
        return routTripsRes;
    }

    /* класс, который содержит информацию о позиции участка маршрута внутри круга */
    public static class ResultLineInnerCircle{
        /**
         * Index of the end point of the first segment that entered the circle; BuildRouteTrip
         * compares these values to order A and B along the polyline.
         */
        int iteration;
        LatLng centerCircle;
        LatLngSerial startRout, endRout;

        public ResultLineInnerCircle(int iteration, LatLng centerCircle, LatLngSerial startRout, LatLngSerial endRout){
            this.iteration = iteration;
            this.centerCircle = centerCircle;
            this.startRout = startRout;
            this.endRout = endRout;
        }
        public int getIteration(){ return iteration; }
        public LatLng getCenterCircle(){ return centerCircle; }
        public LatLngSerial getStartRout(){ return startRout; }
        public LatLngSerial getEndRout(){ return endRout; }
    }

    /* сериализуемые координаты (широта и долгота) */
    public static class LatLngSerial implements Serializable {

        /**
         * Plain doubles keep this point serializable along with the Transport that holds it.
         */
        double latitude, longitude;

        public LatLngSerial(double latitude, double longitude){
            this.latitude = latitude;
            this.longitude = longitude;
        }

        /**
         * Returns null instead of throwing, for example when the list or an element is null.
         */
        public static List<Point> toListPosition(List<LatLngSerial> listLatLngSer){
            try{
            List<Point> routeCoordinates = new ArrayList<>();
            for (LatLngSerial _latlng : listLatLngSer) {
                routeCoordinates.add(Point.fromLngLat(_latlng.longitude, _latlng.latitude));
            }
            return routeCoordinates;
            }catch(Exception e){e.printStackTrace();}
            return null;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        /** вычисление дистанции от текущей точки до указанной */
        public double distanceTo(LatLngSerial latLngSerial){
            // Delegates to Mapbox LatLng.distanceTo, which gives the distance in meters.
            return (
                    new LatLng(
                            getLatitude(),
                            getLongitude()
                    ))
                    .distanceTo(
                            new LatLng(
                                    latLngSerial.getLatitude(),
                                    latLngSerial.getLongitude()
                            )
                    );
        }
    }

    /**
     * Values compared with the route field; findViceVersaRoute and the layer colors depend on the
     * exact value "to".
     */
    public interface nameRoute{
        String TO = "to";
        String BACK = "back";
    }
    /**
     * Values expected in the type field, which is part of layer ids and of number-and-type
     * matching.
     */
    public interface nameType{
        String TRAMVAY = "tram";
        String TAXI_ROUTE = "taxi";
    }

}
