package com.galtero.ui.action;

import android.content.Context;

import com.galtero.PageActivity;
import com.galtero.structure.links.Link;
import com.galtero.ui.mediadeck.GalleryLandscapeDeck;

/**
 * Shows a URL in one of the page activity's media decks: a link's URL in the two-sided deck,
 * on the side away from the link's page; the news URL (no link) in the one-panel deck.
 */
public class WebAction extends Action {

	private String url;

	public WebAction(Context context, Link link) {
		super(context, link);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void action() {
		if (!(context instanceof PageActivity))
			return;
		PageActivity activity = (PageActivity) context;
		// A null link is the news deck's request, which goes to the one-panel deck.
		if (link == null) {
			activity.getLandscapeMediaDeck().showUrl(url);
		} else {
			GalleryLandscapeDeck deck = activity.getGalleryLandscapeDeck();
			// A link on the right page opens the deck from the left, on the side away from the
			// link's page.
			deck.setDeckAppearsFromLeft(rightPageActionFlag);
			deck.showUrl(url);
		}
	}
}
