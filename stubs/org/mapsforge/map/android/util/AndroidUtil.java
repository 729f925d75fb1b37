/*
 * Stand-in for mapsforge's Android module 0.5 (org.mapsforge.map.android), which is not served:
 * a two-level tile cache, in memory for the tiles one screen and its overdraw need, on disk in
 * the app's external cache folder under the given id.
 */
package org.mapsforge.map.android.util;

import android.content.Context;
import android.util.DisplayMetrics;

import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.cache.FileSystemTileCache;
import org.mapsforge.map.layer.cache.InMemoryTileCache;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.cache.TwoLevelTileCache;

import java.io.File;

public final class AndroidUtil {
	private static final int DISK_CACHE_TILES = 2000;

	public static TileCache createTileCache(Context context, String id, int tileSize, float screenRatio,
			double overdraw) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int tilesX = (int) Math.ceil(metrics.widthPixels * overdraw * screenRatio / tileSize) + 1;
		int tilesY = (int) Math.ceil(metrics.heightPixels * overdraw * screenRatio / tileSize) + 1;
		TileCache memoryCache = new InMemoryTileCache(Math.max(4, tilesX * tilesY));

		File cacheRoot = context.getExternalCacheDir();
		if (cacheRoot == null) {
			return memoryCache;
		}
		File cacheDirectory = new File(cacheRoot, id);
		if (!cacheDirectory.exists() && !cacheDirectory.mkdirs()) {
			return memoryCache;
		}
		TileCache fileCache = new FileSystemTileCache(DISK_CACHE_TILES, cacheDirectory, AndroidGraphicFactory.INSTANCE);
		return new TwoLevelTileCache(memoryCache, fileCache);
	}

	private AndroidUtil() {
		throw new IllegalStateException();
	}
}
