package com.galtero.ui.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.galtero.origin.StatsCollector;
import com.galtero.structure.links.Link;

import java.util.ArrayList;
import java.util.List;

/**
 * A gallery page: the three layers of PageViewLayout with the touch handling of a zoomable page.
 * Only a completed single tap reaches the favorite zone and the links; a pinch zooms the layers
 * about its focus and, zoomed, a drag pans them. The page's HTML can switch links and zoom off.
 */
public class PDFViewLayout extends PageViewLayout implements VideoEnabledWebChromeClient.ILinkModeSwitcher {

	/**
	 * Zoom stays between 1x and 4x.
	 */
	private static final float MAX_SCALE = 4f;

	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	/**
	 * Stays -1 for the placeholder, which reports no page view.
	 */
	private int pageIdForStats = -1;
	private boolean pageLinksEnabled = true;
	private boolean zoomEnabled = true;
	private boolean scaling;
	private boolean scrolling;
	private float scale = 1f;
	private float translateX;
	private float translateY;

	public PDFViewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initGestures(context);
	}

	public PDFViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGestures(context);
	}

	public PDFViewLayout(Context context) {
		super(context);
		initGestures(context);
	}

	private void initGestures(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Zoomed, the page keeps the whole gesture, so a drag pans it whichever way it goes.
				if (scale > 1f)
					getParent().requestDisallowInterceptTouchEvent(true);
				// Returning true on down lets the detector report the taps and scrolls that
				// follow.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				onTap(e);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Unzoomed drags are left to the gallery. During a pinch, the scale detector moves
				// the page.
				if (scale <= 1f || scaling)
					return false;
				scrolling = true;
				// distance is the previous position minus the current one, so subtracting it moves
				// the page with the finger.
				zoomTo(scale, translateX - distanceX, translateY - distanceY);
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				if (!zoomEnabled)
					return false;
				scaling = true;
				// From here on, the gallery may not take the gesture for a page turn.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// For example, scale 2 and factor 3 give 6, which is clamped to 4; the ratio is
				// then 2.
				float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				float ratio = newScale / scale;
				float fx = detector.getFocusX();
				float fy = detector.getFocusY();
				// This keeps the focus fixed. With focus 100, translate 0 and ratio 2, the new
				// translate is -100, and the page point under the fingers stays at 100.
				zoomTo(newScale, fx - (fx - translateX) * ratio, fy - (fy - translateY) * ratio);
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				scaling = false;
			}
		});
	}

	/**
	 * Scales the layers from the layout's top-left corner and moves them, keeping the page over
	 * the whole layout.
	 */
	private void zoomTo(float newScale, float x, float y) {
		scale = newScale;
		// Translation stays between width*(1-scale) and 0, so no gap shows at either edge. At
		// scale 2 and width 500, it lies in -500..0.
		translateX = Math.max(getWidth() * (1 - newScale), Math.min(0, x));
		translateY = Math.max(getHeight() * (1 - newScale), Math.min(0, y));
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// With the pivot at top-left, the translation alone places the page.
			child.setPivotX(0);
			child.setPivotY(0);
			child.setScaleX(scale);
			child.setScaleY(scale);
			child.setTranslationX(translateX);
			child.setTranslationY(translateY);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to both detectors, and returning true keeps the gesture here.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			scrolling = false;
		return true;
	}

	/**
	 * A completed single tap, taken to the page's own coordinates: the favorite zone first, then
	 * the links.
	 */
	private void onTap(MotionEvent e) {
		MotionEvent tap = MotionEvent.obtain(e);
		// This undoes the zoom: screen x 300 at scale 2 with translate -100 becomes page x 200.
		tap.setLocation((e.getX() - translateX) / scale, (e.getY() - translateY) / scale);
		// The base layout checks the favorite zone first. The links get the tap only if the zone
		// does not take it and links are enabled.
		if (!super.onTouchEvent(tap) && pageLinksEnabled)
			linksLayer.hit((int) tap.getX(), (int) tap.getY(), true);
		// The copy made by obtain has to be recycled.
		tap.recycle();
	}

	public boolean isOnScaleOrScrollGesture() {
		return scaling || scrolling;
	}

	public void setPageIndex(int[] pageIndex) {
		imageLayer.setPageIndex(pageIndex);
	}

	/**
	 * Shows the page bitmaps; width x height, in page units, become the links layer's bounds
	 * where no links set them.
	 */
	public void setSrc(String[] names, Bitmap[] bitmaps, String[] pdfUrls, ArrayList<List<Link>> links, int width, int height) {
		if (bitmaps.length == 1)
			imageLayer.setSrc(bitmaps[0]);
		else
			imageLayer.setSrc(bitmaps);
		// Only the first call sets the bounds; later calls keep them.
		if (linksLayer.getBounds() == null)
			linksLayer.setBounds(width, height);
	}

	/**
	 * The shown page's id, -1 for the placeholder; reported as the current page when attached.
	 */
	public void setPageIdForStats(int pageId) {
		pageIdForStats = pageId;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The placeholder's -1 is never reported.
		if (pageIdForStats != -1)
			StatsCollector.getInstance().setCurrentPageId(pageIdForStats);
	}

	@Override
	public void enablePageLinksByJavascriptAlert(boolean enablePageLinks) {
		pageLinksEnabled = enablePageLinks;
	}

	@Override
	public void disableZoomByJavascriptAlert(boolean preventZoom) {
		zoomEnabled = !preventZoom;
		// Turning zoom off also resets the page to 1x at the origin.
		if (preventZoom)
			zoomTo(1f, 0, 0);
	}
}
