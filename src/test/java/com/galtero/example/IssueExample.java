/*
 * Builds a three-page issue inside the test and opens it in PageActivity. Each page image is a
 * solid-colour bitmap with its number drawn on it, saved as a PNG in the app's files directory.
 * Each page gets one link of a different kind. The pages and the news extras go into the Intent,
 * Robolectric builds the activity from it, and the main looper idles before the gallery is read.
 * The decor view is then drawn into a bitmap; native graphics mode lets these canvas draws produce
 * real pixels.
 */
package com.galtero.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.VFWmagazine.VFWmagazine.R;
import com.galtero.Config;
import com.galtero.PageActivity;
import com.galtero.structure.Page;
import com.galtero.structure.links.HTMLLink;
import com.galtero.structure.links.PageLink;
import com.galtero.structure.links.RegularLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The opener's part, run with: mvn test -Dtest=IssueExample
 * Writes an issue of three pages to the app's files, starts PageActivity with it (Robolectric is
 * the host), prints what the first page shows and saves a screenshot to target/issue-example.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IssueExample {

	/**
	 * Used for the link owners, the page file names and the intent extra, so all three refer to
	 * the same issue.
	 */
	private static final int ISSUE_ID = 1;
	/**
	 * One size serves both the drawn bitmap and the Page dimensions, so the two agree.
	 */
	private static final int WIDTH = 600;
	private static final int HEIGHT = 800;

	@Test
	public void openIssue() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		// One colour per page, indexed by page position, so it must have as many entries as pages.
		int[] colors = { Color.rgb(33, 150, 243), Color.rgb(76, 175, 80), Color.rgb(255, 152, 0) };
		Page[] pages = new Page[3];
		for (int i = 0; i < pages.length; i++)
			pages[i] = new Page(100 + i, i, String.valueOf(i + 1), drawPage(context, i, colors[i]), WIDTH, HEIGHT);

		// A page link on page 1 with page number 3, covering the band from 50,50 to 550,200 in
		// yellow.
		PageLink toLastPage = new PageLink(ISSUE_ID, pages[0].getId());
		toLastPage.setPageNumber(3);
		toLastPage.setRect(50, 50, 550, 200);
		toLastPage.setColor(Color.YELLOW);
		pages[0].addLink(toLastPage);

		RegularLink web = new RegularLink(ISSUE_ID, pages[1].getId());
		web.setUrl("http://localhost:8080/about.html");
		web.setRect(50, 50, 550, 200);
		web.setColor(Color.MAGENTA);
		pages[1].addLink(web);

		// An HTML overlay on page 3, with its page and stylesheet URLs formed by
		// Config.formAbsoluteUrl for this issue.
		HTMLLink html = new HTMLLink(ISSUE_ID, pages[2].getId());
		html.setId(1);
		html.setHTMLUrl(Config.formAbsoluteUrl(ISSUE_ID, "overlay/index.html"));
		html.setResourceUrls(new String[] { Config.formAbsoluteUrl(ISSUE_ID, "overlay/style.css") });
		html.setRect(100, 300, 500, 600);
		pages[2].addLink(html);

		Intent intent = new Intent(context, PageActivity.class)
				.putExtra(PageActivity.EXTRA_ISSUE_ID, ISSUE_ID)
				.putExtra(PageActivity.EXTRA_PAGES, pages)
				.putExtra(PageActivity.EXTRA_NEWS_URL, "http://localhost:8080/news.html")
				.putExtra(PageActivity.EXTRA_NEWS_TEXT, "Editor's news");
		// setup takes the activity through creation to a resumed, visible state, with the intent's
		// extras in place.
		PageActivity activity = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		Gallery gallery = (Gallery) activity.findViewById(R.id.gallery);
		// Reads the page_name label of whichever gallery item is selected after startup.
		TextView pageName = (TextView) gallery.getSelectedView().findViewById(R.id.page_name);
		System.out.println("First page shows: " + pageName.getText());
		System.out.println("Pages in the gallery: " + gallery.getCount());

		View root = activity.getWindow().getDecorView();
		// The screenshot takes the laid-out size of the decor view; a zero width or height would
		// make createBitmap throw.
		Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screenshot));
		// A relative path, resolved against the working directory, so target must already exist or
		// the stream cannot open.
		File file = new File("target/issue-example.png");
		FileOutputStream out = new FileOutputStream(file);
		screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	private static String drawPage(Context context, int index, int color) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(color);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(160);
		// The baseline for the label lands at x = 600 / 2 - 45 = 255 and y = 800 / 2 + 55 = 455,
		// near the middle of the page.
		canvas.drawText(String.valueOf(index + 1), WIDTH / 2 - 45, HEIGHT / 2 + 55, paint);
		// Index 0 gives issue1_page1.png; the absolute path returned below is what the Page keeps.
		File file = new File(context.getFilesDir(), "issue" + ISSUE_ID + "_page" + (index + 1) + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getAbsolutePath();
	}
}
