/*
 * Groups the image, name, description, price and frame views of one wishlist row with the context
 * and issue id given when the holder is made. Callers fill the view fields through the setters and
 * read most of them back through the getters.
 */
package com.galtero.ui.holder;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of one wishlist row.
 */
public class WishlistItemHolder {

	/**
	 * The context and issue id are set only by the constructor here and are protected, so
	 * subclasses can read them.
	 */
	protected Context context;
	protected int issueId;

	/**
	 * Each view field stays null until its setter is called.
	 */
	private ImageView image;
	private TextView name;
	private TextView description;
	private TextView price;
	private LinearLayout wishlistItemFrame;

	public WishlistItemHolder(Context context, int issueId) {
		this.context = context;
		this.issueId = issueId;
	}

	public ImageView getImage() {
		return image;
	}

	public void setImage(ImageView image) {
		this.image = image;
	}

	public TextView getName() {
		return name;
	}

	public void setName(TextView name) {
		this.name = name;
	}

	public TextView getDescription() {
		return description;
	}

	public void setDescription(TextView description) {
		this.description = description;
	}

	public TextView getPrice() {
		return price;
	}

	public void setPrice(TextView price) {
		this.price = price;
	}

	public void setWishlistItemFrame(LinearLayout wishlistItemFrame) {
		this.wishlistItemFrame = wishlistItemFrame;
	}
}
