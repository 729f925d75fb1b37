/*
 * Stand-in for ActionBar-PullToRefresh's PullToRefreshLayout (uk.co.senab.actionbarpulltorefresh),
 * a library no fitting version of which is served: a FrameLayout that starts a refresh and calls
 * its OnRefreshListener when a pullable child, scrolled to its top, is pulled down far enough.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

    /** Part of the layout's height a pull must cover to start a refresh. */
    private static final float REFRESH_SCROLL_DISTANCE = 0.5f;

    private boolean allChildrenArePullable;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY = -1;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    void setup(boolean allChildrenArePullable, OnRefreshListener listener) {
        this.allChildrenArePullable = allChildrenArePullable;
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = !refreshing && childAtTop(event) ? event.getY() : -1;
                return false;
            case MotionEvent.ACTION_MOVE:
                return pulled(event);
            default:
                downY = -1;
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = !refreshing && childAtTop(event) ? event.getY() : -1;
                return downY >= 0;
            case MotionEvent.ACTION_MOVE:
                pulled(event);
                return true;
            default:
                downY = -1;
                return false;
        }
    }

    /** Starts the refresh once the pull is long enough; true while the touch is a pull. */
    private boolean pulled(MotionEvent event) {
        if (downY < 0) {
            return false;
        }
        float distance = event.getY() - downY;
        if (distance >= pullDistance()) {
            downY = -1;
            refreshing = true;
            if (listener != null) {
                listener.onRefreshStarted(this);
            }
            return true;
        }
        return distance > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    private float pullDistance() {
        return Math.max(ViewConfiguration.get(getContext()).getScaledTouchSlop(),
                getHeight() * REFRESH_SCROLL_DISTANCE);
    }

    /** True when the touch is on a pullable child that cannot scroll further up. */
    private boolean childAtTop(MotionEvent event) {
        if (!allChildrenArePullable) {
            return false;
        }
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && event.getX() >= child.getLeft()
                    && event.getX() < child.getRight() && event.getY() >= child.getTop()
                    && event.getY() < child.getBottom()) {
                return !child.canScrollVertically(-1);
            }
        }
        return false;
    }
}
