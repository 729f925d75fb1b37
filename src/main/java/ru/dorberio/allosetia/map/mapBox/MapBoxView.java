/*
 * Shows a Mapbox city map in a full-screen activity and turns taps on styled layers into dialogs:
 * transport stops and route lines open transport lists, monuments show their text, and buildings
 * open their organizations. Startup runs onCreate, prepareOnCreate, then the map-ready and
 * style-loaded callbacks, which wire clicks, floating buttons, an optional organization marker,
 * the bottom sheet and an offline-download offer. The offline download reports through
 * startProgress, setPercentage and endProgress, which share the progress views and isEndNotified.
 * A broadcast carrying two points fills the bottom sheet with route pages, and static fields
 * expose the map, pager, sheet and location marker.
 */
package ru.dorberio.allosetia.map.mapBox;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionError;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;
import com.mapbox.mapboxsdk.style.layers.Property;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorberio.allosetia.OrganizationsListActivity;
import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.database.AllOsetiaDBHelper;
import ru.dorberio.allosetia.database.OrganizationsDataSource;
import ru.dorberio.allosetia.map.googleMap.GoogleMapActivity;
import ru.dorberio.allosetia.map.mapBox.Extended.Adapter.AdapterTransportListView;
import ru.dorberio.allosetia.map.mapBox.Extended.Adapter.SectionFragmentPagerAdapter;
import ru.dorberio.allosetia.map.mapBox.Extended.BuildRouteTrip;
import ru.dorberio.allosetia.map.mapBox.Extended.Fragment.FragRoutingTrip;
import ru.dorberio.allosetia.map.mapBox.Extended.Fragment.FragmentSetLocation;
import ru.dorberio.allosetia.map.mapBox.Extended.GetCurrentLocationGPS;
import ru.dorberio.allosetia.map.mapBox.Extended.Transport;
import ru.dorberio.allosetia.map.mapBox.Extended.TransportHelper;

/**
 * Activity hosting the map; the MapView must receive every lifecycle call, which the overrides
 * below forward one by one.
 */
public class MapBoxView extends AppCompatActivity {
    private static final String TAG = MapBoxView.class.getName();
    private MapView mapView;
    public static int REQUIRED_PERMISSION = 0;
    // JSON encoding/decoding
    public static final String JSON_CHARSET = "UTF-8";
    /**
     * Key of the single entry written into the offline region's JSON metadata by loadMapRegion.
     */
    public static final String JSON_FIELD_REGION_NAME = "FIELD_REGION_NAME";
    /**
     * Obtained in prepareOnCreate before the map is requested, so it already exists when the
     * style-loaded callback calls offerLoadMapCache.
     */
    private OfflineManager offlineManager;
    /**
     * Set only when the activity is opened for one organization; it keeps that organization's
     * marker so the info window can be reopened after the camera animation.
     */
    private GoogleMapActivity.OrganizationOnMapBox orgOnMap;
    /**
     * Highlight polygon of the last tapped building; selectBuilding removes it before drawing a
     * new one, so at most one highlight is kept.
     */
    private Polygon selectedBuilding;
    /**
     * Static so other classes can reach the map; assigned only once the style has loaded, so it is
     * null before that point.
     */
    public static MapboxMap mapboxMap;
    /**
     * Guards endProgress so its toast appears once per download; startProgress resets it to false.
     */
    boolean isEndNotified;
    /**
     * Holds the open transport dialog so the list-item and close handlers, created before the
     * dialog exists, can cancel it later.
     */
    private AlertDialog alertHiddenView;
    /**
     * Static pager of the route bottom sheet, replaced each time prepareBottomSheet receives two
     * points.
     */
    public static ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Mapbox instance and access token are set up before setContentView, because inflating
        // the layout creates the MapView.
        Mapbox.getInstance(MapBoxView.this, getString(R.string.access_token));

        setContentView(R.layout.activity_layout_mapbox);

        // The action is this class's name; the receiver stays registered until onDestroy, which
        // unregisters it.
        registerReceiver(broadcastReceiver, new IntentFilter(MapBoxView.class.getName()));

        // getSupportActionBar returns null when the theme has no action bar; the catch keeps that
        // case from stopping onCreate.
        try {
            if (getSupportActionBar().isShowing()) {
                getSupportActionBar().hide();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        mapView = findViewById(R.id.mapBoxView);
        // Passing the saved state lets the MapView restore its camera after recreation.
        mapView.onCreate(savedInstanceState);
        prepareOnCreate();
    }

    /**
     * Offers the offline download only when no offline region exists yet; with one or more stored
     * regions the callback does nothing.
     */
    private void offerLoadMapCache(final MapboxMap mapboxMap) {
        // From API 23 the storage permission is checked at runtime; without it a toast is shown
        // and nothing is listed. Older versions grant it at install time.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission
                (Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.notPermissionSDExternalCart),
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (offlineManager != null) {
            offlineManager.listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
                @Override
                public void onList(OfflineRegion[] offlineRegions) {
                    if (offlineRegions.length == 0) {
                        android.app.AlertDialog.Builder alertDialog;
                        // From Lollipop the dialog uses the app theme; earlier versions fall back
                        // to the default dialog theme.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            alertDialog = new android.app.AlertDialog.Builder(MapBoxView.this, R.style.AppTheme);
                        } else
                            alertDialog = new android.app.AlertDialog.Builder(MapBoxView.this);
                        alertDialog.setTitle(getString(R.string.toast_offer_load_value_title))
                                .setMessage(getString(R.string.toast_offer_load_value))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // With no active network the Yes button just closes the
                                        // dialog and no download starts.
                                        if (connectInternetChecked(getBaseContext())) {
                                            loadMapRegion(mapboxMap);
                                        }
                                    }
                                }).setNegativeButton(getString(R.string.accept_remind_later), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                            }
                        }).setIcon(R.mipmap.ic_map_black)
                                .show();
                    }
                }

                @Override
                public void onError(String error) {
                    Log.e(TAG, "onListError: " + error);
                }
            });

        }
    }

    /**
     * Loads the map asynchronously and sets the custom style; all setup that needs rendered layers
     * or the map object waits until the style has loaded.
     */
    public void createRegionMapAsync() {
        mapView.getMapAsync(
                new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(final MapboxMap mapboxMap) {
                        // Set the style after mapView was loaded
                        Log.d(TAG, "onMapReady: handler");
                        mapboxMap.setStyle(new Style.Builder()
                                        .fromUrl(getString(R.string.style_mapbox_customer)),
                                new Style.OnStyleLoaded() {
                                    @SuppressLint("MissingPermission")
                                    @Override
                                    public void onStyleLoaded(@NonNull Style style) {

                                        Log.d(TAG, "onStyleLoaded: handler");

                                        // Stored first so the handlers wired next, and code
                                        // elsewhere, see a non-null map.
                                        MapBoxView.mapboxMap = mapboxMap;

                                        // Handle clicks on the map
                                        setOnClickEventToMap(mapboxMap);
                                        fabCurrentLocationPrepare(mapboxMap);
                                        // Runs in the same callback as the click wiring, so
                                        // dataSource is assigned before any tap can reach
                                        // selectBuilding.
                                        prepareHelperDB(mapboxMap);
                                        // Passing two nulls hides the bottom sheet and resets its
                                        // behavior until a route broadcast arrives.
                                        prepareBottomSheet(null, null);
                                        offerLoadMapCache(mapboxMap);

                                    }
                                });

                    }
                });
    }

    /**
     * Creates the organization data source and, when the intent asks to show one organization,
     * marks it on the map and flies there.
     */
    private void prepareHelperDB(final MapboxMap mapboxMap) {
        dataSource = new OrganizationsDataSource(AllOsetiaDBHelper.getInstance(MapBoxView.this));
        if (getIntent().getStringExtra("show").equals("org")) {
            // A missing _id extra yields -1, which ends the method before any query; dataSource is
            // still assigned above.
            Long id = getIntent().getLongExtra("_id", -1);
            if (id == -1) return;
            Cursor organizationsData = dataSource.getOrganization(id);
            organizationsData.moveToFirst();
            // Column org_address_x is read as latitude and org_address_y as longitude.
            double lat = organizationsData.getDouble(organizationsData.getColumnIndex("org_address_x"));
            double lng = organizationsData.getDouble(organizationsData.getColumnIndex("org_address_y"));
            String nameOrg = organizationsData.getString(organizationsData.getColumnIndex("org_name"));
            Long id_street = organizationsData.getLong(organizationsData.getColumnIndex("org_address_street"));
            // The snippet is the street name looked up by id, a space, then the building value,
            // e.g. a street name followed by a building number.
            String addresStr =
                    dataSource.getStreet(id_street)
                            + " " + organizationsData.getString(organizationsData.getColumnIndex("org_address_building"));
            organizationsData.close();
            LatLng point = new LatLng(lat, lng);
            MarkerOptions markerOptions = new MarkerOptions();
            BuildRouteTrip.setIconMarker(getBaseContext(), R.mipmap.mip_marker_look, markerOptions);
            markerOptions
                    .setPosition(point)
                    .setSnippet(addresStr)
                    .setTitle(nameOrg);
            final Marker marker = mapboxMap.addMarker(markerOptions);
            // The info window is opened at once and again in onFinish once the 1000 ms ease to
            // zoom 16 ends; onCancel leaves it as it is.
            marker.showInfoWindow(mapboxMap,mapView);

            orgOnMap = new GoogleMapActivity.OrganizationOnMapBox(id, nameOrg, addresStr);
            orgOnMap.setMarker(marker);
            mapboxMap.easeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(point)
                    .zoom(16)
                    .build()), 1000, new MapboxMap.CancelableCallback() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onFinish() {
                    orgOnMap.getMarker().showInfoWindow(mapboxMap, mapView);
                }
            });
        }
    }

    /**
     * Creates the offline manager before requesting the map, then finds the progress views used by
     * the download callbacks and wires the cache-removal button.
     */
    private void prepareOnCreate() {
        offlineManager = OfflineManager.getInstance(this);
        createRegionMapAsync();
        transportHelper = new TransportHelper(this);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        textStatusProgressBat = (TextView) findViewById(R.id.textStatusProgressBat);
        findViewById(R.id.SubfabRemoveChacheMapbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initAndShowAlertDialog();
            }
        });

    }

    /**
     * Asks for confirmation; Yes deletes the stored offline regions and the transport version
     * data, Cancel only dismisses.
     */
    private void initAndShowAlertDialog() {
        android.app.AlertDialog alertDialog;

        alertDialog = new android.app.AlertDialog.Builder(this).create();
        alertDialog.setTitle("Внимание");
        alertDialog.setMessage("Удалить данные/cache о карте?");
        alertDialog.setButton(android.app.AlertDialog.BUTTON_NEUTRAL, "Отмена", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "Да", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Region deletion runs asynchronously, so the toast below appears without waiting
                // for it to finish.
                clearCacheMapView();
                TransportHelper.RemoveVersionTransport(getBaseContext());
                Toast.makeText(getBaseContext(), getString(R.string.data_deleted_toast), Toast.LENGTH_LONG).show();
            }
        });

        alertDialog.show();
    }

    @SuppressLint("ResourceType")
    public void loadMapRegion(MapboxMap mapboxMap) {

        // Create offline definition using the current style and fixed city boundaries
        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(new LatLng(43.114313, 44.584274))
                .include(new LatLng(42.956908, 44.720230))
                .build();

        // Tiles are fetched for the screen's pixel density, so a density of 2.0 requests images at
        // twice the base resolution.
        OfflineTilePyramidRegionDefinition definition = new OfflineTilePyramidRegionDefinition(
                getString(R.string.style_mapbox_customer),
                bounds, mapboxMap.getMinZoomLevel(),
                mapboxMap.getMaxZoomLevel(),
                getResources().getDisplayMetrics().density);

        // Store the region name in the region's metadata
        byte[] metadata;

        // Encodes the metadata as a one-field JSON object in UTF-8; if encoding fails the region
        // is created with null metadata.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JSON_FIELD_REGION_NAME, "Vladikavkaz");
            String json = jsonObject.toString();
            metadata = json.getBytes(JSON_CHARSET);
        } catch (Exception exception) {
            metadata = null; // skip metadata
            Log.e(TAG, "Failed to encode metadata: " + exception.getMessage());
        }

        offlineManager.createOfflineRegion(definition, metadata,
                new OfflineManager.CreateOfflineRegionCallback() {
                    @Override
                    public void onCreate(OfflineRegion offlineRegion) {
                        // Downloading starts here and the progress bar turns indeterminate until a
                        // precise resource count arrives.
                        offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE);
                        //Start progress
                        startProgress();
                        // Observer with progress, error and end result handlers
                        offlineRegion.setObserver(new OfflineRegion.OfflineRegionObserver() {
                            @Override
                            public void onStatusChanged(OfflineRegionStatus status) {
                                // Compute a percentage
                                double percentage = status.getRequiredResourceCount() >= 0
                                        ? (100.0 * status.getCompletedResourceCount() / status.getRequiredResourceCount()) :
                                        0.0;

                                // Completion calls endProgress, whose flag lets only the first
                                // completion status show a toast.
                                if (status.isComplete()) {
                                    // End progress success
                                    endProgress(getString(R.string.simple_offline_end_progress_success));
                                } else if (status.isRequiredResourceCountPrecise()) {
                                    setPercentage((int) Math.round(percentage));
                                }
                            }

                            @Override
                            public void onError(OfflineRegionError error) {
                                Log.e(TAG, "onError reason: " + error.getReason());
                                Log.e(TAG, "onError message: " + error.getMessage());
                                // Each download error shows its own toast; unlike completion it is
                                // not limited to once.
                                Toast.makeText(MapBoxView.this, getString(R.string.toast_error_load_map_box), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void mapboxTileCountLimitExceeded(long limit) {
                                // Reaching the tile limit is only logged; the user sees no
                                // message.
                                Log.e(TAG, "Mapbox tile count limit exceeded: " + limit);
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        Log.e(TAG, "Error: " + error);
                        Toast.makeText(MapBoxView.this, getString(R.string.toast_error_load_map_box), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwarding lets the MapView save its camera and state with the activity.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Lists the stored offline regions and deletes each one; with none stored it returns without
     * any message.
     */
    public void clearCacheMapView() {
        if (offlineManager != null) {
            offlineManager.listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
                @Override
                public void onList(OfflineRegion[] offlineRegions) {
                    if (offlineRegions.length <= 0) {
                        return;
                    }
                    for (OfflineRegion offlineRegion : offlineRegions) {
                        offlineRegion.delete(new OfflineRegion.OfflineRegionDeleteCallback() {
                            @Override
                            public void onDelete() {
                                // Each successful delete calls endProgress, but its flag lets only
                                // the first of them, and only if no end was reported since the
                                // last startProgress, show a toast.
                                endProgress(getString(R.string.basic_offline_deleted_toast));
                            }

                            @Override
                            public void onError(String error) {
                                Log.e(TAG, "On Delete error: " + error);
                            }
                        });
                    }
                }

                @Override
                public void onError(String error) {
                    Log.e(TAG, "onListError: " + error);
                }
            });
        }
    }

    ProgressBar progressBar;
    TextView textStatusProgressBat;

    /**
     * Shows the bar in indeterminate mode and rearms the one-time end notice for the new download.
     */
    private void startProgress() {
        // Start and show the progress bar
        isEndNotified = false;
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the bar to determinate mode; the value is a percentage from 0 to 100.
     */
    private void setPercentage(final int percentage) {
        progressBar.setIndeterminate(false);
        progressBar.setProgress(percentage);
    }


    /**
     * Hides the progress bar and status text and shows the message, at most once per
     * startProgress.
     */
    private void endProgress(final String message) {
        // Don't notify more than once
        if (isEndNotified) {
            return;
        }
        isEndNotified = true;
        // Stop and hide the progress bar
        progressBar.setIndeterminate(false);
        progressBar.setVisibility(View.GONE);
        textStatusProgressBat.setVisibility(View.GONE);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }


    /**
     * Handles map taps by testing layers in a fixed order: transport stops, monuments and
     * buildings at the exact tapped pixel, then transport route lines in a square around it; only
     * the first match is handled.
     */
    public void setOnClickEventToMap(final MapboxMap mapBox) {
        mapBox.addOnMapClickListener(new MapboxMap.OnMapClickListener() {

            @Override
            public boolean onMapClick(@NonNull LatLng latLng) {
                Log.d(TAG, "onMapClick: onClick handler");

                PointF pixel = mapBox.getProjection().toScreenLocation(latLng);

                // Route lines are thin, so they are looked up in a square 80 pixels wide; a tap at
                // (200, 300) searches from (160, 260) to (240, 340).
                float RadiusClick = 40;
                RectF clickArea = new RectF(
                        pixel.x - RadiusClick,
                        pixel.y - RadiusClick,
                        pixel.x + RadiusClick,
                        pixel.y + RadiusClick
                );
                if (mapBox.queryRenderedFeatures(pixel, "transport-stop").size() > 0) {
                    List<Feature> features = mapBox.queryRenderedFeatures(pixel, "transport-stop");
                    String title;

                    // Any failure here, such as a stop geometry that is not a Point, is printed
                    // and no dialog opens.
                    try {
                        title = features.get(0).getStringProperty("description");
                        Point transportPoint = (Point) features.get(0).geometry();
                        if (transportPoint != null) {
                            // Collects transports near the stop's position with 60.0 as the
                            // distance limit and lists them under the stop's description.
                            List<Transport> listAttTrans = TransportHelper.getMinDistanceToPoint(
                                    new Transport.LatLngSerial(
                                            transportPoint.latitude(),
                                            transportPoint.longitude()),
                                    60.0);
                            setAlertTransport(mapBox, listAttTrans, getString(R.string.transport_stop), title);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Memorial check
                else if (mapBox.queryRenderedFeatures(pixel, "feature-monument").size() > 0) {
                    List<Feature> features = mapBox
                            .queryRenderedFeatures(pixel, "feature-monument");
                    String title = "";
                    String message = "";

                    // If either property cannot be read, the dialog still opens with the empty
                    // defaults.
                    try {
                        title = features.get(0).getStringProperty("name");
                        message = features.get(0).getStringProperty("description");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    AlertDialog.Builder alertadd = new AlertDialog.Builder(MapBoxView.this);
                    alertadd.setTitle(title);

                    alertadd.setMessage(message);

                    alertadd.setNegativeButton(MapBoxView.this.getResources().getText(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    // The positive button has an empty handler; like the negative one it just
                    // closes the dialog.
                    alertadd.setPositiveButton(getString(R.string.positiveResponse), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertadd.show();
                } else if (mapBox.queryRenderedFeatures(pixel, "building").size() > 0) {
                    List<Feature> features = mapBox
                            .queryRenderedFeatures(pixel, "building");
                    selectBuilding(mapBox, features);
                } else if (mapBox.queryRenderedFeatures(clickArea, TransportHelper.getAllIdLayers()).size() > 0) {
                    try {
                        // The first feature found decides the dialog; a type of "taxi" picks one
                        // route label and any other type picks the other.
                        Feature feature = mapBox.queryRenderedFeatures(clickArea, TransportHelper.getAllIdLayers()).get(0);
                        String nameRoute = feature.getStringProperty("type").equals("taxi") ? getString(R.string.marshrutka) : getString(R.string.tramvay);
                        String numberRoute = feature.getStringProperty("number");

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MapBoxView.this);
                        alertDialogBuilder.setTitle(nameRoute + " #" + numberRoute);
                        alertDialogBuilder.setMessage(getString(R.string.messageAboutRouteTransport));
                        alertDialogBuilder.setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        alertDialogBuilder.setPositiveButton(R.string.hiddenTransRoute, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Hiding the layer removes the route currently drawn on the map.
                                Transport.setPropertyLayer(mapboxMap, "idShowCurrentTransLayer",
                                        Property.NONE);
                            }
                        });
                        alertDialogBuilder.create().show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Returning false reports the click as not consumed, so other map click listeners
                // still receive it.
                return false;
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registerReceiver call in onCreate.
        unregisterReceiver(broadcastReceiver);
        mapView.onDestroy();
    }


    /**
     * Receives route requests; only broadcasts whose "what" extra is FragRoutingTrip's class name
     * are handled.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("what").equals(FragRoutingTrip.class.getName())) {
                // The array holds latitude and longitude of point A, then of point B, in that
                // order; a missing array raises the NullPointerException caught below.
                double[] arrLatLng = intent.getDoubleArrayExtra("arrLatLng");
                try {
                    LatLng pointA = new LatLng(arrLatLng[0],
                            arrLatLng[1]);
                    LatLng pointB = new LatLng(arrLatLng[2],
                            arrLatLng[3]);
                    prepareBottomSheet(pointA,pointB);
                 } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * Static so fragments and the pager listener can collapse or hide the sheet; reassigned by
     * every prepareBottomSheet call.
     */
    public static BottomSheetBehavior<LinearLayout> bottomSheetBehavior;

    /**
     * Shows route pages for two points, or hides the sheet when either point is null; in both
     * cases the sheet is reset to collapsed with a peek height and made hideable.
     */
    private void prepareBottomSheet(LatLng pointA, LatLng pointB) {
        LinearLayout layoutBottomSheet = (LinearLayout) findViewById(R.id.bottom_sheet);
        if (pointA != null && pointB != null) {
            layoutBottomSheet.setVisibility(View.VISIBLE);
            TabLayout tabLayout = (TabLayout) layoutBottomSheet.findViewById(R.id.tab_layout);
            viewPager = (ViewPager) layoutBottomSheet.findViewById(R.id.pager);
            // A new adapter is built for each point pair, so earlier route pages are discarded.
            viewPager.setAdapter(new SectionFragmentPagerAdapter(getSupportFragmentManager(), pointA, pointB));
            tabLayout.setupWithViewPager(viewPager);
            viewPager.setCurrentItem(0);


            ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Pages 1 and 2 get a fixed pager height of 100 dp, e.g. 200 px at density
                    // 2.0.
                    if (position == 1 || position == 2) {
                        try {
                            viewPager.getLayoutParams().height = Math.
                                    round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                                            getResources().getDisplayMetrics()));

                        } catch (NullPointerException e) {

                            e.printStackTrace();
                        }
                    } else {
                        if (position == 0) {
                            // Page 0 collapses the sheet, restores wrap-content height and sets
                            // the same adapter again so the pager rebuilds its pages at the new
                            // height.
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            viewPager.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
                            viewPager.setAdapter(viewPager.getAdapter());
                        }
                    }

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };
            viewPager.addOnPageChangeListener(pagerListener);
        } else {
            layoutBottomSheet.setVisibility(View.GONE);
        }
        // Reached in both branches, so bottomSheetBehavior is set before the page listener above
        // can use it.
        bottomSheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        //set Peek Height
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float sizeCoff = displayMetrics.density;
        // Peek height is 200 dp converted to pixels, e.g. density 2.0 gives 400 px.
        bottomSheetBehavior.setPeekHeight(Math.round(200 * sizeCoff));
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Hiding the sheet clears the chosen route points and hides the currently shown
                // transport route layer.
                if (BottomSheetBehavior.STATE_HIDDEN == newState) {
                    FragmentSetLocation.setLocationRout.clearLocations();
                    Transport.setPropertyLayer(MapBoxView.mapboxMap, "idShowCurrentTransLayer",
                            Property.NONE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });


    }

    /**
     * Writes the first route's distance into the text view and returns false if the JSON lacks
     * routes or distance. Over 1000 m it shows kilometres with one decimal, e.g. 1534 gives 1.5;
     * 1000 or less shows rounded metres, e.g. 850.4 gives 850. The time view is always cleared.
     */
    public static boolean setDistanceTimeOnView(TextView tvDistance, TextView tvTimeRout, JSONObject dataFull) {
        try {
            JSONObject data = dataFull.getJSONArray("routes").getJSONObject(0);
            tvDistance.setText(data.getDouble("distance") > 1000 ?
                    String.format(Locale.ENGLISH, "%.1f", data.getDouble("distance") / 1000) + " км." :
                    Math.round((float) data.getDouble("distance")) + " мет."
            );
            tvTimeRout.setText("");

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Wires the three floating buttons: the full transport list, the trip-setup fragment and the
     * current-location marker.
     */
    private void fabCurrentLocationPrepare(final MapboxMap mapboxMap) {
        fabMaximalismlAlertAllTransport = (FloatingActionButton) findViewById(R.id.fabMaximalismlAlertAllTransport);
        fabMaximalismlAlertAllTransport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lists every transport without repeats under an empty subtitle.
                List<Transport> listAttTrans = TransportHelper.getListTransDontRepeat();
                setAlertTransport(mapboxMap, listAttTrans, getString(R.string.all_transport), "");
            }
        });

        fabSetRoutesTrip = (FloatingActionButton) findViewById(R.id.fabSetRoutesTrip);
        fabSetRoutesTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment goes into marker_fragment and onto the back stack, so Back removes
                // it.
                FragmentSetLocation fragTrip = FragmentSetLocation.instance(null);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.marker_fragment, fragTrip, FragmentSetLocation.class.getName())
                        .setCustomAnimations(android.R.animator.fade_in,
                                android.R.animator.fade_out,
                                android.R.animator.fade_in,
                                android.R.animator.fade_out)
                        .addToBackStack(FragmentSetLocation.class.getName())
                        .commit();

            }
        });

        fabCurrentLocation = (FloatingActionButton) findViewById(R.id.fabCurrentLocation);
        // On API 23 and above the location button is hidden until location permission is granted;
        // below 23 it stays visible.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                fabCurrentLocation.setVisibility(View.GONE);
            }
        }

        fabCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMarkerCurrentLocation(mapboxMap);
            }
        });

    }

    public static Marker markerCurrentLocation;
    private FrameLayout layout_sub_fragment;

    /**
     * Moves the camera to the device position at the current zoom and replaces the location
     * marker, so only one exists; with no position a toast is shown instead.
     */
    private void setMarkerCurrentLocation(MapboxMap mapboxMap) {
        LatLng locationLatLng = GetCurrentLocationGPS.getLocation(this);
        if (locationLatLng != null) {
            mapboxMap.easeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .target(locationLatLng)
                            .zoom(mapboxMap.getCameraPosition().zoom)
                            .build()),
                    1000);
            //remove marker
            if (markerCurrentLocation != null) markerCurrentLocation.remove();

            markerCurrentLocation =
                    mapboxMap.addMarker(setIconMarker(this, R.drawable.mapbox_mylocation_icon_default, new MarkerOptions())
                            .setPosition(locationLatLng)
                    );
        } else
            Toast.makeText(getBaseContext(), getText(R.string.turn_off_location), Toast.LENGTH_SHORT).show();
    }

    //custom Marker
    public static MarkerOptions setIconMarker(Context c, int idImage, MarkerOptions mrkOpt) {
        // Decodes the drawable into a bitmap and sets it as the marker icon; the same options
        // object is returned so calls can be chained.
        Bitmap icon = BitmapFactory.decodeResource(c.getResources(), idImage);
        IconFactory iconFactory = IconFactory.getInstance(c);
        Icon markerIcon = iconFactory.fromBitmap(icon);
        return mrkOpt.setIcon(markerIcon);
    }

    private void setupBuildings(MapboxMap mapboxMap) {
    }

    /**
     * Highlights the tapped building and opens the list of organizations found for its outline;
     * with no organizations it shows a toast and draws no highlight.
     */
    public void selectBuilding(MapboxMap mapboxMap, List<Feature> features) {
        if (selectedBuilding != null) {
            // Remove the previous highlight
            mapboxMap.removePolygon(selectedBuilding);
        }

        if (features.size() > 0) {
            String selectedBuildingId = features.get(0).id();
            // Only features sharing the first feature's id and having a Polygon geometry are
            // handled; any other geometry is skipped. The outer ring is the building's outline.
            for (int i = 0; i < features.size(); i++) {
                if (selectedBuildingId.equals(features.get(i).id()) && (features.get(i).geometry() instanceof com.mapbox.geojson.Polygon)) {

                    ArrayList<LatLng> points = new ArrayList<>();
                    for (Point point : ((com.mapbox.geojson.Polygon) features.get(i).geometry()).outer().coordinates())
                        points.add(new LatLng(point.latitude(), point.longitude()));

                    // The outline points are sent to the data source, which returns organization
                    // ids for this building.
                    ArrayList<Integer> ids = dataSource.getClosestOrgs(points);
                    if (ids.size() == 0) {
                        Toast.makeText(getApplicationContext(), "В объекте нет организаций", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    long orgId = ids.get(0);
                    dataSource.getOrganizationObject(orgId);
                    Intent intent = new Intent(getBaseContext(), OrganizationsListActivity.class);
                    intent.putExtra("button", "orgs_ids");
                    // The ids travel to the list activity with the "orgs_ids" mode and a fixed
                    // action bar title.
                    intent.putIntegerArrayListExtra("orgs_ids", ids);
                    intent.putExtra("actionbar", "Организации в объекте");
                    startActivity(intent);
                    // Added after the activity starts, so the highlight is visible on return; it
                    // stays until the next building tap.
                    selectedBuilding = mapboxMap.addPolygon(new PolygonOptions().addAll(points).fillColor(Color.parseColor("#8A8ACB")));
                }
            }
        }
    }

    private FloatingActionButton fabMaximalismlAlertAllTransport;
    private FloatingActionButton fabSetRoutesTrip;
    private FloatingActionButton fabCurrentLocation;

    private OrganizationsDataSource dataSource;


    /**
     * Builds a dialog listing transports with a subtitle; picking one hides the current route,
     * shows the chosen route and its reverse direction if found, frames it, and closes the dialog.
     */
    private void setAlertTransport(MapboxMap map, final List<Transport> listAttTrans,
                                   String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);

        final LayoutInflater inflater = getLayoutInflater();
        final View dialoglayout = inflater.inflate(R.layout.layout_transport_alert, null, false);
        final ListView listViewTransport = (ListView) dialoglayout.findViewById(R.id.listViewTransport);

        TextView labelNameRoute = (TextView) dialoglayout.findViewById(R.id.textViewSubTitle);

        labelNameRoute.setText(message);


        // The adapter gets mode 0 when the title matches the transport-stop text and mode 1
        // otherwise.
        final AdapterTransportListView adapterTransport =
                new AdapterTransportListView(
                        getBaseContext(),
                        Transport.listAttTransToTransportRoutTrip(listAttTrans),
                        title.equals(getText(R.string.transport_stop)) ? 0 : 1
                );
        listViewTransport.setAdapter(adapterTransport);
        listViewTransport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Transport.setPropertyLayer(map, "idShowCurrentTransLayer", "none");
                Transport selectedTransport = adapterTransport.getItem(i).getTransport();
                selectedTransport.showTransportRoute(map);
                selectedTransport.setCameraBoundsRoute(mapboxMap);
                // The reverse route is searched in the full transport list; with none found only
                // the chosen direction is drawn.
                Transport viceVersaTransport = selectedTransport.findViceVersaRoute(TransportHelper.getListTrans());
                if (viceVersaTransport != null) viceVersaTransport.showTransportRoute(map);
                if (alertHiddenView != null) alertHiddenView.cancel();
            }
        });
        builder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (alertHiddenView != null) alertHiddenView.cancel();
            }
        });
        // Stored so the list and close handlers can cancel this dialog.
        alertHiddenView = builder.setView(dialoglayout).create();
        alertHiddenView.show();
    }

    TransportHelper transportHelper;

    /**
     * Returns true only when an active network is connected or connecting; with no active network
     * getActiveNetworkInfo returns null, the call throws, and the catch leaves false.
     */
    public static boolean connectInternetChecked(Context context) {
        boolean connectStatus = false;
        try {
            ConnectivityManager connectManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectManager.getActiveNetworkInfo();
            connectStatus = netInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connectStatus;
    }

}
