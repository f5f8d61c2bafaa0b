/*
 * Describes a video link whose default action is a WebAction carrying the video URL; run from the
 * page activity, that action shows the URL in the two-sided media deck.
 */
package com.galtero.structure.links;

import android.content.Context;

import com.galtero.ui.action.Action;
import com.galtero.ui.action.WebAction;

/**
 * A link to an MP4 video, which the media deck's web view plays.
 */
public class VideoMP4Link extends Link {

	private static final long serialVersionUID = 1L;

	/**
	 * This type number is handed to Link's constructor for every instance.
	 */
	public static final int TYPE = 2;

	private String videoUrl;
	private boolean autoPlay;

	public VideoMP4Link(int issueId, int pageId) {
		super(TYPE, issueId, pageId);
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public boolean isAutoPlay() {
		return autoPlay;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	@Override
	public Action getDefaultAction(Context context) {
		WebAction action = new WebAction(context, this);
		// The URL is copied into the action when it is made, so a later setVideoUrl does not
		// change an action already built.
		action.setUrl(videoUrl);
		return action;
	}
}
