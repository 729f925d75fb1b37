/*
 * Shows an offline vector map read from a file on external storage, copied there from the app
 * assets on first start, and lets the user pick buildings, follow their own position, and plan
 * minibus, car or foot routes. onCreate builds the map in a fixed order: preferences, view,
 * position, layer manager, tile cache, then layers. The intent extra "show" decides what is drawn
 * first; the street, route and multi-organisation views wait for onCreateOptionsMenu because they
 * use menu items. All drawing goes to the map view at index 0, whose layer list keeps the tile
 * renderer at index 0, with everything else added and removed above it. Taps pass through a
 * gesture detector: markers get the first chance, and otherwise onMapClick either advances the
 * two-tap route held in routeStart and routeEnd or highlights the tapped building, depending on
 * isRoutingActive and routingMode.
 */
package ru.dorberio.allosetia.map.mapsForgeMap;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.graphhopper.GHResponse;
import com.graphhopper.util.PointList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Color;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Dimension;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.AndroidPreferences;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.graphics.AndroidResourceBitmap;
import org.mapsforge.map.android.layer.MyLocationOverlay;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.LayerManager;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polygon;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.model.common.PreferencesFacade;
import org.mapsforge.map.reader.MapDatabase;
import org.mapsforge.map.reader.header.MapFileInfo;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderTheme;
import org.mapsforge.map.util.MapViewProjection;

import ru.dorberio.allosetia.AllOsetiaApp;
import ru.dorberio.allosetia.OrganizationActivity;
import ru.dorberio.allosetia.OrganizationsListActivity;
import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.database.AllOsetiaDBHelper;
import ru.dorberio.allosetia.database.BuildingsDBHelper;
import ru.dorberio.allosetia.database.BuildingsDataSource;
import ru.dorberio.allosetia.database.MTaxiDBHelper;
import ru.dorberio.allosetia.database.MTaxiDataSource;
import ru.dorberio.allosetia.database.OrganizationsDataSource;
import ru.dorberio.allosetia.mainMenuSearch.MenuMTaxiAdapter;
import ru.dorberio.allosetia.mainMenuSearch.MenuStreetsSearchListActivity;
import ru.dorberio.allosetia.map.carRouting.MapCarFootRouting;
import ru.dorberio.allosetia.map.carRouting.OnCompleteInterface;
import ru.dorberio.allosetia.map.mtaxiRouting.GPSPoint;
import ru.dorberio.allosetia.map.mtaxiRouting.MTaxiBestRoutesResult;
import ru.dorberio.allosetia.map.mtaxiRouting.MTaxiRouteResult;
import ru.dorberio.allosetia.map.mtaxiRouting.MTaxiRoutes;

/**
 * Keeps parallel lists of map views, positions and layer managers, but createMapViews adds exactly
 * one view, so every list holds one entry and most code addresses index 0 directly.
 */
public class MapsForgeMapActivity extends AppCompatActivity {

	/**
	 * Kind of route a completed two-tap selection produces. It stays NONE until routing is first
	 * switched on; abc_routing then resets it to ROUTE_MTAXI, and the action bar list can change
	 * it afterwards.
	 */
	public static enum RoutingMode {NONE, ROUTE_CAR, ROUTE_MTAXI, ROUTE_FOOT}
	
	/**
	 * Name of the map both as an asset and as the file under external storage; getMapFileName
	 * joins PROJECT_PATH, DATABASE_PATH and this name into the relative path.
	 */
	private static final String DATABASE_NAME = "vladikavkaz-v3.map";
    private static final String DATABASE_PATH = "data";
	public static final String PROJECT_PATH = "Allosetia";

    static private final String ACTIVITY_NAME = "Карта";

    /**
     * Filled during onCreate. createMapViews adds the views, then the positions and layer managers
     * are taken from each view's model, so the three lists line up by index.
     */
    protected ArrayList<LayerManager> layerManagers = new ArrayList<LayerManager>();
    protected ArrayList<MapViewPosition> mapViewPositions = new ArrayList<MapViewPosition>();
    protected ArrayList<MapView> mapViews = new ArrayList<MapView>();
    /**
     * One tile cache, used by the tile renderer layer; createTileCaches creates it before
     * createLayers needs it, and onDestroy destroys it.
     */
    protected TileCache tileCache;

    private ActionBar acbCompat;
    private GestureDetector gestureDetector;
    private OrganizationsDataSource dataSource;
    private BuildingsDataSource buildingsDataSource;
	/**
	 * Building that the last accepted tap fell inside, or null after a tap outside every building.
	 * The bubble tap listener keeps its own copy, since its bubble stays after such a tap.
	 */
	private BuildingsDataSource.Building closestBuilding;

    /**
     * Same object as this, kept so anonymous listeners can hand the activity to MapCarFootRouting.
     */
    private MapsForgeMapActivity mfmActivity;
    /**
     * Value of the intent extra "show". The code compares it with "map", "org", "orgs", "route"
     * and "street" to choose what is displayed at start, and it is dereferenced without a null
     * check.
     */
    private String show;

    /**
     * Whether the location overlay snaps the map to the user's position; onCreateOptionsMenu reads
     * it so that only one of the two follow menu items is visible.
     */
    private boolean isFollowLoc;
    private MenuItem routingActiveMenuItem;
    private MenuItem streetsMenuItem;
    private MenuItem mtaxiMenuItem;
    private MenuItem routingMenuItem;
	private MenuItem allRoutesMenuItem;
	private Button allRoutesButton;
	private ListView bestRoutesListView;
	/**
	 * Result of the last minibus route search. The all-routes menu item lists its routes and does
	 * nothing while it is null.
	 */
	MTaxiBestRoutesResult lastBestRoutes;
    private MenuItem follow_loc;
    private MenuItem follow_loc_false;

    protected PreferencesFacade preferencesFacade;
    protected SharedPreferences sharedPreferences;
    private MyLocationOverlayWithBounds myLocationOverlay;

    private MTaxiDataSource mTaxiDataSource;
    private Cursor allMTaxiCursor;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;

    /**
     * Draws and removes route polylines from route strings or coordinate arrays on the layers it
     * is given.
     */
    private RoutesManager routesManager = new RoutesManager(this);

    /**
     * Layers remembered so they can be removed later: the open organisation bubble, the bubble of
     * the shown minibus route, and the highlighted building with its info marker.
     */
    private LastLayers lastBubbleOnOrgs = new LastLayers();
    private LastLayers lastRoutesWithMarkers = new LastLayers();
	private LastLayers lastBuilding = new LastLayers();
    
    /**
     * Two-tap route state. routeStart set with routeEnd null means the next routing tap completes
     * the route; any other combination makes the next routing tap start a new one.
     */
    private LatLong routeStart;
    private LatLong routeEnd;
    private Marker markerStart;
    private Marker markerEnd;
	
    /**
     * True while map taps place route points instead of selecting buildings. It is cleared once a
     * route is computed and set again when the hint text is tapped or routing is switched on.
     */
    private boolean isRoutingActive = false;
	private RoutingMode routingMode = RoutingMode.NONE;
	private TextView routingHintTextView;
    private ImageView routingHintRemoveImageView;

	/**
	 * Car and foot router, created lazily the first time either mode is picked (or at start for a
	 * car route) and then reused for both modes.
	 */
	MapCarFootRouting carRouting;

    /**
     * Maps the action bar list position to a routing mode: 0 gives minibus, 1 car, 2 foot.
     * Positions 1 and 2 build carRouting and start loading its graph if it does not exist yet.
     */
    ActionBar.OnNavigationListener onABCNavigationListener;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake while this activity is in the foreground.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The mapsforge graphic factory must exist before any map view, bitmap or paint is created
        // below.
        AndroidGraphicFactory.createInstance(getApplication());

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        acbCompat = getSupportActionBar();
        acbCompat.setDisplayHomeAsUpEnabled(true);

        acbCompat.setTitle(ACTIVITY_NAME);
		
		// The map must be a real file, because getInitialPosition and the tile renderer open it by
		// path; the bundled asset is copied out only when the file is missing.
		File map = new File(Environment.getExternalStorageDirectory() +
                File.separator + PROJECT_PATH + File.separator + DATABASE_PATH, DATABASE_NAME);
		if(!map.exists()){
            copyMapFromAssetsToSD();
		}
		mfmActivity = this;

        // Every launch must supply "show", since it is compared with equals here and in each
        // create*Layer method.
        show = getIntent().getStringExtra("show");
        if(getIntent().getBooleanExtra("offer_google_map", false)) {
            Toast toast = Toast.makeText(this, "Можете выбрать для отображения онлайн карты Google Maps в настройках", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        dataSource = new OrganizationsDataSource(AllOsetiaDBHelper.getInstance(this));
        buildingsDataSource = new BuildingsDataSource(BuildingsDBHelper.getInstance(this));

        // Order matters: model.init needs preferencesFacade, positions and layer managers come
        // from the created view, and createLayers needs the tile cache and the first position.
        createSharedPreferences();
        createMapViews();
        createMapViewPositions();
        createLayerManagers();
        createTileCaches();
        createControls();
        createLayers();

        // Uses mDrawerLayout, which getMapView assigns while createMapViews runs, so it cannot
        // move above that call.
        createMyDrawerList();

        // Location updates are enabled in every mode; the flag passed is true only when show is
        // "map", the mode that has no content of its own to center on.
        if(show.equals("map"))
            myLocationOverlay.enableMyLocation(true);
        else
            myLocationOverlay.enableMyLocation(false);

        // Acts only when show is "org". The other content modes need menu items and are started
        // from onCreateOptionsMenu.
        createOrgMarkerLayer();

        // The listener keeps a reference to this activity so that single taps not consumed by a
        // layer reach onMapClick.
        SingleTapConfirmedListener singleTapConfirmedListener = new SingleTapConfirmedListener(this);
        gestureDetector = new GestureDetector(this, singleTapConfirmedListener);

        onABCNavigationListener = new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                switch (itemPosition) {
                    case 0:
                        routingMode = RoutingMode.ROUTE_MTAXI;
                        break;
                    case 1:
                        // Car and foot share one router, so whichever mode is picked first creates
                        // it and the other reuses it.
                        if(carRouting == null) {
                            carRouting = new MapCarFootRouting();
                            carRouting.setMapActivity(mfmActivity);
                            // A null callback is passed because nothing has to wait for the graph
                            // here, unlike the car route built at start in
                            // createRouteLayerFromStart.
                            carRouting.loadGraphStorage(null);
                        }
                        routingMode = RoutingMode.ROUTE_CAR;
                        break;
                    case 2:
                        if(carRouting == null) {
                            carRouting = new MapCarFootRouting();
                            carRouting.setMapActivity(mfmActivity);
                            carRouting.loadGraphStorage(null);
                        }
                        routingMode = RoutingMode.ROUTE_FOOT;
                        break;
                    default:
                        break;
                }
                return true;
            }
        };
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes whichever minibus cursor the field holds last, whether it came from the drawer
        // setup or from the latest route search.
        if(allMTaxiCursor != null && !allMTaxiCursor.isClosed()) {
            allMTaxiCursor.close();
        }

        // Location updates stop before the layers are destroyed. Layers go before the tile cache
        // they draw from, and resource bitmaps are cleared last, once nothing references them.
        this.myLocationOverlay.disableMyLocation();
        destroyLayers();
        destroyTileCaches();
        destroyMapViewPositions();
        destroyMapViews();
        AndroidResourceBitmap.clearResourceBitmaps();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Each model writes its center and zoom into the preferences opened by
        // createSharedPreferences; model.init in createMapViews reads them back on the next start,
        // and save() commits them.
        for (MapView mapView : mapViews) {
            mapView.getModel().save(this.preferencesFacade);
        }
        this.preferencesFacade.save();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected void redrawLayers() {
        for (LayerManager layerManager : this.layerManagers) {
            layerManager.redrawLayers();
        }
    }

    /*
     * 
     * CALLED FROM THE ONCREATE METHOD
     */

    protected void createLayerManagers() {
        // Takes each view's own layer manager, so layerManagers.get(0) always belongs to
        // mapViews.get(0).
        for (MapView mapView : this.mapViews) {
            this.layerManagers.add(mapView.getLayerManager());
        }
    }

    protected void createControls() {
        // method stub so that subclasses can create additional controls
    }

    protected void createLayers() {
        // Added first, so it sits at index 0 of the layer list. The tap loop and clearAllLayers
        // both stop before index 0 so the base map is never hit-tested or removed.
        TileRendererLayer tileRendererLayer = new TileRendererLayer(this.tileCache, this.mapViewPositions.get(0),
                false, true, AndroidGraphicFactory.INSTANCE);
        tileRendererLayer.setMapFile(getMapFile());
        tileRendererLayer.setXmlRenderTheme(getRenderTheme());

        this.layerManagers.get(0).getLayers().add(tileRendererLayer);

        createMyLocationOverlay();
    }

    protected void createMapViewPositions() {
        for (MapView mapView : this.mapViews) {
            // Positions are the views' own model objects, adjusted by initializePosition for start
            // point, zoom range and panning limit.
            this.mapViewPositions.add(initializePosition(mapView.getModel().mapViewPosition));
        }
    }

    protected void createMapViews() {
        MapView mapView = getMapView();
        // Restores the saved position from preferencesFacade, so createSharedPreferences must run
        // before this.
        mapView.getModel().init(this.preferencesFacade);
        mapView.setClickable(true);
        mapView.getMapScaleBar().setVisible(true);
        mapView.setBuiltInZoomControls(hasZoomControls());
        // The zoom control range 12 to 20 matches the limits initializePosition puts on the
        // position, so the buttons cannot ask for a zoom the map refuses.
        mapView.getMapZoomControls().setZoomLevelMin((byte) MapConstants.ZOOM_LEVEL_MIN);
        mapView.getMapZoomControls().setZoomLevelMax((byte) MapConstants.ZOOM_LEVEL_MAX);

        this.mapViews.add(mapView);
    }

	protected void createMyLocationOverlay() {
        Drawable drawableMarkerSrc = getResources().getDrawable(R.drawable.person);
        Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(drawableMarkerSrc);
        // mapsforge bitmaps are reference counted; taking an extra reference keeps the icon alive
        // while the overlay draws it.
        bitmap.incrementRefCount();

        // Added right after the tile layer, so it sits at index 1; clearAllLayers skips it by
        // identity.
        this.myLocationOverlay = new MyLocationOverlayWithBounds(this, this.mapViewPositions.get(0), bitmap);
        this.layerManagers.get(0).getLayers().add(this.myLocationOverlay);
    }

    protected void createMyDrawerList() {
        mDrawerList = (ListView) mDrawerLayout.findViewById(R.id.left_drawer);

        mTaxiDataSource = new MTaxiDataSource(MTaxiDBHelper.getInstance(this));
        // The cursor stays open as the adapter's data and is closed in onDestroy.
        allMTaxiCursor = mTaxiDataSource.getAllTaxi();
        String[] from = {"taxi_num"};
        int[] to = {R.id.tv_num};

        MenuMTaxiAdapter mTaxiAdapter = new MenuMTaxiAdapter(this, R.layout.menu_m_taxi_list_item, allMTaxiCursor, from, to);

        LayoutInflater layoutInflater = getLayoutInflater();
        // A plain list row reused as a bold heading above the route numbers.
        View header = layoutInflater.inflate(android.R.layout.simple_list_item_1,null);
        TextView tv = ((TextView) header.findViewById(android.R.id.text1));
        tv.setText("Маршруты");
        tv.setTextSize(19);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setBackgroundColor(getResources().getColor(R.color.building_selector));
        // A header that cannot be selected shifts adapter positions by one; the click handler
        // avoids that offset by reading the route number from the clicked row's text instead of
        // using position.
        mDrawerList.addHeaderView(header, null, false);
        mDrawerList.setAdapter(mTaxiAdapter);

        mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String taxi_num = ((TextView) view.findViewById(R.id.tv_num)).getText().toString();
                // Two route names are used as titles unchanged; any other value is prefixed with
                // "№", so "12" becomes "№12".
                if(taxi_num.equals("Балта") || taxi_num.equals("Чми Ларс"))
                    acbCompat.setTitle(taxi_num);
                else
                    acbCompat.setTitle("№" + taxi_num);

                Cursor cursorTaxi = mTaxiDataSource.getMTaxiCursorByNum(taxi_num);
                String routeString = cursorTaxi.getString(cursorTaxi.getColumnIndex("taxi_route"));
                String routeBackString = cursorTaxi.getString(cursorTaxi.getColumnIndex("taxi_route_back"));
                cursorTaxi.close();

                Layers layers = layerManagers.get(0).getLayers();
                // Previous route lines are removed first. The forward route is drawn and the map
                // moved to fit it, then the return route is drawn over it in a second colour.
                routesManager.clearLastRoutes(layers);
                routesManager.showRouteAndSetMapPosition(mapViews.get(0), routeString, getResources().getColor(R.color.m_taxi_route));
                routesManager.showRoute(layers, routeBackString, getResources().getColor(R.color.m_taxi_route_back));

                mDrawerLayout.closeDrawer(mDrawerList);
            }
        });
    }

	protected MarkerWithOrgInfoWindow createOrgMarkerById(long orgId){
        // -1 is the default from createOrgMarkerLayer when no "_id" extra was passed; the null
        // return tells callers there is nothing to show.
        if(orgId == -1)
            return null;

        OrganizationsDataSource.Organization org = dataSource.getOrganizationObject(orgId);
        // gpsX is passed as latitude and gpsY as longitude, following the LatLong constructor
        // order.
        return new MarkerWithOrgInfoWindow(this, new LatLong(org.gpsX, org.gpsY), org.name);
    }

    protected void createOrgMarkerLayer(){
        if(!this.show.equals("org"))
            return;

        // Captured as final so the bubble listener below can put it into the intent for
        // OrganizationActivity.
        final long orgId = getIntent().getLongExtra("_id", -1);

        final MarkerWithOrgInfoWindow marker = createOrgMarkerById(orgId);
        if(marker == null)
            return;
        // Tapping the info bubble opens the organisation's detail screen with its id.
        marker.setOnBubbleTapListener(new MarkerWithInfoWindow.OnBubbleTapListener() {
            @Override
            public boolean onBubbleTap(Point tapPoint) {
                Log.w("Tapp", "The Marker was touched with onTap: "
                        + tapPoint.toString());
                Intent intent = new Intent(MapsForgeMapActivity.this, OrganizationActivity.class);
                intent.putExtra("org_id", orgId);
                startActivity(intent);
                return true;
            }
        });

        final Layers layers = this.layerManagers.get(0).getLayers();

        // Tapping the marker itself removes both marker and bubble from the map, so the single
        // organisation can be dismissed.
        marker.setOnMarkerTapListener(new MarkerWithInfoWindow.OnMarkerTapListener() {
            @Override
            public boolean onMarkerTap(Point tapPoint) {
                layers.remove(marker.getMarker());
                layers.remove(marker.getBubbleMarker());
                return true;
            }
        });

        // The marker is added before its bubble, so the bubble is drawn above it.
        layers.add(marker.getMarker());
        layers.add(marker.getBubbleMarker());

        // Moves the map to the organisation and uses its name as the screen title.
        mapViews.get(0).getModel().mapViewPosition.animateTo(
                new LatLong(
                        marker.latLong.latitude,
                        marker.latLong.longitude));
        acbCompat.setTitle(marker.getOrgName());
    }

    protected void createOrgsMarkersLayer(){
        if(!this.show.equals("orgs"))
            return;

        String from = getIntent().getStringExtra("from");
        acbCompat.setTitle(from);

        // The collection comes from a cursor kept by the application object. It is closed below
        // once read, so a later call finds it closed and returns at the next check.
        Cursor collectionCursor = ((AllOsetiaApp) getApplication()).getSharedCursor();
        // moveToFirst is false for an empty result, so nothing is drawn and no bounds are
        // computed.
        if(collectionCursor == null || collectionCursor.isClosed() || !collectionCursor.moveToFirst())
            return;

        final Layers layers = this.layerManagers.get(0).getLayers();

        // Starting from MAX_VALUE lets the first organisation with coordinates replace the
        // minimum; the check after the loop uses that to tell whether any such organisation was
        // seen.
        GPSPoint minGPS = new GPSPoint(Double.MAX_VALUE, Double.MAX_VALUE);
        GPSPoint maxGPS = new GPSPoint(Double.MIN_VALUE, Double.MIN_VALUE);
        MarkerWithInfoWindow marker;
        ArrayList<Layer> layersList = new ArrayList<Layer>();
        
        do{
            final long orgId = collectionCursor.getLong(collectionCursor.getColumnIndex("_id"));

            marker = createOrgMarkerById(orgId);
            // A null marker ends the method before any marker has been added to the map.
            if(marker == null)
                return;

            // A final copy of the loop variable is needed because the tap listener is created
            // inside the loop and must refer to this marker, not the last one.
            final MarkerWithInfoWindow finalMarker = marker;
            marker.setOnBubbleTapListener(new MarkerWithInfoWindow.OnBubbleTapListener() {
                @Override
                public boolean onBubbleTap(Point tapPoint) {
                    Log.w("Tapp", "The Marker was touched with onTap: "
                            + tapPoint.toString());
                    Intent intent = new Intent(MapsForgeMapActivity.this, OrganizationActivity.class);
                    intent.putExtra("org_id", orgId);
                    startActivity(intent);
                    return true;
                }
            });

            marker.setOnMarkerTapListener(new MarkerWithInfoWindow.OnMarkerTapListener() {
                @Override
                public boolean onMarkerTap(Point tapPoint) {
                    // Only one organisation bubble is open at a time: the previous one is removed
                    // before this one is added and recorded.
                    lastBubbleOnOrgs.clear(layers);
                    if(!layers.contains(finalMarker.getBubbleMarker()))
                        layers.add(finalMarker.getBubbleMarker());
                    lastBubbleOnOrgs.addLayer(finalMarker.getBubbleMarker());

                    // A latitude of 0 is treated as an organisation without coordinates, so the
                    // map is not moved there.
                    if(finalMarker.latLong.latitude != 0) {
                        mapViews.get(0).getModel().mapViewPosition.animateTo(
                                finalMarker.latLong);
                    }
                    return true;
                }
            });

            // Only markers are collected; each bubble is added later by its marker's tap listener.
            layersList.add(marker.getMarker());

            // Organisations with latitude 0 do not count toward the bounds. For points at (43.00,
            // 44.60) and (43.05, 44.70) the box runs from 43.00/44.60 to 43.05/44.70 and its
            // center is 43.025/44.65.
            if(marker.latLong.latitude != 0) {
                if(marker.latLong.latitude < minGPS.getLat())
                    minGPS.setLat(marker.latLong.latitude);
                if(marker.latLong.longitude < minGPS.getLong())
                    minGPS.setLong(marker.latLong.longitude);

                if(marker.latLong.latitude > maxGPS.getLat())
                    maxGPS.setLat(marker.latLong.latitude);
                if(marker.latLong.longitude > maxGPS.getLong())
                    maxGPS.setLong(marker.latLong.longitude);
            }
        } while (collectionCursor.moveToNext());
        
        collectionCursor.close();
        // All markers are added in one call after the loop rather than one at a time.
        layers.addAll(layersList);

        // The minimum latitude still being MAX_VALUE means no organisation had coordinates, which
        // is reported with a toast instead of moving the map.
        if(minGPS.getLat() != Double.MAX_VALUE) {
            BoundingBox bound = new BoundingBox(minGPS.getLat(), minGPS.getLong(), maxGPS.getLat(), maxGPS.getLong());
            Dimension pixels = mapViews.get(0).getModel().mapViewDimension.getDimension();
            int tileSize = mapViews.get(0).getModel().displayModel.getTileSize();

            // zoomToBounds picks a zoom from the box, the view dimension and the tile size; a
            // result of 0 or less leaves the current position unchanged.
            byte zoomLevel = (byte) Utils.zoomToBounds(bound, pixels, tileSize);
            LatLong centerPoint = bound.getCenterPoint();

            if (zoomLevel > 0) {
                mapViews.get(0).getModel().mapViewPosition.setMapPosition(new MapPosition(centerPoint, zoomLevel));
            }
        }
        else{
            Toast toast = Toast.makeText(this, "Нет возможности отобразить", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    protected void createRouteLayerFromStart(){
        // Runs from onCreateOptionsMenu because it drives routing through routingMenuItem, which
        // exists only once the menu is inflated.
        if(!this.show.equals("route"))
            return;

        Intent intent = getIntent();
		// Missing coordinate extras default to 0, which would place the point at 0/0.
		final LatLong fromPoint = new LatLong(intent.getDoubleExtra("fromLat", 0), intent.getDoubleExtra("fromLong", 0));
        final LatLong toPoint = new LatLong(intent.getDoubleExtra("toLat", 0), intent.getDoubleExtra("toLong", 0));
		
		String mode = intent.getStringExtra("mode");
		
		// The minibus route is built by replaying the user's actions: switching routing on, then
		// tapping the start and the end point.
		if(mode.equals("mtaxi")){	
			onOptionsItemSelected(routingMenuItem);
			onMapClick(fromPoint);
            onMapClick(toPoint);
		}
		else if(mode.equals("car")){
            carRouting = new MapCarFootRouting();
            carRouting.setMapActivity(this.mfmActivity);
            // A car route cannot be computed before the graph is loaded, so the simulated taps run
            // in the completion callback.
            carRouting.loadGraphStorage(new OnCompleteInterface() {
                @Override
                public void onComplete() {
                    onOptionsItemSelected(routingMenuItem);
                    // Set after onOptionsItemSelected, because the abc_routing branch resets the
                    // mode to ROUTE_MTAXI.
                    routingMode = RoutingMode.ROUTE_CAR;
                    onMapClick(fromPoint);
                    onMapClick(toPoint);
                }
            });
        }
    }

    protected void createStreetLayer() {
        if(!this.show.equals("street"))
            return;

        // The id is read with getIntExtra and a default of 0, then widened to long for the street
        // query.
        final long strLgdId = getIntent().getIntExtra("_id", 0);

        final Cursor streetsCursor = dataSource.getStreetCursor(strLgdId);

        String str_name = streetsCursor.getString(streetsCursor.getColumnIndex("str_name"));
        String str_type = streetsCursor.getString(streetsCursor.getColumnIndex("str_type"));
        String strGPS = streetsCursor.getString(streetsCursor.getColumnIndex("str_gps"));

        streetsCursor.close();
        
        Layers layers = layerManagers.get(0).getLayers();
        // Removes any earlier route lines before drawing the street outline, and moves the map to
        // fit the street.
        routesManager.clearLastRoutes(layers);
        routesManager.showRouteAndSetMapPosition(mapViews.get(0), strGPS, getResources().getColor(R.color.m_taxi_route));
        acbCompat.setTitle(str_type + str_name);
    }

    protected void createTileCaches() {
        // The cache is named after getPersistableId and sized from the tile size, a screen ratio
        // of 1.0 and the overdraw factor of the first view's frame buffer.
        this.tileCache = AndroidUtil.createTileCache(this, getPersistableId(),
                this.mapViews.get(0).getModel().displayModel.getTileSize(), getScreenRatio(),
                this.mapViews.get(0).getModel().frameBufferModel.getOverdrawFactor());
    }

    protected void destroyLayers() {
        // Each layer is removed from its manager and then told to release its resources.
        for (LayerManager layerManager : this.layerManagers) {
            for (Layer layer : layerManager.getLayers()) {
                layerManager.getLayers().remove(layer);
                layer.onDestroy();
            }
        }
    }

    protected void destroyMapViewPositions() {
        for (MapViewPosition mapViewPosition : this.mapViewPositions) {
            mapViewPosition.destroy();
        }
    }

    protected void destroyMapViews() {
        for (MapView mapView : this.mapViews) {
            mapView.destroy();
        }
    }

    protected void destroyTileCaches() {
        this.tileCache.destroy();
    }

    protected MapPosition getInitialPosition() {
        MapDatabase mapDatabase = new MapDatabase();
        // Reading the header requires opening the map file; an open that fails is treated as an
        // invalid map and thrown as an exception instead of falling back to a default.
        if (mapDatabase.openFile(getMapFile()).isSuccess()) {
            MapFileInfo mapFileInfo = mapDatabase.getMapFileInfo();
            // The start position and zoom stored in the map header take priority over the fixed
            // default below.
            if (mapFileInfo != null && mapFileInfo.startPosition != null) {
                return new MapPosition(mapFileInfo.startPosition, (byte) mapFileInfo.startZoomLevel);
            }
        }
        else {
            throw new IllegalArgumentException("Invalid Map File " + getMapFileName());
        }

        // Used only when the file opened but its header has no start position.
        return new MapPosition(new LatLong(MapConstants.BBOX_LAT_CENTER, MapConstants.BBOX_LONG_CENTER), (byte) MapConstants.ZOOM_LEVEL_START);
    }

    protected File getMapFile() {
        // The relative name from getMapFileName is resolved against the external storage root, the
        // same location copyMapFromAssetsToSD writes to.
        return new File(Environment.getExternalStorageDirectory(), getMapFileName());
    }

    protected String getMapFileName() {
        return PROJECT_PATH  + File.separator + DATABASE_PATH + File.separator + DATABASE_NAME;
    }

    protected MapView getMapView() {
        // Touches go to the gesture detector first; when it reports the event as handled, for
        // example a tap that hit a marker, the map view never sees it.
        MapView mapView = new MapView(this){
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                else {
                    return super.onTouchEvent(event);
                }
            }
        };

        // the map view is placed into the drawer layout inflated from activity_map
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Beyond building the view, this inflates the whole activity layout and sets it as the
        // content view, and assigns the drawer, hint and best-routes views that later code uses.
        mDrawerLayout = (DrawerLayout) inflater.inflate(R.layout.activity_map, null);
        bestRoutesListView = (ListView) mDrawerLayout.findViewById(R.id.best_routes);

        routingHintTextView = (TextView) mDrawerLayout.findViewById(R.id.routing_hint);
        routingHintRemoveImageView = (ImageView) mDrawerLayout.findViewById(R.id.routing_hint_remove);
        // The close icon hides the hint and itself without changing the routing state.
        routingHintRemoveImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                routingHintTextView.setVisibility(View.GONE);
                routingHintRemoveImageView.setVisibility(View.GONE);
            }
        });

        RelativeLayout contentFrame = (RelativeLayout) mDrawerLayout.findViewById(R.id.content_frame);
        // Inserted at index 0 of the content frame so the hint and route list in the same frame
        // are drawn above the map.
        contentFrame.addView(mapView, 0);
        setContentView(mDrawerLayout);

        mDrawerList = (ListView) mDrawerLayout.findViewById(R.id.left_drawer);
        return mapView;
    }

    protected String getPersistableId() {
        // Used both as the preferences file name and as the tile cache id, so subclasses get their
        // own saved state and cache.
        return this.getClass().getSimpleName();
    }

    protected XmlRenderTheme getRenderTheme() {
        return InternalRenderTheme.OSMARENDER;
    }

    protected float getScreenRatio() {
        return 1.0f;
    }

    protected boolean hasZoomControls() {
        return true;
    }

    protected MapViewPosition initializePosition(MapViewPosition mapViewPosition) {
        LatLong center = mapViewPosition.getCenter();
        // A center of 0/0 means no position was restored from preferences, so the start position
        // from the map file or the default is used.
        if (center.equals(new LatLong(0, 0))) {
            mapViewPosition.setMapPosition(getInitialPosition());
        }
        
        // Zoom limits match the zoom controls set in createMapViews.
        mapViewPosition.setZoomLevelMax((byte) MapConstants.ZOOM_LEVEL_MAX);
        mapViewPosition.setZoomLevelMin((byte) MapConstants.ZOOM_LEVEL_MIN);

        BoundingBox boundingBox = MapConstants.MAP_BBOX;
        // The bounding box limits how far the map can be panned.
        mapViewPosition.setMapLimit(boundingBox);

        return mapViewPosition;
    }

    protected void createSharedPreferences() {
        // Private preferences named after the class hold the saved map position; they are separate
        // from the default preferences read in onCreate.
        SharedPreferences sharedPreferences = getSharedPreferences(getPersistableId(), MODE_PRIVATE);
        this.preferencesFacade = new AndroidPreferences(sharedPreferences);
    }

    /**
     * Splits tap handling in two steps: onSingleTapUp records where the tap fell and lets layers
     * claim it, and onSingleTapConfirmed, which comes only when no double tap followed, sends
     * unclaimed taps to onMapClick.
     */
    private static class SingleTapConfirmedListener extends GestureDetector.SimpleOnGestureListener {
        private boolean isMarkerTapped;
        private LatLong tapLatLong;
        private MapsForgeMapActivity mapActivity;

        public SingleTapConfirmedListener(MapsForgeMapActivity mapActivity) {
            this.mapActivity = mapActivity;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            float x = e.getX();
            float y = e.getY();

            MapViewProjection projection = new MapViewProjection(mapActivity.mapViews.get(0));
            // The pixel position is converted to a map coordinate and kept for
            // onSingleTapConfirmed, which has no projection of its own.
            LatLong tappedGeoPoint = projection.fromPixels(x, y);
            this.tapLatLong = tappedGeoPoint;
            // Layers are checked from the top of the list down, so the marker drawn on top gets
            // the tap; the loop stops at index 1, leaving the tile layer out.
            for (int i = mapActivity.layerManagers.get(0).getLayers().size() - 1; i > 0; --i) {
                Layer layer = mapActivity.layerManagers.get(0).getLayers().get(i);

                boolean tapped;
                Point layerXY = projection.toPixels(layer.getPosition());
                // onTap gets the tapped coordinate, the layer's own pixel position and the tap
                // pixel, and returns true if it consumed the tap.
                tapped = layer.onTap(tappedGeoPoint, layerXY, new Point(x, y));
                if (tapped) {
                    isMarkerTapped = true;
                    return true;
                }
            }
            isMarkerTapped = false;
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A tap already consumed by a layer must not also act as a map click.
            if (isMarkerTapped) {
                return false;
            }
            else {
                // Returning false afterwards still leaves the map click handled here.
                mapActivity.onMapClick(tapLatLong);
            }
            
            return false;
        }
    }

    private void onMapClickWhileRouting(final LatLong tap) {
        Layers layers = layerManagers.get(0).getLayers();
        // Either no route has begun or the last one is finished, so this tap starts a new route:
        // old layers are cleared and a start marker placed.
        if(routeStart == null || routeEnd != null) {
            clearAllLayers();
            routeStart = tap;
            routeEnd = null;
            markerStart =
                    Utils.createMarker(this,
                            R.drawable.marker_start,
                            new LatLong(tap.latitude, tap.longitude));
            layers.add(markerStart);

            // The route count button refers to the previous search, so it is hidden until a new
            // minibus route is found.
            allRoutesMenuItem.setVisible(false);

            routingHintTextView.setText("Выберите точку конца маршрута");
        }
        else {
            routeEnd = tap;
            markerEnd =
                    Utils.createMarker(this,
                            R.drawable.marker_end,
                            new LatLong(tap.latitude, tap.longitude));

            layers.add(markerEnd);

            GPSPoint end = new GPSPoint(routeEnd.latitude, routeEnd.longitude);
            GPSPoint start = new GPSPoint(routeStart.latitude, routeStart.longitude);

            if(routingMode == RoutingMode.ROUTE_MTAXI) {
                // Searches all minibus routes for the best ones between the two points and shows
                // the first via getNextRoute; the rest stay available through the all-routes list.
                // With none found routing stays on, so the next tap starts a new route.
                lastBestRoutes = getMTaxiBestRoutes(start, end);
                if(lastBestRoutes.getCount() == 0) {
                    routingHintTextView.setText(R.string.not_transport_exist);
                    return;
                }

                MTaxiRouteResult route = lastBestRoutes.getNextRoute();

                showMTaxiRoute(route, lastBestRoutes.getQueryStart(), lastBestRoutes.getQueryEnd());

                // Removing and re-adding the end and start markers moves them to the top of the
                // layer list, so they are drawn over the route just added.
                layers.remove(markerEnd);
                layers.add(markerEnd);
                if(markerStart != null) {
                    layers.remove(markerStart);
                    layers.add(markerStart);
                }

                allRoutesMenuItem.setVisible(true);
                // The action view button shows how many routes were found.
                allRoutesButton.setText(Integer.toString(lastBestRoutes.getCount()));

                routingHintTextView.setText("Маршрут найден\nНажмите, чтобы построить новый маршрут");
            }
            else if(routingMode == RoutingMode.ROUTE_CAR ||
                    routingMode == RoutingMode.ROUTE_FOOT) {
                // Car and foot routing is handed to carRouting with the hint view; if the router
                // has not been created yet, nothing is computed.
                if(carRouting != null)
                    carRouting.calcPath(routeStart.latitude, routeStart.longitude,
                            routeEnd.latitude, routeEnd.longitude,
                            routingMode, routingHintTextView);
            }

            // Routing ends after the second point, so further taps select buildings until the hint
            // is tapped.
            isRoutingActive = false;
            // Tapping the hint restarts routing: the map is cleared, the listener removes itself,
            // and the hint asks again for the start point.
            routingHintTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isRoutingActive = true;
                    clearAllLayers();
                    routingHintTextView.setOnClickListener(null);
                    routingHintTextView.setText("Выберите точку начала маршрута");
                }
            });
        }
    }

    private void onMapClickWhileSelectBuilding(final LatLong tap) {
        Layers layers = layerManagers.get(0).getLayers();
        // Building selection is ignored at zoom 16 and below; only zoom 17 and up can select a
        // building.
        if(mapViewPositions.get(0).getZoomLevel() <= 16)
            return;

        // The data source returns nearby candidates; the first one whose polygon contains the tap
        // is taken, and a tap outside all of them does nothing.
        ArrayList<BuildingsDataSource.Building> closestBuildings = buildingsDataSource.getClosestBuildings(tap);

        closestBuilding = null;
        for(int i = 0; i < closestBuildings.size(); i++){
            if(closestBuildings.get(i).isPointInside(tap)){
                closestBuilding = closestBuildings.get(i);
                break;
            }
        }
        if(closestBuilding == null)
            return;

        // Organisations are matched by street name and house number of the selected building.
        Cursor orgsCursor = dataSource.getOrganizationsByFullAddress(closestBuilding.streetName, closestBuilding.streetNum);
        // The building is filled with the selector colour and outlined in black with width 2; the
        // value 20 is passed as the fill paint's stroke width.
        Paint paintFill = Utils.createPaint(
                this.getResources().getColor(R.color.building_selector),
                20,
                Style.FILL);
        Paint paintStroke = Utils.createPaint(
                AndroidGraphicFactory.INSTANCE.createColor(Color.BLACK),
                2,
                Style.STROKE);
        Polygon buildingPolygon = new Polygon(paintFill, paintStroke, AndroidGraphicFactory.INSTANCE);

        // The outline is added to the point list returned by getLatLongs, which is how a mapsforge
        // Polygon receives its shape.
        List<LatLong> polygonLatlongs = buildingPolygon.getLatLongs();
        for(int i = 0; i < closestBuilding.polygon.size(); i++){
            polygonLatlongs.add(closestBuilding.polygon.get(i));
        }

        ArrayList<String> orgsList = new ArrayList<String>();
        // moveToFirst is false for a building with no organisations, leaving the list empty.
        if (orgsCursor.moveToFirst() ) {
            do {
                String orgName = orgsCursor.getString(orgsCursor.getColumnIndex("org_name"));
                orgsList.add(orgName);
            } while(orgsCursor.moveToNext());
        }
        orgsCursor.close();

        String fullStreetName;
        // A street id of 0 means the building has no linked street record, so its own street name
        // is used.
        if(closestBuilding.streetId != 0)
            fullStreetName = dataSource.getStreet(closestBuilding.streetId);
        else
            fullStreetName = closestBuilding.streetName;
            
        MarkerInfoWindow win = new MarkerInfoWindow(
                this,
		    	new LatLong(tap.latitude, tap.longitude),
                fullStreetName + " " + closestBuilding.streetNum, orgsList);
        // The bubble opens the organisation list only when the building has organisations;
        // otherwise it has no tap action.
        if(orgsList.size() != 0) {
            final String finalFullStreetName = fullStreetName;
            final BuildingsDataSource.Building finalBuilding = closestBuilding;
            win.setOnBubbleTapListener(new MarkerWithInfoWindow.OnBubbleTapListener() {
                @Override
                public boolean onBubbleTap(Point tapPoint) {
                    Intent intent = new Intent(MapsForgeMapActivity.this, OrganizationsListActivity.class);
                    intent.putExtra("button", "mfMap");
                    intent.putExtra("full_street", finalFullStreetName);
                    intent.putExtra("street", finalBuilding.streetName);
                    intent.putExtra("building", finalBuilding.streetNum);
                    startActivity(intent);
                    return true;
                }
            });
        }
        
        // The previous building's polygon and marker are cleared before the new ones are added and
        // recorded for the next selection.
        lastBuilding.clear(layers);
        layers.add(buildingPolygon);
        layers.add(win.getMarker());

        lastBuilding.addLayer(win.getMarker());
        lastBuilding.addLayer(buildingPolygon);

        // The map is animated to the tap point, not to the building's center.
        mapViews.get(0).getModel().mapViewPosition.animateTo(
                new LatLong(
                        tap.latitude,
                        tap.longitude));
    }

    /**
     * Every confirmed map tap ends here, including the simulated taps from
     * createRouteLayerFromStart.
     */
    protected void onMapClick(final LatLong tap) {
        // You can override this method to define a tap event
        if(isRoutingActive)
            onMapClickWhileRouting(tap);
        else
            onMapClickWhileSelectBuilding(tap);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_map, menu);
        
        // Menu items are kept in fields because routing, follow mode and the route count change
        // their visibility later.
        streetsMenuItem = menu.findItem(R.id.abc_streets);
        mtaxiMenuItem = menu.findItem(R.id.abc_mtaxi);
        follow_loc = menu.findItem(R.id.abc_follow_loc);
        follow_loc_false = menu.findItem(R.id.abc_follow_loc_false);
        // Only one of the two follow items is visible at a time, chosen by isFollowLoc.
        if(!isFollowLoc)
            follow_loc_false.setVisible(false);
        else
            follow_loc.setVisible(false);

        routingMenuItem = menu.findItem(R.id.abc_routing);
        routingActiveMenuItem = menu.findItem(R.id.abc_routing_active);


        {
        	allRoutesMenuItem = menu.findItem(R.id.abc_all_mtaxi_routes); 
        	// The all-routes item gets a custom button as its action view; clicks on that button
        	// are forwarded to onOptionsItemSelected so the item still reacts.
        	MenuItemCompat.setActionView(
        			allRoutesMenuItem,
        			R.layout.mtaxi_routes_count_update);
        	allRoutesButton = (Button) MenuItemCompat.getActionView(allRoutesMenuItem);
        	allRoutesButton.setText(String.valueOf(1));
        	
        	allRoutesButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onOptionsItemSelected(allRoutesMenuItem);
				}
			});

            // Hidden until a minibus route search has produced results.
            allRoutesMenuItem.setVisible(false);
        }

        if(!isRoutingActive) {
            routingActiveMenuItem.setVisible(false);
        }
        else {
            routingMenuItem.setVisible(false);
        }

        // These start-up views need the menu item fields set above, which is why they run here
        // rather than in onCreate; each returns at once unless show matches its mode.
        createRouteLayerFromStart();
        createStreetLayer();
        createOrgsMarkersLayer();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.abc_all_mtaxi_routes: {
            	// Nothing to list before the first minibus search.
            	if(lastBestRoutes == null) 
            		return true;
                // Each selection toggles the route list between shown and hidden.
                if(bestRoutesListView.getVisibility() == View.GONE)
                    bestRoutesListView.setVisibility(View.VISIBLE);
                
                else
                    bestRoutesListView.setVisibility(View.GONE);

                // The adapter is rebuilt from the latest result every time, so the list always
                // matches lastBestRoutes.
                ArrayAdapter<String> adapter =
                        new ArrayAdapter<String>(
                                this,
                                R.layout.activity_map_bestroutes_item,
                                R.id.tv_mtaxi_num,
                                lastBestRoutes.getBestRoutesNameArray());

                bestRoutesListView.setAdapter(adapter);
                bestRoutesListView.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The list has no header, so position maps directly to the route index in
                        // lastBestRoutes.
                        showMTaxiRoute(
                                lastBestRoutes.getRoute(position),
                                lastBestRoutes.getQueryStart(),
                                lastBestRoutes.getQueryEnd());
                        bestRoutesListView.setVisibility(View.GONE);
                    }
                });

                return true;
            }
            case R.id.abc_mtaxi: {
                // The minibus item opens the drawer with all route numbers, or closes it if
                // already open.
                if (!mDrawerLayout.isDrawerOpen(mDrawerList)) {
                    mDrawerLayout.openDrawer(mDrawerList);
                } else {
                    mDrawerLayout.closeDrawer(mDrawerList);
                }
                return true;
            }
            case R.id.abc_streets: {
                Intent intent = new Intent(this, MenuStreetsSearchListActivity.class);
                intent.putExtra("button", "all");
                intent.putExtra("cityId", 1);

                startActivity(intent);
                return true;
            }
            case R.id.abc_follow_loc:{
                follow_loc.setVisible(false);
                follow_loc_false.setVisible(true);
                isFollowLoc = true;
                // Snapping makes the map follow later location updates; the map is moved now only
                // if a location is already known, otherwise a toast says it has not been found
                // yet.
                myLocationOverlay.setSnapToLocationEnabled(true);
                Location myLocation = myLocationOverlay.getLastLocation();
                if(myLocation != null) {
                    mapViews.get(0).getModel().mapViewPosition.animateTo(MyLocationOverlay.locationToLatLong(myLocation));
                }
                else {
                    Toast toast = Toast.makeText(this, "Местоположение еще не определено", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                return true;
            }

            case R.id.abc_follow_loc_false:{
                follow_loc_false.setVisible(false);
                follow_loc.setVisible(true);
                isFollowLoc = false;
                myLocationOverlay.setSnapToLocationEnabled(false);
                return true;
            }
            case R.id.abc_routing: {
            	// Switching routing on clears the map, hides the minibus and street items, and
            	// starts a new route in minibus mode.
            	clearAllLayers();

            	routingMenuItem.setVisible(false);
            	routingActiveMenuItem.setVisible(true);
            	mtaxiMenuItem.setVisible(false);
            	streetsMenuItem.setVisible(false);

            	isRoutingActive = true;
            	routeStart = null;

                routingMode = RoutingMode.ROUTE_MTAXI;
                
                ArrayAdapter<CharSequence> adapter =
                        ArrayAdapter.createFromResource(
                                this,
                                R.array.routing_type_list,
                                R.layout.simple_spinner_dropdown_header_acb_routing
                        );

                adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_acb_routing);
                // List navigation replaces the title with a dropdown of routing types, handled by
                // onABCNavigationListener.
                acbCompat.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                acbCompat.setListNavigationCallbacks(adapter, onABCNavigationListener);
                acbCompat.setDisplayShowTitleEnabled(false);

                routingHintTextView.setVisibility(View.VISIBLE);
                routingHintRemoveImageView.setVisibility(View.VISIBLE);
                routingHintTextView.setText("Выберите точку начала маршрута");
                return true;
            }
            case R.id.abc_routing_active: {
                // Switching routing off clears the map, restores the standard action bar and hides
                // the hint and the best-routes list.
                clearAllLayers();

                routingMenuItem.setVisible(true);
                routingActiveMenuItem.setVisible(false);
                allRoutesMenuItem.setVisible(false);

                mtaxiMenuItem.setVisible(true);
                streetsMenuItem.setVisible(true);
                isRoutingActive = false;
                bestRoutesListView.setVisibility(View.GONE);

                routingHintTextView.setVisibility(View.GONE);
                routingHintRemoveImageView.setVisibility(View.GONE);
                acbCompat.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                acbCompat.setDisplayShowTitleEnabled(true);

                return true;
            }
            default:
                // Other items, including the home button, go to the superclass, but this method
                // still returns false.
                super.onOptionsItemSelected(item);
                return false;
        }
    }

    private void copyMapFromAssetsToSD(){
        InputStream in=null;
        OutputStream out=null;
        try {
            in = getAssets().open(DATABASE_NAME);
            File outDir = new File(Environment.getExternalStorageDirectory(), PROJECT_PATH + File.separator + DATABASE_PATH);
            outDir.mkdirs();

            File map = new File(outDir, DATABASE_NAME);
            // An existing file is never overwritten. The copy is written beside it and renamed
            // only once complete, so a failed copy leaves no map file and is retried next start.
            if(map.exists()){
                return;
            }
            File part = new File(outDir, DATABASE_NAME + ".part");
            out = new FileOutputStream(part);

            byte[] buffer = new byte[1024];
            int read;

            // read returns -1 at the end of the stream, which stops the loop; each pass writes
            // only the bytes actually read into the 1024-byte buffer.
            while((read = in.read(buffer)) > 0){
                out.write(buffer,0,read);
            }
            out.flush();
            out.close();
            in.close();
            part.renameTo(map);
        }
        catch (Exception e){
            // Failures are only logged; a file that was not copied makes getInitialPosition throw
            // when it opens the map.
            Log.d("БРЕД", "Не работает!", e);
        }
    }

    private MTaxiBestRoutesResult getMTaxiBestRoutes(GPSPoint start, GPSPoint end){
        // A fresh cursor over all minibus routes is queried for each search and kept in the field
        // that onDestroy closes.
        allMTaxiCursor = mTaxiDataSource.getAllTaxi();

        MTaxiRoutes routes = new MTaxiRoutes(allMTaxiCursor);
        return routes.findBestRoutes(start, end);
    }

    private void showMTaxiRoute(MTaxiRouteResult taxiRoute, GPSPoint start, GPSPoint end){
        Layers layers = layerManagers.get(0).getLayers();
        // Removes the bubble of the previously shown minibus route.
        lastRoutesWithMarkers.clear(layers);

        // The bubble with the route name sits at the route's start point snapped onto the line,
        // not at the tapped start.
        Marker bubbleMarker = Utils.createBubbleMarker(this, new LatLong(
                                    taxiRoute.getSnappedPointStart().getGPSPoint().getLat(),
                                    taxiRoute.getSnappedPointStart().getGPSPoint().getLong()),
                                taxiRoute.getRoute().getRouteName());

        Cursor cursorTaxi = mTaxiDataSource.getMTaxiCursorByNum(taxiRoute.getRoute().getRouteName());
        String routeString = cursorTaxi.getString(cursorTaxi.getColumnIndex("taxi_route"));
        String routeBackString = cursorTaxi.getString(cursorTaxi.getColumnIndex("taxi_route_back"));
        cursorTaxi.close();


        routesManager.clearLastRoutes(layers);
        // The forward or return route string is chosen by the direction of the found route; both
        // are drawn in the same colour here.
        if(!taxiRoute.isBackDirection())
            routesManager.showRoute(layers, routeString, getResources().getColor(R.color.m_taxi_route));
        else
            routesManager.showRoute(layers, routeBackString, getResources().getColor(R.color.m_taxi_route));
        layers.add(bubbleMarker);

        lastRoutesWithMarkers.addLayer(bubbleMarker);

        // The zoom fits the box around the requested start and end, while the center comes from
        // the route result, so the map is not centered on the query box.
        byte zoomLevel = (byte) Utils.zoomToBounds(
                MTaxiRouteResult.getBBox(start, end),
                mapViews.get(0).getModel().mapViewDimension.getDimension(),
                mapViews.get(0).getModel().displayModel.getTileSize());

        GPSPoint midlePoint = taxiRoute.getCenterPoint();
        LatLong centerPoint = new LatLong(midlePoint.getLat(), midlePoint.getLong());
        if (zoomLevel > 0) {
            mapViews.get(0).getModel().mapViewPosition.setMapPosition(new MapPosition(centerPoint, zoomLevel));
        }
    }

    public void showCarRoute(GHResponse resp, GPSPoint start, GPSPoint end){
        int size = resp.getPoints().getSize();

        PointList points = resp.getPoints();

        // The points are flattened into latitude, longitude pairs; three points give an array of
        // length 6 ordered lat0, lon0, lat1, lon1, lat2, lon2.
        double pointsArray[] = new double[size*2];

        for (int j = 0; j < size; j++) {
            pointsArray[j*2] = points.getLatitude(j);
            pointsArray[j*2 + 1] = points.getLongitude(j);
        }

        Layers layers = layerManagers.get(0).getLayers();
        routesManager.showRoute(layers, pointsArray, getResources().getColor(R.color.m_taxi_route));

        // The view fits the box around start and end rather than the whole path; a zoom of 0 or
        // less leaves the position unchanged.
        BoundingBox bBox = MTaxiRouteResult.getBBox(start, end);
        Dimension pixels = mapViews.get(0).getModel().mapViewDimension.getDimension();
        int tileSize = mapViews.get(0).getModel().displayModel.getTileSize();

        byte zoomLevel = (byte) Utils.zoomToBounds(bBox, pixels, tileSize);
        LatLong centerPoint = bBox.getCenterPoint();
        if (zoomLevel > 0) {
            mapViews.get(0).getModel().mapViewPosition.setMapPosition(new MapPosition(centerPoint, zoomLevel));
        }
    }

    private void clearAllLayers(){
        Layers layers =  layerManagers.get(0).getLayers();
        // The loop runs backwards so removing a layer does not shift the ones still to be visited,
        // and it stops before index 0 to keep the tile layer.
        for(int i = layers.size() - 1; i > 0; i--){
            Layer layer = layerManagers.get(0).getLayers().get(i);
            // The location overlay is compared by identity and kept; every other layer above the
            // tile layer is removed.
            if(!(myLocationOverlay==layer)){
                layers.remove(layer);
            }
        }
    }
}
