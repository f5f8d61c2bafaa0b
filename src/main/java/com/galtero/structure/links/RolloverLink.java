/*
 * Carries one product: image, title, description and price, each text with an int colour, plus a
 * rollover id. The fields match the columns of the rollovers table in DBHelper's rollover
 * database, where the colours are INTEGER too.
 */
package com.galtero.structure.links;

/**
 * A product shown on a page, which the reader can keep in the wishlist.
 */
public class RolloverLink extends Link {

	private static final long serialVersionUID = 1L;

	public static final int TYPE = 3;

	private String imageUrl;
	private String title;
	private int titleColor;
	private String rolloverDescription;
	private int descriptionColor;
	/**
	 * The price is kept as text, like the roll_price column, so no number formatting happens here.
	 */
	private String price;
	private int priceColor;
	/**
	 * Kept apart from the id inherited from Link, which setId sets; both stay 0 until set.
	 */
	private int rolloverId;

	public RolloverLink(int issueId, int pageId) {
		super(TYPE, issueId, pageId);
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public String getRolloverDescription() {
		return rolloverDescription;
	}

	public void setRolloverDescription(String rolloverDescription) {
		this.rolloverDescription = rolloverDescription;
	}

	public int getDescriptionColor() {
		return descriptionColor;
	}

	public void setDescriptionColor(int descriptionColor) {
		this.descriptionColor = descriptionColor;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getPriceColor() {
		return priceColor;
	}

	public void setPriceColor(int priceColor) {
		this.priceColor = priceColor;
	}

	public int getRolloverId() {
		return rolloverId;
	}

	public void setRolloverId(int rolloverId) {
		this.rolloverId = rolloverId;
	}
}
