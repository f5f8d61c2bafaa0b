package com.galtero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.VFWmagazine.VFWmagazine.R;
import com.galtero.helper.DisplayHelper;
import com.galtero.structure.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void firstPageShowsItsNameCountBitmapAndSizedBar() throws Exception {
		PageActivity activity = IssueFixture.start(IssueFixture.intent(context, IssueFixture.pages(context, 3)));

		View item = IssueFixture.selectedItem(activity);
		assertEquals("1 / 3", ((TextView) item.findViewById(R.id.page_name)).getText().toString());
		assertEquals(View.VISIBLE, item.findViewById(R.id.page_infodeck_layout).getVisibility());
		float barHeight = Float.parseFloat(context.getString(R.string.pageGalleryBottomHeight));
		assertEquals(DisplayHelper.getInstance().getPhysViewHeight(barHeight),
				item.findViewById(R.id.pages_item_bottom_layout).getLayoutParams().height);
		assertEquals(IssueFixture.PAGE_WIDTH, IssueFixture.selectedPage(activity).getLinksLayer().getBounds().width());
	}
}
