package ru.dorberio.allosetia.afisha.staggeredgridview;

import android.widget.Scroller;

/**
 * Мини класс для вызова Scroller.getCurrVelocity()
 */
class ScrollerCompatIcs {
	/**
	 * Kept in its own class so the Scroller call stays outside the callers.
	 */
	public static float getCurrVelocity(Scroller scroller) {
		return scroller.getCurrVelocity();
	}
}
