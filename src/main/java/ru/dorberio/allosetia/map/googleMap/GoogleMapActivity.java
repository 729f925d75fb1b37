/*
 * Shows a Google map in one of three modes chosen by the "show" intent extra: one organization
 * with a marker, the whole city fitted to fixed bounds, or one street drawn as a polyline. All map
 * setup waits for onMapReady. It wires the marker, info-window and map-click listeners, then fills
 * a side drawer with minibus routes from a separate database. Picking a route draws its outbound
 * and return lines and centres the camera on it. Tapping the map at high zoom finds the nearest
 * building, puts its organization names into a marker title, and the info-window adapter reads
 * that title back to count them. orgOnMap, lastBuildingOnMap and the route holders are state
 * shared by these callbacks.
 */
package ru.dorberio.allosetia.map.googleMap;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

import org.mapsforge.core.model.LatLong;

import ru.dorberio.allosetia.OrganizationActivity;
import ru.dorberio.allosetia.OrganizationsListActivity;
import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.RequestPermission.PermissionDataStorage;
import ru.dorberio.allosetia.database.AllOsetiaDBHelper;
import ru.dorberio.allosetia.database.MTaxiDBHelper;
import ru.dorberio.allosetia.database.MTaxiDataSource;
import ru.dorberio.allosetia.database.OrganizationsDataSource;
import ru.dorberio.allosetia.filters.GPSState;
import ru.dorberio.allosetia.mainMenuSearch.MenuMTaxiAdapter;
import ru.dorberio.allosetia.map.mapsForgeMap.MapConstants;

public class GoogleMapActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener {
    /**
     * South-west and north-east corners of the area shown in "map" mode; used only there, with 10
     * px padding, to fit the camera once.
     */
    private final LatLngBounds OSETIA = new LatLngBounds(new LatLng(MapConstants.BBOX_LAT_MIN, MapConstants.BBOX_LONG_MIN), new LatLng(MapConstants.BBOX_LAT_MAX, MapConstants.BBOX_LONG_MAX));
    /**
     * Set only in "org" mode. When non-null, its marker is told apart from building markers by the
     * marker-click, info-window-click and adapter callbacks, which compare markers with equals.
     */
    private OrganizationOnMapGoogl orgOnMap = null;
    /**
     * The single building marker from the latest qualifying map tap; a new tap replaces it, and
     * clicking it removes the marker and resets this to null.
     */
    private BuildingOnMap lastBuildingOnMap = null;
    /**
     * Route picked from the drawer; only one is kept, and the previous one's polylines are removed
     * before a new one is drawn.
     */
    private RouteOnMap lastRouteOnMap = null;
    /**
     * Polylines for the street shown in "street" mode, kept apart from the drawer route so the two
     * do not remove each other.
     */
    private RouteOnMap streetRouteOnMap = null;
    /**
     * Assigned in onMapReady; the drawer and map-click callbacks below rely on it being set before
     * they run.
     */
    private GoogleMap googleMap;
    /**
     * Created in onMapReady and used again by onMapClick for the building lookup.
     */
    private OrganizationsDataSource dataSource;
    private ActionBar acbCompat;
    private ListView mDrawerList;
    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The action bar is kept because later steps replace its title with the street or route
        // name.
        acbCompat = getSupportActionBar();
        acbCompat.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_google_map);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map is delivered asynchronously, so dataSource, the listeners and the drawer exist
        // only after onMapReady has run.
        mapFragment.getMapAsync(this);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (googleMap != null) {
            PermissionDataStorage pds = new PermissionDataStorage(this);
            // The my-location layer is turned on only when the permission helper reports success;
            // setMyLocationEnabled throws SecurityException without the location permission, which
            // is caught and printed here.
            if (pds.go_permission(Manifest.permission.ACCESS_FINE_LOCATION, 0)) {
                try {
                    this.googleMap.setMyLocationEnabled(true);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }

            Intent intent = getIntent();
            String show = intent.getStringExtra("show");

            //Просмотр организации
            //Просмотр всей карты
            //Просмотр улицы для отображения чего-то на этой улице

            dataSource = new OrganizationsDataSource(AllOsetiaDBHelper.getInstance(this));

            this.googleMap.setOnMapClickListener(this);
            // Info windows get custom contents from MyInfoWindowAdapter, which picks the
            // organization or building layout by comparing markers.
            this.googleMap.setInfoWindowAdapter(new MyInfoWindowAdapter(this));

            // Returning true in both branches stops the map's default marker handling. The
            // organization marker just re-shows its info window; any other marker is the tapped
            // building, so it is taken off the map and lastBuildingOnMap is cleared.
            this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    if (orgOnMap != null && marker.equals(orgOnMap.getMarker())) {
                        marker.showInfoWindow();
                        return true;
                    }
                    marker.remove();
                    lastBuildingOnMap = null;
                    return true;
                }
            });
            // Clicking the organization's info window opens OrganizationActivity with its id as
            // "org_id". Any other info window opens OrganizationsListActivity with "button" set to
            // "gMap" and the building's street and number.
            this.googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {

                    if (orgOnMap != null && marker.equals(orgOnMap.getMarker())) {
                        long orgId = orgOnMap.getId();
                        Intent intent = new Intent(GoogleMapActivity.this, OrganizationActivity.class);
                        intent.putExtra("org_id", orgId);
                        startActivity(intent);
                    } else if (lastBuildingOnMap.getAddress() != null && lastBuildingOnMap.getBuildingNum() != null) {
                        Intent intent = new Intent(GoogleMapActivity.this, OrganizationsListActivity.class);
                        intent.putExtra("button", "gMap");
                        intent.putExtra("street", lastBuildingOnMap.getStreet());
                        intent.putExtra("building", lastBuildingOnMap.getBuildingNum());
                        startActivity(intent);
                    }
                }
            });

            //Если показываем организацию
            if (show.equals("org")) {
                // -1 is the default when no "_id" is passed; then no marker is drawn and the
                // camera is not moved.
                Long orgId = intent.getLongExtra("_id", -1);
                if (orgId != -1) {
                    Cursor cursor = dataSource.getOrganization(orgId);
                    cursor.moveToFirst();
                    // org_address_x is used as latitude and org_address_y as longitude when the
                    // LatLng is built below.
                    double gpsX = cursor.getDouble(cursor.getColumnIndex("org_address_x"));
                    double gpsY = cursor.getDouble(cursor.getColumnIndex("org_address_y"));
                    String orgName = cursor.getString(cursor.getColumnIndex("org_name"));
                    Long streetId = cursor.getLong(cursor.getColumnIndex("org_address_street"));
                    // The address is the street name from a separate lookup, a space, then the
                    // building value; for example street "S" and building "12" give "S 12".
                    String address = dataSource.getStreet(streetId);
                    address += " " + cursor.getString(cursor.getColumnIndex("org_address_building"));

                    // The cursor is closed once all four values are read; everything after uses
                    // the local copies.
                    cursor.close(); //закрываем после прочтения из базы данных
                    Marker marker = this.googleMap.addMarker(new MarkerOptions().position(new LatLng(gpsX, gpsY)).title(orgName));
                    // The organization holder is built after the marker, and the marker is
                    // attached through setMarker so later callbacks can compare against it.
                    orgOnMap = new OrganizationOnMapGoogl(orgId, orgName, address);
                    orgOnMap.setMarker(marker);
                    marker.showInfoWindow();
                    CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(gpsX, gpsY));
                    CameraUpdate zoom = CameraUpdateFactory.zoomTo(17);
                    // Centring is instant and the zoom to level 17 is animated. onMapClick acts
                    // only when zoom is above 17, so a tap at exactly this level does nothing
                    // until the user zooms further.
                    this.googleMap.moveCamera(center);
                    this.googleMap.animateCamera(zoom);
                }
            }
            if (show.equals("map")) {
                // One-shot listener: on the first camera change it fits the camera to OSETIA, then
                // unregisters itself so later pans and zooms are left alone. newLatLngBounds with
                // padding only needs the map to have been laid out, and a camera event means it
                // has been.
                this.googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(OSETIA, 10);
                        GoogleMapActivity.this.googleMap.moveCamera(update);
                        GoogleMapActivity.this.googleMap.setOnCameraChangeListener(null);
                    }
                });
            }
            if (show.equals("street")) {
                // The street id is read from the "_id" extra as an int with default 0 and widened
                // to long for the lookup.
                long streetId = intent.getIntExtra("_id", 0);
                Cursor cursor = dataSource.getStreetCursor(streetId);

                String streetName = cursor.getString(cursor.getColumnIndex("str_name"));
                String streetType = cursor.getString(cursor.getColumnIndex("str_type"));
                String streetRoute = cursor.getString(cursor.getColumnIndex("str_gps"));
                cursor.close();

                // Any street route drawn earlier is removed before the new one is added.
                if (streetRouteOnMap != null) streetRouteOnMap.remove();
                // No return coordinates are passed, so only one polyline is drawn; it reuses the
                // minibus route colour.
                streetRouteOnMap = new RouteOnMap(this.googleMap, streetRoute, null,
                        getResources().getColor(R.color.m_taxi_route),
                        getResources().getColor(R.color.m_taxi_route_back));

                // center route
                GPSState.Point center = streetRouteOnMap.getCenterPoint();
                // The route centre's X becomes latitude and Y longitude, matching how RouteOnMap
                // builds its points. A street with no stored line has no centre and the camera
                // stays where it is.
                if (center != null) {
                    CameraUpdate cuCenter = CameraUpdateFactory.newLatLng(new LatLng(center.getX(), center.getY()));
                    CameraUpdate zoom = CameraUpdateFactory.zoomTo(17);
                    this.googleMap.moveCamera(cuCenter);
                    this.googleMap.animateCamera(zoom);
                }

                // Type and name are joined with no separator, so any spacing must already be in
                // the stored values.
                acbCompat.setTitle(streetType + streetName);
            }

            mDrawerList = (ListView) findViewById(R.id.left_drawer);
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            //заполнение маршрутов из М-такси
            final MTaxiDataSource mTaxiDataSource = new MTaxiDataSource(MTaxiDBHelper.getInstance(this));
            // Every minibus row feeds the drawer; the adapter binds the taxi_num column to the
            // tv_num view of each item.
            Cursor cursor = mTaxiDataSource.getAllTaxi();
            String[] from = {"taxi_num"};
            int[] to = {R.id.tv_num};
            MenuMTaxiAdapter mMTaxiAdapter = new MenuMTaxiAdapter(
                    this, R.layout.menu_m_taxi_list_item, cursor, from, to);

            // A simple built-in list item is inflated and restyled to act as the bold, coloured
            // "Маршруты" header.
            View mainMenuFragHeader = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
            TextView tv = (TextView) mainMenuFragHeader.findViewById(android.R.id.text1);

            tv.setText("Маршруты");
            tv.setTextSize(19);
            tv.setTypeface(null, Typeface.BOLD);
            tv.setBackgroundColor(getResources().getColor(R.color.building_selector));

            // The header is added as not selectable, so clicks reach only the route rows; the
            // click handler reads the number from the clicked view, not from the position.
            mDrawerList.addHeaderView(mainMenuFragHeader, null, false);
            mDrawerList.setAdapter(mMTaxiAdapter);

            // показываем выбранный маршрут
            mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                   @Override
                                                   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                                       // устанавливаем название маршрута
                                                       String num = ((TextView) view.findViewById(R.id.tv_num)).getText().toString();
                                                       // These two routes get the title "Маршрут <name>";
                                                       // every other route gets "Маршрут №<num>".
                                                       if (num.equals("Балта") || num.equals("Чми Ларс"))
                                                           acbCompat.setTitle("Маршрут " + num);
                                                       else acbCompat.setTitle("Маршрут" + " №" + num);

                                                       // запрашиваем маршрут
                                                       Cursor taxi = mTaxiDataSource.getMTaxiCursorByNum(num);
                                                       // The forward and return coordinate strings are read
                                                       // and the cursor is closed before anything is drawn.
                                                       String route = taxi.getString(taxi.getColumnIndex("taxi_route"));
                                                       String routeBack = taxi.getString(taxi.getColumnIndex("taxi_route_back"));
                                                       taxi.close();

                                                       // The previous route's polylines are removed first,
                                                       // so the map shows at most one drawer route at a
                                                       // time.
                                                       if (lastRouteOnMap != null) lastRouteOnMap.remove();
                                                       lastRouteOnMap = new RouteOnMap(GoogleMapActivity.this.googleMap, route, routeBack,
                                                               getResources().getColor(R.color.m_taxi_route),
                                                               getResources().getColor(R.color.m_taxi_route_back));
                                                       // center route
                                                       GPSState.Point center = lastRouteOnMap.getCenterPoint();
                                                       // The camera is centred on the forward route's
                                                       // centre point; the zoom level is not changed here.
                                                       CameraUpdate cuCenter = CameraUpdateFactory.newLatLng(new LatLng(center.getX(), center.getY()));
                                                       GoogleMapActivity.this.googleMap.moveCamera(cuCenter);
                                                       GoogleMapActivity.this.googleMap.animateCamera(cuCenter);

                                                       // The drawer is closed after drawing so the chosen
                                                       // route can be seen.
                                                       mDrawerLayout.closeDrawer(mDrawerList);
                                                   }
                                               }
            );

        } else {
            // With no map object, Play Services availability is checked and an error dialog is
            // requested for the result code.
            int checkGooglePlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if (checkGooglePlayServices != ConnectionResult.SUCCESS) {
                // google play services is missing or update is needed
                GooglePlayServicesUtil.getErrorDialog(checkGooglePlayServices, this, 0);
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Any existing organization or building info window is re-shown first, before the zoom
        // check, so a tap at low zoom still brings it back.
        if (orgOnMap != null)
            orgOnMap.getMarker().showInfoWindow(); //при клике на карту, если отображена организация, то показываем её название и адрес
        if (lastBuildingOnMap != null)
            lastBuildingOnMap.getMarker().showInfoWindow(); //при клике на карту, если отображено здание, то показываем его адрес и описание
        //если недостаточно увеличено, то ничего не делаем
        if (googleMap.getCameraPosition().zoom <= 17) return;

        //находим здание по координатам тапа
        OrganizationsDataSource.Organization org = dataSource.getClosestOrg(new LatLong(latLng.latitude, latLng.longitude));

        //получаем организации из этого здания
        Cursor cursor = dataSource.getOrganizationsByFullAddress(org.streetName, org.streetNum);
        // If no organization matches the nearest building's street and number, a short toast is
        // shown and no marker is placed.
        if (!cursor.moveToFirst()) {
            //если организаций нет, то ничего не делаем
            Toast.makeText(getApplicationContext(), "Рядом нет организаций", Toast.LENGTH_SHORT).show();
            return;
        }

        //добавляем из курсора в arrayList
        ArrayList<String> orgList = new ArrayList<>();
        // The do/while starts on the row moveToFirst already reached, so the first name is not
        // skipped.
        do {
            orgList.add(cursor.getString(cursor.getColumnIndex("org_name")));
        } while (cursor.moveToNext());
        cursor.close();

        //собираем string для отображения в маркере
        String markerStr = "";
        for (int i = 0; i < orgList.size(); i++) {
            markerStr += orgList.get(i) + "/";
        }

        //если маркер уже есть, то удаляем старый
        if (lastBuildingOnMap != null) {
            // Only one building marker may exist, so the previous one is removed before the new
            // one is added.
            lastBuildingOnMap.getMarker().remove();
            lastBuildingOnMap = null;
        }
        //ставим маркер
        Marker marker = googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(org.gpsX, org.gpsY)).title(markerStr));
        // The building holder keeps the street and number from the looked-up record; the
        // info-window click later sends them to the list screen.
        lastBuildingOnMap = new BuildingOnMap(marker, org.streetName, org.streetNum);
        marker.showInfoWindow();

        //поставим туда камеру
        CameraUpdate update = CameraUpdateFactory.newLatLng(new LatLng(org.gpsX, org.gpsY));
        // The camera glides to the building at the current zoom level.
        this.googleMap.animateCamera(update);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_google_map, menu);

        // Both follow-location items are hidden, so only the minibus item has an effect in
        // onOptionsItemSelected.
        MenuItem follow = menu.findItem(R.id.abc_follow_loc);
        MenuItem follow_false = menu.findItem(R.id.abc_follow_loc_false);

        follow.setVisible(false);
        follow_false.setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.abc_mtaxi:
                // The minibus menu item toggles the drawer: it opens it when closed and closes it
                // when open.
                if (!mDrawerLayout.isDrawerOpen(mDrawerList)) mDrawerLayout.openDrawer(mDrawerList);
                else mDrawerLayout.closeDrawer(mDrawerList);
                return true;
            default:
                // Other items go to the default handling, but this method returns false for them
                // whatever that handling returns.
                super.onOptionsItemSelected(item);
                return false;
        }
    }

    /**
     * Marker holder contract for Mapbox annotation markers; implemented by OrganizationOnMapBox.
     */
    private interface MarkerMapBox {
        public com.mapbox.mapboxsdk.annotations.Marker getMarker();

        public void setMarker(com.mapbox.mapboxsdk.annotations.Marker marker);
    }

    /**
     * Marker holder contract for Google Maps markers; implemented by OrganizationOnMapGoogl.
     */
    private interface MarkerMapGoogle {
        public Marker getMarker();

        public void setMarker(Marker marker);
    }

    /**
     * Holds the tapped building's marker with the street and building number it was found by;
     * getAddress joins the two with a space.
     */
    private static class BuildingOnMap {
        private Marker marker;
        private String street;
        private String buildingNum;

        public BuildingOnMap(Marker marker, String street, String buildingNum) {
            this.marker = marker;
            this.street = street;
            this.buildingNum = buildingNum;
        }

        public String getAddress() {
            return street + " " + buildingNum;
        }

        public Marker getMarker() {
            return marker;
        }

        public String getStreet() {
            return street;
        }

        public String getBuildingNum() {
            return buildingNum;
        }
    }

    /**
     * Fixed id, name and address of one organization, shared by the Google and Mapbox variants
     * that add a marker.
     */
    public static class OrganizationOnMap {
        private long id;
        private String name;
        private String address;

        public OrganizationOnMap(long id, String name, String address) {
            this.id = id;
            this.name = name;
            this.address = address;
        }

        public long getId() {
            return id;
        }

        public String getAddress() {
            return address;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Google variant; the marker is null until setMarker is called after the marker has been added
     * to the map.
     */
    public static class OrganizationOnMapGoogl extends OrganizationOnMap implements MarkerMapGoogle {
        private Marker marker;

        public OrganizationOnMapGoogl(long id, String name, String address) {
            super(id, name, address);
        }

        @Override
        public Marker getMarker() {
            return marker;
        }

        @Override
        public void setMarker(Marker marker) {
            this.marker = marker;
        }
    }

    /**
     * Mapbox variant; like the Google one, its marker stays null until setMarker is called.
     */
    public static class OrganizationOnMapBox extends OrganizationOnMap implements MarkerMapBox {
        private com.mapbox.mapboxsdk.annotations.Marker marker;

        public OrganizationOnMapBox(long id, String name, String address) {
            super(id, name, address);
        }

        @Override
        public com.mapbox.mapboxsdk.annotations.Marker getMarker() {
            return marker;
        }

        @Override
        public void setMarker(com.mapbox.mapboxsdk.annotations.Marker marker) {
            this.marker = marker;
        }
    }

    /**
     * getInfoWindow returns null, so the map keeps its default window frame and asks
     * getInfoContents for the inner view.
     */
    private class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private Context context;

        public MyInfoWindowAdapter(Context context) {
            this.context = context;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The organization marker gets the name-and-address layout; every other marker is
            // treated as the current building marker.
            if (orgOnMap != null && marker.equals(orgOnMap.getMarker())) {
                View v = inflater.inflate(R.layout.gmap_org_infowindow, null);
                TextView orgName = (TextView) v.findViewById(R.id.orgName);
                TextView orgAddress = (TextView) v.findViewById(R.id.orgAddress);
                orgName.setText(orgOnMap.getName());
                orgAddress.setText(orgOnMap.getAddress());
                return v;
            } else {
                View v = inflater.inflate(R.layout.gmap_building_infowindow, null);
                TextView buildingAddress = (TextView) v.findViewById(R.id.buildingAddress);
                TextView buildingDescr = (TextView) v.findViewById(R.id.buildingDescr);
                buildingAddress.setText(lastBuildingOnMap.getAddress());

                //считаем сколько организаций отображено в маркере
                int count = marker.getTitle().split("[/]+").length;
                buildingDescr.setText("В здании " + count + " организаций");
                return v;
            }
        }
    }

    /**
     * Draws a forward polyline and an optional return polyline for one route. The centre point is
     * taken from the forward coordinates only, so it stays null when they are null or empty.
     */
    private static class RouteOnMap {
        private GPSState.Point centerPoint;
        private Polyline polyline;
        private Polyline polylineBack;
        public RouteOnMap(GoogleMap gmap, String coords, String coordsBack, int clr, int clrBack) {
            // The return line is drawn only when its string is non-empty, in its own colour and
            // before the forward line.
            if (coordsBack!=null && !coordsBack.equals("")) {
                double[] cords = RoutesManager.getParsedCords(coordsBack);
                PolylineOptions options = getRouteOptions(cords);
                options.color(clrBack);
                polylineBack = gmap.addPolyline(options);
            }
            if (coords!=null && !coords.equals("")) {
                double[] cords = RoutesManager.getParsedCords(coords);
                PolylineOptions options = getRouteOptions(cords);
                options.color(clr);
                polyline = gmap.addPolyline(options);
                // The centre is computed from the same parsed array that draws the forward line.
                centerPoint = RoutesManager.getRouteCenter(cords);
            }
        }

        public GPSState.Point getCenterPoint() {
            return centerPoint;
        }

        /**
         * Both polylines are null-checked because either may be absent depending on which strings
         * were given.
         */
        public void remove() {
            if (polyline != null) polyline.remove();
            if (polylineBack != null) polylineBack.remove();
        }

        private PolylineOptions getRouteOptions(double[] cords) {
            PolylineOptions options = new PolylineOptions();
            // Values are read in pairs, latitude at even index and longitude at the next, so
            // [43.0, 44.6, 43.1, 44.7] gives two points; an odd count throws
            // ArrayIndexOutOfBoundsException on the last pair.
            for (int i = 0; i < cords.length; i += 2) {
                options.add(new LatLng(cords[i], cords[i + 1]));
            }
            options.width(5);
            return options;
        }
    }
}
