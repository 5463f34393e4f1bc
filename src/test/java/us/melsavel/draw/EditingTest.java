/*
 * Robolectric tests of the editor's canvas jobs. Each test opens the editor through
 * DrawPageActivityTest, taps OK once, then drives footer menus, grid picks, raw touch gestures and
 * action-bar items, and checks the draw layer, the static background and frame views, and the
 * history entry each job leaves. Touch helpers build MotionEvents by hand: one event, a straight
 * drag in even steps, or a tap followed by idling the main looper. A second group builds a
 * TrimView directly, away from the activity, to check how a turned photo is fitted and moved.
 */
package us.melsavel.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import us.melsavel.ActionInfo;
import us.melsavel.ActionType;
import us.melsavel.CropView;
import us.melsavel.Host;
import us.melsavel.PageHelper;
import us.melsavel.R;
import us.melsavel.TextPopupMenu;

/** The editing jobs on the canvas, each with its history entry, undo and redo. */
public class EditingTest extends Host {

	/**
	 * Set by open, and read by every non-static helper, so open has to run first in each test.
	 */
	private DrawPageActivity editor;

	private void open(boolean deco) throws Exception {
		editor = DrawPageActivityTest.openEditor(deco);
		// The opened editor shows an OK view that is tapped once before any job.
		DrawPageActivityTest.tap("OK");
	}

	/** Taps a menu icon, then the grid item at the position. */
	private void pick(String menu, int position) throws Exception {
		DrawPageActivityTest.tap(menu);
		GridView grid = (GridView) editor.footerMenu.getChildAt(0);
		// Passes the grid's child at the position as the clicked view, and the position again as
		// the row id.
		grid.performItemClick(grid.getChildAt(position), position, position);
		settle();
	}

	private ActionType lastAction() {
		List<ActionInfo> entries = editor.editHistory.getAllEntries();
		// Reads the entry at historyManager.actionIndex, so after an undo it names the action now
		// current, not the one just undone.
		return entries.get(editor.historyManager.actionIndex).action;
	}

	private void undo() throws Exception {
		shadowOf(editor).clickMenuItem(R.id.menu_undo);
		settle();
	}

	private void redo() throws Exception {
		shadowOf(editor).clickMenuItem(R.id.menu_redo);
		settle();
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both "now" and the meta state is 0. Any gesture delay
		// therefore comes only from idling the looper, as singleTap does. The event is recycled
		// after dispatch since obtain takes it from a pool.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void drag(View view, float x, float y, float dx, float dy) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		// i runs from 1 to 6, so a drag of dx 400 from x 20 moves through x 86.7, 153.3, … up to
		// 420, and the up repeats that last point.
		for (int i = 1; i <= 6; i++) {
			touch(view, MotionEvent.ACTION_MOVE, x + dx * i / 6, y + dy * i / 6);
		}
		touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	/** A finger's tap, left long enough to be confirmed as a single tap. */
	private static void singleTap(View view, float x, float y) throws Exception {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
		// The 500 ms idle lets a pending single-tap confirmation run before the test looks at the
		// result.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		settle();
	}

	private static Bitmap bitmapOf(View view) {
		// Assumes the view is an ImageView holding a BitmapDrawable; any other view or drawable
		// throws ClassCastException.
		return ((BitmapDrawable) ((android.widget.ImageView) view).getDrawable()).getBitmap();
	}

	private MaterialView photo() {
		return (MaterialView) editor.drawLayer.getChildAt(0);
	}

	@Test
	public void backgroundsNoneAndTiled() throws Exception {
		open(true);
		// Grid position 2 is an image background, position 1 a tiled one drawn with REPEAT, and
		// position 0 none, which leaves a drawable with a null bitmap. Undoing the none step
		// brings back the tiled background's bitmap.
		pick("menu_background", 2);
		assertNotNull(DrawPageActivity.backgroundView.getDrawable());
		assertEquals(ActionType.SET_BACKGROUND, lastAction());

		pick("menu_background", 1);
		BitmapDrawable tiled = (BitmapDrawable) DrawPageActivity.backgroundView.getDrawable();
		assertEquals(Shader.TileMode.REPEAT, tiled.getTileModeX());

		pick("menu_background", 0);
		assertNull(bitmapOf(DrawPageActivity.backgroundView));
		undo();
		assertNotNull(bitmapOf(DrawPageActivity.backgroundView));
	}

	@Test
	public void framesAndNone() throws Exception {
		open(true);
		pick("menu_frame", 1);
		// A frame picture is transparent in its middle and opaque at pixel (1, 1) near its corner.
		Bitmap frame = bitmapOf(DrawPageActivity.frameView);
		assertEquals(0, frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
		assertNotEquals(0, frame.getPixel(1, 1));
		assertEquals(ActionType.SET_FRAME, lastAction());

		pick("menu_frame", 0);
		assertNull(bitmapOf(DrawPageActivity.frameView));
	}

	@Test
	public void stampsAndTextStampsBecomeItems() throws Exception {
		open(true);
		pick("menu_stamp", 0);
		pick("menu_textstamp", 0);

		// The photo, the stamp and the text stamp give three children and three entries in items,
		// and both picks record ADD_PHOTO.
		assertEquals(3, editor.drawLayer.getChildCount());
		assertEquals(3, editor.items.size());
		assertEquals(ActionType.ADD_PHOTO, lastAction());
		undo();
		assertEquals(2, editor.drawLayer.getChildCount());
		redo();
		assertEquals(3, editor.drawLayer.getChildCount());
	}

	@Test
	public void rollerStampsAlongTheFingerAndIsRecorded() throws Exception {
		open(true);
		pick("menu_korokoro", 0);
		View roller = editor.findViewById(R.id.collageKorokoro);
		// Drags the roller 400 px right along y 300; the samples at (40, 320) and (340, 320) lie
		// near the start and end of that path.
		drag(roller, 20, 300, 400, 0);

		Bitmap drawn = bitmapOf(roller);
		assertNotEquals(0, drawn.getPixel(40, 320));
		assertNotEquals(0, drawn.getPixel(340, 320));
		// The roller stroke is written to history only when another menu icon is tapped;
		// ADD_KOROKORO is current after that, and undo clears the roller layer.
		DrawPageActivityTest.tap("menu_stamp");
		assertEquals(ActionType.ADD_KOROKORO, lastAction());
		undo();
		assertEquals(0, bitmapOf(editor.findViewById(R.id.collageKorokoro)).getPixel(40, 320));

		// an asset that is not there gives no picture
		assertNull(PageHelper.loadSampledBitmap(editor, "missing.png", 40, 40));
		assertNull(PageHelper.loadScaledBitmap(editor, "missing.png", 40));
	}

	@Test
	public void penDrawsInTheChosenColourAndSizeAndBecomesAnItem() throws Exception {
		open(true);
		pick("menu_pen", 0);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.penfooter).getVisibility());
		// Opening the size picker and choosing its fourth size sets penWidth to 20.
		editor.findViewById(R.id.pensize).performClick();
		editor.findViewById(R.id.pensize4).performClick();
		assertEquals(20, editor.penWidth);

		View pen = editor.findViewById(R.id.collagePen);
		drag(pen, 100, 400, 300, 0);
		// Pixel (250, 400) lies midway along the stroke from x 100 to x 400, so it must carry the
		// first pen colour.
		assertEquals(0xFFFF3441, bitmapOf(pen).getPixel(250, 400));

		// Leaving the pen for another menu turns the stroke into an item, giving two children and
		// a PEN entry.
		DrawPageActivityTest.tap("menu_stamp");
		assertEquals(ActionType.PEN, lastAction());
		assertEquals(2, editor.drawLayer.getChildCount());

		// Clicking the draw-mode button hides the action bar.
		editor.draw_mode.performClick();
		assertFalse(editor.getSupportActionBar().isShowing());

		// a slow drag of the button moves it, and letting go leaves the bar as it was
		touch(editor.draw_mode, MotionEvent.ACTION_DOWN, 10, 10);
		for (int x = 12; x <= 30; x += 2) {
			touch(editor.draw_mode, MotionEvent.ACTION_MOVE, x, 10);
		}
		touch(editor.draw_mode, MotionEvent.ACTION_UP, 30, 10);
		settle();
		assertFalse(editor.getSupportActionBar().isShowing());
	}

	private static float scaleOf(Matrix matrix) {
		float[] values = new float[9];
		matrix.getValues(values);
		// The hypotenuse of scale-x and skew-y is the length of the mapped x unit vector, which
		// gives the scale whatever the rotation. For example, a 2× scale turned 90° has MSCALE_X 0
		// and MSKEW_Y 2, which gives 2.
		return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
	}

	private static MotionEvent twoFingers(int action, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = x0;
		at[0].y = y0;
		at[1].x = x1;
		at[1].y = y1;
		long now = SystemClock.uptimeMillis();
		// Builds an event with pointer ids 0 and 1, pressure and size 1, and no meta state.
		// Callers OR a pointer index shifted by ACTION_POINTER_INDEX_SHIFT into the action to say
		// which finger goes down or up.
		return MotionEvent.obtain(now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void anItemMovesScalesByPinchOrHandleAndRotatesAndATapTogglesItsMenu() throws Exception {
		open(true);
		MaterialView photo = photo();
		Matrix before = new Matrix(photo.getImageMatrix());
		// Moving the photo records TOUCH, and undo must restore the exact earlier matrix.
		drag(photo, 270, 480, 60, 40);
		settle();
		assertNotEquals(before, photo.getImageMatrix());
		assertEquals(ActionType.TOUCH, lastAction());
		undo();
		assertEquals(before, photo.getImageMatrix());

		// the scale handle sits on the bitmap's bottom-right corner, brought into view first
		drag(photo, 270, 480, -100, -60);
		Bitmap bitmap = bitmapOf(photo);
		float[] corner = { bitmap.getWidth(), bitmap.getHeight() };
		photo.getImageMatrix().mapPoints(corner);
		drag(photo, corner[0] + 8, corner[1] + 8, -80, -80);
		assertTrue(scaleOf(photo.getImageMatrix()) < 0.9f * scaleOf(before));

		float pinched = scaleOf(photo.getImageMatrix());
		// The fingers start 100 px apart on y 480. After five moves they stand at (145, 480) and
		// (395, 540), about 257 px apart. That is roughly 2.6 times the start, hence the check
		// above 1.5. The second finger dropping 60 px tilts the line between them by about 13.5°,
		// so MSKEW_Y becomes non-zero.
		touch(photo, MotionEvent.ACTION_DOWN, 220, 480);
		photo.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 220, 480, 320, 480));
		for (int i = 1; i <= 5; i++) {
			photo.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 220 - 15 * i, 480, 320 + 15 * i, 480 + 12 * i));
		}
		photo.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 145, 540, 395, 540));
		touch(photo, MotionEvent.ACTION_UP, 145, 540);
		settle();
		float[] values = new float[9];
		photo.getImageMatrix().getValues(values);
		assertTrue(scaleOf(photo.getImageMatrix()) > 1.5f * pinched);
		assertTrue(values[Matrix.MSKEW_Y] != 0);

		View menu = editor.findViewById(R.id.movablemenu);
		float[] centre = { bitmap.getWidth() / 2f, bitmap.getHeight() / 2f };
		photo.getImageMatrix().mapPoints(centre);
		// A single tap on the photo's mapped centre must show the movable menu.
		singleTap(photo, centre[0], centre[1]);
		assertEquals(View.VISIBLE, menu.getVisibility());

		// a stamp mid-canvas: its menu stands to its right, level with its top, after a layout pass
		pick("menu_stamp", 0);
		// Picking a new item hides the menu that was showing.
		assertEquals(View.INVISIBLE, menu.getVisibility());
		MaterialView stamp = (MaterialView) editor.drawLayer.getChildAt(1);
		android.graphics.RectF drawn = new android.graphics.RectF(0, 0, bitmapOf(stamp).getWidth(), bitmapOf(stamp).getHeight());
		stamp.getImageMatrix().mapRect(drawn);
		// After a layout pass the menu's left edge sits at the stamp's drawn right edge and its
		// top at the stamp's top, each within 2 px. A second tap on the stamp hides the menu
		// again.
		singleTap(stamp, drawn.centerX(), drawn.centerY());
		menu.requestLayout();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(drawn.right, menu.getLeft(), 2);
		assertEquals(drawn.top, menu.getTop(), 2);
		singleTap(stamp, drawn.centerX(), drawn.centerY());
		assertEquals(View.INVISIBLE, menu.getVisibility());
	}

	private View movableIcon(int index) {
		// As the tests below use it, child 1 of the movable menu opens the crop, child 2 deletes
		// the selection, and child 3 brings it to the front.
		return ((android.view.ViewGroup) editor.findViewById(R.id.movablemenu)).getChildAt(index);
	}

	/** Selects the photo with a tap that leaves its matrix unchanged. */
	private void selectPhoto() throws Exception {
		// Down and up at the same point with no move in between, so the photo's matrix stays as it
		// was.
		touch(photo(), MotionEvent.ACTION_DOWN, 270, 480);
		touch(photo(), MotionEvent.ACTION_UP, 270, 480);
		settle();
	}

	private static boolean isSepia(int pixel) {
		// True only when red > green > blue strictly: (200, 150, 100) passes, while a grey such as
		// (128, 128, 128) fails.
		return android.graphics.Color.red(pixel) > android.graphics.Color.green(pixel)
				&& android.graphics.Color.green(pixel) > android.graphics.Color.blue(pixel);
	}

	@Test
	public void filterPreviewsAndAFilterTheUndo() throws Exception {
		open(true);
		DrawPageActivityTest.tap("menu_filter");
		// Opening the filter menu must draw a preview picture on each filter button.
		assertNotNull(((android.widget.ImageView) find("sepia")).getDrawable());
		assertNotNull(((android.widget.ImageView) find("gamma")).getDrawable());

		DrawPageActivityTest.tap("sepia");
		assertTrue(isSepia(bitmapOf(photo()).getPixel(100, 100)));
		assertEquals(ActionType.SET_FILTER, lastAction());
		undo();
		assertFalse(isSepia(bitmapOf(photo()).getPixel(100, 100)));
	}

	@Test
	public void cropKeepsTheLassoedPart() throws Exception {
		open(true);
		selectPhoto();
		movableIcon(1).performClick();
		settle();
		CropView crop = editor.trimMenu.cropView;
		// The lasso traces a square from (60, 60) to (200, 200). The cropped bitmap's pixel 5 px
		// in from its bottom-right corner must be transparent.
		touch(crop, MotionEvent.ACTION_DOWN, 60, 60);
		touch(crop, MotionEvent.ACTION_MOVE, 200, 60);
		touch(crop, MotionEvent.ACTION_MOVE, 200, 200);
		touch(crop, MotionEvent.ACTION_MOVE, 60, 200);
		touch(crop, MotionEvent.ACTION_UP, 60, 200);
		Bitmap cropped = crop.getCroppedBitmap();
		assertEquals(0, cropped.getPixel(cropped.getWidth() - 5, cropped.getHeight() - 5));

		DrawPageActivityTest.tap("OK");
		// OK must put the very bitmap the crop view produced on the photo; after undo the photo
		// holds a different bitmap.
		assertEquals(cropped, bitmapOf(photo()));
		assertEquals(ActionType.TRIMMING, lastAction());
		undo();
		assertNotEquals(cropped, bitmapOf(photo()));
	}

	@Test
	public void deleteAndBringToFront() throws Exception {
		open(true);
		pick("menu_stamp", 0);
		View stamp = editor.drawLayer.getChildAt(1);
		selectPhoto();
		// With the photo selected, bringing it to the front moves it to the top of the stack, so
		// the stamp drops to index 0.
		movableIcon(3).performClick();
		assertEquals(stamp, editor.drawLayer.getChildAt(0));
		assertEquals(ActionType.CHANGE_ORDER, lastAction());

		MaterialView photo = (MaterialView) editor.drawLayer.getChildAt(1);
		// The selection is set directly to the photo, which is now at index 1, so that the delete
		// acts on it.
		editor.selectedView = photo;
		movableIcon(2).performClick();
		assertEquals(1, editor.drawLayer.getChildCount());
		assertEquals(ActionType.DECO_DELETE, lastAction());
		undo();
		assertEquals(2, editor.drawLayer.getChildCount());
	}

	@Test
	public void addAPhotoFromTheGalleryOrTheCamera() throws Exception {
		open(true);
		DrawPageActivityTest.tap("menu_add_photo");
		DrawPageActivityTest.tap("Gallery");
		// The gallery path starts a GET_CONTENT request; the result is a file Uri of the test
		// photo.
		Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(PHOTO))));
		settle();
		// After the result the trim screen holds the photo and no progress dialog is showing. The
		// square button sets trim mode 2, and OK adds the photo as a second item recorded as
		// ADD_PHOTO.
		assertNotNull(editor.trim.getPlainBitmap());
		assertFalse(editor.progressDialog != null && editor.progressDialog.isShowing());
		DrawPageActivityTest.tap("square_btn");
		assertEquals(2, editor.trim.mode);
		DrawPageActivityTest.tap("ok_btn");
		assertEquals(2, editor.drawLayer.getChildCount());
		assertEquals(ActionType.ADD_PHOTO, lastAction());

		// the first tap closes the photo menu left open, the second opens it again
		DrawPageActivityTest.tap("menu_add_photo");
		DrawPageActivityTest.tap("menu_add_photo");
		DrawPageActivityTest.tap("Camera");
		Intent capture = shadowOf(editor).getNextStartedActivityForResult().intent;
		// The camera path writes to the file named by EXTRA_OUTPUT, so the test copies the photo
		// there before returning an empty result. Cancel must add nothing and close the trim
		// screen.
		File shot = new File(((Uri) capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
		java.nio.file.Files.copy(new File(PHOTO).toPath(), shot.toPath());
		shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, new Intent());
		settle();
		DrawPageActivityTest.tap("cancel_btn");
		assertEquals(2, editor.drawLayer.getChildCount());
		assertNull(find("ok_btn"));
	}

	/** A trim view of the screen's size showing the photo turned by rotation, drawn once. */
	private static TrimView trimOf(Bitmap photo, int rotation, int mode) {
		TrimView trim = new TrimView(RuntimeEnvironment.getApplication());
		trim.layout(0, 0, 540, 960);
		// rotation is a private field, set by reflection before the bitmap is given.
		ReflectionHelpers.setField(trim, "rotation", rotation);
		trim.mode = mode;
		trim.setImageBitmap(photo);
		// The photo is only fitted when the view draws, so the returned view has already drawn
		// once.
		drawOnce(trim);
		return trim;
	}

	private static void drawOnce(TrimView trim) {
		// The canvas is a throwaway 540×960 bitmap of the view's size; only the view's matrix
		// matters afterwards.
		trim.draw(new Canvas(Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888)));
	}

	/** Where the whole photo stands on the trim view. */
	private static RectF shown(TrimView trim, Bitmap photo) {
		RectF shown = new RectF(0, 0, photo.getWidth(), photo.getHeight());
		trim.getImageMatrix().mapRect(shown);
		return shown;
	}

	private static void assertShown(float left, float top, float right, float bottom, RectF shown) {
		// Compares the rectangles as strings after rounding the shown one to whole pixels, so
		// 277.5 counts as 278.
		assertEquals(new RectF(left, top, right, bottom).toString(), new RectF(Math.round(shown.left), Math.round(shown.top),
				Math.round(shown.right), Math.round(shown.bottom)).toString());
	}

	@Test
	public void theTrimFitsATurnedPhotoAndFollowsTheFinger() throws Exception {
		Bitmap wide = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		Bitmap tall = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		// a quarter turn either way stands the photo up, a half turn keeps it in the middle
		assertShown(0, 120, 540, 840, shown(trimOf(wide, 90, 0), wide));
		assertShown(0, 120, 540, 840, shown(trimOf(wide, 270, 0), wide));
		assertShown(0, 278, 540, 683, shown(trimOf(wide, 180, 0), wide));

		// dragged off its square frame and let go, a half-turned photo comes back over the frame
		TrimView trim = trimOf(wide, 180, 2);
		touch(trim, MotionEvent.ACTION_DOWN, 270, 480);
		for (int x = 250; x >= 170; x -= 20) {
			touch(trim, MotionEvent.ACTION_MOVE, x, 480);
		}
		touch(trim, MotionEvent.ACTION_UP, 170, 480);
		RectF frame = ReflectionHelpers.getField(trim, "cropRect");
		RectF over = shown(trim, wide);
		assertTrue(over + " over " + frame, over.left <= frame.left + 1 && over.right >= frame.right - 1);
		// a new photo is fitted afresh
		trim.setImageBitmap(tall);
		drawOnce(trim);
		// The 300×400 photo under a half turn keeps its shape and fits at scale 1.8, giving
		// 540×720 from 120 to 840.
		assertShown(0, 120, 540, 840, shown(trim, tall));

		// when the first of two fingers lifts, the photo follows the one that stays
		trim = trimOf(wide, 0, 0);
		touch(trim, MotionEvent.ACTION_DOWN, 100, 100);
		trim.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 300, 300));
		// The pointer-up carries no index bits, so pointer index 0, the first finger, is the one
		// lifted.
		trim.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP, 100, 100, 300, 300));
		float before = shown(trim, wide).left;
		// The move at (310, 310) is 10 px right of where the staying finger last was, so the
		// photo's left edge must shift by 10.
		touch(trim, MotionEvent.ACTION_MOVE, 310, 310);
		assertEquals(before + 10, shown(trim, wide).left, 0.5);
	}

	@Test
	public void textInTheChosenColourBecomesAnItem() throws Exception {
		open(true);
		DrawPageActivityTest.tap("menu_text");
		// textEditor is static on TextPopupMenu, so the text is set straight into it before red is
		// chosen and OK is tapped.
		TextPopupMenu.textEditor.setText("Hi");
		DrawPageActivityTest.tap("redbtn");
		DrawPageActivityTest.tap("OK");

		Bitmap text = bitmapOf(editor.drawLayer.getChildAt(1));
		boolean red = false;
		// Scans the text bitmap for any pixel equal to the colour the pen test expects, and stops
		// at the first one found.
		for (int x = 0; x < text.getWidth() && !red; x++) {
			for (int y = 0; y < text.getHeight() && !red; y++) {
				red = text.getPixel(x, y) == 0xFFFF3441;
			}
		}
		assertTrue(red);
		assertEquals(ActionType.TEXT, lastAction());
	}

	@Test
	public void redoPutsATextAndAPenStrokeBackWhereTheyWere() throws Exception {
		open(true);
		DrawPageActivityTest.tap("menu_text");
		TextPopupMenu.textEditor.setText("Stay here");
		DrawPageActivityTest.tap("OK");
		pick("menu_pen", 0);
		drag(editor.findViewById(R.id.collagePen), 100, 400, 300, 0);
		DrawPageActivityTest.tap("menu_stamp");
		// The text and pen matrices are copied before both entries are undone; redoing them must
		// restore exactly these matrices.
		Matrix text = new Matrix(((MaterialView) editor.drawLayer.getChildAt(1)).getImageMatrix());
		Matrix pen = new Matrix(((MaterialView) editor.drawLayer.getChildAt(2)).getImageMatrix());

		undo();
		undo();
		assertEquals(1, editor.drawLayer.getChildCount());
		redo();
		redo();
		assertEquals(text, ((MaterialView) editor.drawLayer.getChildAt(1)).getImageMatrix());
		assertEquals(pen, ((MaterialView) editor.drawLayer.getChildAt(2)).getImageMatrix());

		// a deleted text comes back with undo, and goes again with redo from the page and its items
		editor.selectedView = (MaterialView) editor.drawLayer.getChildAt(1);
		movableIcon(2).performClick();
		int items = editor.items.size();
		undo();
		assertEquals(3, editor.drawLayer.getChildCount());
		redo();
		assertEquals(2, editor.drawLayer.getChildCount());
		assertEquals(items, editor.items.size());
	}

	@Test
	public void undoAndRedoFollowTheHistory() throws Exception {
		open(true);
		pick("menu_stamp", 0);
		pick("menu_textstamp", 0);
		undo();
		// After the undo, two children remain: the photo and the stamp.
		assertEquals(2, editor.drawLayer.getChildCount());
		// a new action cuts the redo branch
		pick("menu_frame", 1);
		redo();
		assertEquals(2, editor.drawLayer.getChildCount());
		assertEquals(3, editor.editHistory.countHistory());
		// The third undo lands on entry 0 and changes nothing.
		undo();
		undo();
		undo();
		// entry 0, the photo itself, is never undone
		assertEquals(1, editor.drawLayer.getChildCount());
		assertEquals(0, editor.historyManager.actionIndex);

		// a filtered photo that was moved, deleted and brought back keeps its filter
		DrawPageActivityTest.tap("menu_filter");
		DrawPageActivityTest.tap("sepia");
		drag(photo(), 270, 480, 30, 30);
		settle();
		// Undoing the move leaves SET_FILTER current; the photo is then deleted and brought back,
		// and must still show sepia.
		undo();
		assertEquals(ActionType.SET_FILTER, lastAction());
		selectPhoto();
		movableIcon(2).performClick();
		undo();
		settle();
		assertTrue(isSepia(bitmapOf(photo()).getPixel(100, 100)));
	}

	@Test
	public void clearingThePageLeavesThePhoto() throws Exception {
		open(true);
		pick("menu_stamp", 0);
		pick("menu_frame", 1);
		// The page's delete item asks first; confirming leaves just the photo, no frame bitmap and
		// one history entry.
		shadowOf(editor).clickMenuItem(R.id.menu_delete);
		settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();

		assertEquals(1, editor.drawLayer.getChildCount());
		// The frame view's drawable may be null after clearing, so its bitmap is read only when a
		// drawable exists.
		assertNull(DrawPageActivity.frameView.getDrawable() == null ? null : bitmapOf(DrawPageActivity.frameView));
		assertEquals(1, editor.editHistory.countHistory());
	}

	@Test
	public void collageFooterBackgroundUndoAndAddPhoto() throws Exception {
		open(false);
		// In collage mode the footer uses its own tags: background, modoru to step back, and
		// add_photo.
		DrawPageActivityTest.tap("background");
		GridView grid = (GridView) editor.footerMenu.getChildAt(0);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		settle();
		assertNotNull(bitmapOf(DrawPageActivity.backgroundView));

		// The modoru step takes the chosen background away again.
		DrawPageActivityTest.tap("modoru");
		assertNull(DrawPageActivity.backgroundView.getDrawable() == null ? null : bitmapOf(DrawPageActivity.backgroundView));

		DrawPageActivityTest.tap("add_photo");
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(editor).getNextStartedActivityForResult().intent.getAction());
	}
}
