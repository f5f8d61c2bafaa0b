/*
 * Opens one issue in a one-page gallery and routes the reader's navigation through it. onCreate
 * reads the issue from the Intent and publishes its news to the News singleton. It then registers
 * the two video-switching layouts, sizes both landscape decks and fills a PortraitPageAdapter with
 * the non-null slots before the gallery gets it. Gallery positions and issue indexes differ, so
 * every move goes through adapter.getPosition() and getIssueIndex(), and showPage and backToPage
 * share previousIssueIndex. Selecting an item sets up that page's background audio, and the
 * lifecycle methods pause and resume every registered HTML overlay and release the audio when the
 * screen is destroyed.
 */
package com.galtero;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.AdapterView;

import com.VFWmagazine.VFWmagazine.R;
import com.galtero.helper.DisplayHelper;
import com.galtero.structure.News;
import com.galtero.structure.Page;
import com.galtero.ui.OnePageGallery;
import com.galtero.ui.action.BackgroundAudio;
import com.galtero.ui.adapter.PortraitPageAdapter;
import com.galtero.ui.layer.VideoEnabledWebChromeClient;
import com.galtero.ui.layer.VideoEnabledWebView;
import com.galtero.ui.mediadeck.GalleryLandscapeDeck;
import com.galtero.ui.mediadeck.LandscapeMediaDeck;

import java.util.ArrayList;

/**
 * The page gallery: shows an issue's pages one at a time. The Intent carries the issue (see the
 * EXTRA_ constants); its Page[] holds the issue's slots in issue order, where a first-page-left
 * issue has a blank slot 0.
 */
public class PageActivity extends ManagedActivity {

	public static final String EXTRA_ISSUE_ID = "com.galtero.ISSUE_ID";
	public static final String EXTRA_PAGES = "com.galtero.PAGES";
	public static final String EXTRA_FIRST_PAGE_LEFT = "com.galtero.FIRST_PAGE_LEFT";
	public static final String EXTRA_RIGHT_TO_LEFT = "com.galtero.RIGHT_TO_LEFT";
	public static final String EXTRA_NEWS_URL = "com.galtero.NEWS_URL";
	public static final String EXTRA_NEWS_TEXT = "com.galtero.NEWS_TEXT";
	public static final String EXTRA_NEWS_ICON = "com.galtero.NEWS_ICON";

	public static final int MENU_WISHLIST = 1;
	public static final int DIALOG_PAGES = 1025;

	private int issueId;
	private PortraitPageAdapter adapter;
	private OnePageGallery gallery;
	private View audioControls;
	private LandscapeMediaDeck landscapeMediaDeck;
	private GalleryLandscapeDeck galleryLandscapeDeck;
	/**
	 * Stays -1 until the first showPage that gets past its range check, so backToPage does nothing
	 * before then.
	 */
	private int previousIssueIndex = -1;

	/**
	 * The object's hash code in hex, "null" for null.
	 */
	public static String hexHashcode(Object o) {
		// For example, an object whose hashCode() is 255 gives "ff"; a negative hash gives eight
		// hex digits, since toHexString treats it as unsigned.
		return (o == null) ? "null" : Integer.toHexString(o.hashCode());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		issueId = intent.getIntExtra(EXTRA_ISSUE_ID, -1);
		// Must be present: its length sizes the adapter's page array below, and a missing extra
		// leaves slots null.
		Page[] slots = (Page[]) intent.getSerializableExtra(EXTRA_PAGES);
		boolean isLeft = intent.getBooleanExtra(EXTRA_FIRST_PAGE_LEFT, false);
		boolean isRightToLeft = intent.getBooleanExtra(EXTRA_RIGHT_TO_LEFT, false);
		// Replaces the singleton's news with this issue's; any extra that is absent becomes null.
		News.getInstance().setIssueNews(intent.getStringExtra(EXTRA_NEWS_URL), intent.getStringExtra(EXTRA_NEWS_TEXT),
				(Bitmap) intent.getParcelableExtra(EXTRA_NEWS_ICON));

		setContentView(R.layout.page_activity);
		// Both layouts must be known before any page view (and its HTML overlays) is made.
		GalteRoApplication.getInstance().setHtmlVideoSwitchingLayouts((ViewGroup) findViewById(R.id.ui_layout),
				(ViewGroup) findViewById(R.id.video_layout));
		audioControls = findViewById(R.id.audio_controls);
		landscapeMediaDeck = (LandscapeMediaDeck) findViewById(R.id.landscape_media_deck);
		galleryLandscapeDeck = (GalleryLandscapeDeck) findViewById(R.id.gallery_landscape_deck);
		// Each deck takes half the display width, for example 640 pixels on a display 1280 pixels
		// wide.
		int deckWidth = DisplayHelper.getInstance().getDisplayWidth() / 2;
		landscapeMediaDeck.getLayoutParams().width = deckWidth;
		galleryLandscapeDeck.getLayoutParams().width = deckWidth;

		// The adapter puts each page in the gallery position of its issue index.
		adapter = new PortraitPageAdapter(this, issueId, new Page[slots.length], isLeft, isRightToLeft);
		// Null slots, such as the blank slot 0 of a first-page-left issue, are skipped and stay
		// null in the adapter's array.
		for (Page page : slots) {
			if (page != null)
				adapter.setPage(page);
		}
		gallery = (OnePageGallery) findViewById(R.id.gallery);
		adapter.setOnePageGalleryParent(gallery);
		gallery.setAdapter(adapter);
		// Starts on issue index 0, converted to its gallery position rather than assumed to be
		// position 0.
		gallery.setSelection(adapter.getPosition(0));
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				adapter.setOnItemSelected(true);
				adapter.setUpBackgroundAudio((Page) adapter.getItem(position), position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				adapter.setOnItemSelected(false);
			}
		});
	}

	@Override
	public int getIssueId() {
		return issueId;
	}

	@Override
	protected int getCurrentPageId() {
		// No selection or a blank slot gives -1, the value ManagedActivity expects when no page is
		// shown.
		Page page = (Page) gallery.getSelectedItem();
		return (page != null) ? page.getId() : -1;
	}

	public View getAudioControls() {
		return audioControls;
	}

	public void hideAudioControlsView() {
		audioControls.setVisibility(View.GONE);
	}

	public LandscapeMediaDeck getLandscapeMediaDeck() {
		return landscapeMediaDeck;
	}

	public GalleryLandscapeDeck getGalleryLandscapeDeck() {
		return galleryLandscapeDeck;
	}

	/**
	 * Shows the page of the given issue index, remembering the page it leaves for backToPage().
	 */
	public void showPage(int issueIndex) {
		int position = adapter.getPosition(issueIndex);
		// An issue index with no position in the gallery leaves both the selection and
		// previousIssueIndex as they were.
		if (position < 0 || position >= adapter.getCount())
			return;
		// Read before the move. On index 3, showPage(7) stores 3; backToPage() then calls
		// showPage(3), which stores 7, so repeated backs toggle between the two pages.
		previousIssueIndex = adapter.getIssueIndex(gallery.getSelectedItemPosition());
		gallery.setSelection(position);
	}

	/**
	 * Returns to the page that the last showPage left.
	 */
	public void backToPage() {
		if (previousIssueIndex >= 0)
			showPage(previousIssueIndex);
	}

	/**
	 * Toggles the favorite flag of the page and redraws the pages.
	 */
	public void favoriteActionOnPage(int issueIndex) {
		// A blank slot yields null, and then nothing changes.
		Page page = adapter.getPage(issueIndex);
		if (page != null) {
			page.setFavorite(!page.isFavorite());
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The DIALOG_PAGES dialog lists the pages by name; picking one shows it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != DIALOG_PAGES)
			return super.onCreateDialog(id);
		final ArrayList<Page> pages = new ArrayList<Page>();
		// The counter runs over issue indexes up to the gallery's count. Indexes without a valid
		// position, and blank slots, are left out, so the dialog lists only real pages in issue
		// order.
		for (int index = 0; index < adapter.getCount(); index++) {
			int position = adapter.getPosition(index);
			if (position >= 0 && position < adapter.getCount() && adapter.getItem(position) != null)
				pages.add((Page) adapter.getItem(position));
		}
		String[] names = new String[pages.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = pages.get(i).getName();
		return new AlertDialog.Builder(this).setTitle(R.string.pages_dialog_title)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A page's number is its issue index, which is what showPage takes.
						showPage(pages.get(which).getNumber());
					}
				}).create();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_WISHLIST, Menu.NONE, R.string.menu_wishlist);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_WISHLIST) {
			setWishListVisibility(true);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back leaves a full-screen HTML video first, then closes an open media deck, then hides the
	 * wishlist, and only then finishes.
	 */
	@Override
	public void onBackPressed() {
		VideoEnabledWebView fullScreenView = GalteRoApplication.getInstance().getHtmlVideoFullScreenWebView();
		WebChromeClient chromeClient = (fullScreenView != null) ? fullScreenView.getWebChromeClient() : null;
		// Only a VideoEnabledWebChromeClient that reports the press as handled stops it here;
		// otherwise the checks below run.
		if (chromeClient instanceof VideoEnabledWebChromeClient && ((VideoEnabledWebChromeClient) chromeClient).onBackPressed())
			return;
		if (landscapeMediaDeck.getVisibility() == View.VISIBLE)
			landscapeMediaDeck.externalDeckClose();
		else if (galleryLandscapeDeck.getVisibility() == View.VISIBLE)
			galleryLandscapeDeck.externalDeckClose();
		else if (isWishListVisible())
			setWishListVisibility(false);
		else
			super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The overlay list is application-wide, so this reaches every registered web view,
		// whichever screen registered it.
		for (VideoEnabledWebView view : GalteRoApplication.getInstance().getHtmlOverlays())
			view.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (VideoEnabledWebView view : GalteRoApplication.getInstance().getHtmlOverlays())
			view.onResume();
	}

	@Override
	protected void onDestroy() {
		// The audio is held by the application, so without this release it would stay held after
		// the screen is gone.
		BackgroundAudio audio = GalteRoApplication.getInstance().getBackgroundAudio();
		if (audio != null)
			audio.release();
		super.onDestroy();
	}
}
