/*
 * Robolectric tests of the photo book screen. pickThree inserts three JPEG copies of the test
 * photo into the media store and opens the multi-pick gallery the book screen asks for. It then
 * ticks the first three grid cells and hands the gallery's result back to the book screen. The
 * tests check the count and thumbnails that result, and which outside activity the create button
 * starts, depending on what the package manager can resolve.
 */
package us.melsavel.tolot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import us.melsavel.Host;
import us.melsavel.R;

/** The photo book: photos picked from the device, handed to the Tolot app. */
public class TolotTest extends Host {

	/** Opens the photo book screen and picks the device's three photos. */
	private TolotActivity pickThree() throws Exception {
		// a fresh app: no ticks kept from an earlier pick
		TolotActivity._selectedIds.clear();
		// Each insert returns a new media Uri; the test photo's bytes are written through an
		// output stream opened on it.
		ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
		for (int i = 1; i <= 3; i++) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo" + i + ".jpg");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			OutputStream out = media.openOutputStream(media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
			out.write(Files.readAllBytes(new File(PHOTO).toPath()));
			out.close();
		}
		TolotActivity book = launch(TolotActivity.class);
		tap(book.findViewById(R.id.btnGalleryPickMul));
		Intent pick = shadowOf(book).getNextStartedActivityForResult().intent;
		// The pick intent is resolved through the package manager, and the gallery is launched by
		// that resolved class name, so the test follows whatever activity the book screen's intent
		// names.
		ResolveInfo picker = book.getPackageManager().resolveActivity(pick, 0);
		GalleryPickActivity gallery = launch(new Intent(pick).setClassName(book, picker.activityInfo.name));
		GridView grid = (GridView) gallery.findViewById(R.id.bitmapgrid);
		// populateItems builds the grid's child views so that getChildAt can return the cells to
		// tap.
		shadowOf(grid).populateItems();
		for (int i = 0; i < 3; i++) {
			tap(grid.getChildAt(i));
		}
		tap(gallery.findViewById(R.id.button_end_select));
		// The gallery's result code and intent are fed back as the result of the book screen's
		// pick request.
		shadowOf(book).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		return book;
	}

	@Test
	public void pickedPhotosShowAsThumbnails() throws Exception {
		TolotActivity book = pickThree();

		assertEquals("3", ((TextView) book.findViewById(R.id.gridsize)).getText().toString());
		GridView thumbnails = (GridView) book.findViewById(R.id.gridGallery);
		shadowOf(thumbnails).populateItems();
		assertEquals(3, thumbnails.getChildCount());
	}

	/**
	 * Builds a ResolveInfo for the given package whose activity name is the package name plus
	 * ".Main".
	 */
	private static ResolveInfo app(String packageName) {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = packageName;
		app.activityInfo.name = packageName + ".Main";
		return app;
	}

	@Test
	public void theBookGoesToTolotOrToItsInstallPage() throws Exception {
		TolotActivity book = pickThree();
		// a device with a browser and, at first, no Tolot app
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(book.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://plus.tolot.com/install/android/")), app("com.android.browser"));
		// Without the book app installed, create opens the install page and the book screen stays
		// open.
		tap(book.findViewById(R.id.create));
		Intent install = shadowOf(book).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("http://plus.tolot.com/install/android/", install.getDataString());
		assertFalse(book.isFinishing());

		// Once the create-book action resolves, create sends it. The three photos fill extras up
		// to page3, page4 is absent, and the content's spine ends with page3.
		shadowOf(book.getPackageManager()).addResolveInfoForIntent(new Intent("com.tolot.android.action.CREATE_BOOK"),
				app("com.tolot.android"));
		tap(book.findViewById(R.id.create));
		Intent create = shadowOf(book).getNextStartedActivity();
		assertEquals("com.tolot.android.action.CREATE_BOOK", create.getAction());
		assertTrue(create.getStringExtra("page3").contains("photo"));
		assertNull(create.getStringExtra("page4"));
		assertTrue(create.getStringExtra("content").contains("<itemref idref= 'page3'/></spine></package>"));
	}
}
