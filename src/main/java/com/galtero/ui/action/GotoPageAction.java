package com.galtero.ui.action;

import android.content.Context;

import com.galtero.PageActivity;
import com.galtero.structure.links.Link;

/**
 * Shows another page of the issue.
 */
public class GotoPageAction extends Action {

	private int pageNumber;

	public GotoPageAction(Context context, Link link) {
		super(context, link);
	}

	/**
	 * The 1-based number of the page to show.
	 */
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	@Override
	public void action() {
		// showPage takes a 0-based index, so page 1 is index 0. In any other context the tap does
		// nothing.
		if (context instanceof PageActivity)
			((PageActivity) context).showPage(pageNumber - 1);
	}
}
