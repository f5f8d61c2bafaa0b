/*
 * A landscape media deck with one half-screen panel and one full-screen panel, inflated into
 * itself by init. Its close, full-screen and browser buttons are bound to listeners held by the
 * base class. This class supplies the views, the slide animations and the resize animations.
 */
package com.galtero.ui.mediadeck;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VFWmagazine.VFWmagazine.R;

public class LandscapeMediaDeck extends MediaDeck {

	public LandscapeMediaDeck(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public LandscapeMediaDeck(Context context) {
		super(context);
		
	}

	/**
	 * Browser button of the half-screen panel; the full-screen one is the base field
	 * fsOpenInBrowser.
	 */
	ImageView HalfScreenOpenInBrowser;

	@Override
	protected void init()
	{
		super.init();
		Context context = getContext();
		deck = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.landscape_mediadeck, this);
		
		title = (TextView)deck.findViewById(R.id.mdl_title);
		
		container = (LinearLayout)deck.findViewById(R.id.mdl_container);

		content = (LinearLayout)deck.findViewById(R.id.mdl_content);

		halfScreenPanel = (LinearLayout)deck.findViewById(R.id.mdl_halfscreen_panel);
		fullScreenPanel = (LinearLayout)deck.findViewById(R.id.mdl_fullscreen_panel);

		// Both close buttons share closeListener, and the up and down buttons share
		// fullScreenListener.
		closeButton = (ImageView)deck.findViewById(R.id.mdl_closeButton);
		closeButton.setOnClickListener(closeListener);

		HalfScreenOpenInBrowser = (ImageView)deck.findViewById(R.id.mdl_media_deck_in_browser);
		HalfScreenOpenInBrowser.setOnClickListener(DispatchToBrowserListener);
		
		fullScreenButton = (ImageView)deck.findViewById(R.id.mdlr_media_deck_up);
		fullScreenButton.setOnClickListener(fullScreenListener);

		fsCloseButton = (ImageView)deck.findViewById(R.id.mdlf_closeButton);
		fsCloseButton.setOnClickListener(closeListener);

		backButton = (ImageView)deck.findViewById(R.id.mdlf_media_deck_down);
		backButton.setOnClickListener(fullScreenListener);

		fsOpenInBrowser = (ImageView)deck.findViewById(R.id.mdlf_media_deck_in_browser);
		fsOpenInBrowser.setOnClickListener(DispatchToBrowserListener);

		showAnimation = AnimationUtils.loadAnimation(context, R.anim.xslide_in);
		hideAnimation = AnimationUtils.loadAnimation(context, R.anim.xslide_out);
	}

	@Override
	public void externalDeckClose() {
		// Does nothing while the deck is hidden; otherwise it clicks whichever close button is
		// visible, half-screen first, so closing runs the same listener as a tap.
		if(getVisibility() == View.VISIBLE) {
			if(closeButton.getVisibility() == View.VISIBLE) {
				closeButton.performClick();
			} else if(fsCloseButton.getVisibility() == View.VISIBLE) {
				fsCloseButton.performClick();
			}
		}
	}

	@Override
	public void runFullScreenAnimation()
	{
		// Saves the width before resizing: with displayWidth 1280 and a width of 640 the delta is
		// 640. Unlike the gallery deck, the last constructor argument here is false.
		initialWidth = ((RelativeLayout.LayoutParams)getLayoutParams()).width;
		ViewGroupResizeAnimation resizeAnimation = new ViewGroupResizeAnimation(this, 600, displayWidth - initialWidth, 0, false);
		resizeAnimation.setInterpolator(new AccelerateInterpolator());
		resizeAnimation.runAnimation(true);
	}
	
	@Override
	public void runHalfScreenAnimation()
	{
		// Uses the same delta, run with false, and relies on initialWidth from the last
		// full-screen call.
		ViewGroupResizeAnimation resizeAnimation = new ViewGroupResizeAnimation(this, 600, displayWidth - initialWidth, 0, false);
		resizeAnimation.setInterpolator(new AccelerateInterpolator());
		resizeAnimation.runAnimation(false);
	}
	
}
