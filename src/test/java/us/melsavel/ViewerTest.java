/*
 * Opens DecoViewPager from rows of TimelineList that AlbumsTest.savePages stored, then checks the
 * page order, album filtering and posting the current page through its share dialog. Posting to
 * Twitter or Facebook first runs the settings sign-in flow so that tokens are stored. The tests
 * then read server.tweets, graph() and the message of the latest dialog.
 */
package us.melsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import us.melsavel.timeline.AlbumTimelineList;
import us.melsavel.timeline.TimelineList;

/** The photo viewer the timelines open: swiping through pages and posting one. */
public class ViewerTest extends Host {

	/**
	 * Taps the row whose view id equals the saved page id and launches what it started; if no row
	 * matches, no activity was started and launch gets null.
	 */
	private static DecoViewPager openFromTimeline(int id) throws Exception {
		TimelineList timeline = launch(TimelineList.class);
		ListView list = (ListView) timeline.findViewById(R.id.timeline_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).getId() == id) {
				tap(list.getChildAt(i));
			}
		}
		return launch(shadowOf(timeline).getNextStartedActivity());
	}

	/** Picks "Post to Twitter" (0) or "Post to Facebook" (1) for the page shown. */
	private static Dialog post(DecoViewPager viewer, int which) throws Exception {
		// The current page's view is found by its tag, which is its page-args Bundle; clicking it
		// opens the list of share targets.
		viewer.onClick(viewer.viewPager.findViewWithTag(viewer.pageAdapter.getPageArgs(viewer.viewPager.getCurrentItem())));
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, which, which);
		settle();
		// Returns the dialog left after posting, which carries the success or error message.
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Row 1 is Twitter: confirm, then follow the browser redirect back so that the token is
	 * stored.
	 */
	private static void signInToTwitter() throws Exception {
		PreferenceActivity settings = launch(PreferenceActivity.class);
		ListView rows = (ListView) settings.findViewById(R.id.prefList);
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		launch(browse(shadowOf(settings).getNextStartedActivity()));
	}

	@Test
	public void opensAtTheTappedImageAndSwipesThroughTheOthers() throws Exception {
		int[] ids = AlbumsTest.savePages(3);
		DecoViewPager viewer = openFromTimeline(ids[1]);
		// The viewer opened at ids[1] has all three saved pages and starts on the tapped one.
		assertEquals(3, viewer.pageAdapter.getCount());
		assertEquals(ids[1], viewer.pageAdapter.getPageArgs(viewer.viewPager.getCurrentItem()).getInt("id"));
		viewer.viewPager.setCurrentItem(0);
		settle();
		// Position 0 holds the page titled "page 2", not the first one saved.
		assertEquals("page 2", viewer.pageAdapter.getPageArgs(0).getString("title"));

		AlbumsTest.album("Trip", "2026-12-02 12:00:00", ids[0], ids[2]);
		// With stack "AlbumTimeline" and an album name, the viewer holds only that album's two
		// pages and opens at the id extra.
		DecoViewPager album = launch(new Intent(RuntimeEnvironment.getApplication(), DecoViewPager.class)
				.putExtra("id", ids[0]).putExtra("stack", "AlbumTimeline").putExtra("albumname", "Trip"));
		assertEquals(2, album.pageAdapter.getCount());
		assertEquals(ids[0], album.pageAdapter.getPageArgs(album.viewPager.getCurrentItem()).getInt("id"));
		assertNotNull(AlbumTimelineList.class);
	}

	@Test
	public void postsThePageToTwitterWithItsTitle() throws Exception {
		int[] ids = AlbumsTest.savePages(2);
		signInToTwitter();
		DecoViewPager viewer = openFromTimeline(ids[1]);
		Dialog posted = post(viewer, 0);

		assertEquals(1, server.tweets.size());
		// The tweet is the page title followed by " #MelsaVel ", with a trailing space.
		assertEquals("page 1 #MelsaVel ", server.tweets.get(0));
		assertEquals(viewer.getString(R.string.post_to_sns_finished_message),
				shadowOf((android.app.AlertDialog) posted).getMessage().toString());
	}

	@Test
	public void withoutATokenOrWithARefusedOneTheFailureShows() throws Exception {
		int[] ids = AlbumsTest.savePages(1);
		DecoViewPager viewer = openFromTimeline(ids[0]);
		assertEquals(viewer.getString(R.string.error_occurred),
				shadowOf((android.app.AlertDialog) post(viewer, 0)).getMessage().toString());

		// Stores a token pair that the server refuses; resetting the dialogs makes sure the next
		// post's dialog is the one read.
		viewer.albumPrefs.edit().putString("twitter_oauth_token", "1-forged").putString("twitter_oauth_token_secret", "x").commit();
		ShadowDialog.reset();
		assertEquals(viewer.getString(R.string.error_occurred),
				shadowOf((android.app.AlertDialog) post(viewer, 0)).getMessage().toString());
		assertTrue(server.tweets.isEmpty());
	}

	@Test
	public void postsThePageToFacebook() throws Exception {
		int[] ids = AlbumsTest.savePages(1);
		PreferenceActivity settings = launch(PreferenceActivity.class);
		ListView rows = (ListView) settings.findViewById(R.id.prefList);
		// Row 0 is Facebook; confirming it stores the access token that the post needs.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		DecoViewPager viewer = openFromTimeline(ids[0]);

		assertEquals(viewer.getString(R.string.post_to_sns_finished_message),
				shadowOf((android.app.AlertDialog) post(viewer, 1)).getMessage().toString());
		assertTrue(graph("me/photos").contains("page 0"));
		// facebookStatus is 0 after a successful post.
		assertEquals(0, viewer.facebookStatus);
	}
}
