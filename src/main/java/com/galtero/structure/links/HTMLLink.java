package com.galtero.structure.links;

/**
 * An HTML overlay: its page is shown in a web view over the link's rectangle, and the page's
 * resources are served from the file cache.
 */
public class HTMLLink extends Link {

	private static final long serialVersionUID = 1L;

	/**
	 * The type code is stored in Link; each subclass passes its own.
	 */
	public static final int TYPE = 19;

	private String htmlUrl;
	private String[] resourceUrls;

	public HTMLLink(int issueId, int pageId) {
		super(TYPE, issueId, pageId);
	}

	public String getHTMLUrl() {
		return htmlUrl;
	}

	public void setHTMLUrl(String htmlUrl) {
		this.htmlUrl = htmlUrl;
	}

	public String[] getResourceUrls() {
		// This is the array itself, not a copy. It is null until setResourceUrls is called.
		return resourceUrls;
	}

	public void setResourceUrls(String[] resourceUrls) {
		this.resourceUrls = resourceUrls;
	}
}
