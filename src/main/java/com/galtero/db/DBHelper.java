/*
 * Opens two separate SQLite files, each through its own SQLiteOpenHelper at version 1, and creates
 * their tables the first time each file is opened. getReadableDB and getWritableDB both reach the
 * app database, while getRolloverDB always opens the rollover one for writing.
 */
package com.galtero.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app database (wishlist, redirections, file cache, stats) and the rollover database.
 */
public class DBHelper {

	private static final String APP_DB_NAME = "galtero.db";
	private static final String ROLLOVER_DB_NAME = "rollovers.db";
	/**
	 * Both onUpgrade methods are empty, so raising this leaves existing tables unchanged; new
	 * tables appear only when a file is first created.
	 */
	private static final int VERSION = 1;

	private final SQLiteOpenHelper appDb;
	private final SQLiteOpenHelper rolloverDb;

	public DBHelper(Context context) {
		appDb = new SQLiteOpenHelper(context, APP_DB_NAME, null, VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE wishlist (wiid INTEGER, wrolloverid INTEGER)");
				db.execSQL("CREATE TABLE wishlist_checkbox (w_checkbox_rid INTEGER)");
				// Because of this constraint, a second row with the same issue, link and source
				// URL is overwritten by a replace, and a plain insert of it fails.
				db.execSQL("CREATE TABLE redirect2 (issue_id INTEGER, link_id INTEGER, source_url TEXT, resource_url TEXT,"
						+ " UNIQUE (issue_id, link_id, source_url))");
				// url is the key, so FileCache.storeFile's replace keeps one row per URL.
				db.execSQL("CREATE TABLE file_cache (url TEXT PRIMARY KEY, file_name TEXT, mime_type TEXT)");
				db.execSQL("CREATE TABLE stats (event TEXT, page_id INTEGER, url TEXT, time INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		rolloverDb = new SQLiteOpenHelper(context, ROLLOVER_DB_NAME, null, VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE rollovers (roll_id INTEGER PRIMARY KEY, roll_page_id INTEGER, roll_imageURL TEXT,"
						+ " roll_title TEXT, roll_titleColor INTEGER, roll_description TEXT, roll_descriptionColor INTEGER,"
						+ " roll_price TEXT, roll_priceColor INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public SQLiteDatabase getReadableDB() {
		return appDb.getReadableDatabase();
	}

	public SQLiteDatabase getWritableDB() {
		return appDb.getWritableDatabase();
	}

	public SQLiteDatabase getRolloverDB() {
		return rolloverDb.getWritableDatabase();
	}
}
