package com.galtero.ui.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.galtero.structure.links.HTMLLink;
import com.galtero.ui.adapter.PageAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The links of a page: draws each link's icon in its rectangle, flashes the link's colour after a
 * tap, runs the tapped link's action and shows HTML links (type 19) as web views laid out over
 * their rectangles. Bounds are the page rectangle in page units.
 */
public class LinksLayerViewgroup extends LayerView {

	/**
	 * How long a tapped link stays filled with its colour.
	 */
	private static final long TAP_HIGHLIGHT_MS = 300;

	private Rect bounds;
	private boolean isLeft;
	private boolean webLinkLoadEnabled;
	private final List<LinkviewData> links = new ArrayList<LinkviewData>();
	/**
	 * Insertion order is kept, so re-enabling recreates the web views in the order the links were
	 * added.
	 */
	private final Map<LinkviewData, PageAdapter.PageAdapterPosition> htmlLinks = new LinkedHashMap<LinkviewData, PageAdapter.PageAdapterPosition>();
	private final Paint iconPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint highlightPaint = new Paint();

	public LinksLayerViewgroup(Context context) {
		super(context);
	}

	public void setBounds(int width, int height) {
		bounds = new Rect(0, 0, width, height);
		// New bounds drop the cached mapping, and getLinkScaler builds a new one.
		scaler = null;
		requestLayout();
		invalidate();
	}

	public Rect getBounds() {
		return bounds;
	}

	/**
	 * Set when the links belong to the left-hand page of a spread; passed on to the web views.
	 */
	public void setLeft(boolean isLeft) {
		this.isLeft = isLeft;
		for (int i = 0; i < getChildCount(); i++)
			((VideoEnabledWebView) getChildAt(i)).setLeftPageLink(isLeft);
	}

	public void addLink(PageAdapter.PageAdapterPosition position, LinkActivator activator) {
		LinkviewData data = new LinkviewData(activator);
		links.add(data);
		if (activator.getLink().getType() == HTMLLink.TYPE) {
			htmlLinks.put(data, position);
			// The link is remembered even while loading is off, so enabling later still builds its
			// view.
			if (webLinkLoadEnabled)
				addWebView(data, position);
		}
		invalidate();
	}

	/**
	 * While enabled, each HTML link has its web view; disabling removes them.
	 */
	public void setWebLinkLoadEnabled(boolean enabled) {
		webLinkLoadEnabled = enabled;
		if (!enabled) {
			removeAllViews();
		} else if (getChildCount() == 0) {
			for (Map.Entry<LinkviewData, PageAdapter.PageAdapterPosition> entry : htmlLinks.entrySet())
				addWebView(entry.getKey(), entry.getValue());
		}
	}

	private void addWebView(LinkviewData data, PageAdapter.PageAdapterPosition position) {
		VideoEnabledWebView view = new VideoEnabledWebView(getContext());
		view.setTag(data);
		view.setLeftPageLink(isLeft);
		// The parent is passed on only if it can switch link mode.
		if (getParent() instanceof VideoEnabledWebChromeClient.ILinkModeSwitcher)
			view.setPageLinkModeSwitcher((VideoEnabledWebChromeClient.ILinkModeSwitcher) getParent());
		addView(view);
		// The adapter is also given the view, under its gallery position.
		position.getAdapter().addWebView(position.getPosition(), view);
	}

	/**
	 * The page-to-screen mapping for a layer of the given size, or null before the bounds are set.
	 */
	private Scaler getLinkScaler(int width, int height) {
		if (bounds == null || width <= 0 || height <= 0)
			return null;
		// The mapping is rebuilt only when the size changes. For example, a 300x400 layer keeps
		// one scaler across draws until it is resized.
		if (scaler == null || scaler.getiWidth() != width || scaler.getiHeight() != height) {
			scaler = new Scaler(width, height);
			scaler.init(new RectF(bounds));
		}
		return scaler;
	}

	private Rect getScreenRect(Scaler s, View child) {
		return s.getScreenRect(((LinkviewData) child.getTag()).getLinkActivator().getRect());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Scaler s = getLinkScaler(getMeasuredWidth(), getMeasuredHeight());
		for (int i = 0; i < getChildCount(); i++) {
			// Before the bounds are known, children measure as 0x0.
			Rect r = (s != null) ? getScreenRect(s, getChildAt(i)) : new Rect();
			// Exact specs make each web view the size of its link's screen rectangle.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(r.width(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(r.height(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Positions are relative to this view, so only the width and height matter.
		layoutLinks(r - l, b - t);
	}

	/**
	 * Lays the web views out over their links' rectangles in a layer of the given size.
	 */
	void layoutLinks(int width, int height) {
		Scaler s = getLinkScaler(width, height);
		if (s != null) {
			for (int i = 0; i < getChildCount(); i++) {
				Rect rect = getScreenRect(s, getChildAt(i));
				getChildAt(i).layout(rect.left, rect.top, rect.right, rect.bottom);
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		Scaler s = getLinkScaler(getWidth(), getHeight());
		if (s != null) {
			for (LinkviewData data : links) {
				Rect r = s.getScreenRect(data.getLinkActivator().getRect());
				if (data.getIcon() != null)
					canvas.drawBitmap(data.getIcon(), null, r, iconPaint);
				if (data.isBackgroundShow()) {
					highlightPaint.setColor(data.getColor());
					canvas.drawRect(r, highlightPaint);
				}
			}
		}
		// Icons and highlights are drawn first, so the web views paint over them.
		super.dispatchDraw(canvas);
	}

	/**
	 * True when a link's rectangle holds the point; on isDown the link flashes and its action runs.
	 */
	public boolean hit(int x, int y, boolean isDown) {
		Scaler s = getLinkScaler(getWidth(), getHeight());
		if (s == null)
			return false;
		// The touch point is taken back to page units to compare it with the link rectangles.
		float realX = s.getRealX(x);
		float realY = s.getRealY(y);
		// The first link, in the order added, that contains the point wins. Overlapping links
		// added later are not hit.
		for (final LinkviewData data : links) {
			if (data.getLinkActivator().getRect().contains(realX, realY)) {
				if (isDown) {
					data.setBackgroundShow(true);
					invalidate();
					// The flash clears itself after TAP_HIGHLIGHT_MS.
					postDelayed(new Runnable() {
						public void run() {
							data.setBackgroundShow(false);
							invalidate();
						}
					}, TAP_HIGHLIGHT_MS);
					data.getLinkActivator().activate();
				}
				return true;
			}
		}
		return false;
	}
}
