/*
 * Stand-in for mapsforge's Android module 0.5 (org.mapsforge.map.android), which is not served:
 * a map tile held in an android.graphics.Bitmap.
 */
package org.mapsforge.map.android.graphics;

import org.mapsforge.core.graphics.TileBitmap;

class AndroidTileBitmap extends AndroidBitmap implements TileBitmap {
	AndroidTileBitmap(android.graphics.Bitmap bitmap) {
		super(bitmap);
	}
}
