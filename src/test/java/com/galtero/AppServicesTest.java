/*
 * Robolectric tests of services reached through GalteRoApplication's singleton. They cover the
 * file cache's store-and-look-up round trip and Config.formAbsoluteUrl for absolute and relative
 * URLs. They also cover page-view counting in the stats table and the gallery bitmap table's
 * answer for a missing file.
 */
package com.galtero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.DatabaseUtils;

import com.galtero.origin.FileCache;
import com.galtero.origin.StatsCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

	private final GalteRoApplication app = GalteRoApplication.getInstance();

	@Test
	public void fileCacheGivesBackAStoredUrlAndNullForAnUnknownOne() throws Exception {
		FileCache cache = app.getFileCacheInstance();
		cache.storeFile("http://localhost:8080/a.css", new ByteArrayInputStream("a".getBytes()), "text/css");

		FileCache.CachedFileInfo info = cache.checkFile("http://localhost:8080/a.css");
		assertEquals("a", new String(Files.readAllBytes(new File(info.getFileName()).toPath())));
		assertEquals("text/css", info.getMimetype());
		// A URL that was never stored gives null, not an info object.
		assertNull(cache.checkFile("http://localhost:8080/b.css"));
	}

	@Test
	public void formAbsoluteUrlKeepsAbsoluteUrlsAndResolvesRelativeOnes() {
		assertEquals("https://example.org/x.png", Config.formAbsoluteUrl(3, "https://example.org/x.png"));
		// As the expected string shows, a relative path for issue 3 resolves to /issues/3/ on the
		// configured server.
		assertEquals("http://localhost:8080/issues/3/icons/x.png", Config.formAbsoluteUrl(3, "icons/x.png"));
	}

	@Test
	public void samePageIdTwiceIsOneView() {
		StatsCollector stats = StatsCollector.getInstance();
		stats.setCurrentPageId(100);
		stats.setCurrentPageId(100);
		// The test expects two page-view rows: the repeated id 100 counts once and 101 counts
		// once.
		stats.setCurrentPageId(101);
		assertEquals(2, DatabaseUtils.queryNumEntries(app.getDatabaseHelper().getReadableDB(), "stats",
				"event = ?", new String[] { StatsCollector.EVENT_PAGE_VIEW }));
	}

	@Test
	public void missingPageImageGivesNoBitmap() {
		// none.png is never created, so this looks up a file that does not exist.
		assertNull(GalteRoApplication.getGalleryBitmapTable().getBitmap(new File(app.getFilesDir(), "none.png").getPath()));
	}
}
