/*
 * Covers the two screens that follow a save: DecoPagePrevActivity, where the comment, albums and
 * share services are chosen, and DecoPagePrevCompActivity, the finished page. Each test writes its
 * page straight into the database through savePage, then opens a screen with Host's launch. It
 * drives the screen with tap, which finds a view by its id name, clicks it and calls settle.
 * getNextStartedActivity takes intents off Robolectric's queue in start order, so each check sees
 * the next started screen.
 */
package us.melsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import us.melsavel.draw.DrawPageActivity;
import us.melsavel.gallery.AlbumGallery;

/** The share screen and the finished-page screen that follow a save. */
public class AfterSavingTest extends Host {

	/** A saved page with a comment, and an album holding another page. */
	static int savePage() {
		// Two pages are saved from the same photo. The first goes into the album Trip so that the
		// album appears as a row. The second, whose id is returned, gets the comment hello.
		MelsavelDatabaseHelper db = MelsavelDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		Bitmap photo = BitmapFactory.decodeFile(PHOTO);
		int other = db.saveBitmap("", photo);
		MelsavelDatabaseHelper.setAlbumImages(new int[] { other }, "Trip", new String[] { "2026-12-01 10:00:00" }, "2026-12-01 10:00:00");
		int id = db.saveBitmap("", photo);
		db.setImageText("hello", id);
		return id;
	}

	private static DecoPagePrevActivity open(int id) throws Exception {
		return launch(new Intent(RuntimeEnvironment.getApplication(), DecoPagePrevActivity.class).putExtra("id", id));
	}

	private static void tap(String name) throws Exception {
		View view = find(name);
		assertNotNull(name, view);
		view.performClick();
		settle();
	}

	private static void installLine() {
		// Registering the package on the shadow package manager is what makes the LINE row visible
		// when the screen is opened again.
		PackageInfo line = new PackageInfo();
		line.packageName = "jp.naver.line.android";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(line);
	}

	private static Bitmap iconOf(Activity activity, int id) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
	}

	@Test
	public void showsThePageItsCommentAlbumsAndShareRows() throws Exception {
		int id = savePage();
		DecoPagePrevActivity share = open(id);

		assertNotNull(iconOf(share, R.id.thumbnail));
		assertEquals("hello", ((EditText) share.findViewById(R.id.comment)).getText().toString());
		ListView albums = (ListView) share.findViewById(R.id.decotop_listview);
		// Only one album exists, so the list has one row.
		assertEquals(1, albums.getCount());
		assertEquals("Trip", ((ShareTargetItem) albums.getItemAtPosition(0)).getText());
		// not connected: the Facebook row offers the login
		assertEquals(R.drawable.text_login,
				shadowOf(((ImageView) share.findViewById(R.id.link_facebook)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, share.findViewById(R.id.item_line).getVisibility());

		installLine();
		assertEquals(View.VISIBLE, open(id).findViewById(R.id.item_line).getVisibility());
	}

	@Test
	public void saveWritesCommentAndAlbumsAndPostsToFacebook() throws Exception {
		int id = savePage();
		DecoPagePrevActivity share = open(id);
		tap("item_facebook");
		// The first tap connects the service and stores an access token in its preferences. The
		// second tap comes after the connection.
		assertNotNull(share.getSharedPreferences(AppConstants.facebookService, 0).getString("access_token", null));
		tap("item_facebook");
		ListView albums = (ListView) share.findViewById(R.id.decotop_listview);
		// Ticking row 0, Trip, adds this page to that album, as the count of 2 after the save
		// confirms.
		albums.performItemClick(albums.getChildAt(0), 0, 0);
		share.commentEdit.setText("at the lake");
		shadowOf(share).clickMenuItem(R.id.menu_save);
		settle();

		assertEquals("at the lake", MelsavelDatabaseHelper.getImageText(id));
		assertEquals(2, MelsavelDatabaseHelper.getAlbumImages("Trip", 0, 0).size());
		// The comment also reaches the me/photos post that graph returns.
		assertTrue(graph("me/photos").contains("at the lake"));
		Intent next = shadowOf(share).getNextStartedActivity();
		assertEquals(DecoPagePrevCompActivity.class.getName(), next.getComponent().getClassName());
		// After the save, the finished page opens with the same id.
		assertEquals(id, next.getIntExtra("id", -1));
	}

	@Test
	public void eachCheckedServiceIsHandledOnceThenThePostedDialogShows() throws Exception {
		installLine();
		DecoPagePrevActivity share = open(savePage());
		tap("item_mixi");
		tap("item_weibo");
		shadowOf(share).clickMenuItem(R.id.menu_save);
		settle();

		// After the save, each handled service is FALSE in checkedMap, which is how each is
		// handled once.
		assertEquals(Boolean.FALSE, share.checkedMap.get("MIXI"));
		assertEquals(Boolean.FALSE, share.checkedMap.get("WEIBO"));
		// Confirming the posted dialog leads on to the finished page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(DecoPagePrevCompActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());

		// LINE takes the user away; the posted dialog waits until the screen is back
		DecoPagePrevActivity again = open(savePage());
		tap("item_line");
		shadowOf(again).clickMenuItem(R.id.menu_save);
		settle();
		Intent line = shadowOf(again).getNextStartedActivity();
		assertEquals("jp.naver.line.android", line.getPackage());
		assertEquals(Intent.ACTION_SEND, line.getAction());
		// The posted dialog stays hidden while LINE is in front and appears only when onStart runs
		// again.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		again.onStart();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void backAsksThenGoesToTheTop() throws Exception {
		DecoPagePrevActivity share = open(savePage());
		// Back shows a confirm dialog, and its positive button goes to the top menu.
		share.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();

		assertEquals(MenuActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void finishedPageSharesAndLeadsOn() throws Exception {
		int id = savePage();
		// The finished page is given a file path, so the saved bitmap is written to image.png in
		// app storage and that path is passed in.
		ImageFileUtil.writeBytes(RuntimeEnvironment.getApplication(), MelsavelDatabaseHelper.getImageBitmap(id), "image.png");
		String path = RuntimeEnvironment.getApplication().getFileStreamPath("image.png").getPath();
		DecoPagePrevCompActivity page = launch(new Intent(RuntimeEnvironment.getApplication(), DecoPagePrevCompActivity.class)
				.putExtra("path", path).putExtra("id", id));
		Bitmap picture = iconOf(page, R.id.picture);
		assertEquals(View.VISIBLE, page.findViewById(R.id.comment).getVisibility());

		tap("share_to_other_apps_btn");
		Intent chooser = shadowOf(page).getNextStartedActivity();
		// Sharing wraps an ACTION_SEND in a chooser. The real intent is its EXTRA_INTENT, with the
		// file as EXTRA_STREAM.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(path, ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

		// the trim overlay: cancel keeps the preview, then back leaves the screen
		tap("more_collage_btn");
		tap("cancel_btn");
		// Cancelling the overlay must leave the preview bitmap unrecycled.
		assertFalse(picture.isRecycled());
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back returns to the share screen for the same id.
		Intent back = shadowOf(page).getNextStartedActivity();
		assertEquals(DecoPagePrevActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(id, back.getIntExtra("id", -1));

		tap("show_album_btn");
		assertEquals(AlbumGallery.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		tap("go_top_btn");
		assertEquals(MenuActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// OK in the trim overlay opens the editor on the page
		tap("more_deco_btn");
		// more_deco_btn opens the same overlay. OK there starts the editor in deco mode on the
		// saved file, with the id and a positive width.
		tap("ok_btn");
		Intent editor = shadowOf(page).getNextStartedActivity();
		assertEquals(DrawPageActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(path, editor.getStringExtra("path"));
		assertTrue(editor.getBooleanExtra("decoPage", false));
		assertEquals(id, editor.getIntExtra("id", -1));
		assertTrue(editor.getIntExtra("width", 0) > 0);
	}
}
