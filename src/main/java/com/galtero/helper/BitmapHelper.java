package com.galtero.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapHelper {

	/**
	 * Decodes an image file, using tempBuffer as the decoder's temporary storage when given.
	 * Returns null when the file is missing or is not an image.
	 */
	public static Bitmap loadFromFile(String fileName, byte[] tempBuffer) {
		// A missing path or a directory returns null before the decoder runs.
		if (fileName == null || !new File(fileName).isFile())
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (tempBuffer != null)
			options.inTempStorage = tempBuffer;
		return BitmapFactory.decodeFile(fileName, options);
	}
}
