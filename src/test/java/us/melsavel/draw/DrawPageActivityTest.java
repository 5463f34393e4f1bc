/*
 * Robolectric tests for the page editor activity. Each test starts the editor with an intent
 * carrying the test photo's path, the deco-page flag and page id 7, then checks what the screen
 * holds or which activity it starts next. openEditor and tap are static so that EditingTest can
 * open and drive its editor through them. The deco flag chooses between two layouts: the
 * decoration editor, with its nine footer icons and font downloads, and the collage layout, with
 * its add-photo button and no footer icons.
 */
package us.melsavel.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import us.melsavel.AppConstants;
import us.melsavel.DecoHelper;
import us.melsavel.DecoPagePrevActivity;
import us.melsavel.DecoPagePrevCompActivity;
import us.melsavel.Host;
import us.melsavel.MelsavelDatabaseHelper;
import us.melsavel.R;

public class DrawPageActivityTest extends Host {

	/**
	 * The id 7 set here comes back in backAsksThenOpensTheFinishedPage, which expects the
	 * finished-page intent to carry it unchanged together with the photo path.
	 */
	static DrawPageActivity openEditor(boolean deco) throws Exception {
		return launch(new Intent(RuntimeEnvironment.getApplication(), DrawPageActivity.class).putExtra("path", PHOTO)
				.putExtra("decoPage", deco).putExtra("id", 7));
	}

	/**
	 * Looks a view up by tag or id name through find, and uses that same string as the assertion
	 * message so that a failing test names the view it could not find. After the click it calls
	 * settle, so the caller asserts on the state left by the click's follow-up work.
	 */
	static void tap(String tagOrId) throws Exception {
		View view = find(tagOrId);
		assertNotNull(tagOrId, view);
		view.performClick();
		settle();
	}

	@Test
	public void opensWithThePhotoTheMenusAndTheFontDownloads() throws Exception {
		DrawPageActivity editor = openEditor(true);

		// The photo is child 0 of the draw layer, and items added later stack above it.
		MaterialView photo = (MaterialView) editor.drawLayer.getChildAt(0);
		assertNotNull(((BitmapDrawable) photo.getDrawable()).getBitmap());
		assertEquals(9, editor.footerContainer.getChildCount());
		// Opening records one history entry, the photo itself; saving and clearing the page are
		// checked against this count elsewhere.
		assertEquals(1, editor.editHistory.countHistory());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.first_tutorial).getVisibility());

		// Opening queues five download requests, and request 1 must point under the server's font
		// path. Once the downloads complete, the font file in the app's external files folder must
		// be non-empty.
		ShadowDownloadManager downloads = shadowOf((DownloadManager) editor.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(5, downloads.getRequestCount());
		assertTrue(shadowOf(downloads.getRequest(1)).getUri().toString().startsWith(AppConstants.serverAddress + "/font/"));
		completeDownloads();
		assertTrue(new File(editor.getExternalFilesDir(null), "MelsaVel/elmerp.ttf").length() > 0);
	}

	@Test
	public void opensInCollageModeWithItsFooter() throws Exception {
		DrawPageActivity editor = openEditor(false);

		// Collage mode still places the photo but builds no footer icons. footerContainer may be
		// null here, and the check counts that as zero children.
		assertEquals(1, editor.drawLayer.getChildCount());
		assertNotNull(editor.findViewById(R.id.add_photo));
		assertEquals(0, editor.footerContainer == null ? 0 : editor.footerContainer.getChildCount());
	}

	@Test
	public void menuIconOpensItsCategoriesAndItemGrid() throws Exception {
		DrawPageActivity editor = openEditor(true);
		tap("menu_stamp");

		// Tapping an icon fills the footer menu with three children: the item grid first and the
		// category strip second. The first category, heart, is selected, and its grid holds one
		// item.
		assertEquals(3, editor.footerMenu.getChildCount());
		assertTrue(editor.footerMenu.getChildAt(0) instanceof GridView);
		assertEquals(1, ((GridView) editor.footerMenu.getChildAt(0)).getAdapter().getCount());
		assertTrue(editor.footerMenu.getChildAt(1) instanceof HorizontalScrollView);
		// Menu item keys join the icon tag and the category with a comma; the same form is used as
		// the view tags in the category strip.
		assertEquals("menu_stamp,heart", editor.selectedMenuItem.getKey());
	}

	@Test
	public void aSecondOpenReadsTheMenusBackFromTheDatabase() throws Exception {
		// The same intent, with no deco flag and no id, drives both opens.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawPageActivity.class).putExtra("path", PHOTO);
		ActivityController<DrawPageActivity> first = Robolectric.buildActivity(DrawPageActivity.class, intent).setup();
		settle();
		// The first editor is set up, settled and torn down, so the second launch must rebuild the
		// same nine icons and the heart and star categories from what the first one stored.
		first.pause().stop().destroy();

		DrawPageActivity editor = launch(intent);
		assertEquals(9, editor.footerContainer.getChildCount());
		tap("menu_stamp");
		// the tapped icon shows its pressed (orange) picture
		ImageView stamp = (ImageView) find("menu_stamp").findViewById(R.id.ornament);
		// Pixel (48, 36) of the icon's picture is sampled; after the tap it must hold the pressed
		// colour rather than the normal one.
		assertEquals(0xFFF57C00, ((BitmapDrawable) stamp.getDrawable()).getBitmap().getPixel(48, 36));
		LinearLayout categories = (LinearLayout) ((HorizontalScrollView) editor.footerMenu.getChildAt(1)).getChildAt(0);
		assertNotNull(categories.findViewWithTag("menu_stamp,heart"));
		assertNotNull(categories.findViewWithTag("menu_stamp,star"));
		// menu_frame is an icon tag, not a category of the stamp menu, so it must not appear in
		// the stamp's strip.
		assertNull(categories.findViewWithTag("menu_frame"));
	}

	@Test
	public void saveStoresThePageAndOpensTheShareScreen() throws Exception {
		DrawPageActivity editor = openEditor(true);
		shadowOf(editor).clickMenuItem(R.id.menu_save);
		settle();

		// Saving starts the preview activity with the stored page's id. That id must map to
		// non-empty image bytes in the database, the media store must have gained a row, and the
		// history must be left empty.
		Intent next = shadowOf(editor).getNextStartedActivity();
		assertEquals(DecoPagePrevActivity.class.getName(), next.getComponent().getClassName());
		int id = next.getIntExtra("id", -1);
		assertTrue(MelsavelDatabaseHelper.getImageBitmap(id).length > 0);
		Cursor media = editor.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		assertTrue(media.moveToFirst());
		assertEquals(0, editor.editHistory.countHistory());

		// a picture view without a drawing cache is saved from a copy, and keeps its own bitmap
		Bitmap photo = BitmapFactory.decodeFile(PHOTO);
		// A plain ImageView has no drawing cache, so saveDecoratedImage takes its copy path. It
		// must return a positive value and must not recycle the caller's photo bitmap.
		ImageView picture = new ImageView(editor);
		picture.setImageBitmap(photo);
		FrameLayout layer = new FrameLayout(editor);
		// The layer is laid out at the photo's size, so the save works on a canvas matching the
		// bitmap.
		layer.layout(0, 0, photo.getWidth(), photo.getHeight());
		assertTrue(DecoHelper.saveDecoratedImage(editor, picture, photo.getWidth(), photo.getHeight(), layer) > 0);
		assertFalse(photo.isRecycled());
	}

	@Test
	public void aDraftLeftInHistoryReopens() throws Exception {
		DrawPageActivity editor = openEditor(true);
		tap("menu_stamp");
		GridView grid = (GridView) editor.footerMenu.getChildAt(0);
		// Picking the first stamp leaves two children on the draw layer: the photo and the stamp.
		grid.performItemClick(grid, 0, 0);
		settle();
		assertEquals(2, editor.drawLayer.getChildCount());

		// No path is given this time; with useDraft the editor has to rebuild the page from what
		// the first editor left in history.
		DrawPageActivity draft = launch(new Intent(RuntimeEnvironment.getApplication(), DrawPageActivity.class)
				.putExtra("decoPage", true).putExtra("useDraft", true));
		// A real sleep followed by settle lets any delayed restore work finish; the draft must
		// then show both children again.
		Thread.sleep(600);
		settle();
		assertEquals(2, draft.drawLayer.getChildCount());
	}

	@Test
	public void backAsksThenOpensTheFinishedPage() throws Exception {
		DrawPageActivity editor = openEditor(true);
		editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
		// Confirming the dialog's positive button is what leads on to the finished page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		settle();

		// The finished page receives the path and id 7 given by openEditor, and the editor
		// finishes itself.
		Intent next = shadowOf(editor).getNextStartedActivity();
		assertEquals(DecoPagePrevCompActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(PHOTO, next.getStringExtra("path"));
		assertEquals(7, next.getIntExtra("id", -1));
		assertTrue(editor.isFinishing());
	}
}
