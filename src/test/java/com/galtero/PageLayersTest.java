/*
 * Tests the layers of a page in PageActivity. It covers links that turn pages or open the deck
 * when tapped, and an HTML overlay whose web view loads and stops with its gallery position. It
 * also covers alerts from the overlay that switch link taps and zoom off and on, pinch zoom, and
 * panning a zoomed page. Two ImageLayerView helpers are tested without an activity. startIssue
 * builds three linked pages before each test, and taps, pinches and drags go through IssueFixture.
 */
package com.galtero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.VFWmagazine.VFWmagazine.R;
import com.galtero.structure.Page;
import com.galtero.structure.links.HTMLLink;
import com.galtero.structure.links.PageLink;
import com.galtero.structure.links.RegularLink;
import com.galtero.ui.adapter.PageAdapter;
import com.galtero.ui.layer.ImageLayerView;
import com.galtero.ui.layer.LinksLayerViewgroup;
import com.galtero.ui.layer.PDFViewLayout;
import com.galtero.ui.layer.VideoEnabledWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageLayersTest {

	private static final String WEB_URL = "http://localhost:8080/shop.html";
	private static final String HTML_URL = "http://localhost:8080/issues/7/overlay.html";

	private final Context context = RuntimeEnvironment.getApplication();
	private PageActivity activity;

	/** Page 1 links to page 3, page 2 to a web page; page 3 has an HTML overlay and a link to page 1. */
	@Before
	public void startIssue() throws Exception {
		Page[] pages = IssueFixture.pages(context, 3);
		// setPageNumber(3) leads to the page shown as 3 / 3.
		pages[0].addLink(pageLink(pages[0], 3));
		RegularLink web = new RegularLink(IssueFixture.ISSUE_ID, pages[1].getId());
		web.setUrl(WEB_URL);
		// Same rectangle as the page links, so tapLink hits whichever link the selected page has.
		web.setRect(50, 50, 550, 200);
		pages[1].addLink(web);
		HTMLLink html = new HTMLLink(IssueFixture.ISSUE_ID, pages[2].getId());
		html.setHTMLUrl(HTML_URL);
		html.setRect(100, 600, 500, 750);
		pages[2].addLink(html);
		// This link's rectangle is clear of the overlay's, which spans y 600 to 750.
		pages[2].addLink(pageLink(pages[2], 1));
		activity = IssueFixture.start(IssueFixture.intent(context, pages));
	}

	/**
	 * Each page link covers x 50 to 550 and y 50 to 200 in page units; tapLink's point (300, 125)
	 * is the centre.
	 */
	private static PageLink pageLink(Page page, int pageNumber) {
		PageLink link = new PageLink(IssueFixture.ISSUE_ID, page.getId());
		link.setPageNumber(pageNumber);
		link.setRect(50, 50, 550, 200);
		link.setColor(Color.YELLOW);
		return link;
	}

	private void tapLink() {
		IssueFixture.tapPage(IssueFixture.selectedPage(activity), 300, 125);
	}

	private String pageName() {
		return ((TextView) IssueFixture.selectedItem(activity).findViewById(R.id.page_name)).getText().toString();
	}

	/**
	 * Expects exactly one child, the overlay's web view; page links on the same page add no view
	 * to the layer.
	 */
	private VideoEnabledWebView overlay() {
		LinksLayerViewgroup links = IssueFixture.selectedPage(activity).getLinksLayer();
		assertEquals(1, links.getChildCount());
		return (VideoEnabledWebView) links.getChildAt(0);
	}

	@Test
	public void tapOnAPageLinkShowsTheLinkedPage() {
		tapLink();
		assertEquals("3 / 3", pageName());
		// A tap outside the link's rectangle does nothing.
		IssueFixture.tapPage(IssueFixture.selectedPage(activity), 300, 400);
		assertEquals("3 / 3", pageName());
	}

	@Test
	public void tapOnAWebLinkOpensTheDeck() {
		IssueFixture.select(activity, 1);
		tapLink();
		View deck = activity.findViewById(R.id.gallery_landscape_deck);
		assertEquals(View.VISIBLE, deck.getVisibility());
		assertEquals(WEB_URL, ((TextView) deck.findViewById(R.id.mdl2_title)).getText().toString());
	}

	@Test
	public void htmlLinkGetsAWebViewThatStopsWithItsPosition() {
		IssueFixture.select(activity, 2);
		VideoEnabledWebView webView = overlay();
		assertEquals(HTML_URL, shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getMeasuredWidth() > 0);

		PageAdapter adapter = (PageAdapter) IssueFixture.gallery(activity).getAdapter();
		// Building position 2's view again is expected to stop the old web view by loading
		// about:blank.
		adapter.getView(2, null, IssueFixture.gallery(activity));
		IssueFixture.idle();
		assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void pageAlertsSwitchLinksOff() {
		IssueFixture.select(activity, 2);
		VideoEnabledWebView webView = overlay();
		// A value that is not an integer is taken and switches nothing.
		assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, HTML_URL, "bt_message:disable_links=", null));
		// A value of 1 switches links off, so tapping the link to page 1 leaves the reader on 3 /
		// 3; a value of 0 switches them back on.
		shadowOf(webView).getWebChromeClient().onJsAlert(webView, HTML_URL, "bt_message:disable_links=1", null);
		IssueFixture.idle();
		tapLink();
		assertEquals("3 / 3", pageName());

		shadowOf(webView).getWebChromeClient().onJsAlert(webView, HTML_URL, "bt_message:disable_links=0", null);
		IssueFixture.idle();
		tapLink();
		assertEquals("1 / 3", pageName());
	}

	@Test
	public void pinchZoomsThePageUnlessThePageSwitchesZoomOff() {
		IssueFixture.select(activity, 2);
		PDFViewLayout page = IssueFixture.selectedPage(activity);
		float y = page.getHeight() / 2f;
		// Fingers move from 180 to 300 pixels apart, a ratio of about 1.67, so the image layer's
		// scale should exceed 1.3.
		IssueFixture.pinch(IssueFixture.gallery(activity), page.getWidth() / 2f, y, 180, 300);
		assertTrue(page.getImageLayer().getScaleX() > 1.3f);

		VideoEnabledWebView webView = overlay();
		// disable_zoom=1 resets the scale to 1 and makes a later pinch do nothing.
		shadowOf(webView).getWebChromeClient().onJsAlert(webView, HTML_URL, "bt_message:disable_zoom=1", null);
		IssueFixture.idle();
		assertEquals(1f, page.getImageLayer().getScaleX(), 0f);
		IssueFixture.pinch(IssueFixture.gallery(activity), page.getWidth() / 2f, y, 180, 300);
		assertEquals(1f, page.getImageLayer().getScaleX(), 0f);
	}

	@Test
	public void zoomedPageIsPannedSidewaysThroughTheGalleryWithoutTurning() {
		PDFViewLayout page = IssueFixture.selectedPage(activity);
		float x = page.getWidth() / 2f;
		float y = page.getHeight() / 2f;
		IssueFixture.pinch(IssueFixture.gallery(activity), x, y, 180, 300);
		float translationX = page.getImageLayer().getTranslationX();
		// A 40-pixel drag on a zoomed page moves the image left and does not turn the page.
		IssueFixture.drag(IssueFixture.gallery(activity), x, y, -40);
		assertTrue(page.getImageLayer().getTranslationX() < translationX);
		assertEquals("1 / 3", pageName());
	}

	@Test
	public void spreadHalvesOfOneShapeAreAlignedToOneWidth() {
		// Both bitmaps have a 1:2 shape, 100x200 and 200x400, and must come back at a common
		// width.
		Bitmap[] aligned = ImageLayerView.alignTwoBitmapsByWidth(new Bitmap[] {
				Bitmap.createBitmap(100, 200, Bitmap.Config.RGB_565), Bitmap.createBitmap(200, 400, Bitmap.Config.RGB_565) });
		assertEquals(aligned[0].getWidth(), aligned[1].getWidth());
	}

	@Test
	public void favoriteZoneIsHitAfterATouchThatCameBeforeTheBitmap() {
		// Laid out at 800x1200 with no bitmap, the favourite zone at (790, 10) is not hit; after
		// setSrc it is, so the zone depends on the bitmap.
		ImageLayerView layer = new ImageLayerView(context);
		layer.layout(0, 0, 800, 1200);
		assertFalse(layer.hitAddFavorite(790, 10));
		layer.setSrc(Bitmap.createBitmap(800, 1200, Bitmap.Config.RGB_565));
		assertTrue(layer.hitAddFavorite(790, 10));
	}
}
