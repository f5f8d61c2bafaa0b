package com.galtero;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.VFWmagazine.VFWmagazine.R;
import com.galtero.structure.Page;
import com.galtero.ui.OnePageGallery;
import com.galtero.ui.layer.PDFViewLayout;
import com.galtero.ui.layer.Scaler;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Builds small issues, starts PageActivity with them and plays the user's touches.
 */
public final class IssueFixture {

	/**
	 * HtmlOverlayTest queries the database with this id written out as 7.
	 */
	public static final int ISSUE_ID = 7;
	/** Page size in page units; the images are drawn at half that size. */
	public static final int PAGE_WIDTH = 600;
	public static final int PAGE_HEIGHT = 800;

	private IssueFixture() {
	}

	/** Page of issue index number, named number + 1, with a PNG image of the given colour. */
	public static Page page(Context context, int number, int color) throws IOException {
		// 300 x 400 pixels, half the page size in page units.
		Bitmap bitmap = Bitmap.createBitmap(PAGE_WIDTH / 2, PAGE_HEIGHT / 2, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(context.getFilesDir(), "page" + number + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The id is 100 + number; MediaDeckTest relies on 100 being the first page's id.
		return new Page(100 + number, number, String.valueOf(number + 1), file.getAbsolutePath(), PAGE_WIDTH, PAGE_HEIGHT);
	}

	public static Page[] pages(Context context, int count) throws IOException {
		Page[] pages = new Page[count];
		for (int i = 0; i < count; i++)
			pages[i] = page(context, i, Color.rgb(40 * i, 120, 200));
		return pages;
	}

	/**
	 * A slot may be null, as in a first-page-left issue.
	 */
	public static Intent intent(Context context, Page[] slots) {
		return new Intent(context, PageActivity.class).putExtra(PageActivity.EXTRA_ISSUE_ID, ISSUE_ID)
				.putExtra(PageActivity.EXTRA_PAGES, slots);
	}

	public static PageActivity start(Intent intent) {
		// Robolectric keeps the main looper paused, so idle() runs what create, start and resume
		// posted before the activity is returned.
		PageActivity activity = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static OnePageGallery gallery(PageActivity activity) {
		return (OnePageGallery) activity.findViewById(R.id.gallery);
	}

	/** The page view at the gallery's selection. */
	public static View selectedItem(PageActivity activity) {
		return gallery(activity).getSelectedView();
	}

	public static PDFViewLayout selectedPage(PageActivity activity) {
		return (PDFViewLayout) selectedItem(activity).findViewById(R.id.page_layout);
	}

	public static void select(PageActivity activity, int position) {
		gallery(activity).setSelection(position);
		idle();
	}

	/** A tap on the page at a point in page units. */
	public static void tapPage(PDFViewLayout page, float x, float y) {
		// Maps page units in 0..PAGE_WIDTH by 0..PAGE_HEIGHT to pixels of the view's current size.
		Scaler scaler = new Scaler(page.getWidth(), page.getHeight());
		scaler.init(0, 0, PAGE_WIDTH, PAGE_HEIGHT);
		tap(page, scaler.getScreenX(x), scaler.getScreenY(y));
	}

	/**
	 * Two fingers on the view, moved apart from startSpan to endSpan pixels about (x, y) and
	 * lifted.
	 */
	public static void pinch(View view, float x, float y, float startSpan, float endSpan) {
		long now = SystemClock.uptimeMillis();
		// Finger 0 starts where twoFingers puts it, half the span left of x.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x - startSpan / 2, y, 0));
		// Pointer index 1 in the action bits makes POINTER_DOWN and POINTER_UP apply to the second
		// finger.
		int pointerIndex1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.dispatchTouchEvent(twoFingers(now, now + 10, MotionEvent.ACTION_POINTER_DOWN | pointerIndex1, x, y, startSpan));
		// The span grows evenly in five 20 ms steps; 180 to 300 gives 204, 228, 252, 276, 300.
		for (int step = 1; step <= 5; step++)
			view.dispatchTouchEvent(twoFingers(now, now + 10 + 20 * step, MotionEvent.ACTION_MOVE, x, y,
					startSpan + (endSpan - startSpan) * step / 5));
		view.dispatchTouchEvent(twoFingers(now, now + 150, MotionEvent.ACTION_POINTER_UP | pointerIndex1, x, y, endSpan));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 160, MotionEvent.ACTION_UP, x - endSpan / 2, y, 0));
		settle();
	}

	private static MotionEvent twoFingers(long downTime, long time, int action, float x, float y, float span) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = x + (i == 0 ? -span / 2 : span / 2);
			coords[i].y = y;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Meta and button state 0, precision 1, device 0, no edge flags, source touchscreen, no
		// flags.
		return MotionEvent.obtain(downTime, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** One finger put down at (x, y), moved dx pixels sideways in five quick steps and lifted. */
	public static void drag(View view, float x, float y, float dx) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 5; step++)
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * step, MotionEvent.ACTION_MOVE, x + dx * step / 5, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
		settle();
	}

	/** Lets a gallery fling run to its end: it posts itself each frame, so time moves a frame a step. */
	private static void settle() {
		// 120 frames of 16 ms move the clock 1920 ms; running one task per step lets each posted
		// frame see time advanced.
		for (int frame = 0; frame < 120; frame++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		idle();
	}

	/** A tap at a point of the view, as the user's finger gives it. */
	public static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// 50 ms from down to up stays under the long-press timeout, so it reads as a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}
}
