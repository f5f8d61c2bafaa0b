package com.galtero.helper;

import android.graphics.Bitmap;

/**
 * Holds one bitmap in the application's bitmap cache.
 */
public class BitmapDebugContainer {

	private final Bitmap bitmap;

	/**
	 * The bitmap is held, not copied, so recycling it elsewhere also affects this cache entry.
	 */
	public BitmapDebugContainer(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
