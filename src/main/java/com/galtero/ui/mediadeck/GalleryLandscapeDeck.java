/*
 * A media deck with two mirrored half-screen panels and one full-screen panel, inflated into
 * itself by init, which also wires the buttons to a full-screen toggle and a close handler.
 * mIsDeckAppearsFromLeftSide decides which half panel shows, which parent edge the deck aligns to,
 * and which slide animations setVisibility installs. setDeckAppearsFromLeft sets that flag and
 * must come after init, since it touches the panels. Going full screen saves the layout params and
 * width so the close handler and the way back can restore them. Both handlers post their work, so
 * it runs later on the view's message queue rather than inside the click.
 */
package com.galtero.ui.mediadeck;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VFWmagazine.VFWmagazine.R;

public class GalleryLandscapeDeck extends MediaDeck {
	private final String LOG_TAG = getClass().getName();

	private View.OnClickListener fullScreenListener_mdl2;
	private View.OnClickListener closeDeckListener_mdl2;

	private LinearLayout halfScreenPanelOnLeft;
	private ImageView closeButtonLeft;
	private ImageView fullscreenButtonLeft;
	private ImageView OpenInBrowserLeft;

	private LinearLayout halfScreenPanelOnRight;
	private ImageView closeButtonRight;
	private ImageView fullscreenButtonRight;
	private ImageView OpenInBrowserRight;

	private ImageView backButtonFullscreen;
	private ImageView closeButtonFullscreen;
	private ImageView OpenInBrowserFullScreen;

	/**
	 * False means the deck is aligned to the parent's right edge and shows the left half panel;
	 * true mirrors that.
	 */
	private boolean mIsDeckAppearsFromLeftSide = false;

	public GalleryLandscapeDeck(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public GalleryLandscapeDeck(Context context) {
		super(context);

	}

	/**
	 * The four slide animations are loaded once in init; setVisibility copies one show and hide
	 * pair into the base fields.
	 */
	private Animation halfScreenPanelOnLeftShowAnim;
	private Animation halfScreenPanelOnLeftHideAnim;
	private Animation halfScreenPanelOnRightShowAnim;
	private Animation halfScreenPanelOnRightHideAnim;

	@Override
	protected void init() {
		super.init();
		fullScreenListener_mdl2 = new OnClickListener() {
			@Override
			public void onClick(View view) {
				post(new Runnable() {
					@Override
					public void run() {
						// Back to half screen: the saved params are dropped, and the half panel
						// matching the side is shown while the full panel fades out.
						if (fullScreen==true) {
							savedDeckParams=null;
							runHalfScreenAnimation();
							container.setBackgroundResource(R.drawable.mediadeck);
							if (mIsDeckAppearsFromLeftSide) {
								halfScreenPanelOnLeft.setVisibility(View.GONE);
								halfScreenPanelOnRight.setVisibility(View.VISIBLE);
							} else {
								halfScreenPanelOnLeft.setVisibility(View.VISIBLE);
								halfScreenPanelOnRight.setVisibility(View.GONE);
							}
							fullScreenPanel.startAnimation(fadeAnimation);
							fullScreenPanel.setVisibility(View.GONE);
							fullScreen = false;
						} else {
							// Going full screen: the current params are kept for the close
							// handler, both half panels hide, and the one that was showing fades.
							savedDeckParams=(RelativeLayout.LayoutParams)getLayoutParams();
							runFullScreenAnimation();
							container.setBackgroundResource(R.drawable.mediadeck_fs);
							fullScreenPanel.setVisibility(View.VISIBLE);
							halfScreenPanelOnLeft.setVisibility(View.GONE);
							halfScreenPanelOnRight.setVisibility(View.GONE);
							if (mIsDeckAppearsFromLeftSide) {
								halfScreenPanelOnRight.startAnimation(fadeAnimation);
							} else {
								halfScreenPanelOnLeft.startAnimation(fadeAnimation);
							}
							fullScreen = true;
						}
						// Listeners are told only after fullScreen holds its new value.
						callFullScreenChange(fullScreen);
					}
				});
			}
		};

		closeDeckListener_mdl2 = new OnClickListener() {
			public void onClick(View v) {
				post(new Runnable() {
					public void run() {
						// Close resets the deck to the half-screen state with the left half panel
						// showing, whatever side it came from; the next setDeckAppearsFromLeft
						// call sets the panels again.
						fullScreen = false;
						container.setBackgroundResource(R.drawable.mediadeck);
						fullScreenPanel.setVisibility(View.GONE);
						halfScreenPanelOnLeft.setVisibility(View.VISIBLE);
						halfScreenPanelOnRight.setVisibility(View.GONE);
						callClose();
						// Set only while full screen, so a close from full screen puts back the
						// half-screen layout before the deck hides.
						if (savedDeckParams != null) {
							setLayoutParams(savedDeckParams);
							savedDeckParams = null;
						}
						// Hidden through the overridden setVisibility, so the slide animation for
						// the current side is chosen; content is cleared afterwards.
						GalleryLandscapeDeck.this.setVisibility(View.GONE);
						content.removeAllViews();
					}
				});
			}
		};

		Context context = getContext();
		LinearLayout deck = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.landscape_twodecks, this);

		container = (LinearLayout)deck.findViewById(R.id.mdl2_container);
		// fullScreen is read as it stands when init runs, so the background matches whichever
		// state the base class set.
		if (fullScreen==false) {
			container.setBackgroundResource(R.drawable.mediadeck);
		} else {
			container.setBackgroundResource(R.drawable.mediadeck_fs);
		}

		content = (LinearLayout)deck.findViewById(R.id.mdl2_content);

		halfScreenPanelOnLeft = (LinearLayout)deck.findViewById(R.id.mdl2_halfscreen_panel_left);
		halfScreenPanelOnRight = (LinearLayout)deck.findViewById(R.id.mdl2_halfscreen_panel_right);

		fullScreenPanel = (LinearLayout)deck.findViewById(R.id.mdl2_fullscreen_panel);

		backButtonFullscreen = (ImageView)deck.findViewById(R.id.mdl2f_media_deck_down);
		backButtonFullscreen.setOnClickListener(fullScreenListener_mdl2);

		closeButtonFullscreen = (ImageView)deck.findViewById(R.id.mdl2f_closeButton);
		closeButtonFullscreen.setOnClickListener(closeDeckListener_mdl2);

		OpenInBrowserFullScreen = (ImageView)deck.findViewById(R.id.mdl2f_media_deck_in_browser);
		OpenInBrowserFullScreen.setOnClickListener(DispatchToBrowserListener);

		closeButtonLeft = (ImageView)deck.findViewById(R.id.mdl2_left_closeButton);
		closeButtonLeft.setOnClickListener(closeDeckListener_mdl2);

		fullscreenButtonLeft = (ImageView)deck.findViewById(R.id.mdl2_left_fullScreenButton);
		fullscreenButtonLeft.setOnClickListener(fullScreenListener_mdl2);

		closeButtonRight = (ImageView)deck.findViewById(R.id.mdl2_right_closeButton);
		closeButtonRight.setOnClickListener(closeDeckListener_mdl2);

		fullscreenButtonRight = (ImageView)deck.findViewById(R.id.mdl2_right_fullScreenButton);

		OpenInBrowserRight = (ImageView)deck.findViewById(R.id.mdlr_media_deck_in_browser);
		OpenInBrowserRight.setOnClickListener(DispatchToBrowserListener);

		fullscreenButtonRight.setOnClickListener(fullScreenListener_mdl2);

		// The left pair also becomes the starting show and hide animation, matching the default
		// side before any setVisibility call.
		halfScreenPanelOnLeftShowAnim = showAnimation = AnimationUtils.loadAnimation(context, R.anim.xslide_in);
		halfScreenPanelOnLeftHideAnim = hideAnimation = AnimationUtils.loadAnimation(context, R.anim.xslide_out);

		halfScreenPanelOnRightShowAnim = AnimationUtils.loadAnimation(context, R.anim.xslide_in2);
		halfScreenPanelOnRightHideAnim = AnimationUtils.loadAnimation(context, R.anim.xslide_out2);

		OpenInBrowserLeft = (ImageView)deck.findViewById(R.id.mdll_media_deck_in_browser);
		OpenInBrowserLeft.setOnClickListener(DispatchToBrowserListener);

		title = (TextView)deck.findViewById(R.id.mdl2_title);
	}

	@Override
	public void externalDeckClose() {
		// Does nothing while the deck is hidden. Otherwise it clicks the first close button whose
		// own visibility is VISIBLE, trying left, then right, then full screen, so closing goes
		// through the same handler as a tap.
		if(getVisibility() == View.VISIBLE) {
			if(closeButtonLeft.getVisibility() == View.VISIBLE) {
				closeButtonLeft.performClick();
			} else if(closeButtonRight.getVisibility() == View.VISIBLE) {
				closeButtonRight.performClick();
			} else if(closeButtonFullscreen.getVisibility() == View.VISIBLE) {
				closeButtonFullscreen.performClick();
			}
		}
	}
	
	public void setDeckAppearsFromLeft(boolean b) {
		mIsDeckAppearsFromLeftSide = b;
		fullScreenPanel.setVisibility(View.GONE);
		// Assumes the deck's layout params are RelativeLayout params; addRule with 0 clears the
		// opposite alignment so only one edge rule stays.
		RelativeLayout.LayoutParams cparms = (RelativeLayout.LayoutParams)getLayoutParams();

		if (b) {
			halfScreenPanelOnLeft.setVisibility(View.GONE);
			halfScreenPanelOnRight.setVisibility(View.VISIBLE);
			cparms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			cparms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		} else {
			halfScreenPanelOnLeft.setVisibility(View.VISIBLE); 
			halfScreenPanelOnRight.setVisibility(View.GONE);
			cparms.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			cparms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		setLayoutParams(cparms);
	}
	
	public boolean isDeckAppearsFromLeftSide() {
		return mIsDeckAppearsFromLeftSide;
	}

	@Override
	public void setVisibility(int visibility) {
		// The animation pair is swapped in before the base class handles the change, so showing or
		// hiding slides from the deck's current side.
		if (mIsDeckAppearsFromLeftSide) {
			showAnimation = halfScreenPanelOnRightShowAnim;
			hideAnimation = halfScreenPanelOnRightHideAnim;
		} else {
			showAnimation = halfScreenPanelOnLeftShowAnim;
			hideAnimation = halfScreenPanelOnLeftHideAnim;
		}
		super.setVisibility(visibility);
	}

	@Override
	public void runFullScreenAnimation() {
		// initialWidth is saved here and reused by runHalfScreenAnimation: with displayWidth 1280
		// and a width of 640, both animations use a delta of 640, run with true here and with
		// false on the way back.
		initialWidth = ((RelativeLayout.LayoutParams)getLayoutParams()).width;
		ViewGroupResizeAnimation resizeAnimation = new ViewGroupResizeAnimation(this, 600, displayWidth - initialWidth, 0, true);
		resizeAnimation.setInterpolator(new AccelerateInterpolator());
		resizeAnimation.runAnimation(true);
	}

	@Override
	public void runHalfScreenAnimation() {
		// Relies on initialWidth from the last full-screen call; if none has run yet, it uses
		// whatever value the base class holds.
		ViewGroupResizeAnimation resizeAnimation = new ViewGroupResizeAnimation(this, 600, displayWidth - initialWidth, 0, true);
		resizeAnimation.setInterpolator(new AccelerateInterpolator());
		resizeAnimation.runAnimation(false);
	}
}
