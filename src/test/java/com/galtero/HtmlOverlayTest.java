/*
 * Drives HTML overlays on a page through the WebViewClient and WebChromeClient the app installs,
 * since Robolectric has no web engine. A local HttpServer serves one redirect and empty 200
 * responses, while the file cache holds the real bodies, so any content read back must come from
 * the cache. The tests check that redirect targets are stored in the redirect2 table and reused
 * after the server stops, and that probing ends on file URLs and redirect loops. They also check
 * that page: anchors turn pages, that other links open the deck, and that full-screen video is
 * left with the back key.
 */
package com.galtero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.VFWmagazine.VFWmagazine.R;
import com.galtero.origin.FileCache;
import com.galtero.structure.Page;
import com.galtero.structure.links.HTMLLink;
import com.galtero.ui.layer.LinksLayerViewgroup;
import com.galtero.ui.layer.LinkviewData;
import com.galtero.ui.layer.VideoEnabledWebView;
import com.galtero.ui.layer.VideoEnabledWebViewClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;

/**
 * Robolectric has no web engine: the tests call the overlay's clients as a WebView would.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlOverlayTest {

	/**
	 * Stored only in the cache; the server never sends it, so reading it back proves the cache
	 * served the response.
	 */
	private static final String CSS = "body { color: red; }";

	private final Context context = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private String base;
	private PageActivity activity;

	/** The first page has an overlay with a style sheet and one with no resources. */
	@Before
	public void startIssue() throws Exception {
		// Port 0 lets the system choose a free port; base is built from the port actually bound,
		// so link URLs and cache keys agree.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Answers 302 pointing at the cached style sheet, which makes the overlay's client resolve
		// a redirect.
		server.createContext("/r/style", exchange -> {
			exchange.getResponseHeaders().add("Location", base + "/res/style.css");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		// Every path under /res/ answers 200 with length -1, meaning no body, so the server alone
		// can never supply the CSS text.
		server.createContext("/res/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();

		FileCache cache = GalteRoApplication.getInstance().getFileCacheInstance();
		// Stored with a null MIME type; the first test still expects text/html when it is served,
		// so the client has to supply a type when the cache has none.
		cache.storeFile(base + "/res/index.html", new ByteArrayInputStream("<html></html>".getBytes()), null);
		cache.storeFile(base + "/res/style.css", new ByteArrayInputStream(CSS.getBytes()), "text/css");

		Page[] pages = IssueFixture.pages(context, 3);
		// Link 5 lists the style sheet as a resource and spans y 300 to 450; link 6 has no
		// resources and spans y 600 to 750.
		pages[0].addLink(overlay(pages[0], 5, "/res/index.html", new String[] { base + "/res/style.css" }, 300));
		pages[0].addLink(overlay(pages[0], 6, "/res/plain.html", null, 600));
		activity = IssueFixture.start(IssueFixture.intent(context, pages));
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private HTMLLink overlay(Page page, int id, String path, String[] resources, int top) {
		HTMLLink link = new HTMLLink(IssueFixture.ISSUE_ID, page.getId());
		link.setId(id);
		link.setHTMLUrl(base + path);
		link.setResourceUrls(resources);
		link.setRect(100, top, 500, top + 150);
		return link;
	}

	/**
	 * Matches on the link id held in each view's LinkviewData tag, so the order in which the links
	 * layer adds children does not matter. Every child is cast to VideoEnabledWebView, which holds
	 * here because both links on the page are HTML overlays.
	 */
	private VideoEnabledWebView webView(int linkId) {
		LinksLayerViewgroup links = IssueFixture.selectedPage(activity).getLinksLayer();
		for (int i = 0; i < links.getChildCount(); i++) {
			VideoEnabledWebView view = (VideoEnabledWebView) links.getChildAt(i);
			if (((LinkviewData) view.getTag()).getLinkActivator().getLink().getId() == linkId)
				return view;
		}
		throw new AssertionError("no web view for link " + linkId);
	}

	private static WebViewClient client(WebView view) {
		// The shadow returns the client the app installed, so the tests can call it as a WebView
		// would.
		return shadowOf(view).getWebViewClient();
	}

	private static String read(WebResourceResponse response) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = response.getData();
		// Copies one byte at a time until read returns -1, which is enough for the short cached
		// bodies used here.
		for (int b; (b = in.read()) != -1;)
			out.write(b);
		return out.toString();
	}

	@Test
	public void redirectedResourcesAreServedFromTheCacheAndRemembered() throws Exception {
		VideoEnabledWebView view = webView(5);
		// Requests the redirecting URL. The expected answer is the cached sheet with its stored
		// text/css type, not the server's empty 200.
		WebResourceResponse css = client(view).shouldInterceptRequest(view, base + "/r/style");
		assertEquals("text/css", css.getMimeType());
		assertEquals(CSS, read(css));
		assertEquals("text/html", client(view).shouldInterceptRequest(view, base + "/res/index.html").getMimeType());

		// Expects a row for issue 7 (IssueFixture.ISSUE_ID) and link 5 that maps the redirecting
		// source URL to the resolved resource URL.
		Cursor row = GalteRoApplication.getInstance().getDatabaseHelper().getReadableDB().query("redirect2",
				new String[] { "resource_url" }, "issue_id = 7 AND link_id = 5 AND source_url = ?",
				new String[] { base + "/r/style" }, null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals(base + "/res/style.css", row.getString(0));
		row.close();

		// With the server stopped, the same request can succeed only through the remembered
		// redirect and the cache.
		server.stop(0);
		assertEquals(CSS, read(client(view).shouldInterceptRequest(view, base + "/r/style")));
	}

	@Test
	public void probingEndsOnAFileUrlAndOnARedirectCycle() throws Exception {
		// Redirects to itself, so the request below returns only if the client detects the cycle.
		server.createContext("/loop", exchange -> {
			exchange.getResponseHeaders().add("Location", base + "/loop");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		VideoEnabledWebView view = webView(5);
		WebViewClient client = client(view);
		// Runs on its own thread so a hang shows up as a failed isAlive check after 20 seconds.
		// Making it a daemon keeps a stuck thread from holding the JVM open.
		Thread probe = new Thread(() -> {
			// A file: URL has no server behind it and is expected to return straight away.
			client.shouldInterceptRequest(view, "file:///sdcard/overlay.css");
			client.shouldInterceptRequest(view, base + "/loop");
		});
		probe.setDaemon(true);
		probe.start();
		probe.join(20000);
		assertFalse(probe.isAlive());
	}

	@Test
	public void overlayAttachedAgainGetsItsClientsBack() {
		// Detaching and reattaching the view must set the client again and reload the overlay's
		// HTML URL.
		VideoEnabledWebView plain = webView(6);
		ViewGroup links = (ViewGroup) plain.getParent();
		links.removeView(plain);
		links.addView(plain);
		assertTrue(client(plain) instanceof VideoEnabledWebViewClient);
		assertEquals(base + "/res/plain.html", shadowOf(plain).getLastLoadedUrl());
	}

	@Test
	public void anchorsGoToAPageOrOpenTheDeck() {
		VideoEnabledWebView view = webView(5);
		WebViewClient client = client(view);
		// Both views report an anchor hit, so shouldOverrideUrlLoading treats each URL as a link
		// the user tapped.
		shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, null));
		VideoEnabledWebView plain = webView(6);
		shadowOf(plain).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, null));
		// On link 6, which has no resources, the page: URL is not taken; on link 5 the same kind
		// of URL is taken.
		assertFalse(client(plain).shouldOverrideUrlLoading(plain, "page: 2"));

		// page:1 lands on the page named 2 / 3, and "page: 2", with a space after the colon, lands
		// on 3 / 3.
		assertTrue(client.shouldOverrideUrlLoading(view, "page:1"));
		// Runs the main looper so the page change takes effect before the name is read.
		IssueFixture.idle();
		assertEquals("2 / 3", ((TextView) IssueFixture.selectedItem(activity).findViewById(R.id.page_name)).getText().toString());
		assertTrue(client.shouldOverrideUrlLoading(view, "page: 2"));
		IssueFixture.idle();
		assertEquals("3 / 3", ((TextView) IssueFixture.selectedItem(activity).findViewById(R.id.page_name)).getText().toString());

		// An ordinary http URL is taken and opens the two-sided landscape deck.
		assertTrue(client.shouldOverrideUrlLoading(view, "http://localhost:8080/more.html"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gallery_landscape_deck).getVisibility());
	}

	@Test
	public void pageLoadScriptRunsOncePerUrl() {
		VideoEnabledWebView view = webView(5);
		// The first finish for a URL makes the client load a javascript: URL into the view.
		client(view).onPageFinished(view, base + "/res/index.html");
		assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("javascript:"));
		// After the same URL is loaded and finishes again, no script is loaded, so the page's own
		// URL stays the last one loaded.
		view.loadUrl(base + "/res/index.html");
		client(view).onPageFinished(view, base + "/res/index.html");
		assertEquals(base + "/res/index.html", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void fullScreenVideoLeavesWithTheBackKey() {
		VideoEnabledWebView view = webView(5);
		ViewGroup ui = (ViewGroup) activity.findViewById(R.id.ui_layout);
		ViewGroup video = (ViewGroup) activity.findViewById(R.id.video_layout);
		FrameLayout frame = new FrameLayout(activity);
		// A one-element array lets the anonymous callback set a flag that the test can read
		// afterwards.
		boolean[] hidden = new boolean[1];
		// Shows a frame as the custom view, as a video going full screen would; it should appear
		// in video_layout with the UI hidden.
		shadowOf(view).getWebChromeClient().onShowCustomView(frame, new WebChromeClient.CustomViewCallback() {
			@Override
			public void onCustomViewHidden() {
				hidden[0] = true;
			}
		});
		assertSame(frame, video.getChildAt(0));
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals(View.INVISIBLE, ui.getVisibility());

		// Back is expected to leave full screen only: the hide callback runs, the layouts swap
		// back, the application's full-screen web view is cleared, and the activity keeps running.
		activity.onBackPressed();
		assertTrue(hidden[0]);
		assertEquals(View.VISIBLE, ui.getVisibility());
		assertEquals(View.INVISIBLE, video.getVisibility());
		assertNull(GalteRoApplication.getInstance().getHtmlVideoFullScreenWebView());
		assertFalse(activity.isFinishing());
	}
}
