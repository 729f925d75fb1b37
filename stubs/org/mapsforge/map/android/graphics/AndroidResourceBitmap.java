/*
 * Stand-in for mapsforge's Android module 0.5 (org.mapsforge.map.android), which is not served:
 * render-theme symbols decoded once per source and kept until clearResourceBitmaps().
 */
package org.mapsforge.map.android.graphics;

import android.graphics.BitmapFactory;

import org.mapsforge.core.graphics.ResourceBitmap;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class AndroidResourceBitmap extends AndroidBitmap implements ResourceBitmap {
	private static final Map<Integer, AndroidResourceBitmap> RESOURCE_BITMAPS = new HashMap<Integer, AndroidResourceBitmap>();

	public static synchronized void clearResourceBitmaps() {
		for (AndroidResourceBitmap resourceBitmap : RESOURCE_BITMAPS.values()) {
			resourceBitmap.decrementRefCount();
		}
		RESOURCE_BITMAPS.clear();
	}

	static synchronized AndroidResourceBitmap get(InputStream inputStream, int hash) throws IOException {
		AndroidResourceBitmap resourceBitmap = RESOURCE_BITMAPS.get(hash);
		if (resourceBitmap == null) {
			android.graphics.Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			if (bitmap == null) {
				throw new IOException("bitmap could not be decoded");
			}
			resourceBitmap = new AndroidResourceBitmap(bitmap);
			RESOURCE_BITMAPS.put(hash, resourceBitmap);
		}
		resourceBitmap.incrementRefCount();
		return resourceBitmap;
	}

	private AndroidResourceBitmap(android.graphics.Bitmap bitmap) {
		super(bitmap);
	}
}
