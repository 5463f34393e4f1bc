/*
 * Exercises the album and timeline screens, the photo picker and the database helper under the
 * shared host. Each test saves pages through the database singleton, groups them with album, then
 * launches a screen and drives it with find and tap. Picker results are fed back through picked,
 * which builds the same id and photoDate extras the picker test reads from SelectGallery. settle
 * follows each step so that started services and queued looper work have finished before any
 * assertion. The database tests call the helper's static methods directly, without any screen.
 */
package us.melsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.File;
import java.util.ArrayList;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import us.melsavel.draw.DrawPageActivity;
import us.melsavel.gallery.AlbumGallery;
import us.melsavel.timeline.AlbumTimelineList;
import us.melsavel.timeline.TimelineList;
import us.melsavel.util.dataObject;

/** Albums, timelines and the photo picker over the app's own saved pages. */
public class AlbumsTest extends Host {

	/** Saves n pages, one minute apart, the last one newest. */
	static int[] savePages(int n) {
		// The host clears this singleton before every test, so the pages saved here persist only
		// within one test.
		MelsavelDatabaseHelper db = MelsavelDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		int[] ids = new int[n];
		for (int i = 0; i < n; i++) {
			// saveBitmap returns the new row id, and setImageDate then overwrites the date stored
			// with it.
			ids[i] = db.saveBitmap("page " + i, BitmapFactory.decodeFile(PHOTO));
			// The minute is i % 60 and the hour is 10 + i / 60, so i = 61 gives 11:01. Dates
			// therefore rise strictly with i, which makes the last page the newest.
			db.setImageDate(String.format("2026-12-01 %02d:%02d:00", 10 + i / 60, i % 60), ids[i]);
		}
		return ids;
	}

	/**
	 * Looks up each page's stored date so that setAlbumImages gets one date per id, in the same
	 * order. when is passed through as its last argument.
	 */
	static void album(String name, String when, int... ids) {
		String[] dates = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			dates[i] = MelsavelDatabaseHelper.getDateById(ids[i]);
		}
		MelsavelDatabaseHelper.setAlbumImages(ids, name, dates, when);
	}

	/**
	 * The adapter count of a ListView includes its header and footer views, so they are subtracted
	 * to leave data rows only. Timeline data rows start at position 1, just past the header.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Fails with the name as the message when no window holds the view, then settles so that the
	 * dialogs or services the click starts are finished.
	 */
	private static void tap(String name) throws Exception {
		assertNotNull(name, find(name));
		tap(find(name));
		settle();
	}

	/**
	 * Clicks the positive button of the most recently shown alert dialog and settles the work it
	 * triggers.
	 */
	private static void ok() throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Builds the result the picker returns: the ids under "id" and their stored dates, index for
	 * index, under "photoDate".
	 */
	private static Intent picked(int... ids) {
		String[] dates = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			dates[i] = MelsavelDatabaseHelper.getDateById(ids[i]);
		}
		return new Intent().putExtra("id", ids).putExtra("photoDate", dates);
	}

	@Test
	public void galleryListsAllPhotosAndAlbumsFiveAPage() throws Exception {
		int[] ids = savePages(3);
		// Seven albums over three pages: album i holds page i % 3 and is dated on day i + 1.
		for (int i = 0; i < 7; i++) {
			album("Album " + i, "2026-12-0" + (i + 1) + " 12:00:00", ids[i % 3]);
		}
		AlbumGallery gallery = launch(AlbumGallery.class);
		ListView list = (ListView) gallery.findViewById(android.R.id.list);
		// The first load binds six rows, and Album 6 is among them, so two of the albums wait for
		// a later page.
		assertEquals(6, list.getAdapter().getCount());
		assertNotNull(find("Album 6"));
		// The view tagged ".0" reads 3, matching the three saved pages.
		assertEquals("3", ((TextView) list.findViewWithTag(".0")).getText().toString());

		list.setSelection(1);
		settle();
		// After paging, the list holds all seven albums plus the row before them: 1 + 7 = 8.
		assertEquals(8, list.getAdapter().getCount());

		// On this screen, camera opens album creation.
		tap("camera");
		assertEquals(CreateAlbumActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void createAlbumAsksForANameAndPhotosThenCreatesIt() throws Exception {
		int[] ids = savePages(3);
		CreateAlbumActivity create = launch(CreateAlbumActivity.class);
		tap("create_finish");
		// With no name entered, finishing only shows an error; the name is checked before the
		// photos.
		assertEquals(create.getString(R.string.error_set_name), dialogMessage());
		((EditText) create.findViewById(R.id.albumname)).setText("Trip");
		tap("create_finish");
		// A name alone is still refused until photos are chosen.
		assertEquals(create.getString(R.string.error_choice_image), dialogMessage());

		tap("add_deco");
		Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
		assertEquals(SelectGallery.class.getName(), pick.getComponent().getClassName());
		// The picker's result is delivered directly, as if pages 0 and 2 had been chosen.
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, picked(ids[0], ids[2]));
		tap("create_finish");
		assertEquals(2, MelsavelDatabaseHelper.getAlbumImages("Trip", 0, 0).size());
		// Both chosen pages are stored under the new album, and the screen closes.
		assertTrue(create.isFinishing());
	}

	@Test
	public void pickerTogglesChecksAndReturnsIdsAndDates() throws Exception {
		int[] ids = savePages(3);
		SelectGallery select = launch(SelectGallery.class);
		GridView grid = (GridView) select.findViewById(R.id.bitmapgrid);
		assertEquals(3, grid.getAdapter().getCount());
		for (int position : new int[] { 0, 2, 2, 1 }) {
			// The grid shows the newest page first, so position 0 is ids[2] and position 2 is
			// ids[0]. The second click on position 2 unchecks it, leaving positions 0 and 1. Child
			// index equals adapter position only because the grid is at its top.
			grid.performItemClick(grid.getChildAt(position), position, position);
		}
		tap("button_end_select");

		Intent result = shadowOf(select).getResultIntent();
		// The result holds ids[2] then ids[1], with their dates at the same indexes.
		assertEquals(ids[2], result.getIntArrayExtra("id")[0]);
		assertEquals(ids[1], result.getIntArrayExtra("id")[1]);
		assertEquals(2, result.getIntArrayExtra("id").length);
		assertEquals(MelsavelDatabaseHelper.getDateById(ids[1]), result.getStringArrayExtra("photoDate")[1]);

		// scrolled down, the grid shows the next page, and keeps its place when the focus comes back
		savePages(17);
		SelectGallery more = launch(SelectGallery.class);
		GridView all = (GridView) more.findViewById(R.id.bitmapgrid);
		AbsListView.OnScrollListener paging = ReflectionHelpers.getField(all, "mOnScrollListener");
		// Called directly with first 3, visible 9 and total 18, the paging listener loads more,
		// and afterwards the grid holds all 20 saved pages.
		paging.onScroll(all, 3, 9, 18);
		settle();
		assertEquals(20, all.getCount());
		all.setSelection(19);
		settle();
		int first = all.getFirstVisiblePosition();
		more.onWindowFocusChanged(false);
		more.onWindowFocusChanged(true);
		settle();
		// first > 0 makes sure the grid really scrolled, so that an equal position after the focus
		// round trip shows the place was kept.
		assertTrue(first > 0);
		assertEquals(first, all.getFirstVisiblePosition());
	}

	@Test
	public void timelineListsNewestFirstPagesAndStartsDecorating() throws Exception {
		int[] ids = savePages(50);
		TimelineList timeline = launch(TimelineList.class);
		ListView list = (ListView) timeline.findViewById(R.id.timeline_list);
		// Fifty pages are saved, but only the first 24 rows are shown, the newest (ids[49]) at
		// position 1.
		assertEquals(24, rows(list));
		assertEquals(ids[49], ((dataObject) list.getItemAtPosition(1)).getId());
		// the first row of a day shows its date, the next one of the same day does not
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.t_ribon).getVisibility());
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.t_ribon).getVisibility());
		// near the end, the callbacks at one row ask for one page
		AbsListView.OnScrollListener paging = ReflectionHelpers.getField(list, "mOnScrollListener");
		int total = list.getAdapter().getCount();
		// Both calls report the same position, yet the list grows by only one page, 24 + 24 = 48
		// rows, and not by two.
		paging.onScroll(list, total - 5, 5, total);
		paging.onScroll(list, total - 5, 5, total);
		settle();
		ArrayList<Integer> listed = new ArrayList<Integer>();
		for (int i = 1; i <= rows(list); i++) {
			listed.add(((dataObject) list.getItemAtPosition(i)).getId());
		}
		assertEquals(48, listed.size());
		// ids[2] is the 48th newest of 50, so it is listed only once the second page is in.
		assertTrue(listed.contains(ids[2]));

		tap("camera");
		tap("Gallery");
		Intent pick = shadowOf(timeline).getNextStartedActivityForResult().intent;
		// The picked file opens a trim window, and its ok_btn starts the editor with that file's
		// path.
		shadowOf(timeline).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(PHOTO))));
		settle();
		tap("ok_btn");
		Intent editor = shadowOf(timeline).getNextStartedActivity();
		assertEquals(DrawPageActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(PHOTO, editor.getStringExtra("path"));

		// a screen left while its trim window is open takes the window with it
		ActivityController<TimelineList> left = Robolectric.buildActivity(TimelineList.class).setup().windowFocusChanged(true);
		settle();
		tap("camera");
		tap("Gallery");
		pick = shadowOf(left.get()).getNextStartedActivityForResult().intent;
		shadowOf(left.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(PHOTO))));
		settle();
		assertNotNull(find("ok_btn"));
		left.pause().stop().destroy();
		settle();
		// Once the activity is destroyed, no window holds ok_btn any more.
		assertNull(find("ok_btn"));
	}

	@Test
	public void timelineOffersADraftFirst() throws Exception {
		savePages(1);
		// a page left in the editor with one step after its photo
		DrawPageActivity left = launch(new Intent(RuntimeEnvironment.getApplication(), DrawPageActivity.class).putExtra("path", PHOTO));
		left.bg000(null);
		TimelineList timeline = launch(TimelineList.class);
		tap("camera");
		// With a draft pending, camera first asks whether to resume, and accepting starts the
		// editor with useDraft set.
		assertEquals(timeline.getString(R.string.resume_message), dialogMessage());
		ok();
		Intent editor = shadowOf(timeline).getNextStartedActivity();
		assertTrue(editor.getBooleanExtra("useDraft", false));
	}

	@Test
	public void albumTimelineAndItsSettingsAddRenameAndDelete() throws Exception {
		int[] ids = savePages(3);
		album("Trip", "2026-12-02 12:00:00", ids[0]);
		// An id left in the static selection; adding photos must leave the selection empty.
		SelectGallery.selectedIds.add(ids[1]);
		AlbumTimelineList timeline = launch(new Intent(RuntimeEnvironment.getApplication(), AlbumTimelineList.class)
				.putExtra("albumname", "Trip"));
		ListView list = (ListView) timeline.findViewById(R.id.timeline_list);
		// Only the album's one page is listed, not all three saved pages.
		assertEquals(1, rows(list));

		tap("menu_setting");
		tap("Add photos");
		Intent pick = shadowOf(timeline).getNextStartedActivityForResult().intent;
		shadowOf(timeline).receiveResult(pick, Activity.RESULT_OK, picked(ids[1], ids[2]));
		settle();
		// ids[1] and ids[2] are added, so the album grows from 1 to 3 pages.
		assertEquals(3, MelsavelDatabaseHelper.getAlbumImages("Trip", 0, 0).size());
		assertTrue(SelectGallery.selectedIds.isEmpty());

		tap("menu_setting");
		tap("Rename album");
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.dialog_edittext)).setText("Lake");
		ok();
		// The pages move with the rename: all three are found under the new name.
		assertEquals(3, MelsavelDatabaseHelper.getAlbumImages("Lake", 0, 0).size());

		// A new screen is opened on the renamed album, because the first one was opened under the
		// old name.
		AlbumTimelineList lake = launch(new Intent(RuntimeEnvironment.getApplication(), AlbumTimelineList.class)
				.putExtra("albumname", "Lake"));
		tap("menu_setting");
		tap("Delete album");
		ok();
		assertEquals(0, MelsavelDatabaseHelper.getAlbumNames().length);
		// Deleting removes every album, but the pages themselves remain.
		assertTrue(MelsavelDatabaseHelper.hasImages());
		assertNotNull(lake);

		// an album opened with no photos lists the ones then added to it
		AlbumTimelineList empty = launch(new Intent(RuntimeEnvironment.getApplication(), AlbumTimelineList.class)
				.putExtra("albumname", "Empty"));
		tap("menu_setting");
		tap("Add photos");
		pick = shadowOf(empty).getNextStartedActivityForResult().intent;
		shadowOf(empty).receiveResult(pick, Activity.RESULT_OK, picked(ids[0], ids[1]));
		settle();
		// The focus comes back here, as it does when the picker closes, before the two added pages
		// are checked.
		empty.onWindowFocusChanged(true);
		settle();
		assertEquals(2, rows((ListView) empty.findViewById(R.id.timeline_list)));
	}

	@Test
	public void albumMenuPostsOnlyNewPhotosToFacebookThenRenamesAndDeletes() throws Exception {
		int[] ids = savePages(2);
		album("Trip", "2026-12-02 12:00:00", ids[0], ids[1]);
		Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		facebook.authorize(null, new String[0], new Facebook.DialogListener() {
			public void onComplete(Bundle values) {
			}

			public void onFacebookError(FacebookError e) {
			}

			public void onError(DialogError e) {
			}

			public void onCancel() {
			}
		});
		// The token and expiry left by authorize are stored in the app's Facebook prefs, where the
		// menu and graph read them.
		RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.facebookService, 0).edit()
				.putString("access_token", facebook.getAccessToken()).putLong("access_expires", facebook.getAccessExpires()).commit();
		AlbumMenuActivity menu = launch(new Intent(RuntimeEnvironment.getApplication(), AlbumMenuActivity.class).putExtra("Album", "Trip"));
		ListView rows = (ListView) menu.findViewById(R.id.prefList);
		// The menu has four rows; row 1 posts the album and row 3 deletes it, each after a confirm
		// dialog.
		assertEquals(4, rows.getAdapter().getCount());

		rows.performItemClick(rows.getChildAt(1), 1, 1);
		ok();
		// The upload runs in the background, so the sleep gives it time before settle idles the
		// looper.
		Thread.sleep(500);
		settle();
		dataObject[] items = menu.albumRepository.getAlbumItems("Trip");
		String firstPhoto = items[0].getFbPhotoID();
		// Once the album is posted, each item holds a photo id other than "-1".
		assertNotEquals("-1", firstPhoto);
		assertNotEquals("-1", items[1].getFbPhotoID());

		rows.performItemClick(rows.getChildAt(1), 1, 1);
		ok();
		Thread.sleep(500);
		settle();
		assertEquals(firstPhoto, menu.albumRepository.getAlbumItems("Trip")[0].getFbPhotoID());
		// Posting again keeps the first photo's id, and the remote album still holds exactly two
		// photos, so items that were already posted are skipped.
		assertEquals(2, new JSONObject(graph(items[0].getFbAlbumID() + "/photos")).getJSONArray("data").length());

		rows.performItemClick(rows.getChildAt(3), 3, 3);
		ok();
		assertEquals(0, MelsavelDatabaseHelper.getAlbumNames().length);
	}

	@Test
	public void databaseKeepsAlbumMembershipRenamesDeletesAndPages() throws Exception {
		int[] ids = savePages(30);
		album("Trip", "2026-12-02 12:00:00", ids[0]);
		// an id already in the album is skipped, and the new one keeps its own date
		MelsavelDatabaseHelper.setAlbumImages(new int[] { ids[0], ids[1] }, "Trip",
				new String[] { MelsavelDatabaseHelper.getDateById(ids[0]), MelsavelDatabaseHelper.getDateById(ids[1]) },
				"2026-12-03 12:00:00");
		ArrayList<dataObject> trip = MelsavelDatabaseHelper.getAlbumImages("Trip", 0, 0);
		assertEquals(2, trip.size());
		// ids[1] lists first, being newer, and its raw date is the page's own date, not the date
		// given to the album call.
		assertEquals(ids[1], trip.get(0).getId());
		assertEquals(MelsavelDatabaseHelper.getDateById(ids[1]), trip.get(0).getRawDate());

		assertTrue(MelsavelDatabaseHelper.renameAlbum("Trip", "Lake"));
		assertEquals("Lake", MelsavelDatabaseHelper.getAlbumNames()[0]);
		MelsavelDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).deleteAlbum("Lake");
		assertEquals(0, MelsavelDatabaseHelper.getAlbumNames().length);
		assertTrue(MelsavelDatabaseHelper.hasImages());

		// getRecentImages returns 24 pages from the given offset, newest first. Thirty pages give
		// 24 and then 6, and offset 24 starts at ids[29 - 24] = ids[5].
		assertEquals(24, MelsavelDatabaseHelper.getRecentImages(0).size());
		assertEquals(6, MelsavelDatabaseHelper.getRecentImages(24).size());
		assertEquals(ids[29], MelsavelDatabaseHelper.getRecentImages(0).get(0).getId());
		assertEquals(ids[5], MelsavelDatabaseHelper.getRecentImages(24).get(0).getId());
	}

	@Test
	public void aPictureSavedJustAfterMidnightSortsBelowALaterOne() throws Exception {
		MelsavelDatabaseHelper db = MelsavelDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		TimeZone zone = TimeZone.getDefault();
		// zones that put this moment at 00:11, then at 01:11, of one day
		int sinceMidnight = (int) (System.currentTimeMillis() % (24 * 3600000L));
		int early;
		int late;
		try {
			// Local time is UTC plus the raw offset, so this offset puts local time at 00:11. For
			// example, at 15:00 UTC the offset is 11 minutes minus 15 hours. The second offset
			// likewise gives 01:11 on the same day.
			TimeZone.setDefault(new SimpleTimeZone(11 * 60000 - sinceMidnight, "at 00:11"));
			early = db.saveBitmap("early", BitmapFactory.decodeFile(PHOTO));
			TimeZone.setDefault(new SimpleTimeZone(71 * 60000 - sinceMidnight, "at 01:11"));
			late = db.saveBitmap("late", BitmapFactory.decodeFile(PHOTO));
		} finally {
			// Restores the zone even when a save fails, so later tests keep the usual clock.
			TimeZone.setDefault(zone);
		}
		assertTrue(MelsavelDatabaseHelper.getDateById(early).contains(" 00:11:"));
		// The 01:11 save lists first and the 00:11 save second, so the order follows the time of
		// day.
		assertEquals(late, MelsavelDatabaseHelper.getRecentImages(0).get(0).getId());
		assertEquals(early, MelsavelDatabaseHelper.getRecentImages(0).get(1).getId());
	}

	@Test
	public void upgradingToVersionThreeKeepsImagesAndRebuildsAlbums() throws Exception {
		File path = RuntimeEnvironment.getApplication().getDatabasePath("Melsavel.db");
		path.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		// Builds a version-2 database file by hand, with one image and one album row, before the
		// helper opens it.
		old.execSQL("CREATE TABLE ImageTable (id INTEGER PRIMARY KEY, text TEXT NOT NULL, bitmap BLOB NOT NULL, date TEXT NOT NULL)");
		old.execSQL("CREATE TABLE AlbumTable (id INTEGER NOT NULL, album TEXT NOT NULL)");
		old.execSQL("INSERT INTO ImageTable (text, bitmap, date) VALUES ('old', x'00', '2026-01-01 10:00:00')");
		old.execSQL("INSERT INTO AlbumTable VALUES (1, 'Old')");
		old.setVersion(2);
		old.close();

		// The first getInstance opens this file and upgrades it.
		MelsavelDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		assertTrue(MelsavelDatabaseHelper.hasImages());
		// The image survives the upgrade, but the old album rows do not.
		assertEquals(0, MelsavelDatabaseHelper.getAlbumNames().length);
		// Id 1 is the image inserted above, the first row of its INTEGER PRIMARY KEY table, and
		// the rebuilt album table accepts it.
		album("New", "2026-12-02 12:00:00", 1);
		assertEquals("New", MelsavelDatabaseHelper.getAlbumNames()[0]);
	}
}
