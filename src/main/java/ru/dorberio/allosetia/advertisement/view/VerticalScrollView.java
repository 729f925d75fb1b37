/*
 * Lets vertical drags scroll this view while leaving horizontal drags to its children. The view
 * intercepts a touch only when the ScrollView itself would intercept it and the gesture detector
 * reports a scroll that moves more vertically than horizontally.
 */
package ru.dorberio.allosetia.advertisement.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that intercepts touch events only for vertical scrolling
 *
 */
public class VerticalScrollView extends ScrollView {
	
	private GestureDetector mGestureDetector;

	public VerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new YScrollDetector());
	}
	
	 @Override
	    public boolean onInterceptTouchEvent(MotionEvent ev) {
	        return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
	    }
	 
	 // Return false if we're scrolling in the x direction  
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Example: distanceX 10 and distanceY 4 returns false, so a sideways swipe stays with
            // the child.
            if(Math.abs(distanceY) > Math.abs(distanceX)) {
                return true;
            }
            return false;
        }
    }

}
