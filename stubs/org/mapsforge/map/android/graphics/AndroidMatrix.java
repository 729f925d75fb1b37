/*
 * Stand-in for mapsforge's Android module 0.5 (org.mapsforge.map.android), which is not served:
 * a mapsforge Matrix kept in an android.graphics.Matrix. Each call applies before the ones made
 * earlier (angles in radians), so a symbol is turned about its own pivot, then moved into place.
 */
package org.mapsforge.map.android.graphics;

import org.mapsforge.core.graphics.Matrix;

class AndroidMatrix implements Matrix {
	final android.graphics.Matrix matrix = new android.graphics.Matrix();

	@Override
	public void reset() {
		this.matrix.reset();
	}

	@Override
	public void rotate(float theta) {
		this.matrix.preRotate((float) Math.toDegrees(theta));
	}

	@Override
	public void rotate(float theta, float pivotX, float pivotY) {
		this.matrix.preRotate((float) Math.toDegrees(theta), pivotX, pivotY);
	}

	@Override
	public void scale(float scaleX, float scaleY) {
		this.matrix.preScale(scaleX, scaleY);
	}

	@Override
	public void scale(float scaleX, float scaleY, float pivotX, float pivotY) {
		this.matrix.preScale(scaleX, scaleY, pivotX, pivotY);
	}

	@Override
	public void translate(float translateX, float translateY) {
		this.matrix.preTranslate(translateX, translateY);
	}
}
