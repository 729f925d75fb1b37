/*
 * Static helpers shared by the map code for Android views and mapsforge objects. They cover view
 * setup that depends on the API level, and building paints, tile renderer layers and markers. This
 * includes a text bubble that is drawn by rendering a TextView into a bitmap through viewToBitmap,
 * and an estimate of the zoom level that fits a bounding box. The private constructor throws, so
 * the class is only used through its static methods.
 */
package ru.dorberio.allosetia.map.mapsForgeMap;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Dimension;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.rendertheme.XmlRenderTheme;

import ru.dorberio.allosetia.R;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public final class Utils {

	/**
	 * The up affordance is only switched on from Honeycomb, the level where Activity.getActionBar
	 * exists.
	 */
	public static void enableHome(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			activity.getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * setBackground exists from Jelly Bean; older levels fall back to the deprecated
	 * setBackgroundDrawable with the same effect.
	 */
	@SuppressWarnings("deprecation")
	public static void setBackground(View view, Drawable background) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(background);
		} else {
			view.setBackgroundDrawable(background);
		}
	}

	static Marker createMarker(Context c, int resValue, LatLong latLongPos) {

		Drawable d = c.getResources().getDrawable(resValue);
		Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(d);
		// mapsforge bitmaps are reference counted, and the extra count keeps this bitmap alive for
		// the marker that holds it.
		bitmap.incrementRefCount();

		// The vertical offset of minus half the height moves the image up so its bottom edge, not
		// its centre, sits on the position.
		return new Marker(latLongPos, bitmap, 0, -bitmap.getHeight() / 2);
	}

	static Paint createPaint(int color, int strokeWidth, Style style) {
		Paint paint = AndroidGraphicFactory.INSTANCE.createPaint();
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(style);
		return paint;
	}

	static Marker createTappableMarker(Context c, int resValue, LatLong latLongPos) {

		Drawable d = c.getResources().getDrawable(resValue);
		Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(d);
		bitmap.incrementRefCount();

		Marker m = new Marker(latLongPos, bitmap, 0, -bitmap.getHeight() / 2) {
			@Override
			public boolean onTap(LatLong tapLatLong, Point layerPos,
					Point tapPoint) {
				// Returns true only when the tap falls inside the marker's bitmap, which consumes
				// the event; other taps return false and are left to other handlers.
				if (contains(layerPos, tapPoint)) {
					Log.w("Tapp", "The Marker was touched with onTap: " + this.getLatLong().toString());
					return true;
				}
				return false;
			}
		};
		return m;
	}

	static Marker createBubbleMarker(Context c, LatLong latLong, String label) {
		// The label is laid out as centred black 18sp text on the balloon drawable, wrapping after
		// about 22 ems, before it is rendered to a bitmap.
		TextView tv = new TextView(c);
		Drawable d = c.getResources().getDrawable(R.drawable.balloon_overlay_unfocused);
		setBackground(tv, d);
		tv.setGravity(Gravity.CENTER);
		tv.setMaxEms(22);
		tv.setTextSize(18);
		tv.setTextColor(Color.BLACK);
		tv.setText(label);
		tv.setClickable(true);
		
		
		Bitmap bitmap = viewToBitmap(c, tv);
		bitmap.incrementRefCount();
		

		// The offset +(-h/2) equals -h/2, lifting the bubble so its bottom edge sits on the
		// position; onTap here consumes taps inside it without logging.
		Marker m = new Marker(latLong, bitmap, 0, +(-bitmap.getHeight() / 2)) {
			@Override
			public boolean onTap(LatLong tapLatLong, Point layerPos,
					Point tapPoint) {
				if (contains(layerPos, tapPoint)) {
					return true;
				}
				return false;
			}
		};
		return m;
	}

	static TileRendererLayer createTileRendererLayer(TileCache tileCache, MapViewPosition mapViewPosition, File file, XmlRenderTheme xmlRenderTheme, boolean isTransparent, boolean textScale) {
		// Map file and render theme are set right after construction, before the layer is handed
		// back to be added to the map.
		TileRendererLayer tileRendererLayer = new TileRendererLayer(tileCache, mapViewPosition, isTransparent, textScale, AndroidGraphicFactory.INSTANCE);
		tileRendererLayer.setMapFile(file);
		tileRendererLayer.setXmlRenderTheme(xmlRenderTheme);
		return tileRendererLayer;
	}
	
	@SuppressWarnings("deprecation")
	static Bitmap viewToBitmap(Context context, View view) {
    // For a new view the measured sizes are still 0, so both specs become 0, which is UNSPECIFIED
    // mode, and the view measures to its natural content size; layout then fixes it at that size
    // from the origin.
    view.measure(View.MeasureSpec.getSize(view.getMeasuredWidth()), View.MeasureSpec.getSize(view.getMeasuredHeight()));
    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    view.setDrawingCacheEnabled(true);
    // The drawing cache is copied with createBitmap because disabling the cache on the next line
    // releases it.
    Drawable bitmapDrawable = new BitmapDrawable(context.getResources(), android.graphics.Bitmap.createBitmap(view.getDrawingCache()));
    view.setDrawingCacheEnabled(false);

    return AndroidGraphicFactory.convertToBitmap(bitmapDrawable);
}

	private Utils() {
		// Throwing even from inside the class keeps it from being instantiated, including by
		// reflection.
		throw new IllegalStateException();
	}
	
	
	/**
	 * Works in tile units at zoom 0, where the whole map is one tile wide. For each axis it takes
	 * the log of the box span in tiles, multiplies it by -log(3.8), adds the view size in whole
	 * tiles and floors the result, and the smaller axis wins. A span of exactly one tile gives log
	 * 0, so a 1080-pixel width with 256-pixel tiles yields 1080 / 256 = 4 by integer division;
	 * wider spans lower the value and narrower ones raise it.
	 */
	public static int zoomToBounds(BoundingBox boundingBox, Dimension dimension, int tileSize) {
	    double pixelXMax = MercatorProjection.longitudeToPixelX(boundingBox.maxLongitude, MercatorProjection.getMapSize((byte) 0, tileSize));
	    double pixelXMin = MercatorProjection.longitudeToPixelX(boundingBox.minLongitude, MercatorProjection.getMapSize((byte) 0, tileSize));
	    double zoomX1 = Math.floor(-Math.log(3.8) * Math.log(Math.abs(pixelXMax / tileSize - pixelXMin / tileSize)) + dimension.width / tileSize);
	    
	    double pixelYMax = MercatorProjection.latitudeToPixelY(boundingBox.maxLatitude, (byte) 0, tileSize);
	    double pixelYMin = MercatorProjection.latitudeToPixelY(boundingBox.minLatitude, (byte) 0, tileSize);
	    double zoomY1 = Math.floor(-Math.log(3.8) * Math.log(Math.abs(pixelYMax / tileSize - pixelYMin / tileSize)) + dimension.height / tileSize);
	    // A box with zero span on an axis gives log of 0, negative infinity, so that axis comes
	    // out as positive infinity and the other axis decides.
	    return Double.valueOf(Math.min(zoomX1, zoomY1)).intValue();
	  }
	

	
}
