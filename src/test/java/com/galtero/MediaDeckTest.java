/*
 * Checks the two media decks of PageActivity. The one-sided deck opens from a page's info area
 * with the issue's news URL. It is followed through full screen and back, the open-in-browser
 * intent, a stats row for the click, and closing with the back key, which empties the deck and
 * destroys its web view. The two-sided landscape deck opens from a web link's action, and its side
 * depends on the action's right-page flag.
 */
package com.galtero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VFWmagazine.VFWmagazine.R;
import com.galtero.helper.DisplayHelper;
import com.galtero.structure.links.RegularLink;
import com.galtero.ui.action.Action;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MediaDeckTest {

	/**
	 * Passed to the activity as an extra; expected as the deck's title, its web view's loaded URL,
	 * the stats row and the browser intent's data.
	 */
	private static final String NEWS_URL = "http://localhost:8080/news.html";

	private final Context context = RuntimeEnvironment.getApplication();
	private PageActivity activity;
	private View deck;

	@Before
	public void startIssue() throws Exception {
		// A two-page issue plus the news URL and text extras that the page's info area opens in
		// the deck.
		activity = IssueFixture.start(IssueFixture.intent(context, IssueFixture.pages(context, 2))
				.putExtra(PageActivity.EXTRA_NEWS_URL, NEWS_URL).putExtra(PageActivity.EXTRA_NEWS_TEXT, "News"));
		deck = activity.findViewById(R.id.landscape_media_deck);
	}

	/**
	 * Idles the main looper through a second of simulated time, so tasks the click posts with a
	 * delay of up to a second also run.
	 */
	private void click(int id) {
		deck.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Read from the layout params, which the size buttons are expected to set, not from a measured
	 * width.
	 */
	private int deckWidth() {
		return deck.getLayoutParams().width;
	}

	@Test
	public void newsOpensInTheDeckWhichGoesFullScreenAndBack() {
		IssueFixture.selectedItem(activity).findViewById(R.id.page_infodeck_layout).performClick();
		IssueFixture.idle();
		assertEquals(View.VISIBLE, deck.getVisibility());
		assertEquals(NEWS_URL, ((TextView) deck.findViewById(R.id.mdl_title)).getText().toString());
		WebView page = (WebView) ((LinearLayout) deck.findViewById(R.id.mdl_content)).getChildAt(0);
		assertEquals(NEWS_URL, shadowOf(page).getLastLoadedUrl());
		// A news_click row in stats carrying the URL shows that the click was recorded.
		Cursor clicks = GalteRoApplication.getInstance().getDatabaseHelper().getReadableDB().rawQuery(
				"SELECT url FROM stats WHERE event = 'news_click'", null);
		assertTrue(clicks.moveToFirst());
		assertEquals(NEWS_URL, clicks.getString(0));
		clicks.close();

		// Kept so that leaving full screen can be checked against the half-screen width.
		int halfWidth = deckWidth();
		click(R.id.mdlr_media_deck_up);
		assertEquals(DisplayHelper.getInstance().getDisplayWidth(), deckWidth());
		assertEquals(View.VISIBLE, deck.findViewById(R.id.mdl_fullscreen_panel).getVisibility());
		assertEquals(View.GONE, deck.findViewById(R.id.mdl_halfscreen_panel).getVisibility());
		click(R.id.mdlf_media_deck_down);
		assertEquals(halfWidth, deckWidth());
		assertEquals(View.VISIBLE, deck.findViewById(R.id.mdl_halfscreen_panel).getVisibility());

		click(R.id.mdl_media_deck_in_browser);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(NEWS_URL, browser.getDataString());

		// Back closes the deck: it is hidden, its content is removed and its web view is
		// destroyed.
		activity.onBackPressed();
		IssueFixture.idle();
		assertEquals(View.GONE, deck.getVisibility());
		assertEquals(0, ((LinearLayout) deck.findViewById(R.id.mdl_content)).getChildCount());
		assertTrue(shadowOf(page).wasDestroyCalled());
	}

	/**
	 * Runs a RegularLink's default action directly, without a tap. The link is on page id 100, the
	 * first page since ids are 100 + number; rightPage sets the action's right-page flag.
	 */
	private View openWebLink(boolean rightPage) {
		RegularLink link = new RegularLink(IssueFixture.ISSUE_ID, 100);
		link.setUrl("http://localhost:8080/shop.html");
		Action action = link.getDefaultAction(activity);
		action.setRightPageActionFlag(rightPage);
		action.action();
		IssueFixture.idle();
		View twoDecks = activity.findViewById(R.id.gallery_landscape_deck);
		assertEquals(View.VISIBLE, twoDecks.getVisibility());
		return twoDecks;
	}

	@Test
	public void webLinkOpensTheTwoSidedDeckAwayFromItsPage() {
		// With the flag true, the deck shows its right panel and aligns to the parent's left edge.
		// With the flag false it shows the left panel and aligns right.
		View fromLeft = openWebLink(true);
		assertEquals(View.VISIBLE, fromLeft.findViewById(R.id.mdl2_halfscreen_panel_right).getVisibility());
		assertEquals(View.GONE, fromLeft.findViewById(R.id.mdl2_halfscreen_panel_left).getVisibility());
		assertEquals(RelativeLayout.TRUE,
				((RelativeLayout.LayoutParams) fromLeft.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);

		View fromRight = openWebLink(false);
		assertEquals(View.VISIBLE, fromRight.findViewById(R.id.mdl2_halfscreen_panel_left).getVisibility());
		assertEquals(RelativeLayout.TRUE,
				((RelativeLayout.LayoutParams) fromRight.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
	}
}
