/*
 * Draws one page bitmap, or two side by side, scaled to fit and centred in the view, and turns
 * taps on a corner zone into a favorite action for the matching page. setSrc builds the drawables,
 * their combined bounds and the favorite zones; for a pair, alignTwoBitmapsByWidth first gives
 * both bitmaps the same width. A Scaler is built lazily from the view size and bounds and serves
 * both drawing and hit tests. pageIndex needs one entry per favorite zone before a hit is
 * reported.
 */
package com.galtero.ui.layer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.VFWmagazine.VFWmagazine.R;
import com.galtero.GalteRoApplication;
import com.galtero.PageActivity;
import com.galtero.helper.DisplayHelper;

public class ImageLayerView extends LayerView {
	@SuppressWarnings("unused")
	private final String LOG_TAG = getClass().getName();

	private BitmapDrawable[] drawable; // chunks
	private Rect[] favoriteRect;
	private int[] pageIndex;
	private Rect bounds; // page bitmap synthesized from two chunks rectangle
							// covering
	private Paint paint;

	private Rect onDraw_chunkRect = new Rect();
	private Rect onDraw_realRect = new Rect();

	public ImageLayerView(Context context) {
		super(context);
		init();
	}

	public ImageLayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImageLayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
	}

	public void setPageIndex(int[] pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setSrc(Bitmap bitmap) {
		if (bitmap != null) {
			drawable = new BitmapDrawable[1];
			drawable[0] = new BitmapDrawable(getContext().getResources(), bitmap);
			drawable[0].setFilterBitmap(true);
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			bounds = new Rect(0, 0, w, h);
			// set button zone
			int bw = w / 8;
			int bh = h / 8;
			favoriteRect = new Rect[1];
			// The zone is the top-right eighth in each direction, so an 800x1200 bitmap gives
			// (700,0,800,150).
			favoriteRect[0] = new Rect(w - bw, 0, w, bh);
			invalidate();
		}
	}

	public void setSrc(Bitmap bitmaps[]) {
		int len = bitmaps.length;
		// expect len == pageIndex.length
		drawable = new BitmapDrawable[len];
		int w = 0;
		int h = 0;
		Resources res = getContext().getResources();
		Bitmap[] correctedBmp = alignTwoBitmapsByWidth(bitmaps);
		for (int i = 0; i < len; i++) {
			if (correctedBmp[i] != null) {
				drawable[i] = new BitmapDrawable(res, correctedBmp[i]);
				// Chunks sit side by side, so the widths add up and the height is that of the
				// tallest; null entries add nothing.
				w += correctedBmp[i].getWidth();
				h = Math.max(h, correctedBmp[i].getHeight());
			}
		}
		// chunks for layout_onDraw
		bounds = new Rect(0, 0, w, h);
		// set button zone
		int bw = w / (bitmaps.length * 8); // assume width of favorite button
											// 1/8 of pageview width
		int bh = h / 8;
		// The left zone goes with the first page and the right zone with the second; two 500x800
		// chunks give w=1000, bw=62, bh=100, so the zones are (0,0,62,100) and (938,0,1000,100).
		favoriteRect = new Rect[2];
		favoriteRect[0] = new Rect(0, 0, bw, bh);
		favoriteRect[1] = new Rect(w - bw, 0, w, bh);
	}

	/**
	 * Changes only a non-null pair of unequal width, and returns any other input as a copy of the
	 * array.
	 */
	public static Bitmap[] alignTwoBitmapsByWidth(Bitmap src[]) {
		int i1 = -1; // bitmap to be rescaled
		int i2 = -1; // reference bitmap
		DisplayHelper dh = DisplayHelper.getInstance();
		Bitmap ret[] = new Bitmap[src.length];
		int ww[] = new int[src.length];
		int wh[] = new int[src.length];
		Rect dstRect = new Rect();
		Canvas c = null;
		Resources res = GalteRoApplication.getInstance().getResources();
		int bgColor = res.getColor(R.color.bg_default);
		System.arraycopy(src, 0, ret, 0, src.length);
		
		if (src.length == 2 && src[0] != null && src[1] != null) {
			ww[0] = src[0].getWidth();
			wh[0] = src[0].getHeight();
			ww[1] = src[1].getWidth();
			wh[1] = src[1].getHeight();

			if (ww[0] != ww[1]) {
				// chunk widths differ, align them
				float ar = (dh.getDisplayHeight() * 2)
						/ (float) dh.getDisplayWidth();
				// Example: with ar 3.2, bitmaps of 600x900 (r 1.5) and 500x800 (r 1.6) give s =
				// 1.6 - 1.7 = -0.1, so bitmap 0 is redrawn at 500x800.
				float r[] = { (float) wh[0] / (float) ww[0],
						(float) wh[1] / (float) ww[1] };
				// On a tie (s == 0) the first bitmap is redrawn at the second's size.
				float s = Math.abs(r[1] - ar) - Math.abs(r[0] - ar);
				if (s <= 0) {
					i1 = 0;
					i2 = 1;
				} else if (s > 0) {
					i1 = 1;
					i2 = 0;
				}
				// redraw bitmap i1 scaled to the width of bitmap i2
				int scaledHeight = (int) (ww[i2] * r[i1]);
				// The bitmap keeps its own ratio at the reference width, so in the example its
				// content is 750 high over 50 rows of background. Content taller than the
				// reference is cut off at the bottom.
				ret[i1] = Bitmap.createBitmap(ww[i2], wh[i2],
						Bitmap.Config.ARGB_8888);
				ret[i1].eraseColor(bgColor);
				c = new Canvas(ret[i1]);
				dstRect.set(0, 0, ww[i2], scaledHeight);
				c.drawBitmap(src[i1], null, dstRect, null);
			}
		}
		return ret;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first, then the page bitmaps are painted over them.
		super.dispatchDraw(canvas);
		onDraw(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bounds != null && drawable != null) {
			// Built once, so the fit and centring that fit the view size at this moment are kept
			// for all later draws.
			if (scaler == null) {
				scaler = new Scaler(getWidth(), getHeight());
				scaler.init(new RectF(bounds));
				callScalerChange(scaler);
			}
			Bitmap chunk;
			int len = drawable.length;
			int shift = 0;

			for (int i = 0; i < len; i++) {
				if (drawable[i] != null) {
					chunk = drawable[i].getBitmap();
					if (!chunk.isRecycled()) {

						// The source height is the page height from bounds. Each chunk is placed
						// after the total width of the chunks drawn before it, and a recycled
						// chunk is skipped without moving the shift.
						onDraw_chunkRect.set(0, 0, chunk.getWidth(), bounds.height());
						onDraw_realRect.set(shift, 0, chunk
								.getWidth() + shift, bounds.height());
						Rect drawRect = scaler
								.getScreenRect(onDraw_realRect);
						canvas
								.drawBitmap(chunk, onDraw_chunkRect, drawRect,
										paint);

						shift += chunk.getWidth();
					}

				}
			}
		}
	}

	/**
	 * May create the Scaler before any draw; while bounds is still null it is left for the first
	 * draw to create.
	 */
	public boolean hitAddFavorite(int x, int y) {
		if (scaler == null && bounds != null) {
			scaler = new Scaler(getWidth(), getHeight());
			try {
				scaler.init(new RectF(bounds));
				callScalerChange(scaler);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		boolean b = false;
		if (favoriteRect != null) {
			for (int i = 0; i < favoriteRect.length; i++) {
				// The tap is first converted into bitmap coordinates, so the zones scale with the
				// page.
				b = favoriteRect[i].contains((int) scaler.getRealX(x), (int) scaler
						.getRealY(y));
				if (b) {
					// callback to change state of favorite button

					Context c = getContext();
					if (c instanceof PageActivity) {
						PageActivity parent = (PageActivity) c;
						// The zone index picks the page, so pageIndex[0] goes with the left or
						// only zone. True is returned on a hit even when the context is not a
						// PageActivity.
						parent.favoriteActionOnPage(pageIndex[i]);
					}
					return b;
				}
			}
		}
		return b;
	}
}
