package com.galtero.origin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galtero.db.DBHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Maps URLs to files in the app's cache folder; the file_cache table of the app database keeps
 * each URL's file name and MIME type.
 */
public class FileCache {

	private final File cacheDir;
	private final DBHelper dbHelper;

	public FileCache(Context context, DBHelper dbHelper) {
		// The folder lies under the app cache dir, which the system may clear. checkFile then
		// finds the row but no file.
		this.cacheDir = new File(context.getCacheDir(), "files");
		this.dbHelper = dbHelper;
	}

	/**
	 * Returns the cached file of url, or null when the URL is not cached.
	 */
	public CachedFileInfo checkFile(String url) {
		Cursor c = dbHelper.getReadableDB().query("file_cache", new String[] { "file_name", "mime_type" },
				"url = ?", new String[] { url }, null, null, null);
		try {
			// A row whose file is gone counts as not cached.
			if (c.moveToFirst() && new File(c.getString(0)).isFile())
				return new CachedFileInfo(c.getString(0), c.getString(1));
			return null;
		} finally {
			c.close();
		}
	}

	/**
	 * Stores the content of url with its MIME type (may be null), replacing an earlier copy.
	 */
	public void storeFile(String url, InputStream content, String mimeType) throws IOException {
		// The folder is made on the first store. If it cannot be created, the store stops before
		// any file is written.
		if (!cacheDir.isDirectory() && !cacheDir.mkdirs())
			throw new IOException("Cannot create " + cacheDir);
		// The file name is the 40-character SHA-1 hex of the URL, so the same URL always writes
		// the same file.
		File file = new File(cacheDir, fileNameFor(url));
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			// The copy runs to the end of the stream. content is not closed here; the caller owns
			// it.
			while ((n = content.read(buffer)) > 0)
				out.write(buffer, 0, n);
		} finally {
			out.close();
		}
		// The table row is written only after the whole copy has succeeded.
		ContentValues cv = new ContentValues();
		cv.put("url", url);
		cv.put("file_name", file.getAbsolutePath());
		cv.put("mime_type", mimeType);
		dbHelper.getWritableDB().replace("file_cache", null, cv);
	}

	private static String fileNameFor(String url) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-1, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	public static class CachedFileInfo {
		private final String fileName;
		private final String mimeType;

		public CachedFileInfo(String fileName, String mimeType) {
			this.fileName = fileName;
			this.mimeType = mimeType;
		}

		public String getFileName() {
			return fileName;
		}

		public boolean hasMimeType() {
			// An empty string counts as no MIME type.
			return mimeType != null && mimeType.length() > 0;
		}

		public String getMimetype() {
			return mimeType;
		}
	}
}
