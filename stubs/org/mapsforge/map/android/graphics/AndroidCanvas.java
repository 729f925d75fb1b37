/*
 * Stand-in for mapsforge's Android module 0.5 (org.mapsforge.map.android), which is not served:
 * a mapsforge Canvas drawing with an android.graphics.Canvas.
 */
package org.mapsforge.map.android.graphics;

import android.graphics.PorterDuff;
import android.graphics.Region;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.Color;
import org.mapsforge.core.graphics.Matrix;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Path;
import org.mapsforge.core.model.Dimension;

class AndroidCanvas implements Canvas {
	android.graphics.Canvas canvas;
	private boolean clipped;

	AndroidCanvas() {
		this.canvas = new android.graphics.Canvas();
	}

	AndroidCanvas(android.graphics.Canvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public void destroy() {
		this.canvas = null;
	}

	@Override
	public Dimension getDimension() {
		return new Dimension(getWidth(), getHeight());
	}

	@Override
	public int getHeight() {
		return this.canvas.getHeight();
	}

	@Override
	public int getWidth() {
		return this.canvas.getWidth();
	}

	@Override
	public void setBitmap(Bitmap bitmap) {
		this.clipped = false;
		this.canvas.setBitmap(((AndroidBitmap) bitmap).bitmap);
	}

	@Override
	public void drawBitmap(Bitmap bitmap, int left, int top) {
		this.canvas.drawBitmap(((AndroidBitmap) bitmap).bitmap, left, top, null);
	}

	@Override
	public void drawBitmap(Bitmap bitmap, Matrix matrix) {
		this.canvas.drawBitmap(((AndroidBitmap) bitmap).bitmap, ((AndroidMatrix) matrix).matrix, null);
	}

	@Override
	public void drawCircle(int x, int y, int radius, Paint paint) {
		this.canvas.drawCircle(x, y, radius, ((AndroidPaint) paint).paint);
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2, Paint paint) {
		this.canvas.drawLine(x1, y1, x2, y2, ((AndroidPaint) paint).paint);
	}

	@Override
	public void drawPath(Path path, Paint paint) {
		this.canvas.drawPath(((AndroidPath) path).path, ((AndroidPaint) paint).paint);
	}

	@Override
	public void drawText(String text, int x, int y, Paint paint) {
		this.canvas.drawText(text, x, y, ((AndroidPaint) paint).paint);
	}

	@Override
	public void drawTextRotated(String text, int x1, int y1, int x2, int y2, Paint paint) {
		android.graphics.Path path = new android.graphics.Path();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		this.canvas.drawTextOnPath(text, path, 0, 3, ((AndroidPaint) paint).paint);
	}

	@Override
	public void fillColor(Color color) {
		fillColor(AndroidGraphicFactory.getColor(color));
	}

	@Override
	public void fillColor(int color) {
		this.canvas.drawColor(color, PorterDuff.Mode.SRC);
	}

	/**
	 * Clips are undone here with save() and restore(), whereas mapsforge replaces the clip with
	 * Region.Op.REPLACE. So resetClip does nothing until setClip or setClipDifference has run, and
	 * a new clip is intersected with any clip the wrapped canvas already had rather than replacing
	 * it.
	 */
	@Override
	public void resetClip() {
		if (this.clipped) {
			this.canvas.restore();
			this.clipped = false;
		}
	}

	@Override
	public void setClip(int left, int top, int width, int height) {
		resetClip();
		this.canvas.save();
		this.clipped = true;
		this.canvas.clipRect(left, top, left + width, top + height);
	}

	@Override
	public void setClipDifference(int left, int top, int width, int height) {
		resetClip();
		this.canvas.save();
		this.clipped = true;
		this.canvas.clipRect(left, top, left + width, top + height, Region.Op.DIFFERENCE);
	}
}
