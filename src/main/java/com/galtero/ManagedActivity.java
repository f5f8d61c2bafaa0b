package com.galtero;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.VFWmagazine.VFWmagazine.R;
import com.galtero.ui.action.RolloverDialog;
import com.galtero.ui.adapter.WishlistAdapter;

/**
 * Base of the issue screens: shows and hides the issue's wishlist (the list view wishlist_list of
 * the screen's layout) and tells the user when an item is removed from it.
 */
public abstract class ManagedActivity extends Activity implements RolloverDialog.OnWishlistItemDeletedListener {

	public abstract int getIssueId();

	/**
	 * The id of the page shown, or -1 when none is.
	 */
	protected abstract int getCurrentPageId();

	/**
	 * Shows the wishlist when the issue has items in it, or hides it.
	 */
	public void setWishListVisibility(boolean visible) {
		ListView wishlist = (ListView) findViewById(R.id.wishlist_list);
		if (visible) {
			WishlistAdapter adapter = new WishlistAdapter(this, getIssueId(), getCurrentPageId(), this);
			// When this is false, the list keeps its earlier adapter and visibility, so asking to
			// show it may show nothing.
			if (adapter.checkWishlistDB()) {
				wishlist.setAdapter(adapter);
				wishlist.setVisibility(View.VISIBLE);
			}
		} else {
			wishlist.setVisibility(View.GONE);
		}
	}

	public boolean isWishListVisible() {
		// Only VISIBLE counts as shown; both GONE and INVISIBLE count as hidden.
		return findViewById(R.id.wishlist_list).getVisibility() == View.VISIBLE;
	}

	@Override
	public void onWishlistItemDeleted(int rolloverId) {
		Toast.makeText(this, R.string.wishlist_item_removed, Toast.LENGTH_SHORT).show();
	}
}
