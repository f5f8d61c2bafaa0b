package com.galtero.ui.mediadeck;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

/**
 * Grows a view's layout width and height by the deltas over the duration, or shrinks them back.
 * Each step sets new layout params, so params saved before the animation keep the old size.
 */
public class ViewGroupResizeAnimation extends Animation {

	private final View view;
	private final int deltaWidth;
	private final int deltaHeight;
	private int startWidth;
	private int startHeight;
	private int direction;

	/**
	 * fillAfter keeps the animation's end state applied once it is over.
	 */
	public ViewGroupResizeAnimation(View view, int durationMs, int deltaWidth, int deltaHeight, boolean fillAfter) {
		this.view = view;
		this.deltaWidth = deltaWidth;
		this.deltaHeight = deltaHeight;
		setDuration(durationMs);
		setFillAfter(fillAfter);
	}

	/**
	 * Starts the animation on the view: growing when toFullScreen, else shrinking.
	 */
	public void runAnimation(boolean toFullScreen) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// The start size is read at each run, so shrinking starts from the grown size.
		startWidth = params.width;
		startHeight = params.height;
		direction = toFullScreen ? 1 : -1;
		view.startAnimation(this);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// A copy keeps the current params' rules while the size changes.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) view.getLayoutParams());
		// For example, with delta 200 at halfway: growing from 400 gives 500, and shrinking from
		// 600 also gives 500.
		params.width = startWidth + (int) (direction * deltaWidth * interpolatedTime);
		params.height = startHeight + (int) (direction * deltaHeight * interpolatedTime);
		view.setLayoutParams(params);
	}

	@Override
	public boolean willChangeBounds() {
		// The view's size changes while the animation runs.
		return true;
	}
}
