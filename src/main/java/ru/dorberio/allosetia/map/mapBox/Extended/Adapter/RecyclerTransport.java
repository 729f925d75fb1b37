/*
 * Builds the rows of a route-planning list. In transport mode each row is one transit line from
 * listTransRoutTrip. In the car and walk modes there is one card showing the distance and
 * estimated minutes from the first entry of the "routes" array. onCreateViewHolder picks a holder
 * class from type and from whether data is present, and onBindViewHolder casts to that class, so
 * the two methods must test the same conditions. Clicks draw on the map through the static
 * MapBoxView.mapboxMap and MapBoxView.bottomSheetBehavior. Both click handlers pass "none" for
 * "idShowCurrentTransLayer" to Transport.setPropertyLayer before showing their own route.
 */
package ru.dorberio.allosetia.map.mapBox.Extended.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.map.mapBox.Extended.BuildRouteTrip;
import ru.dorberio.allosetia.map.mapBox.Extended.Transport;
import ru.dorberio.allosetia.map.mapBox.Extended.TransportHelper;
import ru.dorberio.allosetia.map.mapBox.MapBoxView;

/**
 * Adapter for one of three list modes set by type (see Type): transit rows from listTransRoutTrip,
 * or a single car or walk route card read from the "routes" array in jsonData.
 */
public class RecyclerTransport extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Route response for the car and walk modes; only routes[0].distance is read from it.
     */
    private JSONObject jsonData;
    private int type;
    /**
     * Coordinates of the car or walk route, turned into the drawn LineString and the camera bounds
     * on click. It is left unset when the constructor gets null.
     */
    private List<Point> positions;
    private Context context;
    /**
     * Transit options for TRANSPORT mode; each item's Transport fills one row.
     */
    private List<BuildRouteTrip.TransportRoutTrip> listTransRoutTrip;

    /**
     * Holder for the single car or walk card; mainView takes the click that draws the route.
     */
    public class ViewHolderRoutWalkCat extends RecyclerView.ViewHolder {
        TextView textViewTime, textViewDistance;
        ImageView imageView;
        View mainView;

        public ViewHolderRoutWalkCat(View itemView) {
            super(itemView);
            try {
                mainView = itemView;
                imageView = itemView.findViewById(R.id.imageViewIconAlternativeTrans);
                textViewTime = itemView.findViewById(R.id.textViewTime);
                textViewDistance = itemView.findViewById(R.id.textViewDistance);
            } catch (NullPointerException nPe) {
                nPe.printStackTrace();
            }
        }
    }

    /**
     * Holder for one transit row in TRANSPORT mode, inflated from content_catd_transport.
     */
    class ViewHolderTrans extends RecyclerView.ViewHolder {
        TextView textViewNameTransport, textViewTime, textViewDistance;
        ImageView imageView;
        View mainView;

        public ViewHolderTrans(View itemView) {
            super(itemView);
            try {
                mainView = itemView;
                imageView = itemView.findViewById(R.id.imageView);
                textViewNameTransport = itemView.findViewById(R.id.textViewNameTransport);
                textViewTime = itemView.findViewById(R.id.textViewTime);
                textViewDistance = itemView.findViewById(R.id.textViewDistance);
            } catch (NullPointerException nPe) {
                nPe.printStackTrace();
            }
        }
    }

    /**
     * Holder for the empty-data card, which shows the not_transport_exist text.
     */
    class ViewHolderNotTrans extends RecyclerView.ViewHolder {
        ImageView subImageView;
        TextView textView;

        public ViewHolderNotTrans(View itemView) {
            super(itemView);
            try {
                subImageView = itemView.findViewById(R.id.subImageView);
                textView = itemView.findViewById(R.id.textView);

            } catch (NullPointerException nPe) {
                nPe.printStackTrace();
            }
        }
    }

    /**
     * Mode values accepted as the type argument; any other value gets only empty-data cards.
     */
    public interface Type {
        int TRANSPORT = 0;
        int ROUTE_CAR = 1;
        int ROUTE_WALK = 2;
    }

    /**
     * positions matters only in the route modes; it must be non-null for a card click to draw
     * anything.
     */
    public RecyclerTransport(
            int type,
            Context context,
            List<BuildRouteTrip.TransportRoutTrip> listTransRoutTrip,
            JSONObject jsonData,
            List<Point> positions

    ) {
        this.context = context;
        this.type = type;
        if (positions != null) {
            this.positions = positions;
        }
        // Only one data source is kept per mode: listTransRoutTrip for TRANSPORT, jsonData for the
        // route modes; the other field stays null.
        if (type == Type.TRANSPORT) {
            this.listTransRoutTrip = listTransRoutTrip;
        } else {
            this.jsonData = jsonData;
        }
    }

    /**
     * In TRANSPORT mode an empty list gives the empty card, and getItemCount then reports one item
     * for it.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_cardview_emptu_data, parent, false);
        final ViewHolderNotTrans emptyDataViewHolder = new ViewHolderNotTrans(view);
        if (type == Type.TRANSPORT) {
            // Every holder is a ViewHolderTrans when listTransRoutTrip has items, otherwise every
            // holder is the empty-data card.
            if (listTransRoutTrip != null && listTransRoutTrip.size() > 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_catd_transport, parent, false);
                return new ViewHolderTrans(view);
            } else {
                return emptyDataViewHolder;
            }
        } else if (Type.ROUTE_WALK == type || Type.ROUTE_CAR == type) {
            // A null jsonData or a missing key throws here and is caught, so distance stays 0.
            double distance = 0;
            try {
                distance = jsonData.getJSONArray("routes").getJSONObject(0).getDouble("distance");
            } catch (NullPointerException | JSONException e) {
                e.printStackTrace();
            }
            // Since a null jsonData leaves distance at 0, the test reduces to jsonData == null;
            // any non-null jsonData gets the route card even if the distance lookup failed.
            if (jsonData == null && !(distance > 0)) {
                return emptyDataViewHolder;
            }
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.content_cardview_alternative_transport, parent, false);
            return new ViewHolderRoutWalkCat(view);
        }
        return emptyDataViewHolder;
    }

    /**
     * Binds by the same type and data checks used in onCreateViewHolder; a holder of another class
     * raises ClassCastException, which is caught and printed.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        try {
            if (type == Type.TRANSPORT && listTransRoutTrip != null && listTransRoutTrip.size() > 0) {
                final ViewHolderTrans viewHolderTrans = (ViewHolderTrans) holder;
                final Transport tran = listTransRoutTrip.get(position).getTransport();
                // Any type other than "taxi", in any letter case, gets the ic_ic_tramvay icon and
                // tramvay label; "taxi" gets ic_buses_mipmap and marshrutka.
                if (!tran.getType().equalsIgnoreCase("taxi")) {
                    viewHolderTrans.imageView.setBackground(context.getResources().getDrawable(R.mipmap.ic_ic_tramvay));
                    viewHolderTrans.textViewNameTransport.setText(context.getString(R.string.tramvay) + " # " + tran.getNumber());
                } else {
                    viewHolderTrans.imageView.setBackground(context.getResources().getDrawable(R.mipmap.ic_buses_mipmap));
                    viewHolderTrans.textViewNameTransport.setText(context.getString(R.string.marshrutka) + " # " + tran.getNumber());
                }
                // The interval text is the same fixed string for every row.
                viewHolderTrans.textViewTime.setText("Каждые 15-20 мин.");
                // A distance of -1 is treated as 0, and only positive values are shown, so -1 or 0
                // leaves the distance text empty.
                int kmBeforeTransport = tran.getDistance() != -1 ? tran.getDistance() : 0;
                if (kmBeforeTransport > 0)
                    viewHolderTrans.textViewDistance.setText("Расстояние до: " + kmBeforeTransport + " м.");
                else viewHolderTrans.textViewDistance.setText("");
                // The listener captures tran, so each row acts on its own Transport.
                viewHolderTrans.mainView.setOnClickListener(new View.OnClickListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onClick(View v) {
                        Transport.setPropertyLayer(MapBoxView.mapboxMap, "idShowCurrentTransLayer", "none");
                        tran.showTransportRoute(MapBoxView.mapboxMap);
                        tran.setCameraBoundsRoute(MapBoxView.mapboxMap);
                        // findViceVersaRoute is called twice; when it finds a match in
                        // TransportHelper.getListTrans() that route is drawn as well.
                        if (tran.findViceVersaRoute(TransportHelper.getListTrans()) != null) {
                            tran.findViceVersaRoute(TransportHelper.getListTrans()).showTransportRoute(MapBoxView.mapboxMap);
                        }
                        MapBoxView.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                });
            } else if (Type.ROUTE_WALK == type || Type.ROUTE_CAR == type) {
                // Car and walk differ only in icon and assumed speed: 30 km/h for car and 5 km/h
                // for walk.
                ViewHolderRoutWalkCat viewHolderRoutWalkCat = (ViewHolderRoutWalkCat) holder;
                double kmInHour = 0, distance;
                if (Type.ROUTE_CAR == type) {
                    Drawable placeholder = AppCompatResources.getDrawable(context, R.drawable.ic_black_rout_car);
                    viewHolderRoutWalkCat.imageView.setBackground(placeholder);
                    kmInHour = 30;
                } else {
                    Drawable placeholder = AppCompatResources.getDrawable(context, R.drawable.ic_blac_walk_men);
                    viewHolderRoutWalkCat.imageView.setBackground(placeholder);
                    kmInHour = 5;
                }
                try {
                    JSONObject jsonObject = jsonData.getJSONArray("routes").getJSONObject(0);
                    distance = jsonObject.getDouble("distance");
                    // Metres over 1000 are shown as km with one decimal, otherwise as whole
                    // metres. For example, 2500 gives "2.5 км." and 800 gives "800 мет."; exactly
                    // 1000 stays in metres.
                    String textDistance = distance > 1000
                            ? String.format(Locale.ENGLISH, "%.1f", distance / 1000) + " км."
                            : Math.round((float) jsonObject.getDouble("distance")) + " мет.";
                    // Converts metres to minutes at kmInHour. Car, 2500 m: 2.5 / 30 * 60 = 5.00
                    // min; walk, 800 m: 0.8 / 5 * 60 = 9.60 min.
                    double minutes = distance / 1000.0 / kmInHour * 60.0;
                    viewHolderRoutWalkCat.textViewDistance.setText(textDistance);
                    viewHolderRoutWalkCat.textViewTime.setText(String.format(Locale.ENGLISH, "%.2f", minutes) + " мин.");
                } catch (NullPointerException | JSONException e) {
                    e.printStackTrace();
                }
                // The click re-reads the distance, since it serves both as the route length and as
                // the map id suffix.
                viewHolderRoutWalkCat.mainView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        double distance = 0;
                        try {
                            distance = jsonData.getJSONArray("routes").getJSONObject(0).getDouble("distance");
                        } catch (NullPointerException | JSONException e) {
                            try {
                                e.printStackTrace();
                            } catch (NullPointerException ex) {
                                ex.printStackTrace();
                                return;
                            }
                            // A failed lookup gives distance -1, so ids end in "-1".
                            distance = -1;
                        }
                        try {
                            // LineString.fromLngLats takes positions in order, so a null positions
                            // throws here and the whole click is skipped.
                            FeatureCollection featureCollection = FeatureCollection.fromFeatures(new Feature[]{Feature.fromGeometry(LineString.fromLngLats(positions))});
                            // The distance rounded to whole metres keys the source and layers. For
                            // example, 2500.4 gives "2500" and the source
                            // "idShowCurrentTransLayer2500-source".
                            String roundedDistance = (Math.round((float) (distance)) + "");
                            Transport.setPropertyLayer(MapBoxView.mapboxMap, "idShowCurrentTransLayer", "none");
                            // A route with this rounded distance is built once; later clicks with
                            // the same value only make its layer visible again.
                            if (MapBoxView.mapboxMap.getStyle().getSource("idShowCurrentTransLayer" + roundedDistance + "-source") == null) {
                                GeoJsonSource geoJsonSource = new GeoJsonSource("idShowCurrentTransLayer" + roundedDistance +
                                        "-source", featureCollection);
                                MapBoxView.mapboxMap.getStyle().addSource(geoJsonSource);
                                LineLayer lineLayer = new LineLayer("idShowCurrentTransLayer" + roundedDistance, "idShowCurrentTransLayer" + roundedDistance + "-source");
                                // The arrow layer shares the line's source and repeats "▶" along
                                // the line every 80 units of symbol spacing.
                                SymbolLayer symbolLayer = new SymbolLayer("idShowCurrentTransLayer" + roundedDistance + "-row", "idShowCurrentTransLayer" + roundedDistance + "-source");
                                symbolLayer.setProperties(
                                        PropertyFactory.visibility(Property.VISIBLE),
                                        PropertyFactory.symbolPlacement(Property.SYMBOL_PLACEMENT_LINE),
                                        PropertyFactory.textField("▶"),
                                        PropertyFactory.textSize(22f),
                                        PropertyFactory.symbolSpacing(80f),
                                        PropertyFactory.textKeepUpright(false),
                                        PropertyFactory.textColor(Color.parseColor("#a481de"))
                                );
                                lineLayer.setProperties(
                                        PropertyFactory.visibility(Property.VISIBLE),
                                        PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
                                        PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
                                        PropertyFactory.lineWidth(2f),
                                        PropertyFactory.lineColor(Color.parseColor("#cd80b5"))
                                );
                                // The symbol layer is added before the line layer, so the line is
                                // drawn above the arrows.
                                MapBoxView.mapboxMap.getStyle().addLayer(symbolLayer);
                                MapBoxView.mapboxMap.getStyle().addLayer(lineLayer);
                                MapBoxView.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                // Copies positions as latitude/longitude pairs for
                                // Transport.setCameraByBoundsListCoor to fit the camera to the
                                // route.
                                ArrayList<Transport.LatLngSerial> latLngseries = new ArrayList<>();
                                for (int i = 0; i < positions.size(); i++)
                                    latLngseries.add(new Transport.LatLngSerial(
                                            positions.get(i)
                                                    .latitude(),
                                            positions.get(i).longitude()
                                    ));
                                Transport.setCameraByBoundsListCoor(latLngseries, MapBoxView.mapboxMap);
                            } else {
                                // In this branch the bottom sheet is not collapsed and the camera
                                // is not moved.
                                Transport.setPropertyLayer(MapBoxView.mapboxMap, "idShowCurrentTransLayer" +
                                        roundedDistance, Property.VISIBLE);
                                Transport.setPropertyLayer(MapBoxView.mapboxMap, "idShowCurrentTransLayer" +
                                        roundedDistance, Property.VISIBLE);
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // Reached with no transport line or for any other type; the holder must be the
                // empty-data card, or the cast fails and is caught.
                ViewHolderNotTrans nullViewHolder = (ViewHolderNotTrans) holder;
                nullViewHolder.textView.setText(context.getResources().getText(R.string.not_transport_exist));
            }
        } catch (ClassCastException cce) {
            cce.printStackTrace();
        }
    }

    /**
     * One item is reported whenever listTransRoutTrip is null or empty, which matches the single
     * card or empty card built above.
     */
    @Override
    public int getItemCount() {
        try {
            // The size is taken from listTransRoutTrip, so in the route modes listTransRoutTrip is
            // null and the count is 1. In transport mode an empty listTransRoutTrip gives the one
            // empty-data card.
            return Math.max(listTransRoutTrip.size(), 1);
        } catch (NullPointerException nPe) {
            nPe.printStackTrace();
        }
        return 1;
    }
}
