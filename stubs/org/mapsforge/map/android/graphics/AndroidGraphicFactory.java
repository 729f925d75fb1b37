/*
 * Stand-in for mapsforge's Android module 0.5 (org.mapsforge.map.android), which is not served:
 * the GraphicFactory that makes mapsforge's bitmaps, canvases, paints, paths and matrices as
 * plain android.graphics objects. SVG symbols of render themes are not drawn (no SVG renderer).
 */
package org.mapsforge.map.android.graphics;

import android.app.Application;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.Color;
import org.mapsforge.core.graphics.Display;
import org.mapsforge.core.graphics.GraphicContext;
import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.Matrix;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Path;
import org.mapsforge.core.graphics.Position;
import org.mapsforge.core.graphics.ResourceBitmap;
import org.mapsforge.core.graphics.TileBitmap;
import org.mapsforge.core.mapelements.PointTextContainer;
import org.mapsforge.core.mapelements.SymbolContainer;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.model.DisplayModel;

import java.io.IOException;
import java.io.InputStream;

/**
 * renderSvg always throws an IOException, so SVG symbols of render themes are not drawn, where
 * mapsforge renders them to bitmaps. createBitmap ignores isTransparent and always allocates
 * ARGB_8888, where mapsforge gives opaque bitmaps RGB_565. The tile bitmaps made here are also
 * ARGB_8888 when blank.
 */
public final class AndroidGraphicFactory implements GraphicFactory {
	private static final String PREFIX_ASSETS = "assets:";

	public static AndroidGraphicFactory INSTANCE;

	private final Application application;

	public static void createInstance(Application application) {
		INSTANCE = new AndroidGraphicFactory(application);
	}

	public static Bitmap convertToBitmap(Drawable drawable) {
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawable.draw(canvas);
		return new AndroidBitmap(bitmap);
	}

	public static GraphicContext createGraphicContext(android.graphics.Canvas canvas) {
		return new AndroidCanvas(canvas);
	}

	static int getColor(Color color) {
		switch (color) {
			case BLACK:
				return android.graphics.Color.BLACK;
			case BLUE:
				return android.graphics.Color.BLUE;
			case GREEN:
				return android.graphics.Color.GREEN;
			case RED:
				return android.graphics.Color.RED;
			case WHITE:
				return android.graphics.Color.WHITE;
			default:
				return android.graphics.Color.TRANSPARENT;
		}
	}

	private AndroidGraphicFactory(Application application) {
		this.application = application;
		DisplayModel.setDeviceScaleFactor(application.getResources().getDisplayMetrics().density);
	}

	@Override
	public Bitmap createBitmap(int width, int height) {
		return createBitmap(width, height, false);
	}

	@Override
	public Bitmap createBitmap(int width, int height, boolean isTransparent) {
		return new AndroidBitmap(android.graphics.Bitmap.createBitmap(width, height,
				android.graphics.Bitmap.Config.ARGB_8888));
	}

	@Override
	public Canvas createCanvas() {
		return new AndroidCanvas();
	}

	@Override
	public int createColor(Color color) {
		return getColor(color);
	}

	@Override
	public int createColor(int alpha, int red, int green, int blue) {
		return android.graphics.Color.argb(alpha, red, green, blue);
	}

	@Override
	public Matrix createMatrix() {
		return new AndroidMatrix();
	}

	@Override
	public Paint createPaint() {
		return new AndroidPaint();
	}

	@Override
	public Path createPath() {
		return new AndroidPath();
	}

	@Override
	public PointTextContainer createPointTextContainer(Point xy, Display display, int priority, String text,
			Paint paintFront, Paint paintBack, SymbolContainer symbolContainer, Position position, int maxTextWidth) {
		return new AndroidPointTextContainer(xy, display, priority, text, paintFront, paintBack, symbolContainer,
				position, maxTextWidth);
	}

	@Override
	public ResourceBitmap createResourceBitmap(InputStream inputStream, int hash) throws IOException {
		return AndroidResourceBitmap.get(inputStream, hash);
	}

	@Override
	public TileBitmap createTileBitmap(InputStream inputStream, int tileSize, boolean isTransparent) throws IOException {
		android.graphics.Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
		if (bitmap == null) {
			throw new IOException("tile could not be decoded");
		}
		return new AndroidTileBitmap(bitmap);
	}

	@Override
	public TileBitmap createTileBitmap(int tileSize, boolean isTransparent) {
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(tileSize, tileSize,
				android.graphics.Bitmap.Config.ARGB_8888);
		return new AndroidTileBitmap(bitmap);
	}

	@Override
	public InputStream platformSpecificSources(String relativePathPrefix, String src) throws IOException {
		if (src.startsWith(PREFIX_ASSETS)) {
			return this.application.getAssets().open(relativePathPrefix + src.substring(PREFIX_ASSETS.length()));
		}
		return null;
	}

	@Override
	public ResourceBitmap renderSvg(InputStream inputStream, float scaleFactor, int width, int height, int percent,
			int hash) throws IOException {
		throw new IOException("SVG symbols are not supported here");
	}
}
