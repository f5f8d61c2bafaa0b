/*
 * A type 1 link whose tap runs a WebAction made for it and given its URL.
 */
package com.galtero.structure.links;

import android.content.Context;

import com.galtero.ui.action.Action;
import com.galtero.ui.action.WebAction;

/**
 * A link to a web page.
 */
public class RegularLink extends Link {

	private static final long serialVersionUID = 1L;

	public static final int TYPE = 1;

	private String url;

	public RegularLink(int issueId, int pageId) {
		super(TYPE, issueId, pageId);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public Action getDefaultAction(Context context) {
		WebAction action = new WebAction(context, this);
		// A URL never set with setUrl is passed on as null.
		action.setUrl(url);
		return action;
	}
}
