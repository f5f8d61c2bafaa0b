/*
 * Stacks three full-size layers in a RelativeLayout in addView order: the page image at the
 * bottom, then links, then the favorite layer on top. Each touch goes to the superclass first and
 * is recorded as the last click point on the PageAdapter held in this view's tag. It is then
 * tested against the favorite zones and, except in PDFViewLayout, against the links. The web-link
 * flag is stored here and passed down to the links layer.
 */
package com.galtero.ui.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.VFWmagazine.VFWmagazine.R;
import com.galtero.ui.adapter.PageAdapter;

public class PageViewLayout extends RelativeLayout {
	@SuppressWarnings("unused")
	private static final String LOG_TAG = PageViewLayout.class.getSimpleName();
	@SuppressWarnings("unused")
	private static final boolean DEBUG = false;

	protected ImageLayerView imageLayer;
	protected LinksLayerViewgroup linksLayer;
	protected FavoriteLayerView favoriteView;
	protected Animation fadeAnimation;
	protected String mHashCode = null;
	protected boolean mIsWebLinksLoadEnable = false;

	public PageViewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PageViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PageViewLayout(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);

		imageLayer = new ImageLayerView(context);
		imageLayer
				.setLayoutParams(new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		imageLayer.setTag("imageLayer");
		addView(imageLayer);

		linksLayer = new LinksLayerViewgroup(context);
		linksLayer
				.setLayoutParams(new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		linksLayer.setTag("linksLayer");
		addView(linksLayer);

		favoriteView = new FavoriteLayerView(context);
		favoriteView.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		favoriteView.setTag("favoriteView");
		addView(favoriteView);
		
		// Identity string for this instance: "@" followed by the hex hash code.
		mHashCode = "@" + Integer.toHexString(this.hashCode());
		
		mIsWebLinksLoadEnable = false;
	}

	public ImageLayerView getImageLayer() {
		return imageLayer;
	}

	public LinksLayerViewgroup getLinksLayer() {
		return linksLayer;
	}

	public FavoriteLayerView getFavoriteView() {
		return favoriteView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;

		ret = super.onTouchEvent(event);
		int x = (int) event.getX();
		int y = (int) event.getY();

		// The tag must be a PageAdapter or null; any other tag type makes this cast throw.
		PageAdapter parentAdapter = (PageAdapter) this.getTag();
		if(null != parentAdapter) {
			parentAdapter.setLastClickPoint(x, y);
		}	
		// hit favorite button zone
		ret = ret || imageLayer.hitAddFavorite(x, y);
		// hit links here
		if (!(this instanceof PDFViewLayout)) {
			// Because of ||, a true result from an earlier check skips the tests after it. Both
			// hit tests run for every action that reaches here, and only the links test is told
			// whether the action is a down.
			ret = ret || linksLayer.hit(x, y, (event.getAction() & MotionEvent.ACTION_MASK)
					== MotionEvent.ACTION_DOWN);
		}

		return ret;
	}

	public void setWebLinksLoadEnable(boolean flag) {
		this.mIsWebLinksLoadEnable = flag;
		// The links layer gets the same value, so its web-link loading follows this flag.
		this.linksLayer.setWebLinkLoadEnabled(flag);
	}

}
