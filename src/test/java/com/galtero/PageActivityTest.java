/*
 * Tests PageActivity's page gallery on small issues built by IssueFixture. It covers the page name
 * and count, the bottom bar sized from a string resource, and how a page missing its image is
 * shown. It also covers a fast swipe, page slots for a right-to-left issue whose first page is on
 * the left, the page list dialog with the back button, and the favourite corner. Page names are
 * read from the selected gallery item's page_name view.
 */
package com.galtero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Adapter;
import android.widget.TextView;

import com.VFWmagazine.VFWmagazine.R;
import com.galtero.helper.DisplayHelper;
import com.galtero.structure.Page;
import com.galtero.ui.OnePageGallery;
import com.galtero.ui.adapter.PageAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PageActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static String pageName(PageActivity activity) {
		return ((TextView) IssueFixture.selectedItem(activity).findViewById(R.id.page_name)).getText().toString();
	}

	@Test
	public void firstPageShowsItsNameCountBitmapAndSizedBar() throws Exception {
		PageActivity activity = IssueFixture.start(IssueFixture.intent(context, IssueFixture.pages(context, 3)));

		View item = IssueFixture.selectedItem(activity);
		assertEquals("1 / 3", pageName(activity));
		assertEquals(View.VISIBLE, item.findViewById(R.id.page_infodeck_layout).getVisibility());
		// The bar height is kept as a string resource and converted to pixels by DisplayHelper;
		// the item's bottom layout must use that height.
		float barHeight = Float.parseFloat(context.getString(R.string.pageGalleryBottomHeight));
		assertEquals(DisplayHelper.getInstance().getPhysViewHeight(barHeight),
				item.findViewById(R.id.pages_item_bottom_layout).getLayoutParams().height);
		// The page bitmap is shown, so the links layer has the page's own bounds.
		assertEquals(IssueFixture.PAGE_WIDTH, IssueFixture.selectedPage(activity).getLinksLayer().getBounds().width());
	}

	@Test
	public void fastSwipeTurnsExactlyOnePage() throws Exception {
		PageActivity activity = IssueFixture.start(IssueFixture.intent(context, IssueFixture.pages(context, 3)));
		OnePageGallery gallery = IssueFixture.gallery(activity);
		// A 250-pixel drag in five 10 ms steps is fast, yet the gallery must stop on the next page
		// rather than fling further.
		IssueFixture.drag(gallery, 300, gallery.getHeight() / 2f, -250);
		assertEquals("2 / 3", pageName(activity));
	}

	@Test
	public void pageWithoutItsImageShowsThePlaceholder() throws Exception {
		Page[] pages = IssueFixture.pages(context, 2);
		// Deleting the large image file sends the page down the placeholder path: empty name, no
		// info area, and a links layer as wide as the display.
		assertTrue(new File(pages[0].getLargeFileName()).delete());
		PageActivity activity = IssueFixture.start(IssueFixture.intent(context, pages));

		View item = IssueFixture.selectedItem(activity);
		assertEquals("", pageName(activity));
		assertEquals(View.GONE, item.findViewById(R.id.page_infodeck_layout).getVisibility());
		assertEquals(DisplayHelper.getInstance().getDisplayWidth(),
				IssueFixture.selectedPage(activity).getLinksLayer().getBounds().width());
	}

	@Test
	public void rightToLeftFirstPageLeftIssuePutsPagesAtTheirIssueIndex() throws Exception {
		Page[] pages = IssueFixture.pages(context, 3);
		// Slot 0 is empty, so the three pages sit at positions 1 to 3.
		Page[] slots = { null, pages[0], pages[1], pages[2] };
		PageActivity activity = IssueFixture.start(IssueFixture.intent(context, slots)
				.putExtra(PageActivity.EXTRA_FIRST_PAGE_LEFT, true).putExtra(PageActivity.EXTRA_RIGHT_TO_LEFT, true));

		PageAdapter adapter = (PageAdapter) IssueFixture.gallery(activity).getAdapter();
		for (int position = 0; position < adapter.getCount(); position++) {
			// For each position, a negative issue index must hold null, and any other index must
			// equal the page's number.
			int issueIndex = adapter.getIssueIndex(position);
			Page page = (Page) adapter.getItem(position);
			if (issueIndex < 0)
				assertNull(page);
			else
				assertEquals(issueIndex, page.getNumber());
		}
		// Even with the empty leading slot, the first page shown is page 1.
		assertEquals("1 / 3", pageName(activity));
	}

	@Test
	public void pageDialogGoesToAPageAndBackReturns() throws Exception {
		PageActivity activity = IssueFixture.start(IssueFixture.intent(context, IssueFixture.pages(context, 3)));

		// Clicking the name opens a list dialog with one name per page; item 2 is "3".
		IssueFixture.selectedItem(activity).findViewById(R.id.page_name).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		Adapter names = dialog.getListView().getAdapter();
		assertEquals(3, names.getCount());
		assertEquals("3", names.getItem(2));
		// Choosing item 2 selects the third page; page_back then returns to the page the reader
		// came from, the first.
		dialog.getListView().performItemClick(null, 2, 2);
		IssueFixture.idle();
		assertEquals("3 / 3", pageName(activity));

		IssueFixture.selectedItem(activity).findViewById(R.id.page_back).performClick();
		IssueFixture.idle();
		assertEquals("1 / 3", pageName(activity));
	}

	@Test
	public void tapsOnTheTopRightCornerSetAndClearTheFavorite() throws Exception {
		Page[] pages = IssueFixture.pages(context, 2);
		PageActivity activity = IssueFixture.start(IssueFixture.intent(context, pages));

		// The point lies 10 page units in from the top-right corner; tapPage turns it into screen
		// pixels, and each tap there toggles the favourite.
		IssueFixture.tapPage(IssueFixture.selectedPage(activity), IssueFixture.PAGE_WIDTH - 10, 10);
		assertTrue(pages[0].isFavorite());
		IssueFixture.tapPage(IssueFixture.selectedPage(activity), IssueFixture.PAGE_WIDTH - 10, 10);
		assertFalse(pages[0].isFavorite());
		// A tap elsewhere on the page leaves it alone.
		IssueFixture.tapPage(IssueFixture.selectedPage(activity), IssueFixture.PAGE_WIDTH / 2, IssueFixture.PAGE_HEIGHT / 2);
		assertFalse(pages[0].isFavorite());
	}
}
