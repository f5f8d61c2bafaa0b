/*
 * Robolectric tests that check three things about PageActivity's wishlist panel: it lists only the
 * products saved for the open issue, it shows each product's name, description and price from its
 * rollover row, and its remove button deletes the saved rows. startIssueWithWishlist writes the
 * wishlist, checkbox and rollover rows and caches product images before the activity starts, so
 * the panel finds them when it opens. openWishlist opens the panel through the options menu and
 * idles the looper before the list is read, and rows counts table rows to show what a removal
 * deleted.
 */
package com.galtero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.VFWmagazine.VFWmagazine.R;
import com.galtero.db.DBHelper;
import com.galtero.structure.Page;
import com.galtero.ui.adapter.WishlistAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WishlistTest {

	/**
	 * Robolectric's application context, used for string resources and to build the issue intent.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** Products 11 and 12 are on the issue's wishlist, 13 on another issue's. */
	private PageActivity startIssueWithWishlist() throws Exception {
		DBHelper db = GalteRoApplication.getInstance().getDatabaseHelper();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// One 8x8 PNG is encoded once, and its bytes are cached under each product's image URL, so
		// every product has an image in the file cache.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		for (int id = 11; id <= 13; id++) {
			// Only id 13 is filed under ISSUE_ID + 1, which is why the first test expects two
			// rows, not three.
			int issueId = (id == 13) ? IssueFixture.ISSUE_ID + 1 : IssueFixture.ISSUE_ID;
			// Each id is written to both wishlist and wishlist_checkbox, so each table starts with
			// three rows and a removal can be counted in both.
			insert(db.getWritableDB(), "wishlist", "wiid", issueId, "wrolloverid", id);
			insert(db.getWritableDB(), "wishlist_checkbox", "w_checkbox_rid", id);
			String image = "http://localhost:8080/product" + id + ".png";
			GalteRoApplication.getInstance().getFileCacheInstance().storeFile(image, new ByteArrayInputStream(png.toByteArray()), "image/png");
			// Rollover rows live in the separate rollover database and supply what a list row
			// shows; for id 11 that is "Product 11", "About 11" and "11.00".
			insert(db.getRolloverDB(), "rollovers", "roll_id", id, "roll_page_id", 100, "roll_imageURL", image,
					"roll_title", "Product " + id, "roll_description", "About " + id, "roll_price", id + ".00");
		}
		return IssueFixture.start(IssueFixture.intent(context, IssueFixture.pages(context, 1)));
	}

	/**
	 * Arguments alternate column name and value, and String.valueOf stores each value as text, so
	 * the id 11 becomes "11"; an odd count throws at columnsAndValues[i + 1].
	 */
	private static void insert(SQLiteDatabase db, String table, Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2)
			values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
		db.insert(table, null, values);
	}

	private static long rows(String table) {
		// Counts every row in the table, whatever issue it belongs to.
		return DatabaseUtils.queryNumEntries(GalteRoApplication.getInstance().getDatabaseHelper().getReadableDB(), table);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static ListView openWishlist(PageActivity activity) {
		RoboMenu menu = new RoboMenu(activity);
		// The menu must be filled first, because findItem on the next line looks up the item this
		// call adds.
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(PageActivity.MENU_WISHLIST));
		// Runs posted main-looper work so the list is filled before the caller reads it.
		IssueFixture.idle();
		return (ListView) activity.findViewById(R.id.wishlist_list);
	}

	@Test
	public void menuItemListsTheIssueWishlistAndRemovingItemsDeletesThem() throws Exception {
		PageActivity activity = startIssueWithWishlist();
		ListView list = openWishlist(activity);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getChildCount());
		View first = list.getChildAt(0);
		assertEquals("Product 11", text(first, R.id.wishlist_productname));
		assertEquals("About 11", text(first, R.id.wishlist_productdescription));
		assertEquals("11.00", text(first, R.id.wishlist_productprice));

		// Removing product 11 leaves 12 and 13, so both tables drop from three rows to two, and
		// the list keeps only Product 12.
		first.findViewById(R.id.wishlist_swipe_button).performClick();
		IssueFixture.idle();
		assertEquals(2, rows("wishlist"));
		assertEquals(2, rows("wishlist_checkbox"));
		assertEquals(1, list.getChildCount());
		assertEquals("Product 12", text(list.getChildAt(0), R.id.wishlist_productname));
		assertEquals(context.getString(R.string.wishlist_item_removed), ShadowToast.getTextOfLatestToast());

		// Removing the last item hides the list, and the activity then reports the wishlist as not
		// visible.
		list.getChildAt(0).findViewById(R.id.wishlist_swipe_button).performClick();
		assertEquals(View.GONE, list.getVisibility());
		assertFalse(activity.isWishListVisible());
	}

	@Test
	public void issueWithoutWishlistKeepsTheListHidden() throws Exception {
		ListView list = openWishlist(IssueFixture.start(IssueFixture.intent(context, IssueFixture.pages(context, 1))));
		// Nothing was seeded for this issue, so the list stays hidden.
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void wishlistIdsWithoutAProductAreLeftOut() throws Exception {
		PageActivity activity = startIssueWithWishlist();
		SQLiteDatabase db = GalteRoApplication.getInstance().getDatabaseHelper().getWritableDB();
		// Id 14 has no rollover row, and the list still shows two rows, so wishlist ids without a
		// product are skipped.
		insert(db, "wishlist", "wiid", IssueFixture.ISSUE_ID, "wrolloverid", 14);
		assertEquals(2, openWishlist(activity).getChildCount());

		insert(db, "wishlist", "wiid", IssueFixture.ISSUE_ID + 2, "wrolloverid", 15);
		// Issue ISSUE_ID + 2 holds only id 15, which also has no product, so after checkWishlistDB
		// reloads, the adapter holds nothing.
		WishlistAdapter onlyMissing = new WishlistAdapter(activity, IssueFixture.ISSUE_ID + 2, 0, null);
		onlyMissing.checkWishlistDB();
		assertEquals(0, onlyMissing.getCount());
	}
}
