/*
 * Stand-in for mapsforge's Android module 0.5 (org.mapsforge.map.android), which is not served:
 * a mapsforge Bitmap backed by an android.graphics.Bitmap, recycled when its last reference goes.
 */
package org.mapsforge.map.android.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.mapsforge.core.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Recycles its android bitmap outright when the count reaches zero or when scaleTo replaces it,
 * where mapsforge keeps freed bitmaps for reuse.
 */
class AndroidBitmap implements Bitmap {
	android.graphics.Bitmap bitmap;
	private int refCount = 1;

	AndroidBitmap(android.graphics.Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public void compress(OutputStream outputStream) throws IOException {
		if (!this.bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, outputStream)) {
			throw new IOException("bitmap could not be compressed");
		}
	}

	@Override
	public synchronized void decrementRefCount() {
		if (--this.refCount <= 0 && this.bitmap != null) {
			this.bitmap.recycle();
			this.bitmap = null;
		}
	}

	@Override
	public int getHeight() {
		return this.bitmap.getHeight();
	}

	@Override
	public int getWidth() {
		return this.bitmap.getWidth();
	}

	@Override
	public synchronized void incrementRefCount() {
		++this.refCount;
	}

	@Override
	public void scaleTo(int width, int height) {
		if (getWidth() != width || getHeight() != height) {
			android.graphics.Bitmap scaled = android.graphics.Bitmap.createScaledBitmap(this.bitmap, width, height, true);
			this.bitmap.recycle();
			this.bitmap = scaled;
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		new Canvas(this.bitmap).drawColor(color, android.graphics.PorterDuff.Mode.SRC);
	}
}
