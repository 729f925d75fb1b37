package ru.dorberio.allosetia.map.mtaxiRouting;

public class SnappedPoint {

	private double distance;
	private GPSPoint gpsPoint;
	private int segmentIndex;

	public SnappedPoint(double distance, GPSPoint gpsPoint) {
		this.distance = distance;
		this.gpsPoint = gpsPoint;
	}

	public double getDistance() {
		return distance;
	}

	public GPSPoint getGPSPoint() {
		return gpsPoint;
	}

	public int getSegmentIndex() {
		return segmentIndex;
	}

	public SnappedPoint setSegmentIndex(int segmentIndex) {
		this.segmentIndex = segmentIndex;
		return this;
	}
}
