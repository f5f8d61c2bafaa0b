/*
 * Drives the web view of an HTML overlay link. It intercepts taps on anchors, turning "page:" URLs
 * into a page jump and other URLs into a web action. It runs a page-load script once per finished
 * URL and serves resource requests from a redirection table. URL interception and resource
 * interception both read the parent view's tag, which must be LinkviewData whose activator holds
 * an HTML link; interception throws when it isn't, and resource interception casts it unchecked.
 * disableLinkInterception and setLeftPageLink change only how later URL loads are handled.
 */
package com.galtero.ui.layer;

import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galtero.PageActivity;
import com.galtero.structure.links.HTMLLink;
import com.galtero.structure.links.Link;
import com.galtero.structure.links.PageLink;
import com.galtero.structure.links.RegularLink;
import com.galtero.ui.action.GotoPageAction;
import com.galtero.ui.action.WebAction;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoEnabledWebViewClient extends WebViewClient {
	/**
	 * Calls the page's bt_pageload function when it exists, then makes the body background fully
	 * transparent so what lies under the overlay shows through. It is run through loadUrl as a
	 * javascript: URL.
	 */
	private static final String JAVASCRIPT_PAGELOAD_CODE =
			"javascript: if (typeof bt_pageload === 'function') {\n" +
		    "    console.info('bt_pageload called');\n" +
			"\tbt_pageload();\n" +
			"};\n"+
			"if (document!==null && document.body!==null && document.body.style!==null) {\n" +
			"\tdocument.body.style.backgroundColor=\"rgba(0,0,0,0.0)\";\n" +
			"}\n";
	
	/**
	 * Takes the first digit run after "page:"; "page:4", "page: 4" or "page:%204" gives "4".
	 */
	private final Pattern PAGENO_PATTERN = Pattern.compile("page:\\D*(\\d+)");
	
	private VideoEnabledWebView	mParentView;
	/**
	 * Passed to the web action of non-page links as its right-page flag; false until
	 * setLeftPageLink is called.
	 */
	private boolean mIsLeft;
	/**
	 * Once set, shouldOverrideUrlLoading returns false at once, so the WebView loads every URL
	 * itself; nothing here resets it.
	 */
	private boolean mIsLinkInterceptionDisabled;
	/**
	 * Built lazily on the first resource request, from the parent view's HTML link.
	 */
	private HTMLLinkResourceRedirectionTable	mResourceRedirectionTable;
	
	/**
	 * URLs whose load has finished at least once; only the keys matter, and every value stored is
	 * true.
	 */
	private HashMap<String, Boolean> mOnPageFinishedForUrl;
	
	public VideoEnabledWebViewClient(VideoEnabledWebView parent) {
		mParentView = parent;
		setLeftPageLink(false);
		mIsLinkInterceptionDisabled = false;
		
		mOnPageFinishedForUrl = new HashMap<String, Boolean>();
	}
	
	public void disableLinkInterception() {
		mIsLinkInterceptionDisabled = true;
	}
	
	public void setLeftPageLink(boolean isLeft) {
		mIsLeft = isLeft;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.i("PageGallery/VideoEnabledWebViewClient of WebView@" + PageActivity.hexHashcode(mParentView),
				"shouldOverrideUrlLoading(WebView@" + PageActivity.hexHashcode(view) + ",'" + url + "')");
		
		HTMLLink htmLink = null;
		
		boolean overridden = false;

		// Checked before the hit test and tag lookup, so a disabled client never throws.
		if (mIsLinkInterceptionDisabled == true) {
			return false;
		}
		
		if (mParentView != null) {
			int result;
			// The hit test tells whether the load came from a tap on a link; with no result the
			// load is left to the WebView.
			WebView.HitTestResult viewHitResult = mParentView.getHitTestResult();
			if(viewHitResult == null) {
				return false;
			} else {
				result = viewHitResult.getType();
			}
			
			Object webViewTag = mParentView.getTag();
			if(webViewTag != null && webViewTag instanceof LinkviewData) {
				LinkviewData htmLinkData = (LinkviewData)webViewTag;
				LinkActivator	htmLinkActivator = htmLinkData.getLinkActivator();
				if(htmLinkActivator != null) {
					Link rawLink = htmLinkActivator.getLink();
					// Only an HTML link type is cast to HTMLLink.
					if(rawLink.getType() == HTMLLink.TYPE) {
						htmLink = (HTMLLink)rawLink;
					}
				}
			}
			
			// Reached only when the parent view exists; a missing tag, a missing activator or a
			// non-HTML link is treated as a programming error, not as a plain load.
			if(htmLink == null) {
				throw new IllegalArgumentException("VideoEnabledWebView doesn't have tag or parent link is not a HTML overlay link!");
			}
			
			// Only loads started by tapping an anchor, with or without an image, are taken over;
			// any other hit type returns false and the WebView loads the URL.
			if(result == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE ||
					result == WebView.HitTestResult.ANCHOR_TYPE ||
					result == WebView.HitTestResult.SRC_ANCHOR_TYPE)
			{
				if(url.startsWith("page:", 0)) {
					PageLink plink = new PageLink(htmLink.getIssueId(), htmLink.getPageId());

					GotoPageAction gpa = new GotoPageAction(mParentView.getContext(), plink);
					// Encoded spaces become spaces before matching: "page:%204" becomes "page: 4",
					// group 1 is "4", and the page number set is 5.
					if(url.contains("%20")) {
						url = url.replace("%20", " ");
					}
					
					Matcher m = PAGENO_PATTERN.matcher(url);
					if(m.find())
					{
						String	pageNumString = m.group(1);
						int pageNumber = Integer.parseInt(pageNumString) + 1;	// link's page number is zero based
						
						gpa.setPageNumber(pageNumber);
					} else {
						throw new IllegalStateException("Unknown page link URL format: \'" + url + "\'");
					}
					
					gpa.action();
				} else {
					// Any other URL becomes a regular link with the overlay's issue and page ids,
					// opened through its default action, which is cast to WebAction.
					RegularLink link = new RegularLink(htmLink.getIssueId(), htmLink.getPageId());
					link.setUrl(url);
					
					WebAction action = (WebAction)link.getDefaultAction(mParentView.getContext());
					action.setRightPageActionFlag(mIsLeft);
					action.action();
				}
				
				// Returning true stops the WebView from loading the URL itself, since the action
				// has handled it.
				overridden = true;
			}
		}
		
		return overridden;
	}
	
	@Override
	public void onPageFinished( WebView view, String url )
	{
		// The page load script runs only once per URL.
		if(!mOnPageFinishedForUrl.containsKey(url))
		{
			// Recorded before the script runs, so a later finish for the same URL does nothing,
			// including the super call.
			mOnPageFinishedForUrl.put(url, new Boolean(true));
			
			Log.i("PageGallery/VideoEnabledWebViewClient of WebView@" + PageActivity.hexHashcode(mParentView),
					"onPageFinished(WebView@" + PageActivity.hexHashcode(view) + ",'" + url + "')");
			mParentView.loadUrl(VideoEnabledWebViewClient.JAVASCRIPT_PAGELOAD_CODE);
			super.onPageFinished(view, url);
		}
	}
	
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		// The default response is the fallback when the table neither holds nor probes the URL.
		WebResourceResponse ret = super.shouldInterceptRequest(view, url);
		
		// data: URLs are logged as DATA so their content stays out of the log.
		Log.i("PageGallery/VideoEnabledWebViewClient of WebView@" + PageActivity.hexHashcode(mParentView),
				"shouldInterceptRequest(WebView@" + PageActivity.hexHashcode(view) + ",'" + (url.startsWith("data")?"DATA":url) + "')");

		if(mResourceRedirectionTable == null) {
			HTMLLink parentLink = (HTMLLink)((LinkviewData)mParentView.getTag()).getLinkActivator().getLink();
			mResourceRedirectionTable = new HTMLLinkResourceRedirectionTable(parentLink);
		}
		
		// A known URL gets its stored response; an unknown one is probed only while some
		// redirections are unsettled, and once all are settled the default response passes
		// through.
		if(mResourceRedirectionTable.containsKey(url)) {
			ret = mResourceRedirectionTable.get(url);
		} else if(!mResourceRedirectionTable.hasAllRedirectionSettle()) {
			ret = mResourceRedirectionTable.probeUrl(url);
		}
		
		return ret;
	}
	
}
