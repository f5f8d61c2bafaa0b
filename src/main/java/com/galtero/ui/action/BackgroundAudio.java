package com.galtero.ui.action;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.VFWmagazine.VFWmagazine.R;

import java.io.IOException;

/**
 * Music that plays behind the pages from its start page up to its sequential end page. The
 * player is prepared asynchronously and starts once prepared.
 */
public class BackgroundAudio implements MediaPlayer.OnPreparedListener {

	private static final String LOG_TAG = "BackgroundAudio";

	private final String url;
	private final int sequentialPageEnd;
	private final int startPage;
	private final int issueId;

	private MediaPlayer player;
	/**
	 * Start and pause are only valid once the player is prepared; this flag guards those calls.
	 */
	private boolean prepared;
	private Button playPauseButton;

	public BackgroundAudio(String url, int sequentialPageEnd, int startPage, int issueId) {
		this.url = url;
		this.sequentialPageEnd = sequentialPageEnd;
		this.startPage = startPage;
		this.issueId = issueId;
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		try {
			player.setDataSource(url);
			// Preparing asynchronously keeps the caller from waiting on the stream. onPrepared
			// starts playback.
			player.prepareAsync();
		} catch (IOException e) {
			Log.w(LOG_TAG, "Cannot play " + url, e);
			// If the data source fails, the player is freed at once, so isReleased reports true.
			release();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		mp.start();
		updateButton();
	}

	public String getUrl() {
		return url;
	}

	public int getIssueId() {
		return issueId;
	}

	public int getStartPage() {
		return startPage;
	}

	public int getSequentialPageEnd() {
		return sequentialPageEnd;
	}

	public boolean isReleased() {
		return player == null;
	}

	public boolean isPlaying() {
		return player != null && prepared && player.isPlaying();
	}

	/**
	 * Stops and frees the player; may be called again.
	 */
	public void release() {
		if (player != null) {
			player.release();
			player = null;
		}
		// After release, isPlaying is false, so the button shows play.
		updateButton();
	}

	/**
	 * Binds the controls' play/pause button, which shows what a tap on it will do.
	 */
	public void setControls(View controls) {
		playPauseButton = (Button) controls.findViewById(R.id.audio_play_pause);
		playPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePause();
			}
		});
		// If preparing already finished, the button still shows the current state.
		updateButton();
	}

	private void togglePause() {
		// Taps before preparing finishes, or after release, do nothing.
		if (player != null && prepared) {
			if (player.isPlaying())
				player.pause();
			else
				player.start();
			updateButton();
		}
	}

	private void updateButton() {
		if (playPauseButton != null)
			playPauseButton.setText(isPlaying() ? R.string.audio_pause : R.string.audio_play);
	}
}
