/*
 * Gives the whole process one reachable application object: onCreate stores it in a static field,
 * and getInstance(), getContext() and the static getters read it from there. Each service is
 * created on its first request and then kept; FileCache and StatsCollector both receive the one
 * DBHelper from getDatabaseHelper(). The static getters lock the class and the instance getters
 * lock the object, so the two kinds do not exclude each other. The rest is shared UI state read by
 * the page screen: the current background audio, the registered HTML overlays, the full-screen
 * video web view and the two layouts for video switching.
 */
package com.galtero;

import android.app.Application;
import android.content.Context;
import android.support.v4.util.LruCache;
import android.view.ViewGroup;

import com.galtero.db.DBHelper;
import com.galtero.helper.BitmapDebugContainer;
import com.galtero.helper.GalleryBitmapTable;
import com.galtero.origin.FileCache;
import com.galtero.origin.StatsCollector;
import com.galtero.structure.Page;
import com.galtero.ui.action.BackgroundAudio;
import com.galtero.ui.layer.VideoEnabledWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the app-wide services, created on first use, the background audio, the
 * registered HTML overlays and the two layouts that HTML video switches between.
 */
public class GalteRoApplication extends Application {

	/**
	 * LruCache counts entries, not bytes, unless sizeOf is overridden, so this caps the bitmap
	 * cache at 32 containers whatever their size.
	 */
	private static final int BITMAP_CACHE_ENTRIES = 32;

	/**
	 * Set only in onCreate; every static accessor dereferences it, so calling one before the
	 * application is created throws a NullPointerException.
	 */
	private static GalteRoApplication instance;

	private DBHelper databaseHelper;
	private FileCache fileCache;
	private GalleryBitmapTable galleryBitmapTable;
	private StatsCollector statsCollector;
	private LruCache<String, BitmapDebugContainer> bitmapCache;

	private Page currentPageLeft;
	private BackgroundAudio backgroundAudio;

	/**
	 * contains() and remove() compare with equals(), and register skips a view already present, so
	 * one unregister call is enough to take a view out.
	 */
	private final List<VideoEnabledWebView> htmlOverlays = new ArrayList<VideoEnabledWebView>();
	private VideoEnabledWebView htmlVideoFullScreenWebView;
	private ViewGroup htmlVideoSwitchingNonVideoLayout;
	private ViewGroup htmlVideoSwitchingVideoLayout;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static GalteRoApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	public static synchronized GalleryBitmapTable getGalleryBitmapTable() {
		if (instance.galleryBitmapTable == null)
			instance.galleryBitmapTable = new GalleryBitmapTable();
		return instance.galleryBitmapTable;
	}

	public static synchronized StatsCollector getStatsCollectorInstance() {
		if (instance.statsCollector == null)
			instance.statsCollector = new StatsCollector(instance.getDatabaseHelper());
		return instance.statsCollector;
	}

	public synchronized DBHelper getDatabaseHelper() {
		if (databaseHelper == null)
			databaseHelper = new DBHelper(this);
		return databaseHelper;
	}

	public synchronized FileCache getFileCacheInstance() {
		if (fileCache == null)
			fileCache = new FileCache(this, getDatabaseHelper());
		return fileCache;
	}

	public synchronized LruCache<String, BitmapDebugContainer> getBitmapCache() {
		if (bitmapCache == null)
			bitmapCache = new LruCache<String, BitmapDebugContainer>(BITMAP_CACHE_ENTRIES);
		return bitmapCache;
	}

	public void setCurrentPageLeft(Page page) {
		currentPageLeft = page;
	}

	/**
	 * Releases the current audio and starts the new one, unless that URL is already playing for
	 * the same issue and start page.
	 */
	public void setBackgroundAudio(String url, int sequentialPageEnd, int startPage, int issueId) {
		// Reuse needs a live player and all three keys to match. For example, the same url and
		// issue with start page 4 instead of 2 releases the old player and makes a new one.
		// sequentialPageEnd is not compared, so a call that differs only there keeps the current
		// player.
		if (backgroundAudio != null) {
			if (!backgroundAudio.isReleased() && backgroundAudio.getUrl().equals(url)
					&& backgroundAudio.getIssueId() == issueId && backgroundAudio.getStartPage() == startPage)
				return;
			backgroundAudio.release();
		}
		backgroundAudio = new BackgroundAudio(url, sequentialPageEnd, startPage, issueId);
	}

	public BackgroundAudio getBackgroundAudio() {
		return backgroundAudio;
	}

	public void registerHtmlOverlay(VideoEnabledWebView view) {
		if (!htmlOverlays.contains(view))
			htmlOverlays.add(view);
	}

	public void unregisterHtmlOverlay(VideoEnabledWebView view) {
		htmlOverlays.remove(view);
	}

	public List<VideoEnabledWebView> getHtmlOverlays() {
		// Returns the list itself, so a caller's changes alter the registry; PageActivity iterates
		// it in onPause and onResume.
		return htmlOverlays;
	}

	/**
	 * The web view whose video is full screen; null clears it.
	 */
	public void registerHtmlVideoFullScreenWebView(VideoEnabledWebView view) {
		htmlVideoFullScreenWebView = view;
	}

	public VideoEnabledWebView getHtmlVideoFullScreenWebView() {
		return htmlVideoFullScreenWebView;
	}

	public void setHtmlVideoSwitchingLayouts(ViewGroup nonVideoLayout, ViewGroup videoLayout) {
		htmlVideoSwitchingNonVideoLayout = nonVideoLayout;
		htmlVideoSwitchingVideoLayout = videoLayout;
	}

	public ViewGroup getHtmlVideoSwitchingNonVideoLayout() {
		return htmlVideoSwitchingNonVideoLayout;
	}

	public ViewGroup getHtmlVideoSwitchingVideoLayout() {
		return htmlVideoSwitchingVideoLayout;
	}
}
