/*
 * Stand-in for mapsforge's Android module 0.5 (org.mapsforge.map.android), which is not served:
 * an Android view that is mapsforge's MapView, with its own Model, LayerManager thread and frame
 * buffer wired by mapsforge's controllers. It takes all the room its parent offers, draws the
 * frame buffer and scale bar, pans the map when dragged and holds zoom buttons.
 */
package org.mapsforge.map.android.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.mapsforge.core.graphics.GraphicContext;
import org.mapsforge.core.model.Dimension;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.controller.FrameBufferController;
import org.mapsforge.map.controller.LayerManagerController;
import org.mapsforge.map.controller.MapViewController;
import org.mapsforge.map.layer.LayerManager;
import org.mapsforge.map.model.Model;
import org.mapsforge.map.scalebar.DefaultMapScaleBar;
import org.mapsforge.map.scalebar.MapScaleBar;
import org.mapsforge.map.view.FpsCounter;
import org.mapsforge.map.view.FrameBuffer;

public class MapView extends FrameLayout implements org.mapsforge.map.view.MapView {

	/**
	 * Zoom-in and zoom-out buttons that keep the zoom level within their own limits.
	 */
	public class MapZoomControls extends LinearLayout {
		private byte zoomLevelMax = Byte.MAX_VALUE;
		private byte zoomLevelMin = 0;

		MapZoomControls(Context context) {
			super(context);
			setOrientation(VERTICAL);
			addView(createButton(context, "+", true));
			addView(createButton(context, "\u2212", false));
		}

		private Button createButton(Context context, String label, final boolean zoomIn) {
			Button button = new Button(context);
			button.setText(label);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(android.view.View v) {
					byte zoomLevel = model.mapViewPosition.getZoomLevel();
					if (zoomIn && zoomLevel < zoomLevelMax) {
						model.mapViewPosition.zoomIn();
					} else if (!zoomIn && zoomLevel > zoomLevelMin) {
						model.mapViewPosition.zoomOut();
					}
				}
			});
			return button;
		}

		public void setZoomLevelMax(byte zoomLevelMax) {
			this.zoomLevelMax = zoomLevelMax;
		}

		public void setZoomLevelMin(byte zoomLevelMin) {
			this.zoomLevelMin = zoomLevelMin;
		}
	}

	private final Model model = new Model();
	private final FpsCounter fpsCounter;
	private final FrameBuffer frameBuffer;
	private final FrameBufferController frameBufferController;
	private final LayerManager layerManager;
	private final MapZoomControls mapZoomControls;
	private MapScaleBar mapScaleBar;
	private float lastX;
	private float lastY;

	public MapView(Context context) {
		super(context);
		setWillNotDraw(false);
		setBackgroundColor(Color.WHITE);

		this.fpsCounter = new FpsCounter(AndroidGraphicFactory.INSTANCE, this.model.displayModel);
		this.frameBuffer = new FrameBuffer(this.model.frameBufferModel, this.model.displayModel,
				AndroidGraphicFactory.INSTANCE);
		this.frameBufferController = FrameBufferController.create(this.frameBuffer, this.model);

		this.layerManager = new LayerManager(this, this.model.mapViewPosition, AndroidGraphicFactory.INSTANCE);
		this.layerManager.start();
		LayerManagerController.create(this.layerManager, this.model);
		MapViewController.create(this, this.model);

		this.mapScaleBar = new DefaultMapScaleBar(this.model.mapViewPosition, this.model.mapViewDimension,
				AndroidGraphicFactory.INSTANCE, this.model.displayModel);

		this.mapZoomControls = new MapZoomControls(context);
		this.mapZoomControls.setVisibility(GONE);
		addView(this.mapZoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT));
	}

	@Override
	public void destroy() {
		this.layerManager.interrupt();
		this.frameBufferController.destroy();
		this.frameBuffer.destroy();
		if (this.mapScaleBar != null) {
			this.mapScaleBar.destroy();
		}
	}

	@Override
	public Dimension getDimension() {
		return new Dimension(getWidth(), getHeight());
	}

	@Override
	public FpsCounter getFpsCounter() {
		return this.fpsCounter;
	}

	@Override
	public FrameBuffer getFrameBuffer() {
		return this.frameBuffer;
	}

	@Override
	public LayerManager getLayerManager() {
		return this.layerManager;
	}

	@Override
	public MapScaleBar getMapScaleBar() {
		return this.mapScaleBar;
	}

	public MapZoomControls getMapZoomControls() {
		return this.mapZoomControls;
	}

	@Override
	public Model getModel() {
		return this.model;
	}

	@Override
	public void repaint() {
		postInvalidate();
	}

	public void setBuiltInZoomControls(boolean showZoomControls) {
		this.mapZoomControls.setVisibility(showZoomControls ? VISIBLE : GONE);
	}

	@Override
	public void setMapScaleBar(MapScaleBar mapScaleBar) {
		if (this.mapScaleBar != null) {
			this.mapScaleBar.destroy();
		}
		this.mapScaleBar = mapScaleBar;
	}

	/**
	 * Only a drag pans the map here; a pinch or double tap does not zoom it, unlike mapsforge's
	 * MapView, whose touch handling zooms on both.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				this.lastX = event.getX();
				this.lastY = event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				this.model.mapViewPosition.moveCenter(event.getX() - this.lastX, event.getY() - this.lastY);
				this.lastX = event.getX();
				this.lastY = event.getY();
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onDraw(android.graphics.Canvas androidCanvas) {
		GraphicContext graphicContext = AndroidGraphicFactory.createGraphicContext(androidCanvas);
		this.frameBuffer.draw(graphicContext);
		if (this.mapScaleBar != null) {
			this.mapScaleBar.draw(graphicContext);
		}
		this.fpsCounter.draw(graphicContext);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		this.model.mapViewDimension.setDimension(new Dimension(width, height));
	}
}
