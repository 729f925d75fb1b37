/*
 * Stand-in for mapsforge's Android module 0.5 (org.mapsforge.map.android), which is not served:
 * a mapsforge Paint kept in an android.graphics.Paint.
 */
package org.mapsforge.map.android.graphics;

import android.graphics.BitmapShader;
import android.graphics.DashPathEffect;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;

import org.mapsforge.core.graphics.Align;
import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Cap;
import org.mapsforge.core.graphics.Color;
import org.mapsforge.core.graphics.FontFamily;
import org.mapsforge.core.graphics.FontStyle;
import org.mapsforge.core.graphics.Join;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.Point;

class AndroidPaint implements Paint {
	final android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);

	@Override
	public int getTextHeight(String text) {
		Rect rect = new Rect();
		this.paint.getTextBounds(text, 0, text.length(), rect);
		return rect.height();
	}

	@Override
	public int getTextWidth(String text) {
		return (int) this.paint.measureText(text);
	}

	@Override
	public boolean isTransparent() {
		return this.paint.getShader() == null && this.paint.getAlpha() == 0;
	}

	@Override
	public void setBitmapShader(Bitmap bitmap) {
		if (bitmap == null) {
			this.paint.setShader(null);
			return;
		}
		this.paint.setShader(new BitmapShader(((AndroidBitmap) bitmap).bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
	}

	@Override
	public void setBitmapShaderShift(Point origin) {
		Shader shader = this.paint.getShader();
		if (shader != null) {
			android.graphics.Matrix matrix = new android.graphics.Matrix();
			matrix.setTranslate((float) -origin.x, (float) -origin.y);
			shader.setLocalMatrix(matrix);
		}
	}

	@Override
	public void setColor(Color color) {
		this.paint.setColor(AndroidGraphicFactory.getColor(color));
	}

	@Override
	public void setColor(int color) {
		this.paint.setColor(color);
	}

	@Override
	public void setDashPathEffect(float[] strokeDasharray) {
		this.paint.setPathEffect(new DashPathEffect(strokeDasharray, 0));
	}

	@Override
	public void setStrokeCap(Cap cap) {
		this.paint.setStrokeCap(android.graphics.Paint.Cap.valueOf(cap.name()));
	}

	@Override
	public void setStrokeJoin(Join join) {
		this.paint.setStrokeJoin(android.graphics.Paint.Join.valueOf(join.name()));
	}

	@Override
	public void setStrokeWidth(float width) {
		this.paint.setStrokeWidth(width);
	}

	@Override
	public void setStyle(Style style) {
		this.paint.setStyle(android.graphics.Paint.Style.valueOf(style.name()));
	}

	@Override
	public void setTextAlign(Align align) {
		this.paint.setTextAlign(android.graphics.Paint.Align.valueOf(align.name()));
	}

	@Override
	public void setTextSize(float textSize) {
		this.paint.setTextSize(textSize);
	}

	@Override
	public void setTypeface(FontFamily fontFamily, FontStyle fontStyle) {
		Typeface family;
		switch (fontFamily) {
			case MONOSPACE:
				family = Typeface.MONOSPACE;
				break;
			case SANS_SERIF:
				family = Typeface.SANS_SERIF;
				break;
			case SERIF:
				family = Typeface.SERIF;
				break;
			default:
				family = Typeface.DEFAULT;
				break;
		}
		int style;
		switch (fontStyle) {
			case BOLD:
				style = Typeface.BOLD;
				break;
			case BOLD_ITALIC:
				style = Typeface.BOLD_ITALIC;
				break;
			case ITALIC:
				style = Typeface.ITALIC;
				break;
			default:
				style = Typeface.NORMAL;
				break;
		}
		this.paint.setTypeface(Typeface.create(family, style));
	}
}
