/*
 * Stand-in for mapsforge's Android module 0.5 (org.mapsforge.map.android), which is not served:
 * a mapsforge Path kept in an android.graphics.Path.
 */
package org.mapsforge.map.android.graphics;

import org.mapsforge.core.graphics.FillRule;
import org.mapsforge.core.graphics.Path;

class AndroidPath implements Path {
	final android.graphics.Path path = new android.graphics.Path();

	@Override
	public void clear() {
		this.path.rewind();
	}

	@Override
	public void lineTo(float x, float y) {
		this.path.lineTo(x, y);
	}

	@Override
	public void moveTo(float x, float y) {
		this.path.moveTo(x, y);
	}

	@Override
	public void setFillRule(FillRule fillRule) {
		this.path.setFillType(fillRule == FillRule.EVEN_ODD ? android.graphics.Path.FillType.EVEN_ODD
				: android.graphics.Path.FillType.WINDING);
	}
}
