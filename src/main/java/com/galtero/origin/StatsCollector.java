package com.galtero.origin;

import android.content.ContentValues;

import com.galtero.GalteRoApplication;
import com.galtero.db.DBHelper;

/**
 * Records usage in the stats table of the app database: page views and news clicks.
 */
public class StatsCollector {

	public static final String EVENT_PAGE_VIEW = "page_view";
	public static final String EVENT_NEWS_CLICK = "news_click";

	private final DBHelper dbHelper;
	/**
	 * This is -1 until the first page is set, so events before that record page -1.
	 */
	private int currentPageId = -1;

	public StatsCollector(DBHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	/**
	 * The application's one collector.
	 */
	public static StatsCollector getInstance() {
		return GalteRoApplication.getStatsCollectorInstance();
	}

	/**
	 * Records a page view when the id differs from the current page's.
	 */
	public void setCurrentPageId(int pageId) {
		// Repeated calls for the same page record one view. Coming back to a page after another
		// records a new view.
		if (pageId != currentPageId) {
			currentPageId = pageId;
			record(EVENT_PAGE_VIEW, null);
		}
	}

	public void reportNewsClick(String url) {
		record(EVENT_NEWS_CLICK, url);
	}

	private void record(String event, String url) {
		ContentValues cv = new ContentValues();
		cv.put("event", event);
		// Each event carries the page shown at that moment, so news clicks are tied to a page.
		cv.put("page_id", currentPageId);
		cv.put("url", url);
		// The time is in milliseconds since the epoch.
		cv.put("time", System.currentTimeMillis());
		dbHelper.getWritableDB().insert("stats", null, cv);
	}
}
