package com.galtero.ui.action;

import android.content.Context;

import com.galtero.structure.links.Link;

/**
 * What a tap on a link (or on the news deck, where the link is null) does.
 */
public abstract class Action {

	protected Context context;
	protected Link link;
	/**
	 * Read by subclasses. WebAction opens its deck from the left when this is set.
	 */
	protected boolean rightPageActionFlag;

	public Action(Context context, Link link) {
		this.context = context;
		this.link = link;
	}

	/**
	 * Set for a link on the right-hand page of a spread.
	 */
	public void setRightPageActionFlag(boolean flag) {
		rightPageActionFlag = flag;
	}

	/**
	 * Runs on a tap on the link.
	 */
	public abstract void action();
}
