package ru.dorberio.allosetia.afisha.staggeredgridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EdgeEffect;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Вертикально прокручиваемая сетка из колонок одной ширины: каждая ячейка адаптера встает под
 * самую короткую колонку, с отступом itemMargin между ячейками. Все ячейки адаптера остаются
 * дочерними view, так что сетка рассчитана на короткие списки афиши.
 */
public class StaggeredGridView extends ViewGroup {

	public interface OnItemClickListener {
		void onItemClick(StaggeredGridView parent, View view, int position, long id);
	}

	private int columnCount = 2;
	private int itemMargin;
	private int contentHeight;
	private ListAdapter adapter;
	private OnItemClickListener onItemClickListener;

	private final Scroller scroller;
	private final EdgeEffect topGlow;
	private final EdgeEffect bottomGlow;
	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private VelocityTracker velocityTracker;
	private float lastY;
	private boolean dragging;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	public StaggeredGridView(Context context) {
		this(context, null);
	}

	public StaggeredGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		scroller = new Scroller(context);
		topGlow = new EdgeEffect(context);
		bottomGlow = new EdgeEffect(context);
	}

	public void setItemMargin(int margin) {
		itemMargin = margin;
		requestLayout();
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		populate();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	private void populate() {
		removeAllViews();
		if (adapter == null) return;
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View child = adapter.getView(i, null, this);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(StaggeredGridView.this, v, position, adapter.getItemId(position));
					}
				}
			});
			addView(child);
		}
	}

	private int getColumnWidth(int width) {
		return (width - getPaddingLeft() - getPaddingRight() - itemMargin * (columnCount - 1)) / columnCount;
	}

	/**
	 * Ставит ячейки по очереди под самую короткую колонку (при равенстве под левую); layout=false
	 * только считает высоту содержимого.
	 */
	private int placeChildren(int columnWidth, boolean layout) {
		int[] bottoms = new int[columnCount];
		for (int c = 0; c < columnCount; c++) bottoms[c] = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			int column = 0;
			for (int c = 1; c < columnCount; c++) {
				if (bottoms[c] < bottoms[column]) column = c;
			}
			int top = bottoms[column] + itemMargin;
			if (layout) {
				int left = getPaddingLeft() + column * (columnWidth + itemMargin);
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			}
			bottoms[column] = top + child.getMeasuredHeight();
		}
		int bottom = 0;
		for (int b : bottoms) bottom = Math.max(bottom, b);
		return bottom + itemMargin + getPaddingBottom();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int columnWidth = getColumnWidth(width);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		contentHeight = placeChildren(columnWidth, false);
		setMeasuredDimension(width, resolveSize(contentHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		placeChildren(getColumnWidth(r - l), true);
		scrollTo(0, Math.min(getScrollY(), getMaxScroll()));
	}

	private int getMaxScroll() {
		return Math.max(0, contentHeight - getHeight());
	}

	private void trackVelocity(MotionEvent ev) {
		if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getY();
				dragging = !scroller.isFinished();
				scroller.abortAnimation();
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(ev.getY() - lastY) > touchSlop) {
					dragging = true;
					lastY = ev.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getY();
				scroller.abortAnimation();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && Math.abs(ev.getY() - lastY) > touchSlop) {
					dragging = true;
					lastY = ev.getY();
				}
				if (dragging) {
					scrollTo(0, Math.max(0, Math.min(getMaxScroll(), getScrollY() + (int) (lastY - ev.getY()))));
					lastY = ev.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocity = (int) velocityTracker.getYVelocity();
				if (dragging && Math.abs(velocity) > minFlingVelocity) {
					scroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, getMaxScroll());
					postInvalidateOnAnimation();
				}
				// fall through
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				velocityTracker.recycle();
				velocityTracker = null;
				break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			// Прокрутка, упершаяся в край, отдает свою скорость свечению этого края.
			if (scroller.isFinished() && getMaxScroll() > 0) {
				int velocity = (int) ScrollerCompatIcs.getCurrVelocity(scroller);
				if (getScrollY() == 0) {
					topGlow.onAbsorb(velocity);
				} else if (getScrollY() == getMaxScroll()) {
					bottomGlow.onAbsorb(velocity);
				}
			}
			postInvalidateOnAnimation();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		boolean more = false;
		if (!topGlow.isFinished()) {
			int save = canvas.save();
			canvas.translate(0, getScrollY());
			topGlow.setSize(getWidth(), getHeight());
			more = topGlow.draw(canvas);
			canvas.restoreToCount(save);
		}
		if (!bottomGlow.isFinished()) {
			int save = canvas.save();
			canvas.translate(getWidth(), getScrollY() + getHeight());
			canvas.rotate(180);
			bottomGlow.setSize(getWidth(), getHeight());
			more |= bottomGlow.draw(canvas);
			canvas.restoreToCount(save);
		}
		if (more) postInvalidateOnAnimation();
	}
}
