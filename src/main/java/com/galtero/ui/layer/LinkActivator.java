package com.galtero.ui.layer;

import android.graphics.RectF;

import com.galtero.structure.links.Link;
import com.galtero.ui.action.Action;

/**
 * A link with its rectangle in page units and the action that a tap on it runs.
 */
public class LinkActivator {

	private final Action action;
	private final Link link;
	private final RectF rect;

	public LinkActivator(Action action, Link link, RectF rect) {
		this.action = action;
		this.link = link;
		// The rectangle is kept by reference, so changing it moves the link's hit area.
		this.rect = rect;
	}

	public Link getLink() {
		return link;
	}

	public RectF getRect() {
		return rect;
	}

	/**
	 * Runs the link's action, if it has one.
	 */
	public void activate() {
		// A link without an action still counts as hit; the tap just does nothing.
		if (action != null)
			action.action();
	}
}
