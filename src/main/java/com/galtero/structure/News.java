/*
 * Holds one issue's news for the whole process in a singleton built when the class loads.
 * PageActivity sets all three values together each time it opens, replacing the previous issue's,
 * with null where an extra is missing.
 */
package com.galtero.structure;

import android.graphics.Bitmap;

/**
 * The open issue's news: its URL, the editor's text and an icon.
 */
public class News {

	private static final News instance = new News();

	private String issueNewsUrl;
	private String issueNewsText;
	private Bitmap issueNewsIcon;

	public static News getInstance() {
		return instance;
	}

	public void setIssueNews(String url, String text, Bitmap icon) {
		issueNewsUrl = url;
		issueNewsText = text;
		issueNewsIcon = icon;
	}

	public String getIssueNewsUrl() {
		return issueNewsUrl;
	}

	public String getIssueNewsText() {
		return issueNewsText;
	}

	public Bitmap getIssueNewsIcon() {
		return issueNewsIcon;
	}
}
