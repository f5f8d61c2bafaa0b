/*
 * Holds the display state for one link overlay: a half-transparent colour and an optional icon,
 * both taken from the activator's link. It also keeps visibility and background flags, which start
 * false and are set by callers.
 */
package com.galtero.ui.layer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.VFWmagazine.VFWmagazine.R;
import com.galtero.Config;
import com.galtero.GalteRoApplication;
import com.galtero.helper.BitmapHelper;
import com.galtero.origin.FileCache;
import com.galtero.structure.links.Link;
import com.galtero.structure.links.VideoMP4Link;

public class LinkviewData {

	private static final String TAG = "LinkviewData";
	private static final boolean DEBUG = false;
	private boolean isBackgroundShow = false;
	private LinkActivator linkActivator;
	private boolean isVisible;
	private int color;
	private Bitmap icon;

	public LinkviewData(LinkActivator linkActivator) {
		this.linkActivator = linkActivator;
		this.isVisible = false;
		Link link = linkActivator.getLink();

		int c = link.getColor();
		// Alpha 127 of 255 makes the link colour roughly half transparent and keeps its RGB
		// values.
		this.color = Color.argb(127, Color.red(c), Color.green(c), Color
				.blue(c));

		String iconUrl = link.getSmallIconUrl();
		// An empty URL is treated the same as a missing one.
		if (iconUrl == null || iconUrl.equals("")) {
			iconUrl = null;
		} else {
			iconUrl = Config.formAbsoluteUrl(link.getIssueId(), iconUrl);
		}

		if (iconUrl != null && !iconUrl.equals("")) {
			FileCache pfc = GalteRoApplication.getInstance().getFileCacheInstance();
			// The icon is read only if the cache already holds the file; nothing is fetched here,
			// so an uncached icon stays null.
			FileCache.CachedFileInfo iconInfo = pfc.checkFile(iconUrl);
			if (iconInfo != null) {
				icon = BitmapHelper.loadFromFile(iconInfo.getFileName(), null);
			}
		}

		// video MP4 link
		if (link.getType() == VideoMP4Link.TYPE) {
			VideoMP4Link vlk = (VideoMP4Link) link;
			String previewIconUrl = vlk.getSmallIconUrl();
			// A non-autoplay MP4 link with no small icon falls back to the bundled play image. An
			// autoplay link in the same case keeps a null icon.
			if (!vlk.isAutoPlay() && (previewIconUrl == null || previewIconUrl.trim().equals(""))) {
				icon = BitmapFactory.decodeResource(GalteRoApplication.getContext().getResources(), R.drawable.backgroundaudioplay);
			}
		}
	}

	public LinkActivator getLinkActivator() {
		return linkActivator;
	}

	public void setBackgroundShow(boolean isShow) {
		isBackgroundShow = isShow;
	}

	public boolean isBackgroundShow() {
		return isBackgroundShow;
	}

	public int getColor() {
		return color;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean b) {
		isVisible = b;
	}

}
