package com.galtero.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Gallery;

/**
 * Gallery of issue pages that turns exactly one page per fling. It takes a mostly horizontal
 * one-finger drag from its children, unless a child asked it not to intercept, so pages keep their
 * taps and pinches while a swipe still turns the page.
 */
@SuppressWarnings("deprecation")
public class OnePageGallery extends Gallery {

	/**
	 * How far a finger may move before the move counts as a drag, scaled to the screen density.
	 */
	private final int touchSlop;
	private float downX, downY;

	public OnePageGallery(Context context) {
		this(context, null);
	}

	public OnePageGallery(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.galleryStyle);
	}

	public OnePageGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// The gallery's own gesture detector needs the down event to follow the drag.
			onTouchEvent(ev);
			// The down is never intercepted, so the children still receive it.
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			// Only a single-finger drag past the slop that is more horizontal than vertical is
			// taken. A second finger leaves the pinch to the page.
			return ev.getPointerCount() == 1 && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
		default:
			return false;
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A finger moving right turns to the previous page. If either event is null, the fling
		// turns to the next page.
		boolean toPrevious = e1 != null && e2 != null && e2.getX() > e1.getX();
		// A D-pad key moves by exactly one item, whatever the fling's velocity.
		onKeyDown(toPrevious ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
}
