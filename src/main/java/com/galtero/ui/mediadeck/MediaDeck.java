/*
 * Provides the shared behaviour of a panel that shows a web page beside the pages, in half-screen
 * or full-screen mode. init() loads the fade animation and builds three click listeners:
 * full-screen toggle, close and open-in-browser. Subclasses bind these listeners to their
 * controls. showUrl replaces the content with a fresh web view and shows the deck. Closing and
 * toggling switch the two control panels and container backgrounds, save and restore the deck's
 * layout params, and call the callClose and callFullScreenChange hooks.
 */
package com.galtero.ui.mediadeck;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VFWmagazine.VFWmagazine.R;
import com.galtero.helper.DisplayHelper;

/**
 * A deck that shows a web page beside the pages, in half or full screen, inside a RelativeLayout.
 * Subclasses inflate their layout into the deck in init() and bind the controls to the listeners
 * made here.
 */
public abstract class MediaDeck extends LinearLayout {

	/**
	 * These views must be set by a subclass's init() before any listener runs or showUrl is
	 * called; content holds the deck's web view.
	 */
	protected LinearLayout deck;
	protected LinearLayout container;
	protected LinearLayout content;
	protected LinearLayout halfScreenPanel;
	protected LinearLayout fullScreenPanel;
	protected TextView title;
	protected ImageView closeButton;
	protected ImageView fsCloseButton;
	protected ImageView fullScreenButton;
	protected ImageView backButton;
	protected ImageView fsOpenInBrowser;

	protected View.OnClickListener closeListener;
	protected View.OnClickListener fullScreenListener;
	protected View.OnClickListener DispatchToBrowserListener;

	protected Animation fadeAnimation;
	protected Animation showAnimation;
	protected Animation hideAnimation;

	/**
	 * Full-screen state lives in this flag. savedDeckParams holds the half-screen layout params
	 * while the deck is full screen.
	 */
	protected boolean fullScreen;
	protected RelativeLayout.LayoutParams savedDeckParams;
	protected int initialWidth;
	protected int displayWidth;

	private String url;

	public MediaDeck(Context context) {
		super(context);
		// Because init() runs inside the constructor, a subclass override of it runs before that
		// subclass's own field initializers.
		init();
	}

	public MediaDeck(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	protected void init() {
		fadeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade);
		displayWidth = DisplayHelper.getInstance().getDisplayWidth();

		fullScreenListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The toggle is posted, so it runs after the current click has been dispatched.
				post(new Runnable() {
					@Override
					public void run() {
						if (fullScreen) {
							// Going back to half screen drops the saved params, so a later close
							// has nothing to reapply and relies on the half-screen animation for
							// the size.
							savedDeckParams = null;
							runHalfScreenAnimation();
							container.setBackgroundResource(R.drawable.mediadeck);
							halfScreenPanel.setVisibility(View.VISIBLE);
							fullScreenPanel.startAnimation(fadeAnimation);
							fullScreenPanel.setVisibility(View.GONE);
							fullScreen = false;
						} else {
							// The params are taken before the full-screen animation runs, so the
							// close listener can put the half-screen layout back.
							savedDeckParams = (RelativeLayout.LayoutParams) getLayoutParams();
							runFullScreenAnimation();
							container.setBackgroundResource(R.drawable.mediadeck_fs);
							fullScreenPanel.setVisibility(View.VISIBLE);
							halfScreenPanel.setVisibility(View.GONE);
							halfScreenPanel.startAnimation(fadeAnimation);
							fullScreen = true;
						}
						// The hook runs after the panels have switched; the base version only lays
						// the content out again.
						callFullScreenChange(fullScreen);
					}
				});
			}
		};

		closeListener = new OnClickListener() {
			public void onClick(View v) {
				post(new Runnable() {
					public void run() {
						// Close resets to the half-screen state first, so the next showUrl opens
						// the deck in half screen.
						fullScreen = false;
						container.setBackgroundResource(R.drawable.mediadeck);
						fullScreenPanel.setVisibility(View.GONE);
						halfScreenPanel.setVisibility(View.VISIBLE);
						// The web views are stopped and destroyed before removeAllViews drops them
						// from the content.
						callClose();
						if (savedDeckParams != null) {
							setLayoutParams(savedDeckParams);
							savedDeckParams = null;
						}
						MediaDeck.this.setVisibility(View.GONE);
						content.removeAllViews();
					}
				});
			}
		};

		DispatchToBrowserListener = new OnClickListener() {
			public void onClick(View v) {
				// Before any showUrl the url is null and the button does nothing. Otherwise the
				// URL goes to whatever activity handles ACTION_VIEW.
				if (url != null)
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		};
	}

	/**
	 * Shows url in a web view in the deck's content, with the URL as title, and makes the deck
	 * visible.
	 */
	public void showUrl(String url) {
		this.url = url;
		// The previous web view is released before it is removed. On the first call the content is
		// empty, so this does nothing.
		callClose();
		content.removeAllViews();
		WebView webView = new WebView(getContext());
		// With a WebViewClient set, links tapped in the page load inside this view instead of
		// being handed to a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		content.addView(webView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		webView.loadUrl(url);
		// The title shows the raw URL, not the loaded page's title.
		title.setText(url);
		setVisibility(View.VISIBLE);
	}

	/**
	 * Releases what the content plays before the content is dropped.
	 */
	protected void callClose() {
		// Only WebView children are stopped and destroyed; other children are left for the
		// caller's removeAllViews.
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			if (child instanceof WebView) {
				((WebView) child).stopLoading();
				((WebView) child).destroy();
			}
		}
	}

	/**
	 * The content follows the deck's new size.
	 */
	protected void callFullScreenChange(boolean fullScreen) {
		content.requestLayout();
	}

	/**
	 * Runs showAnimation when the deck appears and hideAnimation when it goes.
	 */
	@Override
	public void setVisibility(int visibility) {
		// The animation runs only on a real change, so showUrl on a deck that is already visible
		// does not restart it. A null animation is skipped, because this class never sets
		// showAnimation or hideAnimation.
		if (visibility != getVisibility()) {
			Animation animation = (visibility == View.VISIBLE) ? showAnimation : hideAnimation;
			if (animation != null)
				startAnimation(animation);
		}
		super.setVisibility(visibility);
	}

	public abstract void externalDeckClose();

	public abstract void runFullScreenAnimation();

	public abstract void runHalfScreenAnimation();
}
