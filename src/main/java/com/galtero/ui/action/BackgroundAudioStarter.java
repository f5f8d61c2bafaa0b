package com.galtero.ui.action;

import android.view.View;

import com.galtero.GalteRoApplication;
import com.galtero.PageActivity;
import com.galtero.structure.Page;

/**
 * Starts a page's music and keeps it on the gallery positions that it covers.
 */
public class BackgroundAudioStarter {

	/**
	 * One shared starter. setContext must run before startAudio or verifyPositionLandscape.
	 */
	private static BackgroundAudioStarter instance;

	private PageActivity context;
	private int startPosition;
	private int endPosition;
	private boolean everyPage;

	public static synchronized BackgroundAudioStarter getInstance() {
		if (instance == null)
			instance = new BackgroundAudioStarter();
		return instance;
	}

	public void setContext(PageActivity context) {
		this.context = context;
	}

	/**
	 * Starts the page's music for the positions from position up to, not including, endPosition,
	 * or for every position when the page's end is -5, and shows the controls.
	 */
	public void startAudio(int position, int endPosition, Page page) {
		GalteRoApplication app = GalteRoApplication.getInstance();
		app.setBackgroundAudio(page.getMusicUrl(), page.getMusicSequentialPageEnd(), page.getNumber(), context.getIssueId());
		this.startPosition = position;
		this.endPosition = endPosition;
		// -5 marks music that runs on every page. Then no position ever releases it.
		this.everyPage = page.getMusicSequentialPageEnd() == -5;
		View controls = context.getAudioControls();
		controls.setVisibility(View.VISIBLE);
		app.getBackgroundAudio().setControls(controls);
	}

	/**
	 * Releases the music and hides the controls when position lies outside the music's range.
	 */
	public void verifyPositionLandscape(int position) {
		BackgroundAudio audio = GalteRoApplication.getInstance().getBackgroundAudio();
		// endPosition is exclusive: with start 4 and end 6, positions 4 and 5 keep the music and 6
		// releases it.
		if (audio != null && !everyPage && (position < startPosition || position >= endPosition)) {
			audio.release();
			context.hideAudioControlsView();
		}
	}
}
