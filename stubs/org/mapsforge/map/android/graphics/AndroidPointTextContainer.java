/*
 * Stand-in for mapsforge's Android module 0.5 (org.mapsforge.map.android), which is not served:
 * a map label placed at its point on the side its Position names, drawn back paint first.
 */
package org.mapsforge.map.android.graphics;

import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.Display;
import org.mapsforge.core.graphics.Matrix;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Position;
import org.mapsforge.core.mapelements.PointTextContainer;
import org.mapsforge.core.mapelements.SymbolContainer;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.model.Rectangle;

/**
 * Always draws the label as a single line with its baseline at the boundary's bottom, and wraps no
 * text, where mapsforge breaks a label wider than maxTextWidth over several lines.
 */
class AndroidPointTextContainer extends PointTextContainer {

	AndroidPointTextContainer(Point xy, Display display, int priority, String text, Paint paintFront, Paint paintBack,
			SymbolContainer symbolContainer, Position position, int maxTextWidth) {
		super(xy, display, priority, text, paintFront, paintBack, symbolContainer, position, maxTextWidth);
		double width = this.textWidth;
		double height = this.textHeight;
		double left = -width / 2;
		double top = -height / 2;
		switch (position) {
			case LEFT:
			case ABOVE_LEFT:
			case BELOW_LEFT:
				left = -width;
				break;
			case RIGHT:
			case ABOVE_RIGHT:
			case BELOW_RIGHT:
				left = 0;
				break;
			default:
				break;
		}
		switch (position) {
			case ABOVE:
			case ABOVE_LEFT:
			case ABOVE_RIGHT:
				top = -height;
				break;
			case BELOW:
			case BELOW_LEFT:
			case BELOW_RIGHT:
				top = 0;
				break;
			default:
				break;
		}
		this.boundary = new Rectangle(left, top, left + width, top + height);
	}

	@Override
	public void draw(Canvas canvas, Point origin, Matrix matrix) {
		if (!this.isVisible) {
			return;
		}
		int x = (int) (this.xy.x - origin.x + this.boundary.left);
		int y = (int) (this.xy.y - origin.y + this.boundary.bottom);
		if (this.paintBack != null) {
			canvas.drawText(this.text, x, y, this.paintBack);
		}
		canvas.drawText(this.text, x, y, this.paintFront);
	}
}
