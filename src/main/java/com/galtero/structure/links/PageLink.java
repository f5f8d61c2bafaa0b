package com.galtero.structure.links;

/**
 * A link to another page of the issue; the page number is 1-based.
 */
public class PageLink extends Link {

	private static final long serialVersionUID = 1L;

	public static final int TYPE = 4;

	/**
	 * The number is 1-based, unlike Page.getNumber, which is 0-based. Page 1 here is issue index
	 * 0.
	 */
	private int pageNumber;

	public PageLink(int issueId, int pageId) {
		super(TYPE, issueId, pageId);
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
}
