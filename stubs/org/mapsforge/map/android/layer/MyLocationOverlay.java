/*
 * Stand-in for mapsforge's Android module 0.5 (org.mapsforge.map.android), which is not served:
 * a layer that takes location fixes from the LocationManager's enabled providers and draws the
 * given bitmap at the last one, centring the map on the first fix when asked and on every fix
 * while snapping is on.
 */
package org.mapsforge.map.android.layer;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.model.DisplayModel;
import org.mapsforge.map.model.MapViewPosition;

public class MyLocationOverlay extends Layer implements LocationListener {
	private static final long UPDATE_INTERVAL = 1000;
	private static final float UPDATE_DISTANCE = 0;

	private final LocationManager locationManager;
	private final MapViewPosition mapViewPosition;
	private final Marker marker;
	private boolean centerAtNextFix;
	private Location lastLocation;
	private boolean myLocationEnabled;
	private boolean snapToLocationEnabled;

	public static LatLong locationToLatLong(Location location) {
		return new LatLong(location.getLatitude(), location.getLongitude());
	}

	public MyLocationOverlay(Context context, MapViewPosition mapViewPosition, Bitmap bitmap) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.mapViewPosition = mapViewPosition;
		this.marker = new Marker(null, bitmap, 0, 0);
	}

	public synchronized boolean enableMyLocation(boolean centerAtFirstFix) {
		disableMyLocation();
		this.centerAtNextFix = centerAtFirstFix;
		for (String provider : this.locationManager.getProviders(true)) {
			this.locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, UPDATE_DISTANCE, this);
			this.myLocationEnabled = true;
		}
		return this.myLocationEnabled;
	}

	public synchronized void disableMyLocation() {
		if (this.myLocationEnabled) {
			this.myLocationEnabled = false;
			this.locationManager.removeUpdates(this);
			requestRedraw();
		}
	}

	public synchronized Location getLastLocation() {
		return this.lastLocation;
	}

	public synchronized void setSnapToLocationEnabled(boolean snapToLocationEnabled) {
		this.snapToLocationEnabled = snapToLocationEnabled;
	}

	@Override
	public void onLocationChanged(Location location) {
		synchronized (this) {
			this.lastLocation = location;
			LatLong latLong = locationToLatLong(location);
			this.marker.setLatLong(latLong);
			if (this.centerAtNextFix || this.snapToLocationEnabled) {
				this.centerAtNextFix = false;
				this.mapViewPosition.setCenter(latLong);
			}
		}
		requestRedraw();
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Only the bitmap marker is drawn at the last fix, whereas mapsforge's MyLocationOverlay also
	 * draws a circle sized to the fix's accuracy.
	 */
	@Override
	public synchronized void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
		if (this.myLocationEnabled) {
			this.marker.draw(boundingBox, zoomLevel, canvas, topLeftPoint);
		}
	}

	@Override
	public synchronized void setDisplayModel(DisplayModel displayModel) {
		super.setDisplayModel(displayModel);
		this.marker.setDisplayModel(displayModel);
	}

	@Override
	public void onDestroy() {
		this.marker.onDestroy();
	}
}
