package com.galtero.helper;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.galtero.GalteRoApplication;

/**
 * Display sizes read from the application's current display metrics.
 */
public class DisplayHelper {

	private static DisplayHelper instance;

	public static synchronized DisplayHelper getInstance() {
		if (instance == null)
			instance = new DisplayHelper();
		return instance;
	}

	private DisplayMetrics getMetrics() {
		// The metrics are read on every call, so the sizes follow rotation instead of keeping the
		// values from first use.
		return GalteRoApplication.getContext().getResources().getDisplayMetrics();
	}

	public int getDisplayWidth() {
		return getMetrics().widthPixels;
	}

	public int getDisplayHeight() {
		return getMetrics().heightPixels;
	}

	/**
	 * A height in dp turned into pixels.
	 */
	public int getPhysViewHeight(float dp) {
		// For example, 48 dp at density 2.0 gives 96 px, rounded to the nearest pixel.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getMetrics()));
	}
}
