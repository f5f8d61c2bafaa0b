package com.galtero;

import android.net.Uri;

import com.VFWmagazine.VFWmagazine.R;

/**
 * Content server settings. The base URL is the string resource content_base_url; an issue's
 * files lie in the folder named by its id below it.
 */
public class Config {

	/**
	 * A URL with a scheme is returned as it is; a relative one is resolved against the issue's
	 * folder, e.g. "icons/a.png" for issue 7 gives content_base_url + "7/icons/a.png".
	 */
	public static String formAbsoluteUrl(int issueId, String url) {
		if (Uri.parse(url).getScheme() != null)
			return url;
		String base = GalteRoApplication.getContext().getString(R.string.content_base_url);
		// A leading slash is dropped, so "/a.png" and "a.png" name the same file of the issue.
		return base + issueId + "/" + (url.startsWith("/") ? url.substring(1) : url);
	}
}
