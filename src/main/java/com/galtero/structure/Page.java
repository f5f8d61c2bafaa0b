package com.galtero.structure;

import com.galtero.structure.links.Link;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of an issue. The number is the page's issue index (0-based) and also its sequential
 * place in the issue; the name is what is shown ("1", "2", ...). Sizes are in page units, the
 * units of the link rectangles.
 */
public class Page implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int id;
	private final int number;
	private final String name;
	private final String largeFileName;
	private final int largeViewWidth;
	private final int largeViewHeight;
	private String pdfUrl;
	/**
	 * Page travels in an Intent as Serializable, so the links and each field they hold must be
	 * Serializable too.
	 */
	private final ArrayList<Link> links = new ArrayList<Link>();
	private boolean musicAutostart;
	private String musicUrl;
	/**
	 * This is -1 while setMusic has not been called.
	 */
	private int musicSequentialPageEnd = -1;
	private boolean favorite;
	private byte state;

	/**
	 * number must equal the page's issue index, because PageActivity shows a page by its number.
	 */
	public Page(int id, int number, String name, String largeFileName, int largeViewWidth, int largeViewHeight) {
		this.id = id;
		this.number = number;
		this.name = name;
		this.largeFileName = largeFileName;
		this.largeViewWidth = largeViewWidth;
		this.largeViewHeight = largeViewHeight;
	}

	public int getId() {
		return id;
	}

	public int getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	/**
	 * This is the same value as getNumber, since the issue index is also the sequential place.
	 */
	public int getSequentialPage() {
		return number;
	}

	public String getLargeFileName() {
		return largeFileName;
	}

	public int getLargeViewWidth() {
		return largeViewWidth;
	}

	public int getLargeViewHeight() {
		return largeViewHeight;
	}

	public String getPdfUrl() {
		return pdfUrl;
	}

	public void addLink(Link link) {
		links.add(link);
	}

	public int getLinksSize() {
		return links.size();
	}

	public Link getLinkAt(int index) {
		return links.get(index);
	}

	public List<Link> getLinksAsList() {
		// This is the live list, so changes made through it change the page.
		return links;
	}

	/**
	 * Music that starts on this page (when autostart is set) and plays up to, not including,
	 * the page whose sequential number is sequentialPageEnd; -5 plays it on every page.
	 */
	public void setMusic(String url, boolean autostart, int sequentialPageEnd) {
		musicUrl = url;
		musicAutostart = autostart;
		musicSequentialPageEnd = sequentialPageEnd;
	}

	public boolean getMusicAutostart() {
		return musicAutostart;
	}

	public String getMusicUrl() {
		return musicUrl;
	}

	public int getMusicSequentialPageEnd() {
		return musicSequentialPageEnd;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public byte getState() {
		return state;
	}

	public void setState(byte state) {
		this.state = state;
	}
}
