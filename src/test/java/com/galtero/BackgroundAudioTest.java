/*
 * Checks with Robolectric how the issue's background music follows the reader's page turns. Music
 * set on the first page plays through the pages up to its end page, and a play/pause button in the
 * activity's audio controls pauses and resumes it. A page adapter built for a different issue
 * releases it. Each test builds its three-page issue through startIssueWithMusic, which registers
 * the media with the shadow player before the activity starts, and reads player state from the
 * application's BackgroundAudio.
 */
package com.galtero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.VFWmagazine.VFWmagazine.R;
import com.galtero.structure.Page;
import com.galtero.ui.action.BackgroundAudio;
import com.galtero.ui.adapter.PortraitPageAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BackgroundAudioTest {

	/**
	 * The same string is registered with ShadowMediaPlayer and set as the page's music, so the
	 * shadow player finds media info for it.
	 */
	private static final String MUSIC_URL = "http://localhost:8080/music.mp3";

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Looked up from the application on each call, since the activity's pages drive this same
	 * BackgroundAudio.
	 */
	private static BackgroundAudio audio() {
		return GalteRoApplication.getInstance().getBackgroundAudio();
	}

	/** The first page starts music that ends at the third. */
	private PageActivity startIssueWithMusic() throws Exception {
		// ShadowMediaPlayer needs media info for a data source before it can prepare it: here
		// 60000 ms of duration and 0 ms of preparation delay. It is registered before the activity
		// starts so the first page's music can begin at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MUSIC_URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
		Page[] pages = IssueFixture.pages(context, 3);
		// End page index 2 is the third page; selecting that index in the first test is what
		// releases the player.
		pages[0].setMusic(MUSIC_URL, true, 2);
		return IssueFixture.start(IssueFixture.intent(context, pages));
	}

	@Test
	public void musicPlaysFromItsPageUpToItsEndPage() throws Exception {
		PageActivity activity = startIssueWithMusic();
		View controls = activity.getAudioControls();
		assertTrue(audio().isPlaying());
		assertEquals(View.VISIBLE, controls.getVisibility());

		// Index 1 lies between the start and end pages, so the music keeps playing and the
		// controls stay shown.
		IssueFixture.select(activity, 1);
		assertTrue(audio().isPlaying());
		assertEquals(View.VISIBLE, controls.getVisibility());

		// Reaching the end page releases the player rather than pausing it, and hides the
		// controls.
		IssueFixture.select(activity, 2);
		assertTrue(audio().isReleased());
		assertEquals(View.GONE, controls.getVisibility());
	}

	@Test
	public void playPauseButtonPausesAndResumes() throws Exception {
		PageActivity activity = startIssueWithMusic();
		// The label names the action the button will take: the pause string while playing, the
		// play string while paused.
		Button button = (Button) activity.getAudioControls().findViewById(R.id.audio_play_pause);
		assertEquals(context.getString(R.string.audio_pause), button.getText().toString());

		// Each click toggles, so two clicks bring the player back to playing.
		button.performClick();
		assertFalse(audio().isPlaying());
		assertEquals(context.getString(R.string.audio_play), button.getText().toString());
		button.performClick();
		assertTrue(audio().isPlaying());
	}

	@Test
	public void pageOfAnotherIssueReleasesTheMusic() throws Exception {
		PageActivity activity = startIssueWithMusic();
		// A page with index 0 and colour 0, given to an adapter whose issue id is ISSUE_ID + 1, so
		// it belongs to another issue.
		Page otherIssuePage = IssueFixture.page(context, 0, 0);
		// Calls setUpBackgroundAudio for that page at position 0, as the adapter would when
		// showing it. Although this page sets no music of its own, the first issue's music is
		// expected to be released.
		new PortraitPageAdapter(activity, IssueFixture.ISSUE_ID + 1, new Page[] { otherIssuePage }, false, false)
				.setUpBackgroundAudio(otherIssuePage, 0);
		assertTrue(audio().isReleased());
		assertEquals(View.GONE, activity.getAudioControls().getVisibility());
	}
}
