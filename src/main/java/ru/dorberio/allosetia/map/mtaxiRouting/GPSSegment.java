package ru.dorberio.allosetia.map.mtaxiRouting;

import android.util.Log;

public class GPSSegment {

	private GPSPoint start;
	private GPSPoint end;

	public GPSSegment(GPSPoint start, GPSPoint end) {
		super();
		this.setStart(start);
		this.setEnd(end);
	}

	public GPSPoint getStart() {
		return start;
	}

	public void setStart(GPSPoint start) {
		this.start = start;
	}

	public GPSPoint getEnd() {
		return end;
	}

	public void setEnd(GPSPoint end) {
		this.end = end;
	}

	/**
	 * Быстрее не извлекать корни сразу, а сделать это в том случае,<br/>
	 * если все-таки это правильный ответ. <br/>
	 * Он получается только если расстояние от точки A до отрезка BC, <br/>
	 * если проекция принадлежит отрезку<br/>
	 * или минимальная из дистанций A->B и A->C во всех остальные случаях <br/>
	 * основываясь на принадлежности некоторого угла к большему или меньшему
	 * полупрямому углу <br/>
	 */

	public double distanceToSegment(GPSPoint p) {
		double a = distance(p, start);
		double b = distance(p, end);
		double c = distance(start, end);
		if (a >= b + c) {
			return Math.sqrt(b);
		}
		if (b >= a + c) {
			return Math.sqrt(a);
		}
		a = Math.sqrt(a);
		b = Math.sqrt(b);
		c = Math.sqrt(c);
		double p1 = (a + b + c) / 2;
		double s = Math.sqrt(p1 * (p1 - a) * (p1 - b) * (p1 - c));
		// Start and end at the same point make c zero, which gives a NaN here.
		double h = 2 * s / c;

		return h;
	}

	/**
	 * возвращает точку ближайшую к point и расстояние до нее
	 */
	public SnappedPoint getSnappedPoint(GPSPoint p) {
		if (p != null) {
			double a = distance(p, start);
			double b = distance(p, end);
			double c = distance(start, end);
			if (a >= b + c) {
				return new SnappedPoint(Math.sqrt(b), end);
			}
			if (b >= a + c) {
				return new SnappedPoint(Math.sqrt(a), start);
			}
			a = Math.sqrt(a);
			b = Math.sqrt(b);
			c = Math.sqrt(c);
			double p1 = (a + b + c) / 2;
			double s = Math.sqrt(p1 * (p1 - a) * (p1 - b) * (p1 - c));
			double distance = 2 * s / c;

			// The projection of p runs a distance sqrt(a^2 - h^2) along the segment from start;
			// dividing by c gives its fraction of the segment, from 0 to 1, used to interpolate
			// the snapped point.
			double h = (Math.sqrt(Math.pow(a, 2) - Math.pow(distance, 2))) / c;

			double x = start.getLat() + (end.getLat() - start.getLat()) * h;
			double y = start.getLong() + h * (end.getLong() - start.getLong());

			return new SnappedPoint(distance, new GPSPoint(x, y));
		} else {
			Log.d("GPSPoint_equal_null", "GPSPoint_equal_null");
			return null;
		}
	}

	/**
	 * 
	 * @param a
	 *            GPSPoint
	 * @param b
	 *            GPSPoint
	 * @return squared distance
	 */
	private double distance(GPSPoint a, GPSPoint b) {
		return Math.pow(b.getLat() - a.getLat(), 2)
				+ Math.pow(b.getLong() - a.getLong(), 2);
	}

	public boolean isTooCloseToSegment(GPSSegment segment) {
		return false;
	}
}
