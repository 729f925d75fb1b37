package ru.dorberio.allosetia.map.mtaxiRouting;

public class GPSPoint {

	private double lat;
	private double lon;

	public GPSPoint(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLong() {
		return lon;
	}

	public void setLong(double lon) {
		this.lon = lon;
	}
}
