package com.galtero.structure.links;

import android.content.Context;

import com.galtero.ui.action.Action;

import java.io.Serializable;

/**
 * A link on a page: a rectangle in page units with a type, a colour and an optional icon.
 */
public abstract class Link implements Serializable {

	/**
	 * Links travel inside a serialized Page, so every field a subclass adds must be Serializable
	 * too.
	 */
	private static final long serialVersionUID = 1L;

	private final int type;
	private final int issueId;
	private final int pageId;
	/**
	 * The id is 0 until setId is called.
	 */
	private int id;
	/**
	 * The values are stored as given; nothing makes x1 smaller than x2 or y1 smaller than y2.
	 */
	private float x1, y1, x2, y2;
	private int color;
	private String smallIconUrl;

	protected Link(int type, int issueId, int pageId) {
		this.type = type;
		this.issueId = issueId;
		this.pageId = pageId;
	}

	public int getType() {
		return type;
	}

	public int getIssueId() {
		return issueId;
	}

	public int getPageId() {
		return pageId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setRect(float x1, float y1, float x2, float y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	public float getX1() {
		return x1;
	}

	public float getY1() {
		return y1;
	}

	public float getX2() {
		return x2;
	}

	public float getY2() {
		return y2;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getSmallIconUrl() {
		return smallIconUrl;
	}

	public void setSmallIconUrl(String smallIconUrl) {
		this.smallIconUrl = smallIconUrl;
	}

	/**
	 * The action that a tap on the link runs, or null where there is none.
	 */
	public Action getDefaultAction(Context context) {
		// This is the default for link types without a tap action. RegularLink overrides it.
		return null;
	}
}
