package com.galtero.helper;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The page bitmaps, decoded on first request and kept in a bounded table.
 */
public class GalleryBitmapTable {

	private static final int MAX_BITMAPS = 8;

	private final LruCache<String, Bitmap> table = new LruCache<String, Bitmap>(MAX_BITMAPS);
	private final byte[] tempBuffer = new byte[16 * 1024];

	/**
	 * Returns null when the file cannot be decoded.
	 */
	public synchronized Bitmap getBitmap(String fileName) {
		Bitmap bitmap = table.get(fileName);
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = BitmapHelper.loadFromFile(fileName, tempBuffer);
			if (bitmap != null)
				table.put(fileName, bitmap);
		}
		return bitmap;
	}
}
