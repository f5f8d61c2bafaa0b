package com.galtero.ui.action;

/**
 * Holds the listener told when a wishlist item is deleted.
 */
public class RolloverDialog {

	public interface OnWishlistItemDeletedListener {
		/**
		 * Called with the id of the item that was deleted.
		 */
		void onWishlistItemDeleted(int rolloverId);
	}
}
