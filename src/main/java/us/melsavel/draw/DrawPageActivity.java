/*
 * Runs the decoration and collage editing screen. A canvas stacks a background image, movable item
 * views for photos, stamps, pen strokes and text, a korokoro layer and a frame. Footer menus,
 * popups and listeners change these layers. Each change is recorded through historyManager, and
 * saveEditState persists its index. Undo and redo replay those records and remap view ids in
 * editHistory whenever a view is recreated. The items list mirrors drawLayer's z-order, so any
 * reorder must update both. Static fields set in onCreate, such as canvasWidth, canvasHeight and
 * decoMode, feed the static bitmap helpers, and OutOfMemoryError is caught around most bitmap
 * work.
 */
package us.melsavel.draw;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import us.melsavel.ActionInfo;
import us.melsavel.ActionType;
import us.melsavel.AppConstants;
import us.melsavel.DecoHelper;
import us.melsavel.DecoHistoryManager;
import us.melsavel.DecoMenu;
import us.melsavel.DecoMenuFile;
import us.melsavel.DecoPagePrevCompActivity;
import us.melsavel.FilterPopup;
import us.melsavel.ItemType;
import us.melsavel.MenuReader;
import us.melsavel.PageHelper;
import us.melsavel.PhotoPopup;
import us.melsavel.PressHighlightListener;
import us.melsavel.R;
import us.melsavel.SozaiAdapter;
import us.melsavel.TextPopupMenu;
import us.melsavel.TrimPopupMenu;
import us.melsavel.TutorialPopupMenu;
import us.melsavel.util.DrawableManager;

public class DrawPageActivity extends SherlockFragmentActivity implements View.OnTouchListener {
	/**
	 * Target size in pixels for korokoro stamp bitmaps. In deco mode onCreate sets it to 54dp.
	 * setKorokoroFromMap samples stamp bitmaps to it, and drawKorokoro compares each bitmap's
	 * width against it before drawing.
	 */
	static int												korokoroWidth;
	/**
	 * Shared analytics tracker. onCreate starts its session and onDestroy dispatches and stops it,
	 * so every trackEvent call between them relies on onCreate having run.
	 */
	public static GoogleAnalyticsTracker		tracker;
	/**
	 * Output file of the camera capture started by DecoMenuPhotoCamera. It is static so that
	 * onActivityResult for request 1 can read the path back, register it in the media store and
	 * open the trim overlay on it.
	 */
	public static Uri										photo_uri;
	static Handler											mainHandler;
	private static Context									baseContext;
	static Activity											currentActivity;
	/**
	 * Background image view, set in onCreate and shared statically with the helper classes.
	 * setBackgroundFromMap, undo and redo swap its bitmap, and onDestroy recycles it and sets the
	 * field to null.
	 */
	public static ImageView									backgroundView;
	/**
	 * Frame image view drawn above the items. Like backgroundView it is set in onCreate, swapped
	 * by setFrameFromMap, and recycled and nulled in onDestroy.
	 */
	public static ImageView									frameView;
	/**
	 * Display metrics filled in onCreate. Their density converts the dp sizes used for menu cells,
	 * grid padding and the korokoro width into pixels.
	 */
	public static DisplayMetrics							display_metrics;
	/**
	 * Screen height left after the footer menu rows and the action bar. onCreate adds the
	 * draw_mode button only when this gap is no larger than the canvas height, and a resumed deco
	 * draft hides the button when the gap exceeds the restored height.
	 */
	public static int										drawHeightGap;
	/**
	 * Result of screenClassOf for this device, computed once in onCreate from density and screen
	 * size.
	 */
	public static String									screenClass;
	/**
	 * Set to true by onTouch on every ACTION_UP of an item view.
	 */
	public static boolean									touchReleased;
	/**
	 * Parsed menu data. showSozaiGrid reads its sozaiItems per menu key and handleMenuClick reads
	 * its categories. onDestroy releases it and sets it to null.
	 */
	public static MenuReader								menuData;
	/**
	 * Top-level menu entries. closeMenuLevel scans them to find the parent item to click again.
	 */
	public static List<DecoMenu>							menuItems;
	/**
	 * True for the decoration page and false for collage, read from the "decoPage" intent extra.
	 * It chooses the footer layouts, the preference keys saveEditState writes, and whether
	 * finishPendingPen commits pen strokes.
	 */
	static boolean											decoMode					= true;
	/**
	 * Canvas height in pixels, read from the intent and fitted to the screen in onCreate. It is
	 * static so the static helpers can size blank layers and sample photos to it.
	 */
	static int												canvasHeight				= 400;
	/**
	 * Canvas width in pixels, fitted together with canvasHeight in onCreate. It is also the width
	 * fitImageMatrix compares bitmaps against.
	 */
	static int												canvasWidth					= 400;
	/**
	 * When true, a two-finger pinch scales both axes by the ratio of finger distances. Otherwise
	 * the x and y spans scale each axis separately.
	 */
	private static boolean									uniformScale				= true;
	/**
	 * Open footer menu levels, index 0 being the top level. handleMenuClick appends a list when a
	 * sub menu opens and drops deeper lists when a shallower item is clicked. onDestroy clears it.
	 */
	public static List<List<DecoMenu>>						menuLists					= new ArrayList<List<DecoMenu>>(3);
	/**
	 * Column count of the sozai grid, chosen for each menu item by showSozaiGrid.
	 */
	private static int										gridColumns					= 6;
	/**
	 * Number of full grid rows shown before showSozaiGrid caps the grid height at that many rows
	 * plus a partial one.
	 */
	private static int										gridRows					= 3;
	/**
	 * Reset to 0 in onCreate. Once it exceeds 10, onTouch shows a non-cancelable progress dialog
	 * on release.
	 */
	public static int										touchCount					= 0;

	private String											photoFileName;
	/**
	 * Camera output file built by DecoMenuPhotoCamera from a timestamped name.
	 */
	private File											photoFile;
	ImageView												korokoroView;
	ImageView												penView;
	ImageView												penView2;
	/**
	 * Line from the previous touch step, either centre-to-finger or finger-to-finger. The angle
	 * between it and the new line is the rotation to apply, so it is replaced after every rotation
	 * step.
	 */
	private LineSegment										rotateLine;
	FrameLayout												drawSpace;
	private LinearLayout									movableMenu;
	/**
	 * Item view last touched, added or restored. Filters, trimming, the movable menu and several
	 * undo steps act on it.
	 */
	ImageView												selectedView;
	Paint													secondaryPaint;
	Path													secondaryPath;
	private LinearLayout									penFooter;
	LinearLayout											penContainer;
	LinearLayout											penContainer2;
	private Display											screenDisplay;
	int														screenWidth;
	private int												screenHeight;
	/**
	 * Records every canvas change and holds the current actionIndex. It is created in
	 * setupDrawArea over drawLayer and editHistory, and undo and redo step it.
	 */
	DecoHistoryManager										historyManager;
	RelativeLayout											titleBar;
	private ImageView										filterIcon;
	private ImageView										cutIcon;
	private ImageView										trashIcon;
	private ImageView										frontIcon;
	FrameLayout												drawLayer;
	FrameLayout												allLayer;
	Paint													korokoroPaint;
	float													penLastX;
	float													penLastY;
	Paint													penPaint;
	Path													penPath;
	LinearLayout											footerMenu;
	LinearLayout											footerContainer;
	int														cellWidth;
	int														cellHeight;
	private GridView										sozaiGrid;
	boolean													drawModeActive;
	Button													draw_mode;
	int														footerOffset				= 0;
	/**
	 * True while a one-finger press started where MaterialView.containsPoint accepted it. Move
	 * events then scale and rotate about the view's centre instead of translating it.
	 */
	private boolean											handleDrag;
	/**
	 * Whether the movable item menu is shown. showMovableMenu uses it when called with a null show
	 * argument to decide between hiding and showing.
	 */
	private boolean											movableMenuVisible;
	boolean													touchMoved;
	private GestureDetector									gestureDetector;
	/**
	 * The "decohistory" preferences. They hold the action index per mode and the deco canvas size;
	 * saveEditState writes them and setupDrawArea reads them.
	 */
	SharedPreferences										historyPrefs;
	HistoryDatabase											editHistory;
	WindowManager											windowManager;
	ImageButton												square_btn;
	ImageButton												rect_btn;
	private Button											ok;
	private Button											cancel;
	/**
	 * Trim overlay shape flags. setTrimMode picks mode 2 when square_on is set and mode 1
	 * otherwise, and showTrimDialog starts with rect_on.
	 */
	boolean													square_on;
	boolean													rect_on;
	/**
	 * Menu built in onCreateOptionsMenu. saveEditState persists nothing until it is set.
	 */
	private Menu											optionsMenu;
	StringBuilder											filesPath;
	ProgressDialog											progressDialog;
	/**
	 * Draft id from the intent, -1 when there is none. finishToPreview opens the preview screen
	 * only for a real id.
	 */
	int														draftId;
	/**
	 * Path of the base photo from the intent. setupDrawArea adds it as the first PHOTO item, and
	 * the background and frame setters never recycle a bitmap whose path equals it.
	 */
	String													photoPath;
	private Bitmap											korokoroBitmap;
	private Bitmap											penBitmap;
	private Bitmap											penBitmap2;
	/**
	 * Read from the "useDraft" extra. setupDrawArea resumes saved history only when it is set,
	 * then clears it so the resume happens once.
	 */
	private boolean											resumeDraft					= false;
	/**
	 * Only case 3 in onCreate sets explicit destinations for the font downloads. Any other value
	 * leaves the download manager's default destination.
	 */
	private int												storageMode					= 3;
	/**
	 * Every canvas item in back-to-front order. The order values stored in history (status and the
	 * index passed to addAction) are positions in this list, so it must change whenever
	 * drawLayer's child order changes.
	 */
	ArrayList<PageTarget>									items						= new ArrayList<PageTarget>();
	// Pinch distance between two touch points (finger length)
	private float											pinchDistance				= 0f;
	private float											pinchDistanceX				= 0f;
	private float											pinchDistanceY				= 0f;
	PointF													lastPoint					= new PointF();
	/**
	 * NONE, ONE_POINT or TWO_POINT. ACTION_DOWN and ACTION_POINTER_DOWN set it, the up events
	 * reset it, and ACTION_MOVE ignores events while it is NONE.
	 */
	private PointMode										touchMode					= PointMode.NONE;
	/**
	 * View-relative coordinates of the last ACTION_DOWN, used for the transparent-pixel hit test.
	 */
	int														downX						= 0;
	int														downY						= 0;
	/**
	 * Source paths of the current background and frame; null or empty means none. Undo, redo and
	 * the setters keep them in step with the images shown.
	 */
	String													backgroundPath				= null;
	String													framePath					= null;
	private PhotoPopup										photoMenu					= null;
	TrimPopupMenu											trimMenu					= null;
	FilterPopup												filterMenu					= null;
	private TextPopupMenu									textMenu					= null;
	private TutorialPopupMenu								tutorialMenu				= null;
	private String											tutorialState				= "";
	/**
	 * Set on each press so the first two move events only record a position before the matrix is
	 * changed.
	 */
	private boolean											firstMove					= false;
	private boolean											secondMove					= false;
	private final int										noId						= -1;
	/**
	 * Counter behind view ids. createDecoView assigns 1000 + nextViewId and then increments it,
	 * redo of TOUCH does the same, and clearDrawing resets it to 0.
	 */
	private int												nextViewId					= 0;
	private int												defaultSize					= 640;
	float													touchStartX					= 0f;
	float													touchStartY					= 0f;
	Canvas													korokoroCanvas				= null;
	float													korokoroX					= 0f;
	float													korokoroY					= 0f;
	float													korokoroLastX				= 0f;
	float													korokoroLastY				= 0f;
	float													deltaX						= 0f;
	float													deltaY						= 0f;
	/**
	 * layerIndex starts at 0 and layerCount is how many korokoro bitmaps the current stamp uses, 1
	 * to 3, as set by setKorokoroFromMap. commitKorokoro records history only while layerCount is
	 * above 0 and then resets it to 0.
	 */
	int														layerIndex					= 0;
	int														layerCount					= 0;
	Canvas													penCanvas					= null;
	/**
	 * Set to 1 by startPen and to 0 by penStamp after a stroke layer becomes an item.
	 */
	int														penActive					= 0;
	int														penWidth					= 0;
	Canvas													penCanvas2					= null;
	float													penPrevX					= 0f;
	float													penPrevY					= 0f;
	float													penMidX						= 0f;
	float													penMidY						= 0f;
	int														penWidth2					= 0;
	private final int										clearDialogId				= 20;
	private final int										backDialogId				= 19;
	private final int										menuIdC						= 18;
	int														penStyleCode				= 0;
	boolean													penFlag						= false;
	int														penStyle					= 0;
	/**
	 * Second pen colour. 0 means a single-layer stroke, so no penBitmap2, penCanvas2 or
	 * secondaryPaint is created for it.
	 */
	int														penColor2					= 0;
	/**
	 * Set by setPenPending. penStamp turns the pen layer into an item only while it is true, and
	 * clears it either way.
	 */
	boolean													penPending					= false;
	private boolean											firstFocus					= true;
	/**
	 * Whether the action bar and footer are shown. toggleChrome flips it.
	 */
	boolean													chromeVisible				= true;
	String													logTag						= "DecoPage";
	/**
	 * Trim view of the overlay window. onKeyDown's back handling checks it, and clearTrim drops
	 * it.
	 */
	TrimView												trim						= null;
	private int												menuIndex0					= 0;
	private int												menuIndex1					= 1;
	private int												menuIndex2					= 2;
	/**
	 * Menu entry currently pressed in the footer. handleMenuClick compares it with the clicked
	 * entry to collapse, switch or clear branches.
	 */
	DecoMenu												selectedMenuItem			= null;
	private final GestureDetector.SimpleOnGestureListener	gestureListener				= new SingleTapListener(this);
	public int												spareCount					= 0;
	/**
	 * Loader callbacks for the three loaders. Loader id 0 carries bitmap loads with a viewFlg
	 * argument, and loader id 1 reads the menu file in onCreate.
	 */
	final LoaderManager.LoaderCallbacks<Integer>			photoLoaderCallbacks		= new SaveLoaderCallbacks(this);
	final LoaderManager.LoaderCallbacks<Bitmap>				bitmapLoaderCallbacks		= new ImageLoaderCallbacks(this);
	private final LoaderManager.LoaderCallbacks<String>		stringLoaderCallbacks		= new MenuLoaderCallbacks(this);

	/**
	 * The screen class depends on density alone, except for one exact 540x960 screen at 240dpi.
	 * Both 320 and 480 dpi map to XHDPI.
	 */
	public static String screenClassOf(final int densityDpi, final int width, final int height) {
		// Example: 240dpi at 720x1280 falls through to "HDPI", as does any density other than 320
		// or 480; the first branch needs 240dpi with exactly 540 by 960.
		if ((densityDpi == 240) && (width == 540)
				&& (height == 960)) {
			return "SHARP";
		} else if (densityDpi == 320) {
			return "XHDPI";
		} else if (densityDpi == 480) {
			return "XHDPI";
		} else {
			return "HDPI";
		}
	}

	/**
	 * Static bridge so other classes in the package can drop the filter popup reference.
	 */
	static void clearFilterMenu(final DrawPageActivity activity) {
		activity.filterMenu = null;
	}

	/**
	 * Flips chromeVisible and either hides the bar and footer through hideChrome, or shows the bar
	 * and animates the footer back. Fill-after keeps the footer where the show animation ends
	 * instead of snapping back.
	 */
	static void toggleChrome(final DrawPageActivity activity) {
		if (activity.chromeVisible) {
			activity.chromeVisible = false;
			activity.hideChrome();
		} else {
			activity.chromeVisible = true;
			activity.getSupportActionBar().show();
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.show_footer);
			animation.setFillAfter(true);
			animation.setFillEnabled(true);
			activity.footerMenu.startAnimation(animation);
		}
	}

	/**
	 * Reapplies penWidth and penWidth2 to the paints after a size change, then re-binds the pen
	 * touch listener. Styles 0, 2 and 3 all map to penStyleCode 0 with penFlag false; only style 1
	 * sets code 1 and the flag. Any other style changes only the widths.
	 */
	static void updatePenWidth(final DrawPageActivity activity) {
		activity.penPaint.setStrokeWidth(activity.penWidth);
		if (activity.penColor2 != 0) {
			activity.secondaryPaint.setStrokeWidth(activity.penWidth2);
		}
		if (activity.penStyle == 0) {
			activity.penFlag = false;
			activity.penStyleCode = 0;
			activity.bindPenTouch();
		} else if (activity.penStyle == 1) {
			activity.secondaryPaint.setStrokeWidth(activity.penWidth2);
			activity.penFlag = true;
			activity.penStyleCode = 1;
			activity.bindPenTouch();
		} else if (activity.penStyle == 2) {
			activity.secondaryPaint.setStrokeWidth(activity.penWidth2);
			activity.penFlag = false;
			activity.penStyleCode = 0;
			activity.bindPenTouch();
		} else if (activity.penStyle == 3) {
			activity.secondaryPaint.setStrokeWidth(activity.penWidth2);
			activity.penFlag = false;
			activity.penStyleCode = 0;
			activity.bindPenTouch();
		}
	}

	static void setPenPending(final DrawPageActivity activity) {
		activity.penPending = true;
	}

	/**
	 * Distance between the first two pointers, so it needs at least two pointers down. Pointers at
	 * (0,0) and (30,40) give 50.
	 */
	private static float spacing(final MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Distance from the view's centre point to the first pointer. The ratio of this distance
	 * between two moves is the handle drag scale factor.
	 */
	private static float distanceToHandle(final MaterialView view, final MotionEvent event) {
		float x = view.centerPoint[0] - event.getX();
		float y = view.centerPoint[1] - event.getY();
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Restores the stacking from position upward. Each item at or after position, except the one
	 * whose view id equals item.position, is brought to front in list order, so they end up above
	 * the target. Returns the target's index in items, 0 if it is not found from position on, or
	 * the last index when position is -1.
	 */
	private int sortViewsAbove(final int position, final ActionInfo item) {
		// A position of -1 skips all view reordering.
		if (position != -1) {
			int foundIndex = 0;
			for (int i = position; i < items.size(); i++) {
				if (items.get(i).view != null) {
					if (item.position != items.get(i).view.getId()) {
						if (drawLayer.indexOfChild(items.get(i).view) == -1) {
							Log.d("DecoPage.java", "sort:not include view");
						}
						items.get(i).view.bringToFront();
						items.get(i).view.invalidate();
						Log.d("DecoPage.java", "order ivID:" + items.get(i).view.getId());
					} else {
						foundIndex = i;
					}
				}
			}
			drawLayer.invalidate();
			return foundIndex;
		}
		return items.size() - 1;
	}

	/**
	 * Copies the bitmap into ARGB_8888, converts each pixel to a weighted gray and tints it. The
	 * source is left untouched.
	 */
	public static Bitmap applySepia(final Bitmap b) {
		Bitmap bitmap = b.copy(Bitmap.Config.ARGB_8888, true);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				int pixel = pixels[width * y + x];
				int R = Color.red(pixel);
				// grayscale sample
				int gry = (int) (Color.green(pixel) * 0.59 + R * 0.3 + Color.blue(pixel) * 0.11);
				// Tint scales gray into three channel ceilings: gray 255 becomes rgb(240, 200,
				// 145) and gray 100 becomes rgb(94, 78, 56). Color.rgb makes each pixel opaque, so
				// transparency is lost.
				pixels[width * y + x] = Color.rgb(gry * 240 / 255, gry * 200 / 255, gry * 145 / 255);
			}
		}

		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * Copies the bitmap, recycles the caller's bitmap, then scales the longer side to 120 pixels
	 * and rotates by the given degrees. A 480x240 image scales by 0.25 to 120x60. Null input
	 * returns null.
	 */
	static Bitmap createThumbnail(final Bitmap previousBitmap, final int rotation) {
		if (previousBitmap == null) {
			return null;
		}
		Bitmap workingBitmap = previousBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (previousBitmap != null) {
			previousBitmap.recycle();
		}
		System.gc();
		final int width = workingBitmap.getWidth();
		final int height = workingBitmap.getHeight();
		float scale;
		if (width >= height) {
			scale = 120.0F / width;
		} else {
			scale = 120.0F / height;
		}
		final Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postRotate(rotation);
		return Bitmap.createBitmap(workingBitmap, 0, 0, width, height, matrix, true);
	}

	/**
	 * Decodes a photo file sampled down near the canvas size, scales its longer side to 640 pixels
	 * with its EXIF rotation, and adds a 7 pixel white border. A null from any step carries
	 * through to a null result.
	 */
	public static Bitmap loadBitmap(final String path) {
		Log.d("DecoPage.java", "getBitmap");
		return !decoMode ? addWhiteBorder(scaleAndRotate(decodeScaledFile(path), DecoHelper.readExifRotation(path)))
				: addWhiteBorder(scaleAndRotate(decodeScaledFile(path), DecoHelper.readExifRotation(path)));
	}

	/**
	 * Decodes only the drawable's bounds and sizes a view to a third of the screen width, keeping
	 * its aspect ratio. A 300x150 drawable on a 720 wide screen gives 240 by 120.
	 */
	private RelativeLayout.LayoutParams buildRelativeParams(final int res) {
		final BitmapFactory.Options bm = new BitmapFactory.Options();
		bm.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(this.getResources(), res, bm);

		final float maxWidth = this.screenWidth / 3f;
		final float scale = maxWidth / bm.outWidth;
		final int newHeight = (int) (bm.outHeight * scale);

		return new RelativeLayout.LayoutParams((int) maxWidth, newHeight);
	}

	static String mapPath(final HashMap<String, String> map) {
		return getMapPath(map);
	}

	static PageTarget itemOf(final DrawPageActivity activity, final ImageView view) {
		return activity.findItem(view);
	}

	/**
	 * Wraps a view in a PageTarget without adding it to items. Callers that need the item tracked
	 * add it themselves.
	 */
	private PageTarget createItem(final ItemType type, final ImageView imageView, final String filter) {
		PageTarget item = new PageTarget(this);
		item.page = type;
		item.view = imageView;
		item.filter = filter;
		return item;
	}

	/**
	 * Applies factor f about (midX, midY) only if the resulting scale magnitude stays within 0.3
	 * to 30; otherwise the step is dropped.
	 */
	private static void applyLimitedScale(final float f, final float oldScale, final Matrix matrix, final float midX,
			final float midY) {
		float newScale;
		if (oldScale > 0.0F) {
			newScale = oldScale * f;
		} else {
			newScale = -oldScale * f;
		}
		// With a current scale of 0.5, f 0.5 would reach 0.25 and is ignored, while f 1.2 reaches
		// 0.6 and is applied.
		if (0.3F <= newScale && 30.0F >= newScale) {
			matrix.postScale(f, f, midX, midY);
		}
	}

	/**
	 * Restores the normal icon of the previous selection unless it is the clicked entry or the
	 * clicked entry's parent. At level 0 it also restores the icon of the top-level parent of a
	 * previously selected sub entry.
	 */
	private void resetMenuIcons(final int level, final DecoMenu item) {
		if (menuLists.size() > level) {
			if (selectedMenuItem != null && !selectedMenuItem.getKey().equals(item.getKey())
					&& (item.getMenuKey() == null || !selectedMenuItem.getKey().equals(item.getMenuKey()))) {
				Log.d("DecoMenuActivity", "setIcon2");
				selectedMenuItem.loadIcon();
			}
			if (level == 0 && selectedMenuItem != null && selectedMenuItem.getMenuKey() != null) {
				for (DecoMenu child : menuLists.get(level)) {
					if (selectedMenuItem.getMenuKey().equals(child.attributes.get("key"))) {
						Log.d("DecoMenuActivity", "setIcon3");
						child.loadIcon();
					}
				}
			}
		}
	}

	private void setupKorokoro(final Bitmap bitmap1, final Bitmap bitmap2, final Bitmap bitmap3) {
		// The layer is rebuilt only when missing or recycled, so drawing already on it survives a
		// change of stamp.
		if (korokoroCanvas == null || korokoroBitmap == null || korokoroBitmap.isRecycled() || korokoroView == null) {
			korokoroBitmap = createBlankBitmap();
			korokoroCanvas = new Canvas(korokoroBitmap);
			korokoroView = (ImageView) findViewById(R.id.collageKorokoro);
			korokoroView.setBackgroundColor(Color.TRANSPARENT);
			korokoroView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			korokoroView.setImageBitmap(korokoroBitmap);
		}
		if (korokoroPaint == null) {
			korokoroPaint = new Paint();
			korokoroPaint.setStrokeWidth(5.0F);
			korokoroPaint.setStyle(Paint.Style.STROKE);
			korokoroPaint.setStrokeJoin(Paint.Join.ROUND);
			korokoroPaint.setStrokeCap(Paint.Cap.ROUND);
			korokoroPaint.setAntiAlias(true);
			korokoroPaint.setFilterBitmap(true);
			korokoroPaint.setDither(true);
		}
		// The touch listener is replaced on every call with the new stamp bitmaps. The second and
		// third may be null when the stamp has fewer layers.
		korokoroView.setOnTouchListener(new KorokoroTouchListener(this, bitmap1, bitmap2, bitmap3));
	}

	/**
	 * Midpoint of the first two pointers, written into point. Pointers at (0,0) and (100,40) give
	 * (50,20).
	 */
	private static void midPoint(final PointF point, final MotionEvent event) {
		point.set((event.getX(0) + event.getX(1)) / 2.0F, (event.getY(0) + event.getY(1)) / 2.0F);
	}

	/**
	 * Opens the filter popup for the selected item. It needs a non-empty PageTarget.filter, which
	 * holds the item's source path because addItem stores its third argument there, and a non-null
	 * anchor view.
	 */
	private void showFilterMenu(final View view) {
		PageTarget target = findItem(selectedView);
		if (target != null && !TextUtils.isEmpty(target.filter) && view != null) {
			try {
				filterMenu = new FilterPopup(view);
				filterMenu.setOnDismissListener(new MenuDismissListener(this));
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.processing_message));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				// Previews are built by FilterPreviewTask on a worker thread while the progress
				// dialog blocks the screen. Pending pen and korokoro work is committed after the
				// thread starts.
				new Thread(new FilterPreviewTask(this, target)).start();
				finishPendingPen();
				commitKorokoro();
			} catch (OutOfMemoryError e) {
				showOutOfMemory();
				if (filterMenu != null) {
					filterMenu.dismiss();
					filterMenu = null;
				}
			}
		}
	}

	/**
	 * A show of TRUE always shows the menu and FALSE always hides it. Null toggles: it hides the
	 * menu when visible and shows it otherwise. Showing with a null view only sets the flag.
	 */
	private void showMovableMenu(final View view, final Boolean show) {
		if (show != null && !show || (show == null || !show) && movableMenuVisible) {
			movableMenuVisible = false;
			movableMenu.setVisibility(View.INVISIBLE);
		} else {
			movableMenuVisible = true;
			if (view != null) {
				MaterialView material = (MaterialView) view;
				float[] center = material.centerPoint;
				// The menu is placed at the item's right and top edges. A centre of (300,400) with
				// a drawn size of 200x100 puts it at (400,350), then the position is clamped so
				// the menu stays on screen.
				int left = (int) center[0] + material.drawnWidth / 2;
				int top = (int) center[1] - material.drawnHeight / 2;
				if (left < 0) {
					left = 0;
				}
				if (left > screenWidth - movableMenu.getWidth()) {
					left = screenWidth - movableMenu.getWidth();
				}
				if (top < 0) {
					top = 0;
				}
				if (top > screenHeight - movableMenu.getHeight()) {
					top = screenHeight - movableMenu.getHeight();
				}
				// Laying out directly moves the menu at once, before the next layout pass.
				movableMenu.layout(left, top, movableMenu.getWidth() + left, movableMenu.getHeight() + top);
				// the margins keep the place through later layout passes, such as bringToFront's
				((RelativeLayout.LayoutParams) movableMenu.getLayoutParams()).setMargins(left, top, 0, 0);
				movableMenu.setVisibility(View.VISIBLE);
				movableMenu.bringToFront();
				movableMenu.invalidate();
			}
		}
	}

	// centers the menu row with a spacer when the icons do not fill the screen width
	private void addMenuPadding(final LinearLayout layout, final int count) {
		if (screenWidth > cellWidth * count) {
			int spacerWidth = (screenWidth - cellWidth * count) / 2;
			View spacer = new View(getApplicationContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(spacerWidth, cellHeight);
			spacer.setBackgroundResource(R.drawable.yohaku);
			spacer.setLayoutParams(params);
			layout.addView(spacer);
		}
	}

	/**
	 * Looks up the dialog title and body for a known filter label, falls back to the given
	 * defaults for any other label, and runs FilterTask on the view. A null filter does nothing,
	 * though selectedView is still replaced.
	 */
	private void applyFilterTo(final String filter, final String defaultTitle, final String defaultBody, final ImageView view) {
		selectedView = view;
		if (filter != null) {
			String title;
			String body;
			if (filter.equals(FilterKind.NOTHING.label)) {
				title = getResources().getString(R.string.filter_nothing_title);
				body = getResources().getString(R.string.filter_nothing_body);
			} else if (filter.equals(FilterKind.SEPIA.label)) {
				title = getResources().getString(R.string.filter_sepia_title);
				body = getResources().getString(R.string.filter_sepia_body);
			} else if (filter.equals(FilterKind.POSTER.label)) {
				title = getResources().getString(R.string.filter_poster_title);
				body = getResources().getString(R.string.filter_poster_body);
			} else if (filter.equals(FilterKind.GRAYUP.label)) {
				title = getResources().getString(R.string.filter_grayup_title);
				body = getResources().getString(R.string.filter_grayup_body);
			} else if (filter.equals(FilterKind.CONTRAST.label)) {
				title = getResources().getString(R.string.filter_contrast_title);
				body = getResources().getString(R.string.filter_contrast_body);
			} else if (filter.equals(FilterKind.GAMMA.label)) {
				title = getResources().getString(R.string.filter_gamma_title);
				body = getResources().getString(R.string.filter_gamma_body);
			} else {
				body = defaultBody;
				title = defaultTitle;
			}
			// undo and redo reach here with empty default strings. Only the six known labels get
			// real dialog text.
			new FilterTask(this, this, title, body, filter, view).execute(new Void[0]);
		}
	}

	static void setTouchMoved(final DrawPageActivity activity) {
		activity.touchMoved = true;
	}

	/**
	 * Draws one stamp bitmap onto the korokoro canvas at (korokoroX, korokoroY). When
	 * korokoroWidth exceeds the bitmap width, it scales first by their ratio. korokoroCanvas must
	 * exist, so setupKorokoro has to run before this.
	 */
	static void drawKorokoro(final DrawPageActivity activity, final Bitmap bitmap) {
		Matrix matrix = new Matrix();
		int width = bitmap.getWidth();
		if (korokoroWidth > width) {
			float scale = korokoroWidth / width;
			matrix.postScale(scale, scale);
			Log.d("DecoPage.java", "korokoroScale:" + scale + " korokoroafterSize:" + width * scale + " koroWidth:"
					+ korokoroWidth);
		}
		// The translation is applied after the scale, so the position is in canvas pixels and is
		// not scaled.
		matrix.postTranslate(activity.korokoroX, activity.korokoroY);
		activity.korokoroCanvas.drawBitmap(bitmap, matrix, activity.korokoroPaint);
	}

	static void openFilterMenu(final DrawPageActivity activity, final View view) {
		activity.showFilterMenu(view);
	}

	static void updateMovableMenu(final DrawPageActivity activity, final View view, final Boolean show) {
		activity.showMovableMenu(view, show);
	}

	/**
	 * Swaps the background for a chosen menu entry. The current background bitmap is recycled
	 * first unless it is the base photo.
	 */
	static void setBackgroundFromMap(final DrawPageActivity activity, final HashMap<String, String> map) {
		if (backgroundView != null && !TextUtils.isEmpty(activity.backgroundPath)
				&& !activity.backgroundPath.equals(activity.photoPath) && backgroundView.getDrawable() != null) {
			Bitmap bitmap = ((BitmapDrawable) backgroundView.getDrawable()).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				backgroundView.setImageBitmap(null);
				backgroundView.setImageDrawable(null);
				System.gc();
			}
		}
		// Key "bg000" clears the background and records SET_BACKGROUND. The map must contain
		// "key".
		if (map.get("key").equals("bg000")) {
			backgroundView.setImageBitmap(null);
			activity.backgroundPath = getMapPath(map);
			activity.historyManager.addAction(ItemType.BACKGROUND, activity.backgroundPath, backgroundView, -1,
					ActionType.SET_BACKGROUND, null);
			activity.saveEditState();
		} else if (!TextUtils.isEmpty(map.get("assets_path"))) {
			if (PageHelper.setBackgroundImage(activity.getApplicationContext(), backgroundView, map.get("assets_path"))) {
				activity.backgroundPath = getMapPath(map);
				activity.historyManager.addAction(ItemType.BACKGROUND, activity.backgroundPath, backgroundView, -1,
						ActionType.SET_BACKGROUND, null);
				activity.saveEditState();
			} else {
				activity.showOutOfMemory();
			}
		} else {
			// Other entries load their file path through the bitmap loader with viewFlg 0, and
			// nothing is recorded here.
			Bundle args = new Bundle();
			args.putInt("viewFlg", 0);
			args.putString("path", map.get("path"));
			activity.getSupportLoaderManager().initLoader(0, args, activity.bitmapLoaderCallbacks);
		}
	}

	static void applyTrimMode(final DrawPageActivity activity, final boolean enabled, final TrimView view) {
		activity.setTrimMode(enabled, view);
	}

	/**
	 * Rebuilds the footer's sozai grid for the entry's key and puts it at the top of the footer.
	 * The old grid is removed first. A key with no list leaves the grid detached, so nothing is
	 * shown.
	 */
	private void showSozaiGrid(final DecoMenu item) {
		if (item != null) {
			if (sozaiGrid.getParent() != null) {
				footerMenu.removeView(sozaiGrid);
			}
			List list = menuData.sozaiItems.get(item.getKey());
			if (list != null && !list.isEmpty()) {
				Log.d("DecoMenuActivity", "sozailist:" + list.size());
				// Columns come from a non-empty "column" attribute. Otherwise the default is 6, or
				// 3 for keys containing menu_textstamp or menu_korokoro, which also ignore
				// "column".
				if (item.attributes.containsKey("column") && !item.getKey().contains("menu_textstamp")
						&& !item.getKey().contains("menu_korokoro") && !TextUtils.isEmpty(item.attributes.get("column"))) {
					gridColumns = Integer.valueOf(item.attributes.get("column"));
				} else if (!item.getKey().contains("menu_textstamp") && !item.getKey().contains("menu_korokoro")) {
					gridColumns = 6;
				} else {
					gridColumns = 3;
				}
				sozaiGrid.setNumColumns(gridColumns);
				// Rows are columnWidth times height_coefficient tall; the coefficient defaults to
				// 1, giving square cells.
				float heightCoefficient = item.attributes.containsKey("height_coefficient")
						&& !TextUtils.isEmpty(item.attributes.get("height_coefficient"))
						? Float.valueOf(item.attributes.get("height_coefficient")).floatValue() : 1.0F;
				int columnWidth = screenWidth / gridColumns;
				int rowHeight = (int) (heightCoefficient * columnWidth);
				int padding = (int) (10.0F * display_metrics.density);
				// Example on a 720 wide screen with density 2 and 6 columns: rows are 120 tall and
				// padding is 20. With 30 items, more than 3x6, the grid shows 3.6 rows, 432 px, so
				// a partial row shows there is more to scroll. With 10 items it needs ceil(10/6) =
				// 2 rows plus padding, 260 px.
				int gridHeight = list.size() > gridRows * gridColumns ? (int) (rowHeight * (gridRows + 0.6))
						: (int) (rowHeight * Math.ceil((float) list.size() / gridColumns)) + padding;
				boolean shrunk = false;
				// keep the grid inside the upper half of the drawing frame
				while (gridHeight > screenHeight - getResources().getDimension(R.dimen.deco_frame_height) / 2.0F) {
					gridHeight -= rowHeight;
					shrunk = true;
				}
				// After shrinking, a height that is an exact number of rows above the padding gets
				// a third of a row more, keeping a partial row visible.
				if (shrunk && (gridHeight - padding) % rowHeight == 0) {
					gridHeight += rowHeight / 3;
				}
				// If shrinking left less than one full row above the padding, one row is added
				// back so at least a row shows.
				int finalHeight = shrunk && (gridHeight - padding) / rowHeight == 0 ? gridHeight + rowHeight : gridHeight;
				SozaiAdapter adapter = new SozaiAdapter(this, list, columnWidth, rowHeight);
				sozaiGrid.setAdapter(adapter);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, finalHeight);
				sozaiGrid.setLayoutParams(params);
				sozaiGrid.setBackgroundResource(R.color.sozai_background);
				sozaiGrid.setPadding(5, 0, 5, 0);
				// Index 0 places the grid above the menu rows already in the footer.
				// handleMenuClick relies on this order when it removes children from the front.
				footerMenu.addView(sozaiGrid, 0);
			}
		}
	}

	/**
	 * TrimView.mode is 0 when disabled, otherwise 2 for square or 1 for rectangle. The view is
	 * redrawn to match.
	 */
	private void setTrimMode(final boolean enabled, final TrimView view) {
		if (enabled) {
			if (square_on) {
				view.mode = 2;
			} else {
				view.mode = 1;
			}
		} else {
			view.mode = 0;
		}
		view.invalidate();
	}

	/**
	 * Handles a touch on an item view. It sets the movable menu icons for the item kind, hit-tests
	 * a press against transparent pixels, and moves, scales and rotates the view by editing its
	 * image matrix. Returning false on a transparent press or a failed drawing cache lets the
	 * touch reach views underneath.
	 */
	private boolean onItemTouch(final View view, final MotionEvent event) {
		MaterialView material = (MaterialView) view;
		PageTarget target = findItem(material);
		// Non-photo items show front and trash. Photos in deco mode also show filter and cut. In
		// collage mode only the cut icon is made visible for photos, and the others keep their
		// current state.
		if (target != null && target.page != ItemType.PHOTO) {
			filterIcon.setVisibility(View.GONE);
			cutIcon.setVisibility(View.GONE);
			frontIcon.setVisibility(View.VISIBLE);
			trashIcon.setVisibility(View.VISIBLE);
		} else if (decoMode) {
			if (target != null) {
				if (target.page == ItemType.PHOTO) {
					filterIcon.setVisibility(View.VISIBLE);
					frontIcon.setVisibility(View.VISIBLE);
					cutIcon.setVisibility(View.VISIBLE);
					trashIcon.setVisibility(View.VISIBLE);
				} else {
					filterIcon.setVisibility(View.GONE);
					frontIcon.setVisibility(View.VISIBLE);
					cutIcon.setVisibility(View.GONE);
					trashIcon.setVisibility(View.VISIBLE);
				}
			}
		} else {
			cutIcon.setVisibility(View.VISIBLE);
		}
		material.invalidate();
		// The action mask drops the pointer index bits, so the pointer cases match any pointer.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				downX = (int) event.getX();
				downY = (int) event.getY();
				// The drawing cache is the rendered view, so transparency is tested after the
				// matrix is applied.
				material.buildDrawingCache();
				Bitmap drawingCache;
				try {
					drawingCache = material.getDrawingCache();
					if (drawingCache == null) {
						return false;
					}
				} catch (OutOfMemoryError e) {
					return false;
				}
				// hit test: the touch point and eight points around it must not all be transparent
				int pixel = drawingCache.getPixel(downX, downY);
				// Near samples lie 6 px and far samples 12 px away diagonally, each clamped to the
				// view bounds, so presses near an edge still get eight samples.
				int right = downX + 6;
				int left = downX - 6;
				int bottom = downY + 6;
				int top = downY - 6;
				int farRight = downX + 12;
				int farLeft = downX - 12;
				int farBottom = downY + 12;
				int farTop = downY - 12;
				if (right > view.getWidth() - 1) {
					right = view.getWidth() - 1;
				}
				if (left < 0) {
					left = 0;
				}
				if (bottom > view.getHeight() - 1) {
					bottom = view.getHeight() - 1;
				}
				if (top < 0) {
					top = 0;
				}
				if (farRight > view.getWidth() - 1) {
					farRight = view.getWidth() - 1;
				}
				if (farLeft < 0) {
					farLeft = 0;
				}
				if (farBottom > view.getHeight() - 1) {
					farBottom = view.getHeight() - 1;
				}
				if (farTop < 0) {
					farTop = 0;
				}
				int pixel1 = drawingCache.getPixel(right, bottom);
				int pixel2 = drawingCache.getPixel(left, top);
				int pixel3 = drawingCache.getPixel(right, top);
				int pixel4 = drawingCache.getPixel(left, bottom);
				int pixel5 = drawingCache.getPixel(farRight, farBottom);
				int pixel6 = drawingCache.getPixel(farLeft, farTop);
				int pixel7 = drawingCache.getPixel(farRight, farTop);
				int pixel8 = drawingCache.getPixel(farLeft, farBottom);
				// Pixel value 0 is fully transparent black. Only when all nine samples are 0 is
				// the press treated as missing the item.
				if (pixel == 0 && pixel1 == 0 && pixel2 == 0 && pixel3 == 0 && pixel4 == 0 && pixel5 == 0
						&& pixel6 == 0 && pixel7 == 0 && pixel8 == 0) {
					return false;
				}
				// Only the touched item keeps its border. Every other drawLayer child must be a
				// MaterialView for this cast.
				for (int i = 0; i < drawLayer.getChildCount(); i++) {
					if (drawLayer.getChildAt(i) != material) {
						((MaterialView) drawLayer.getChildAt(i)).showBorder = false;
						drawLayer.getChildAt(i).invalidate();
					}
				}
				material.showBorder = true;
				// Switching to a different item resets the menu flag, so the next toggle shows the
				// menu for the new item.
				if (selectedView != material) {
					movableMenuVisible = false;
				}
				selectedView = material;
				touchMoved = false;
				lastPoint.set(event.getX(), event.getY());
				// Both skip flags are set so the first two move events only record a position.
				// lastPoint was just set from view coordinates, while one-finger moves use raw
				// coordinates, so this keeps that mixed first difference out of the matrix.
				touchMode = PointMode.ONE_POINT;
				firstMove = true;
				secondMove = true;
				// A press accepted by containsPoint makes the drag a handle drag for the whole
				// gesture, until an up event or a second finger.
				if (material.containsPoint(event.getX(), event.getY())) {
					handleDrag = true;
				}
				// The handle drag starts from the press: later moves scale by the ratio of centre
				// distances and rotate by the change in angle, both about the view's centre.
				if (handleDrag) {
					pinchDistance = distanceToHandle(material, event);
					rotateLine = new LineSegment(new PointF((int) material.centerPoint[0], (int) material.centerPoint[1]),
							new PointF((int) event.getX(), (int) event.getY()));
				}
				break;
			}
			// ACTION_UP also clears handleDrag, then falls through to reset touchMode.
			case MotionEvent.ACTION_UP:
				handleDrag = false;
			case MotionEvent.ACTION_POINTER_3_UP:
				touchMode = PointMode.NONE;
				break;
			case MotionEvent.ACTION_MOVE: {
				Log.d("DecoPage.java", "trans x:" + event.getX() + ", y:" + event.getY() + " MOVE");
				Matrix matrix = material.getImageMatrix();
				PointF point;
				// One finger follows raw screen coordinates; two fingers follow their midpoint in
				// view coordinates. Moves in any other mode are ignored.
				if (touchMode == PointMode.ONE_POINT) {
					point = new PointF(event.getRawX(), event.getRawY());
				} else {
					if (touchMode != PointMode.TWO_POINT) {
						return false;
					}
					point = new PointF();
					midPoint(point, event);
				}
				// Deltas since the previous event. They are applied only in the plain translate
				// branch below.
				float distanceX = point.x - lastPoint.x;
				float distanceY = point.y - lastPoint.y;
				Log.d("DecoPage.java", "distanceX:" + distanceX + ", distanceY:" + distanceY);
				if (firstMove) {
					firstMove = false;
				} else if (secondMove) {
					secondMove = false;
				} else if (handleDrag) {
					Log.d("DecoPage.java", "onHandle");
					float distance = distanceToHandle(material, event);
					// A centre distance growing from 100 to 110 gives a factor of 1.1.
					// pinchDistance then becomes 110, so each step scales relative to the last
					// one.
					float scale = distance / pinchDistance;
					pinchDistance = distance;
					float[] values = new float[9];
					matrix.getValues(values);
					applyLimitedScale(scale, values[0], matrix, material.centerPoint[0], material.centerPoint[1]);
					LineSegment line = new LineSegment(new PointF((int) material.centerPoint[0], (int) material.centerPoint[1]),
							new PointF((int) event.getX(), (int) event.getY()));
					// angleTo gives radians and the product converts them to degrees; 0.5 rad
					// becomes about 28.6 degrees.
					float angle = (float) (rotateLine.angleTo(line) * 180.0F / 3.141592653589793);
					rotateLine = line;
					matrix.postRotate(angle, material.centerPoint[0], material.centerPoint[1]);
				} else {
					// Translating marks the view as no longer centred.
					matrix.postTranslate(distanceX, distanceY);
					material.centered = false;
				}
				if (touchMode == PointMode.TWO_POINT) {
					PointF mid = new PointF();
					midPoint(mid, event);
					float[] values = new float[9];
					matrix.getValues(values);
					// Uniform scaling uses the ratio of finger distances, kept inside the 0.3 to
					// 30 range. Separate scaling divides each signed span by the previous span and
					// has no limit.
					if (uniformScale) {
						float distance = spacing(event);
						float scale = distance / pinchDistance;
						pinchDistance = distance;
						applyLimitedScale(scale, values[0], matrix, mid.x, mid.y);
					} else {
						float spanX = xSpan(event);
						float spanY = ySpan(event);
						float scaleX = spanX / pinchDistanceX;
						float scaleY = spanY / pinchDistanceY;
						Log.d("DecoPage.java", "x:" + (spanX - pinchDistanceX) + ", y:" + (spanY - pinchDistanceY)
								+ ", scaleX:" + scaleX + ", scaleY:" + scaleY);
						pinchDistanceX = spanX;
						pinchDistanceY = spanY;
						matrix.postScale(scaleX, scaleY, mid.x, mid.y);
					}
					LineSegment line = new LineSegment(new PointF(event.getX(0), event.getY(0)),
							new PointF(event.getX(1), event.getY(1)));
					// The two-finger rotation turns about the current midpoint by the change in
					// angle of the finger-to-finger line.
					matrix.postRotate((float) (rotateLine.angleTo(line) * 180.0F / 3.141592653589793), point.x, point.y);
					rotateLine = line;
				}
				material.setImageMatrix(matrix);
				lastPoint.set(point.x, point.y);
				break;
			}
			case MotionEvent.ACTION_OUTSIDE:
				touchMode = PointMode.NONE;
				break;
			// A second finger ends any handle drag and records the starting distance and spans.
			// Two-finger mode begins only when the fingers are more than 10 px apart, so the first
			// ratio never divides by a near-zero distance.
			case MotionEvent.ACTION_POINTER_DOWN:
				handleDrag = false;
				lastPoint.set(event.getX(), event.getY());
				// handleDrag was just cleared, so the pinch distance and rotation line always come
				// from the two pointers.
				if (!handleDrag) {
					pinchDistance = spacing(event);
				}
				pinchDistanceX = xSpan(event);
				pinchDistanceY = ySpan(event);
				if (pinchDistance > 10.0F) {
					midPoint(lastPoint, event);
					touchMode = PointMode.TWO_POINT;
					if (!handleDrag) {
						rotateLine = new LineSegment(new PointF(event.getX(0), event.getY(0)),
								new PointF(event.getX(1), event.getY(1)));
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				touchMode = PointMode.NONE;
				break;
			case MotionEvent.ACTION_POINTER_2_UP:
				touchMode = PointMode.NONE;
				break;
			default:
				break;
		}
		material.invalidate();
		// The gesture detector sees every event after the matrix work, whatever the action.
		gestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * Closes the editor. For a real draft id it also opens the preview screen for the same photo
	 * path and draft, clearing activities above it, with a slide-in transition.
	 */
	static void finishToPreview(final DrawPageActivity activity) {
		if (activity.draftId == -1) {
			activity.finish();
		} else {
			activity.finish();
			Intent intent = new Intent(activity.getApplicationContext(), DecoPagePrevCompActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("path", activity.photoPath);
			intent.putExtra("id", activity.draftId);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		}
	}

	/**
	 * Signed x distance between the first two pointers; it can be negative, so separate scaling
	 * can flip the axis when the fingers cross.
	 */
	private static float xSpan(final MotionEvent event) {
		return event.getX(0) - event.getX(1);
	}

	/**
	 * Copies the bitmap and pushes each channel away from the middle. Values above 128 grow by a
	 * quarter, capped at 255, and values up to 128 shrink by a fifth. For example 200 becomes 250,
	 * 220 becomes 275 and is capped to 255, and 100 becomes 80. Alpha is dropped.
	 */
	public static Bitmap adjustColorBalance(final Bitmap b) {
		Bitmap bitmap = b.copy(Bitmap.Config.ARGB_8888, true);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		int R, G, B;
		int pixel;

		int[] pixels = new int[width * height];

		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				pixel = pixels[width * y + x];
				R = Color.red(pixel);
				G = Color.green(pixel);
				B = Color.blue(pixel);
				// brighten light channels, darken dark ones
				if (R > 128) {
					R = R * 5 / 4;
					if (R > 255) {
						// Adding 255 - R sets R to exactly 255. The following check cannot then
						// shrink it, since the value stays above 128.
						R = R + (255 - R);
					}
				}

				if (R <= 128) {
					R = R * 4 / 5;
				}

				if (G > 128) {
					G = G * 5 / 4;
					if (G > 255) {
						G = G + (255 - G);
					}
				}
				if (G <= 128) {
					G = G * 4 / 5;
				}
				if (B > 128) {
					B = B * 5 / 4;
					if (B > 255) {
						B = B + (255 - B);
					}
				}

				if (B <= 128) {
					B = B * 4 / 5;
				}

				pixels[width * y + x] = Color.rgb(R, G, B);
			}
		}

		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		return bitmap;
	}

	/**
	 * Copies and recycles the input like createThumbnail, but scales the longer side to 640
	 * pixels. Small images grow too: 320x240 scales by 2 to 640x480. Null input returns null.
	 */
	private static Bitmap scaleAndRotate(final Bitmap previousBitmap, final int rotation) {
		if (previousBitmap == null) {
			return null;
		}
		Bitmap workingBitmap = previousBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (previousBitmap != null) {
			previousBitmap.recycle();
		}
		System.gc();
		final int width = workingBitmap.getWidth();
		final int height = workingBitmap.getHeight();
		float scale;
		if (width >= height) {
			scale = 640.0F / width;
		} else {
			scale = 640.0F / height;
		}
		final Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postRotate(rotation);
		return Bitmap.createBitmap(workingBitmap, 0, 0, width, height, matrix, true);
	}

	/**
	 * Same sizing as buildRelativeParams, for a view inside a LinearLayout: a third of the screen
	 * width with the drawable's aspect ratio.
	 */
	private LinearLayout.LayoutParams buildLinearParams(final int res) {
		final BitmapFactory.Options bm = new BitmapFactory.Options();
		bm.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(this.getResources(), res, bm);

		final float maxWidth = this.screenWidth / 3f;
		final float scale = maxWidth / bm.outWidth;
		final int newHeight = (int) (bm.outHeight * scale);

		return new LinearLayout.LayoutParams((int) maxWidth, newHeight);
	}

	/**
	 * Prefers the asset path and falls back to the file path. An entry with neither gives null.
	 */
	private static String getMapPath(final HashMap<String, String> item) {
		return !TextUtils.isEmpty(item.get("assets_path")) ? item.get("assets_path") : item.get("path");
	}

	/**
	 * Linear search of items by view equality. Returns null for an untracked view.
	 */
	private PageTarget findItem(final ImageView view) {
		for (PageTarget item : items) {
			if (item != null && item.view != null && item.view.equals(view)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Registers a view as a canvas item. A non-empty filter is taken as a source path and its
	 * bitmap replaces the view's image: photos load through loadBitmap, other types through
	 * PageHelper. Returns the new PageTarget, or null for a null view or on out of memory, when
	 * the view's image is cleared and the dialog is shown.
	 */
	final PageTarget addItem(final ItemType type, final ImageView imageView, final String filter) {
		try {
			if (imageView != null) {
				// The view must already be in drawLayer, since this calls its parent. It stops the
				// parent from taking over the item's touch stream.
				imageView.getParent().requestDisallowInterceptTouchEvent(true);
				if (!TextUtils.isEmpty(filter)) {
					float[] values = new float[9];
					imageView.getImageMatrix().getValues(values);
					if (type == ItemType.PHOTO) {
						imageView.setImageBitmap(loadBitmap(filter));
					} else {
						imageView.setImageBitmap(PageHelper.loadBitmap(getApplicationContext(), filter));
					}
				}
				imageView.invalidate();
				PageTarget item = createItem(type, imageView, filter);
				if (item != null) {
					items.add(item);
					return item;
				}
			}
		} catch (OutOfMemoryError e) {
			imageView.setImageBitmap(null);
			showOutOfMemory();
		}
		return null;
	}

	/**
	 * Main footer menu handler, keyed by the clicked view's tag. It finds the entry's level in
	 * menuLists, drops deeper levels and footer rows, then either collapses a re-clicked top
	 * entry, opens its sub menu row, runs an action entry, or shows the entry's sozai grid.
	 * selectedMenuItem is updated last, so the checks above all see the previous selection.
	 */
	private void handleMenuClick(final View view) {
		Log.d("DecoMenuActivity", "decomenu(View v) tag:" + view.getTag());
		String tag = (String) view.getTag();
		// The first pen click with no stored tutorial state saves "end" under tuto002 and shows
		// the pen tutorial popup. It therefore appears only once while that preference is kept.
		if (tag.startsWith("menu_pen") && TextUtils.isEmpty(tutorialState)) {
			tutorialState = "end";
			SharedPreferences.Editor editor = getSharedPreferences("token", Context.MODE_PRIVATE).edit();
			editor.putString("tuto002", tutorialState);
			editor.commit();
			tutorialMenu = new TutorialPopupMenu(view);
			tutorialMenu.show();
		}
		DecoMenu clicked = null;
		int level = 0;
		boolean found = false;
		// The first entry whose key equals the tag wins, searching shallow levels first. An
		// unknown tag changes nothing.
		for (int i = 0; i < menuLists.size(); i++) {
			for (DecoMenu item : menuLists.get(i)) {
				if (item.getKey().equals(tag)) {
					clicked = item;
					level = i;
					found = true;
					break;
				}
			}
			if (found) {
				break;
			}
		}
		if (found) {
			boolean cleared;
			// Deeper levels are removed. cleared records whether the old selection sits on a
			// branch other than the clicked one; in that case the entries of those levels, other
			// than the selection, are cleared too.
			if (menuLists.size() > level) {
				cleared = false;
				for (int i = level + 1; i < menuLists.size(); i++) {
					if (selectedMenuItem != null && selectedMenuItem.getMenuKey() != null && (clicked.getMenuKey() != null
							&& (!selectedMenuItem.getMenuKey().equals(clicked.getMenuKey())
									|| !selectedMenuItem.getKey().equals(clicked.getMenuKey()))
							|| selectedMenuItem.getMenuKey() != null && !selectedMenuItem.getMenuKey().equals(clicked.getKey()))) {
						for (DecoMenu item : menuLists.get(i)) {
							if (!item.equals(selectedMenuItem)) {
								Log.d("DecoMenuActivity", "clear1");
								item.clear();
							}
						}
						cleared = true;
					}
					menuLists.remove(i);
				}
			} else {
				cleared = false;
			}
			// Rows and grids are inserted at index 0, so child 0 is the newest. Children are
			// removed from the front until level + 1 remain. When cleared, removed rows lose their
			// cell views and removed grids downscale their bitmaps first.
			if (footerMenu.getChildCount() > level) {
				while (footerMenu.getChildCount() - (level + 1) > 0) {
					if (cleared) {
						View child = footerMenu.getChildAt(0);
						if (child instanceof HorizontalScrollView) {
							LinearLayout row = (LinearLayout) ((HorizontalScrollView) child).getChildAt(0);
							for (int i = 0; i < row.getChildCount(); i++) {
								View cell = row.getChildAt(i);
								if (cell instanceof RelativeLayout) {
									((RelativeLayout) cell).removeAllViews();
									row.removeAllViews();
								}
							}
						} else {
							GridView grid = (GridView) child;
							if (grid.getAdapter() != null) {
								((SozaiAdapter) grid.getAdapter()).downscaleBitmaps();
							}
						}
					}
					footerMenu.removeViewAt(0);
				}
			}
			// Clicking the selected top entry, or the parent of the selected sub entry, again
			// restores the icon, clears the selection and returns. closeMenuLevel collapses a
			// branch this way.
			if (level == 0) {
				if (selectedMenuItem != null && !TextUtils.isEmpty(selectedMenuItem.getKey())
						&& (selectedMenuItem.getKey().equals(clicked.getKey())
								|| !TextUtils.isEmpty(selectedMenuItem.getMenuKey())
								&& selectedMenuItem.getMenuKey().equals(clicked.getKey()))) {
					Log.d("DecoMenuActivity", "setIcon1");
					clicked.loadIcon();
					selectedMenuItem = null;
					return;
				}
				resetMenuIcons(level, clicked);
				// Sub entries are the categories whose menu_key equals the tag.
				List<DecoMenu> subMenus = new ArrayList<DecoMenu>();
				boolean hasSubMenu = false;
				if (menuData.categories != null && !menuData.categories.isEmpty()) {
					for (DecoMenu item : menuData.categories) {
						if (item.attributes.get("menu_key") != null && item.attributes.get("menu_key").equals(tag)) {
							subMenus.add(item);
							hasSubMenu = true;
						}
					}
				}
				clicked.loadPressedIcon();
				if (hasSubMenu) {
					menuLists.add(subMenus);
					HorizontalScrollView scrollView = new HorizontalScrollView(this);
					scrollView.setBackgroundResource(R.drawable.menu_background);
					scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					scrollView.setHorizontalScrollBarEnabled(false);
					LinearLayout row = new LinearLayout(this);
					row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					// Spacers on both sides centre a short row. A row wider than the screen gets
					// no spacers and scrolls.
					addMenuPadding(row, subMenus.size());
					for (DecoMenu item : subMenus) {
						row.addView(item.createView(cellWidth, cellHeight));
					}
					addMenuPadding(row, subMenus.size());
					scrollView.addView(row);
					footerMenu.addView(scrollView, 0);
					if (!subMenus.isEmpty()) {
						subMenus.get(0).loadPressedIcon();
						showSozaiGrid(subMenus.get(0));
						clicked = subMenus.get(0);
					}
				} else {
					// Entries without sub menus run their action. Photo, text and filter first
					// commit pending pen and korokoro work so history stays in order.
					if (clicked.getKey().equals("menu_add_photo")) {
						tracker.trackEvent(logTag, "Menu_Add_Photo", null, 1);
						if (isSdCardMounted()) {
							finishPendingPen();
							commitKorokoro();
							photoMenu = new PhotoPopup(view);
							photoMenu.show();
						} else {
							Toast.makeText(this, getResources().getString(R.string.sdcard_error), Toast.LENGTH_LONG).show();
						}
					} else if (clicked.getKey().equals("menu_text")) {
						tracker.trackEvent(logTag, "Menu_Text", null, 1);
						finishPendingPen();
						commitKorokoro();
						textMenu = new TextPopupMenu(view);
						// Before KitKat the fonts live under external storage, later under the
						// app's external files directory, matching where onCreate downloads them.
						String fontDir = (Build.VERSION_CODES.KITKAT > Build.VERSION.SDK_INT ? Environment.getExternalStorageDirectory().getAbsolutePath()
								: getExternalFilesDir(null).getAbsolutePath()) + "/MelsaVel";
						boolean hasElmer = new File(fontDir, "elmerp.ttf").exists();
						boolean hasChalk = new File(fontDir, "chalkdust.ttf").exists();
						boolean hasJap = new File(fontDir, "jap.ttf").exists();
						boolean hasKavaler = new File(fontDir, "kavalerkursive.ttf").exists();
						boolean hasSnell = new File(fontDir, "snell.ttf").exists();
						// downloaded fonts are only offered once all of them are present
						if (hasElmer && hasChalk && hasJap && hasKavaler && hasSnell) {
							textMenu.applyTypefaces(Typeface.createFromFile(new File(fontDir, "elmerp.ttf")),
									Typeface.createFromAsset(getAssets(), "Fui.ttf"),
									Typeface.createFromFile(new File(fontDir, "jap.ttf")),
									Typeface.createFromFile(new File(fontDir, "snell.ttf")),
									Typeface.createFromFile(new File(fontDir, "kavalerkursive.ttf")),
									Typeface.createFromFile(new File(fontDir, "chalkdust.ttf")));
						}
						textMenu.show();
					} else if (clicked.getKey().equals("menu_filter")) {
						tracker.trackEvent(logTag, "Menu_Filter", null, 1);
						finishPendingPen();
						commitKorokoro();
						// The filter menu always targets the first photo item in stacking order,
						// not the current selection.
						if (items != null) {
							for (PageTarget item : items) {
								if (item.page.equals(ItemType.PHOTO)) {
									selectedView = item.view;
									break;
								}
							}
						}
						showFilterMenu(view);
					}
					// Action entries still ask for a grid; showSozaiGrid shows nothing for keys
					// with no sozai list.
					showSozaiGrid(clicked);
				}
			} else if (level == 1) {
				// A sub entry is drawn pressed only when its row has more than one entry.
				if (menuLists.get(level).size() > 1) {
					clicked.loadPressedIcon();
				}
				resetMenuIcons(level, clicked);
				showSozaiGrid(clicked);
			}
			// The old selection was on another branch, so it is cleared before being replaced.
			// cleared can only be true when a selection existed.
			if (cleared) {
				Log.d("DecoMenuActivity", "clear");
				selectedMenuItem.clear();
			}
			selectedMenuItem = clicked;
		}
	}

	/**
	 * Frame counterpart of setBackgroundFromMap. The frame bitmap is recycled unless it is the
	 * base photo.
	 */
	static void setFrameFromMap(final DrawPageActivity activity, final HashMap<String, String> map) {
		if (frameView != null && !TextUtils.isEmpty(activity.framePath) && !activity.framePath.equals(activity.photoPath)
				&& frameView.getDrawable() != null) {
			Bitmap bitmap = ((BitmapDrawable) frameView.getDrawable()).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				frameView.setImageBitmap(null);
				frameView.setImageDrawable(null);
				System.gc();
			}
		}
		// Key "frame001" clears the frame, asset entries decode directly with out-of-memory
		// handling, and others go to the bitmap loader with viewFlg 2.
		if (map.get("key").equals("frame001")) {
			frameView.setImageBitmap(null);
			activity.framePath = getMapPath(map);
			activity.historyManager.addAction(ItemType.FRAME, activity.framePath, frameView, -1, ActionType.SET_FRAME, null);
			activity.saveEditState();
		} else if (!TextUtils.isEmpty(map.get("assets_path"))) {
			try {
				frameView.setImageBitmap(activity.loadAssetBitmap(map.get("assets_path")));
				activity.framePath = getMapPath(map);
				activity.historyManager.addAction(ItemType.FRAME, activity.framePath, frameView, -1, ActionType.SET_FRAME, null);
				activity.saveEditState();
			} catch (OutOfMemoryError e) {
				activity.showOutOfMemory();
			}
		} else {
			Bundle args = new Bundle();
			args.putInt("viewFlg", 2);
			args.putString("path", map.get("path"));
			activity.getSupportLoaderManager().initLoader(0, args, activity.bitmapLoaderCallbacks);
		}
	}

	static void openSozaiGrid(final DrawPageActivity activity, final DecoMenu item) {
		activity.showSozaiGrid(item);
	}

	/**
	 * Signed y distance between the first two pointers, used with xSpan for separate-axis scaling.
	 */
	private static float ySpan(final MotionEvent event) {
		return event.getY(0) - event.getY(1);
	}

	/**
	 * Copies the bitmap and stretches contrast about 128, adding 1.3 times each channel's distance
	 * from it, clamped to 0..255. So 140 becomes 155, 100 becomes 63, and 200 saturates at 255.
	 * Alpha is dropped.
	 */
	public static Bitmap toneBoost(final Bitmap b) {
		Bitmap bitmap = b.copy(Bitmap.Config.ARGB_8888, true);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		int R, G, B;
		int pixel;

		int[] pixels = new int[width * height];

		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		double fadeScale = 1.3;

		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				pixel = pixels[width * y + x];
				R = Color.red(pixel);
				G = Color.green(pixel);
				B = Color.blue(pixel);
				// apply contrast to every channel R, G, B
				double dR = R;
				dR = dR + (dR - 128.0) * fadeScale;
				if (dR > 255.0) {
					dR = 255.0;
				}

				if (dR < 0.0) {
					dR = 0.0;
				}

				R = (int) dR;

				double dG = G;
				dG = dG + (dG - 128.0) * fadeScale;
				if (dG > 255.0) {
					dG = 255.0;
				}
				if (dG < 0.0) {
					dG = 0.0;
				}

				G = (int) dG;

				double dB = B;
				dB = dB + (dB - 128.0) * fadeScale;
				if (dB > 255.0) {
					dB = 255.0;
				}

				if (dB < 0.0) {
					dB = 0.0;
				}

				B = (int) dB;

				pixels[width * y + x] = Color.rgb(R, G, B);
			}
		}

		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		return bitmap;
	}

	/**
	 * Static bridge to decodeScaledFile for other classes in the package.
	 */
	static Bitmap loadScaledFile(final String path) {
		return decodeScaledFile(path);
	}

	/**
	 * Shows a one-button alert. Every message, including can_not_save, uses the out-of-memory
	 * title.
	 */
	private void showAlertDialog(final int messageId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.out_of_memory_dialog_title));
		builder.setMessage(messageId);
		builder.setPositiveButton("OK", new DismissDialogListener(this));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.create();
		builder.show();
	}

	/**
	 * Fits a view's bitmap to the canvas by rewriting its image matrix; a view without a drawable
	 * is left alone. The test uses integer division, so only a bitmap at least twice as narrow as
	 * the canvas skips fitting and is merely centred.
	 */
	private void fitImageMatrix(final ImageView view) {
		float scaleX = 1.0F;
		Matrix matrix = view.getImageMatrix();
		BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
		if (drawable != null) {
			Bitmap bitmap = drawable.getBitmap();
			PageTarget item = findItem(view);
			// With a 720 canvas, a 654 wide bitmap gives 720/654 = 1 and is fitted. A 300 wide one
			// gives 2 and is only translated by (720 - 300) / 2 = 210 px.
			if (canvasWidth / bitmap.getWidth() < 2) {
				float scaleY;
				RectF source;
				if (item != null && item.page.equals(ItemType.PHOTO)) {
					float[] values = new float[9];
					matrix.getValues(values);
					scaleX = values[0];
					scaleY = values[4];
					// photos carry a 7px white border on each side
					source = new RectF(0.0F, 0.0F, (bitmap.getWidth() - 14) * scaleX, (bitmap.getHeight() - 14) * scaleY);
				} else {
					source = new RectF(0.0F, 0.0F, bitmap.getWidth(), bitmap.getHeight());
					scaleY = 1.0F;
				}
				matrix.setRectToRect(source, new RectF(0.0F, 0.0F, canvasWidth, canvasHeight), Matrix.ScaleToFit.CENTER);
				if (item != null && item.page.equals(ItemType.PHOTO)) {
					float[] values = new float[9];
					matrix.getValues(values);
					// Shifts left and up by the 7 px border times the new scale over the old one,
					// so the white border falls outside the fitted rectangle.
					matrix.postTranslate(values[0] / scaleX * -7.0F, values[4] / scaleY * -7.0F);
				}
			} else {
				// Centring is added onto the existing matrix, so any earlier transform is kept.
				matrix.postTranslate((canvasWidth - bitmap.getWidth()) / 2, (canvasHeight - bitmap.getHeight()) / 2);
			}
			view.setImageMatrix(matrix);
		}
	}

	static void fitMatrix(final DrawPageActivity activity, final ImageView view) {
		activity.fitImageMatrix(view);
	}

	/**
	 * Loads one to three stamp bitmaps from assets_path, assets_path_2 and assets_path_3, stopping
	 * at the first missing or empty key, and sets layerCount to match. For example, only the first
	 * two keys give two bitmaps and layerCount 2. Without assets_path nothing changes.
	 */
	static void setKorokoroFromMap(final DrawPageActivity activity, final HashMap<String, String> map) {
		if (map.containsKey("assets_path") && !TextUtils.isEmpty(map.get("assets_path"))) {
			if (map.containsKey("assets_path_2") && !TextUtils.isEmpty(map.get("assets_path_2"))) {
				if (map.containsKey("assets_path_3") && !TextUtils.isEmpty(map.get("assets_path_3"))) {
					String path1 = map.get("assets_path");
					String path2 = map.get("assets_path_2");
					String path3 = map.get("assets_path_3");
					activity.layerIndex = 0;
					activity.layerCount = 3;
					Bitmap bitmap1 = PageHelper.loadSampledBitmap(activity.getApplicationContext(), path1, korokoroWidth, korokoroWidth);
					Bitmap bitmap2 = PageHelper.loadSampledBitmap(activity.getApplicationContext(), path2, korokoroWidth, korokoroWidth);
					activity.setupKorokoro(bitmap1, bitmap2,
							PageHelper.loadSampledBitmap(activity.getApplicationContext(), path3, korokoroWidth, korokoroWidth));
				} else {
					String path1 = map.get("assets_path");
					String path2 = map.get("assets_path_2");
					activity.layerIndex = 0;
					activity.layerCount = 2;
					Bitmap bitmap1 = PageHelper.loadSampledBitmap(activity.getApplicationContext(), path1, korokoroWidth, korokoroWidth);
					activity.setupKorokoro(bitmap1,
							PageHelper.loadSampledBitmap(activity.getApplicationContext(), path2, korokoroWidth, korokoroWidth), null);
				}
			} else {
				String path1 = map.get("assets_path");
				activity.layerIndex = 0;
				activity.layerCount = 1;
				activity.setupKorokoro(
						PageHelper.loadSampledBitmap(activity.getApplicationContext(), path1, korokoroWidth, korokoroWidth), null, null);
			}
		}
	}

	/**
	 * Recursively clears image and background drawables across a view tree, so its bitmaps lose
	 * these references. It does not recycle anything.
	 */
	public static final void cleanupView(final View view) {
		if (view instanceof ImageButton) {
			((ImageButton) view).setImageDrawable(null);
		} else if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		} else if (view instanceof Button) {
			((Button) view).setBackgroundDrawable(null);
		} else if (view instanceof LinearLayout) {
			((LinearLayout) view).setBackgroundDrawable(null);
		} else if (view instanceof FrameLayout) {
			((FrameLayout) view).setBackgroundDrawable(null);
		}
		view.setBackgroundDrawable(null);
		// Children are visited after the parent's own drawables are cleared.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			int childCount = group.getChildCount();
			for (int i = 0; i < childCount; i++) {
				cleanupView(group.getChildAt(i));
			}
		}
	}

	/**
	 * Applies the same contrast stretch as toneBoost with factor 1.2, then converts to weighted
	 * gray.
	 */
	public static Bitmap grayContrast(final Bitmap b) {
		final Bitmap bitmap = b.copy(Bitmap.Config.ARGB_8888, true);
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();

		final int[] pixels = new int[width * height];

		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		double fadeScale = 1.2;

		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				int pixel = pixels[width * y + x];
				// apply contrast to every channel R, G, B
				double dR = Color.red(pixel);
				double dG = Color.green(pixel);
				double dB = Color.blue(pixel);
				dR = dR + (dR - 128.0) * fadeScale;
				if (dR > 255.0) {
					dR = 255.0;
				}
				if (dR < 0.0) {
					dR = 0.0;
				}

				dG = dG + (dG - 128.0) * fadeScale;
				if (dG > 255.0) {
					dG = 255.0;
				}
				if (dG < 0.0) {
					dG = 0.0;
				}

				dB = dB + (dB - 128.0) * fadeScale;
				if (dB > 255.0) {
					dB = 255.0;
				}
				if (dB < 0.0) {
					dB = 0.0;
				}

				// Example: rgb(200,100,50) stretches to 255, 66.4 and 0, giving gray 0.3*255 +
				// 0.59*66.4 = 115.
				int gry = (int) (dB * 0.11 + (dG * 0.59 + dR * 0.3));
				pixels[width * y + x] = Color.rgb(gry, gry, gry);
			}
		}

		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		return bitmap;
	}

	/**
	 * Decodes an asset as is. It returns null when the asset cannot be opened, which is logged, or
	 * when decoding runs out of memory, which shows the dialog.
	 */
	private Bitmap loadAssetBitmap(final String path) {
		Bitmap bitmap = null;
		try {
			try {
				bitmap = BitmapFactory.decodeStream(getResources().getAssets().open(path));
			} catch (final IOException ioe) {
				Log.d("DecoMenuActivity", ioe.getMessage());
			}
		} catch (final OutOfMemoryError e) {
			showOutOfMemory();
		}
		return bitmap;
	}

	/**
	 * Round-capped, round-joined, anti-aliased stroke paint of the given width, shared by both pen
	 * layers.
	 */
	private static Paint createPenPaint(final int size) {
		Paint paint = new Paint();
		paint.setStrokeWidth(size);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		return paint;
	}

	// gamma correction filter (gamma 1.8)
	public static Bitmap applyGamma(final Bitmap b) {
		// Copying to RGB_565 drops alpha and reduces colour depth before the loop. Every result
		// pixel is written opaque.
		Bitmap bitmap = b.copy(Bitmap.Config.RGB_565, true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		for (int i = 0; i < w * h; ++i) {
			int pixel = pix[i];
			// The exponent is 1/1.8, which lifts midtones while 0 and 255 stay fixed; channel 64
			// becomes about 118.
			int r = (int) (Math.pow(((pixel >> 16) & 0xff) / 255.0, 0.5555555555555556) * 255.0);
			int g = (int) (255.0 * Math.pow(((pixel >> 8) & 0xff) / 255.0, 0.5555555555555556));
			int b2 = (int) (255.0 * Math.pow((pixel & 0xff) / 255.0, 0.5555555555555556));
			if (r > 255)
				r = 255;
			if (r < 0)
				r = 0;
			if (g > 255)
				g = 255;
			if (g < 0)
				g = 0;
			if (b2 > 255)
				b2 = 255;
			if (b2 < 0)
				b2 = 0;
			// Packs blue, green and red into an opaque ARGB int.
			pix[i] = b2 | (g << 8 | (r << 16 | 0xff000000));
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Reads the file's bounds first, then decodes with a whole-number sample size so the result
	 * comes out near the canvas size. The larger of the two size ratios sets the sample size.
	 */
	private static Bitmap decodeScaledFile(final String path) {
		String originalFilePath = path;
		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(originalFilePath, options);

		float x = (float) options.outWidth / canvasWidth;
		float y = (float) options.outHeight / canvasHeight;

		float minScale = Math.max(x, y);

		// For 3000x2000 on a 720x1000 canvas the ratios are 4.17 and 2, so the sample size is 5.
		// Images already within the canvas get 1.
		int calRatio = (int) Math.ceil(minScale);

		options.inJustDecodeBounds = false;
		options.inSampleSize = calRatio;

		return BitmapFactory.decodeFile(originalFilePath, options);
	}

	/**
	 * Recycles the input and returns a new bitmap 14 px larger each way, with the image drawn at
	 * (7,7) over a white fill. 640x480 becomes 654x494. fitImageMatrix counts on this 7 px border
	 * for photos. Null input returns null.
	 */
	private static Bitmap addWhiteBorder(final Bitmap previousBitmap) {
		if (previousBitmap == null) {
			return null;
		}
		Bitmap workingBitmap = previousBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (previousBitmap != null) {
			previousBitmap.recycle();
		}
		System.gc();
		int w = workingBitmap.getWidth();
		int h = workingBitmap.getHeight();
		int wP = w + 14;
		int hP = h + 14;
		Bitmap bmpWithBorder = Bitmap.createBitmap(wP, hP, Bitmap.Config.ARGB_8888);
		float border = 5.0f;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(border);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(Color.WHITE);
		paint.setFilterBitmap(true);
		Canvas canvas = new Canvas(bmpWithBorder);
		canvas.drawRect(0, 0, wP, hP, paint);
		// The source is drawn, then recycled at once, since only the bordered copy is returned.
		canvas.drawBitmap(workingBitmap, 7, 7, paint);
		workingBitmap.recycle();
		return bmpWithBorder;
	}

	/**
	 * Opens the trim overlay as its own window above the activity, starting in rectangle mode. The
	 * chosen image is then loaded through the bitmap loader with viewFlg 3 and size 2, behind a
	 * progress dialog that a touch outside can cancel. The OK and cancel listeners receive the
	 * overlay container along with the trim view.
	 */
	private void showTrimDialog(final String path) {
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		RelativeLayout trimContainer = (RelativeLayout) getLayoutInflater().inflate(R.layout.trim_layout, null);

		RelativeLayout.LayoutParams trimViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		this.trim = new TrimView(getApplicationContext());

		this.trim.setLayoutParams(trimViewParams);

		trimContainer.addView(this.trim, 0);

		// FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL let key events and outside touches reach the
		// activity, so onKeyDown still sees back while the overlay is up.
		WindowManager.LayoutParams trimLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		windowManager.addView(trimContainer, trimLayoutParams);

		trimContainer.invalidate();

		TrimView trim = this.trim;
		this.square_btn = (ImageButton) trimContainer.findViewById(R.id.square_btn);
		this.square_btn.setOnClickListener(new SquareButtonListener(this, trim));

		this.rect_btn = (ImageButton) trimContainer.findViewById(R.id.rect_btn);
		this.rect_btn.setOnClickListener(new RectButtonListener(this, trim));

		this.rect_on = true;
		this.square_on = false;
		this.rect_btn.setBackgroundResource(R.drawable.shape_rect_button_selected);
		// The mode must be set after the flags above, since setTrimMode reads square_on.
		this.setTrimMode(this.rect_on, trim);

		this.ok = (Button) trimContainer.findViewById(R.id.ok_btn);
		this.ok.setOnClickListener(new TrimOkListener(this, trim, path, trimContainer));

		this.cancel = (Button) trimContainer.findViewById(R.id.cancel_btn);
		this.cancel.setOnClickListener(new TrimCancelListener(this, trim, trimContainer));

		// Any earlier progress dialog is dismissed first, so only one is ever shown.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.processing_message));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(true);

		progressDialog.show();

		Bundle args = new Bundle();
		args.putInt("viewFlg", 3);
		args.putString("path", path);
		args.putInt("size", 2);
		getSupportLoaderManager().initLoader(0, args, this.bitmapLoaderCallbacks);
	}

	static void showCannotSaveDialog(final DrawPageActivity activity) {
		activity.showAlertDialog(R.string.can_not_save);
	}

	/**
	 * Persists the history index for the current mode, but only once the options menu exists.
	 */
	final void saveEditState() {
		if (this.optionsMenu != null) {
			int countHistory = this.editHistory.countHistory() - 1;
			Log.d("DecoPage.java", "action count:" + this.historyManager.actionIndex + ", historySize:" + countHistory);
			SharedPreferences.Editor e = historyPrefs.edit();
			// At index 1 or below, the other mode's saved state is removed, so only one mode's
			// draft can be resumed. In deco mode, index 1 also stores the canvas size that
			// setupDrawArea restores on resume.
			if (decoMode) {
				e.putInt("deco", this.historyManager.actionIndex);
				if (this.historyManager.actionIndex <= 1) {
					e.remove("collage");
					if (this.historyManager.actionIndex == 1) {
						e.putInt("deco_width", canvasWidth);
						e.putInt("deco_height", canvasHeight);
					}
				}
			} else {
				e.putInt("collage", this.historyManager.actionIndex);
				if (this.historyManager.actionIndex <= 1) {
					e.remove("deco");
					e.remove("deco_width");
					e.remove("deco_height");
				}
			}
			e.commit();
		}
	}

	/**
	 * Hides the action bar and slides the footer out. Fill-after keeps it hidden after the
	 * animation ends.
	 */
	final void hideChrome() {
		AnimationUtils.loadAnimation(this, R.anim.hide_titlebar).setAnimationListener(new TitleBarHideListener(this));

		getSupportActionBar().hide();

		Animation anim = AnimationUtils.loadAnimation(this, R.anim.hide_footer);
		anim.setFillAfter(true);
		footerMenu.startAnimation(anim);
	}

	/**
	 * Collapses one menu level by passing the selection's top-level parent, or the selection
	 * itself, back to handleMenuClick, which treats a re-click as a collapse. With only one footer
	 * row it just restores the icon and clears the selection.
	 */
	final void closeMenuLevel() {
		if (selectedMenuItem != null) {
			if (footerMenu.getChildCount() > 1) {
				for (DecoMenu item : menuItems) {
					if (!TextUtils.isEmpty(selectedMenuItem.getMenuKey())) {
						if (item.getKey().equals(selectedMenuItem.getMenuKey())) {
							handleMenuClick(item.itemView);
							break;
						}
					} else {
						if (item.getKey().equals(selectedMenuItem.getKey())) {
							handleMenuClick(item.itemView);
							break;
						}
					}
				}
			} else {
				if (selectedMenuItem != null) {
					selectedMenuItem.loadIcon();
				}
				selectedMenuItem = null;
			}
		}
	}

	/**
	 * Steps history back and reverses the returned action on the canvas. A recreated view gets a
	 * fresh id, and that id is written into editHistory and into the action so later undo or redo
	 * steps still find the view.
	 */
	final void undo() {
		ActionInfo actionInfo = this.historyManager.undo();
		if (actionInfo != null) {
			saveEditState();
			// The stored id is looked up again because an earlier undo or redo may have replaced
			// the view object.
			if (PageHelper.hasChildWithId(drawLayer, actionInfo.position)) {
				actionInfo.imageView = PageHelper.findImageViewById(drawLayer, actionInfo.position);
			}
			// Undoing an add removes the matching entry from items; an untracked view changes
			// nothing here.
			if (actionInfo.action == ActionType.ADD_PHOTO) {
				PageTarget item = this.findItem(actionInfo.imageView);
				if (item != null) {
					this.items.remove(this.items.indexOf(item));
				}
			} else if (actionInfo.action == ActionType.SET_BACKGROUND) {
				Log.d("DecoPage.java", "背景undo");
				if (PageHelper.setBackgroundImage(getApplicationContext(), backgroundView, actionInfo.path)) {
					backgroundPath = actionInfo.path;
				} else {
					this.showOutOfMemory();
				}
			} else if (actionInfo.action == ActionType.SET_FRAME) {
				Log.d("DecoPage.java", "フレームundo");
				// The previous frame path comes from the action's tag when one was recorded.
				if (actionInfo.tag != null)
					framePath = (String) actionInfo.tag;
			} else if (actionInfo.action == ActionType.SET_FILTER) {
				Log.d("DecoPage.java", "フィルターundo");
				// The filter label to restore travels in payload here, while redo reads it from
				// tag.
				this.applyFilterTo((String) actionInfo.payload, "", "", actionInfo.imageView);
			} else if (actionInfo.action == ActionType.DECO_DELETE) {
				// historyManager.undo has already stepped back, so the deletion's own entry is at
				// actionIndex + 1, and the entries that restore the item come before it.
				if (PageHelper.isImageStampType(actionInfo.type)) {
					final int listSize = this.items.size();
					ActionInfo filterInfo = null;
					ActionInfo trimInfo = null;
					PageTarget item = null;

					// Photos restore whichever came last of a filter and a trim; other stamp types
					// are simply reloaded from their path.
					if (actionInfo.type == ItemType.PHOTO) {
						filterInfo = this.editHistory.findPreviousEntry(this.historyManager.actionIndex + 1, actionInfo.position,
								ActionType.SET_FILTER.toString(), true);
						trimInfo = this.editHistory.findPreviousEntry(this.historyManager.actionIndex + 1, actionInfo.position,
								ActionType.TRIMMING.toString(), true);
						// a filter newer than the last trim is re-applied after the view is restored
						if (filterInfo != null && (trimInfo == null || filterInfo.id > trimInfo.id)) {
							trimInfo = null;
						} else {
							filterInfo = null;
						}
						if (filterInfo != null) {
							final ImageView imageView = createPhotoView();
							item = this.addItem(actionInfo.type, imageView, actionInfo.path);
						} else if (trimInfo != null) {
							final ImageView imageView = createPhotoView();
							// A trimmed bitmap kept in history may have been recycled since; it is
							// rebuilt with loadBitmap from its path.
							if (((Bitmap) trimInfo.tag).isRecycled()) {
								trimInfo.tag = loadBitmap(trimInfo.path);
							}
							imageView.setImageBitmap((Bitmap) trimInfo.tag);
							item = this.createItem(actionInfo.type, imageView, actionInfo.path);
							if (item != null) {
								this.items.add(item);
							}
						} else {
							item = this.addItem(actionInfo.type, this.createPhotoView(), actionInfo.path);
						}
					} else {
						item = this.addItem(actionInfo.type, this.createDecoView(), actionInfo.path);
					}
					// A changed list size means the item really was recreated. Its matrix comes
					// from the action's tag, its id is remapped in history, and it returns to its
					// recorded order in both drawLayer and items.
					if (listSize != this.items.size()) {
						final int updatedImageViewId = item.view.getId();
						item.view.setImageMatrix((Matrix) actionInfo.tag);
						this.selectedView = item.view;
						int oldImageViewId = actionInfo.position;
						this.editHistory.updateImageViewId(oldImageViewId, updatedImageViewId);
						actionInfo.position = updatedImageViewId;
						this.sortViewsAbove(actionInfo.status, actionInfo);
						// Removed and reinserted at actionInfo.status, so items matches the
						// restored stacking. status must be a valid index into the shortened list.
						this.items.remove(this.items.indexOf(item));
						Log.d("DecoPage.java", "listSize:" + this.items.size() + " order:" + actionInfo.status);
						this.items.add(actionInfo.status, item);

						// A filter newer than the last trim is reapplied only after the view is in
						// place, since FilterTask works on that view.
						if (filterInfo != null) {
							this.applyFilterTo((String) filterInfo.tag, "", "", item.view);
						}
					}
				} else {
					final int listSize = this.items.size();
					final ImageView imageView = this.createDecoView();
					ActionInfo previousDrawing2;
					// Pen and text items are restored from the bitmap stored with their latest PEN
					// or TEXT record before the deletion.
					if (actionInfo.type == ItemType.PEN) {
						previousDrawing2 = this.editHistory.findPreviousEntry(this.historyManager.actionIndex + 1, actionInfo.position,
								ActionType.PEN.toString(), true);
						if (previousDrawing2 != null) {
							imageView.setImageBitmap((Bitmap) previousDrawing2.payload);
						}
					} else {
						previousDrawing2 = this.editHistory.findPreviousEntry(this.historyManager.actionIndex + 1, actionInfo.position,
								ActionType.TEXT.toString(), true);
						if (previousDrawing2 != null) {
							imageView.setImageBitmap((Bitmap) previousDrawing2.payload);
						}
					}
					final PageTarget item = this.addItem(actionInfo.type, imageView, actionInfo.path);
					if (listSize != this.items.size()) {
						final int updatedImageViewId = item.view.getId();
						item.view.setImageMatrix((Matrix) actionInfo.tag);
						this.selectedView = item.view;
						int oldImageViewId = actionInfo.position;
						this.editHistory.updateImageViewId(oldImageViewId, updatedImageViewId);
						actionInfo.position = updatedImageViewId;
						this.sortViewsAbove(actionInfo.status, actionInfo);
						this.items.remove(this.items.indexOf(item));
						Log.d("DecoPage.java", "listSize:" + this.items.size() + " order:" + actionInfo.status);
						this.items.add(actionInfo.status, item);
					}
				}
			} else if (actionInfo.action == ActionType.ADD_KOROKORO) {
				// Restores the korokoro layer from a copy of the recorded snapshot. A blank canvas
				// is used when there is no snapshot or it was recycled. The copy keeps the history
				// bitmap safe from later drawing.
				Log.d("DecoPage.java", "コロコロundo");
				if (actionInfo.payload == null) {
					Log.d("DecoPage.java", "undo() info2 null and");
					this.korokoroBitmap = createBlankBitmap();
					Log.d("DecoPage.java", "undo():getWriteBitmap");
				} else {
					Log.d("DecoPage.java", "undo() info2");
					Bitmap actionBitmap = (Bitmap) actionInfo.payload;
					if (this.korokoroBitmap != null && !this.korokoroBitmap.isRecycled()) {
						this.korokoroBitmap.recycle();
					}
					// The current layer is recycled before copying; the snapshot itself is never
					// drawn on.
					if (!actionBitmap.isRecycled()) {
						this.korokoroBitmap = actionBitmap.copy(actionBitmap.getConfig(), true);
					} else {
						this.korokoroBitmap = createBlankBitmap();
						Log.d("DecoPage.java", "undo():getWriteBitmap");
					}
				}
				this.korokoroCanvas = new Canvas(this.korokoroBitmap);
				this.korokoroView.setImageBitmap(this.korokoroBitmap);
				this.korokoroView.invalidate();
			} else if (actionInfo.action == ActionType.TRIMMING) {
				Log.d("DecoPage.java", "切り取りundo");
				// Undoing a trim reloads the full photo from its path, rebuilding border and
				// rotation with loadBitmap.
				actionInfo.imageView.setImageBitmap(loadBitmap(actionInfo.path));
				actionInfo.imageView.invalidate();
			} else if (actionInfo.action == ActionType.CHANGE_ORDER) {
				actionInfo.imageView.bringToFront();
				final HashSet<Integer> beforeIds = new HashSet<Integer>(this.historyManager.actionIndex);
				StringBuffer buff = new StringBuffer();
				final List<ActionInfo> entries = this.editHistory.getAllEntries();
				for (final ActionInfo ai : entries) {
					buff.append(ai.id);
					buff.append(":");
					buff.append(ai.position);
					buff.append(":");
					buff.append(ai.status);
					buff.append(",");
				}
				Log.d("DecoPage.java", buff.toString() + " order");
				ActionInfo previousChangeOrder = this.editHistory.findPreviousEntry(this.historyManager.actionIndex, actionInfo.position,
						ActionType.CHANGE_ORDER.toString(), false);
				// findPreviousEntry searches from the current index, so the record found is the
				// one before the front move being undone.
				int order = previousChangeOrder.status;
				// count the views that were moved in front of the target since its previous order change
				for (int i = this.historyManager.actionIndex; i >= 0; i--) {
					ActionInfo ai = entries.get(i);
					if (actionInfo.position == ai.position) {
						if (previousChangeOrder.id.equals(ai.id)) {
							break;
						}
						continue;
					}
					if (beforeIds.contains(ai.position)) {
						continue;
					}
					if (ai.action != ActionType.CHANGE_ORDER) {
						continue;
					}
					for (int j = i; j >= 0; j--) {
						final ActionInfo ai2 = entries.get(j);
						if (previousChangeOrder.id.equals(ai2.id)) {
							Log.d("DecoPage.java", "undo() change_order[break]:" + ai2.id + "=" + ai2.position);
							break;
						} else if (ai.position == ai2.position && order >= ai2.status) {
							beforeIds.add(ai.position);
							Log.d("DecoPage.java", "undo() change_order[beforeIds]:" + ai2.id + "=" + ai2.position);
							break;
						} else {
							Log.d("DecoPage.java", "undo() change_order[else]:" + ai2.id + "=" + ai2.position);
						}
					}
				}
				// Each counted view id is distinct because it is kept in a set, so a view moved
				// forward twice still counts once.
				int targetOrder = order - beforeIds.size();
				Log.d("DecoPage.java", "CHANGE_ORDER order:" + targetOrder + ", beforeIds:" + beforeIds.size());
				if (targetOrder != -1) {
					int foundIndex = sortViewsAbove(targetOrder, actionInfo);
					this.items.remove(foundIndex);
					this.items.add(targetOrder, this.createItem(actionInfo.type, actionInfo.imageView, actionInfo.path));
				}
				actionInfo.imageView.invalidate();
			}
			this.drawLayer.invalidate();
		}
	}

	/**
	 * Steps history forward and reapplies the action, recreating views where needed and remapping
	 * their ids in editHistory. It ends by clearing the selection border of the affected view, or
	 * of every view when the action has none.
	 */
	final void redo() {
		ActionInfo info = this.historyManager.redo();
		if (info != null) {
			saveEditState();
			if (PageHelper.hasChildWithId(drawLayer, info.position)) {
				info.imageView = PageHelper.findImageViewById(drawLayer, info.position);
			}
			// A view that exists but is untracked gets a fresh id and a PageTarget, so later steps
			// can find it.
			if (info.action == ActionType.TOUCH) {
				if (this.findItem(info.imageView) == null) {
					info.imageView.setId(this.nextViewId + 1000);
					this.nextViewId++;
					PageTarget item = this.createItem(info.type, info.imageView, info.path);
					this.items.add(item);
				}
			} else if (info.action == ActionType.ADD_PHOTO) {
				// Re-adding a photo or stamp reloads it from its path and fits it to the canvas
				// again, instead of restoring a recorded matrix.
				try {
					PageTarget item;
					if (info.type == ItemType.PHOTO) {
						item = addItem(info.type, this.createPhotoView(), info.path);
					} else {
						item = addItem(info.type, this.createDecoView(), info.path);
					}
					fitImageMatrix(item.view);
					final int updatedImageViewId = item.view.getId();
					info.imageView = item.view;
					int oldImageViewId = info.position;
					this.editHistory.updateImageViewId(oldImageViewId, updatedImageViewId);
				} catch (OutOfMemoryError e) {
					showOutOfMemory();
				}
			} else if (info.action == ActionType.PEN) {
				if (info.payload == null) {
					this.showOutOfMemory();
				} else {
					final ImageView view = this.createDecoView();
					view.setImageBitmap((Bitmap) info.payload);
					PageTarget item = this.addItem(info.type, view, info.path);
					item.view.setImageMatrix((Matrix) info.tag);
					final int updatedImageViewId = item.view.getId();
					info.imageView = item.view;
					int oldImageViewId = info.position;
					this.editHistory.updateImageViewId(oldImageViewId, updatedImageViewId);
				}
			} else if (info.action == ActionType.TEXT) {
				if (info.payload == null) {
					this.showOutOfMemory();
				} else {
					final ImageView view = this.createDecoView();
					view.setImageBitmap((Bitmap) info.payload);
					PageTarget item = this.addItem(info.type, view, info.path);
					item.view.setImageMatrix((Matrix) info.tag);
					final int updatedImageViewId = item.view.getId();
					info.imageView = item.view;
					int oldImageViewId = info.position;
					this.editHistory.updateImageViewId(oldImageViewId, updatedImageViewId);
				}
			} else if (info.action == ActionType.SET_BACKGROUND) {
				Log.d("DecoPage.java", "背景redo");
				if (PageHelper.setBackgroundImage(getApplicationContext(), backgroundView, info.path)) {
					backgroundPath = info.path;
				} else {
					this.showOutOfMemory();
				}
			} else if (info.action == ActionType.SET_FRAME) {
				Log.d("DecoPage.java", "フレームredo");
				// Unlike undo, which reads tag, redo takes the frame path from the record's path.
				if (info.path != null)
					framePath = info.path;
			} else if (info.action == ActionType.SET_FILTER) {
				Log.d("DecoPage.java", "フィルターredo");
				// The filter label is read from tag, which is where the filter methods store it.
				this.applyFilterTo((String) info.tag, "", "", info.imageView);
			} else if (info.action == ActionType.ADD_KOROKORO) {
				Log.d("DecoPage.java", "コロコロredo");
				if (info.payload == null) {
					this.showOutOfMemory();
				} else {
					Bitmap actionBitmap = (Bitmap) info.payload;
					// A recycled snapshot falls back to a copy of the current layer, or to a blank
					// one when the layer is missing too.
					if (actionBitmap.isRecycled()) {
						if (this.korokoroBitmap == null || this.korokoroBitmap.isRecycled()) {
							Log.d("DecoPage.java", "redo() info2 recycled and mKorokoro null or recycled");
							this.korokoroBitmap = createBlankBitmap();

							Log.d("DecoPage.java", "redo():getWriteBitmap");
						} else {
							Log.d("DecoPage.java", "redo() info2 recycled");
							this.korokoroBitmap = this.korokoroBitmap.copy(this.korokoroBitmap.getConfig(), true);
						}
					} else {
						Log.d("DecoPage.java", "redo() info2");
						if (this.korokoroBitmap != null && !this.korokoroBitmap.isRecycled()) {
							this.korokoroBitmap.recycle();
						}
						this.korokoroBitmap = actionBitmap.copy(actionBitmap.getConfig(), true);
					}
				}
				this.korokoroCanvas = new Canvas(this.korokoroBitmap);
				if (this.korokoroView == null) {
					this.korokoroView = (ImageView) this.findViewById(R.id.collageKorokoro);
					this.korokoroView.setBackgroundColor(Color.TRANSPARENT);
					this.korokoroView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
				this.korokoroView.setImageBitmap(this.korokoroBitmap);
				this.korokoroView.invalidate();

			} else if (info.action == ActionType.TRIMMING) {
				Log.d("DecoPage.java", "切り取りredo");
				Bitmap workingBitmap;
				Drawable drawable = info.imageView.getDrawable();
				if (drawable != null && ((BitmapDrawable) drawable).getBitmap() != null) {
					workingBitmap = ((BitmapDrawable) drawable).getBitmap();
				} else {
					workingBitmap = null;
				}
				// Picks the bitmap to show. The recorded one is used if still usable. If it was
				// recycled, the view's current bitmap replaces it and is kept in the record. If
				// neither is usable, the photo is decoded again from its path.
				if (info.tag != null) {
					Bitmap replacementBitmap = (Bitmap) info.tag;
					if (workingBitmap != null) {
						if (workingBitmap == replacementBitmap) {
							workingBitmap = null;
						} else {
							if (replacementBitmap.isRecycled()) {
								info.tag = workingBitmap;
								replacementBitmap = workingBitmap;
								workingBitmap = null;
							}
						}
					}
					// As a last resort the bitmap is decoded again from its path and
					// stored back into tag.
					if (replacementBitmap.isRecycled()) {
						replacementBitmap = loadBitmap(info.path);
						info.tag = replacementBitmap;
					}
					info.imageView.setImageBitmap(null);
					info.imageView.setImageDrawable(null);
					info.imageView.setImageBitmap(replacementBitmap);
					info.imageView.invalidate();
				} else {
					this.showOutOfMemory();
				}
				// The old bitmap is recycled only when it is not the one now shown, because the
				// branches above null it in that case.
				if (workingBitmap != null && !workingBitmap.isRecycled()) {
					workingBitmap.recycle();
					workingBitmap = null;
				}
			} else if (info.action == ActionType.CHANGE_ORDER) {
				// Moves the item to the end of items and its view to the front of drawLayer,
				// keeping both orders in step.
				bringItemToFront(info.imageView);
				info.imageView.bringToFront();
				info.imageView.invalidate();
				this.drawLayer.invalidate();
			} else if (info.action == ActionType.DECO_DELETE && (PageHelper.isImageStampType(info.type)
					|| info.type == ItemType.PEN || info.type == ItemType.TEXT)) {
				// Redoing a delete removes the item from both the list and the layer. The item
				// must be tracked, because indexOf of an untracked item gives -1.
				this.items.remove(this.items.indexOf(this.findItem(info.imageView)));
				if (this.drawLayer.indexOfChild(info.imageView) != -1) {
					this.drawLayer.removeView(info.imageView);
				}
			}
			// The loop walks children from the top down and stops at the matching id, so only that
			// view loses its border.
			final int chidlCount = this.drawLayer.getChildCount();
			for (int childIndex = chidlCount - 1; childIndex >= 0; childIndex--) {
				if (info.imageView != null) {
					if (this.drawLayer.getChildAt(childIndex).getId() == info.imageView.getId()) {
						((MaterialView) this.drawLayer.getChildAt(childIndex)).showBorder = false;
						((MaterialView) this.drawLayer.getChildAt(childIndex)).invalidate();
						break;
					}
				} else {
					((MaterialView) this.drawLayer.getChildAt(childIndex)).showBorder = false;
					((MaterialView) this.drawLayer.getChildAt(childIndex)).invalidate();
				}
			}
			this.drawLayer.invalidate();
		}
	}

	/**
	 * Adds the base photo from photoPath as a fitted PHOTO item and records ADD_PHOTO with its
	 * list index and matrix. Nothing is recorded when the photo fails to load.
	 */
	private void addPhotoItem() {
		PageTarget item;
		ImageView iv = createPhotoView();
		Log.d("DecoPage.java", "getAddPhotoImageView");
		item = this.addItem(ItemType.PHOTO, iv, photoPath);
		this.fitImageMatrix(iv);
		if (item != null) {
			this.selectedView = iv;
			this.historyManager.addAction(item.page, item.filter, iv, this.items.indexOf(item), ActionType.ADD_PHOTO, iv.getImageMatrix());
			saveEditState();
		}
	}

	/**
	 * Transparent canvas-sized ARGB_8888 bitmap. The copy is the mutable bitmap returned, and the
	 * original is recycled.
	 */
	private static Bitmap createBlankBitmap() {
		Bitmap rawBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		final Bitmap result = rawBitmap.copy(Bitmap.Config.ARGB_8888, true);
		rawBitmap.recycle();
		return result;
	}

	/**
	 * Creates a MaterialView filling drawLayer with id 1000 + nextViewId, a 0.99 image scale and
	 * this activity as touch listener, adds it on top of drawLayer, and advances the counter. The
	 * caller sets the bitmap and matrix.
	 */
	private ImageView createDecoView() {
		final ImageView imageView = new MaterialView(this);
		final Matrix currentMatrix = imageView.getImageMatrix();
		currentMatrix.postScale(0.99f, 0.99f);
		imageView.setId(this.nextViewId + 1000);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, android.view.Gravity.CENTER_VERTICAL));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setOnTouchListener(this);
		// MATRIX replaces the FIT_CENTER set just above; only with MATRIX does the view use the
		// image matrix set here.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setImageMatrix(currentMatrix);
		imageView.invalidate();
		this.drawLayer.addView(imageView);
		imageView.getParent().requestDisallowInterceptTouchEvent(true);
		imageView.setOnTouchListener(this);
		this.nextViewId++;
		return imageView;
	}

	final void showOutOfMemory() {
		Log.d("DecoPage.java", "collageLayout2() OutOfMemoryError");
		showAlertDialog(R.string.cant_add_any_more);
	}

	static void clearWindowManager(final DrawPageActivity activity) {
		activity.windowManager = null;
	}

	/**
	 * True only when external storage reports MEDIA_MOUNTED. Saving and adding photos check it
	 * first.
	 */
	private static boolean isSdCardMounted() {
		boolean mounted;
		final String state = Environment.getExternalStorageState();

		mounted = Environment.MEDIA_MOUNTED.equals(state);

		return mounted;
	}

	/**
	 * Same view as createDecoView; the separate method gives photo items their own entry point.
	 */
	final ImageView createPhotoView() {
		ImageView iv = createDecoView();
		iv.setImageMatrix(iv.getImageMatrix());
		return iv;
	}

	static void clearTrim(final DrawPageActivity activity) {
		activity.trim = null;
	}

	/**
	 * Prepares the background and frame views and the history manager. It then either resumes a
	 * saved draft or starts fresh with the base photo.
	 */
	final void setupDrawArea() {
		Log.d("DecoPage.java", "drawSetting");
		DrawPageActivity.backgroundView.setBackgroundColor(Color.WHITE);
		DrawPageActivity.backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
		if (!TextUtils.isEmpty(this.backgroundPath)) {
			Log.d("DecoPage.java", "bgResource");
			DrawPageActivity.backgroundView.setImageBitmap(BitmapFactory.decodeFile(this.backgroundPath));
		}
		DrawPageActivity.frameView.setBackgroundColor(Color.TRANSPARENT);
		DrawPageActivity.frameView.setScaleType(ImageView.ScaleType.FIT_XY);
		this.drawSpace.invalidate();

		this.editHistory = HistoryDatabase.getInstance(getApplicationContext());
		final FrameLayout drawLayer = this.drawLayer;
		final HistoryDatabase editHistory = this.editHistory;
		this.historyManager = new DecoHistoryManager(drawLayer, editHistory);
		int actionIndex;
		if (decoMode) {
			actionIndex = this.historyPrefs.getInt("deco", -1);
		} else {
			actionIndex = this.historyPrefs.getInt("collage", -1);
		}
		// A draft resumes only when history holds more than one record, a saved index exists for
		// this mode, and the intent asked for it. Otherwise existing history is cleared before the
		// photo is added.
		if (this.editHistory.countHistory() > 1 && actionIndex >= 0) {
			if (this.resumeDraft) {
				this.resumeDraft = false;
				DrawPageActivity.tracker.trackEvent(this.logTag, "Resume", null, 1);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.processing_message));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				if (actionIndex >= 0) {
					// The manager starts from -1 and InitTask is handed the saved index to rebuild
					// the canvas. The method returns early so the base photo is not added on top.
					this.historyManager.actionIndex = -1;
					if (decoMode) {
						// A deco draft restores the canvas size saved by saveEditState, overriding
						// the size fitted in onCreate.
						canvasWidth = this.historyPrefs.getInt("deco_width", this.screenWidth);
						canvasHeight = this.historyPrefs.getInt("deco_height", this.screenHeight);
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.drawSpace.getLayoutParams();
						params.width = canvasWidth;
						params.height = canvasHeight;
						this.drawSpace.setLayoutParams(params);
						this.drawSpace.invalidate();
						if (drawHeightGap > canvasHeight && this.draw_mode != null) {
							this.draw_mode.setVisibility(View.GONE);
						}
					}
					this.getApplicationContext();
					new InitTask(this, actionIndex).execute(new Boolean[0]);
					return;
				}
				this.editHistory.clearHistory();
				this.addPhotoItem();
				return;
			}
			// History exists but no resume was asked for, so it is discarded before the fresh
			// start.
			this.editHistory.clearHistory();
		}
		this.addPhotoItem();
	}

	/**
	 * Like createBlankBitmap, but before KitKat it uses ARGB_4444, halving memory for pen layers
	 * at the cost of colour depth.
	 */
	private static Bitmap createCanvasBitmap() {
		Bitmap nullBitmap, canvasBitmap;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			nullBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_4444);
			canvasBitmap = nullBitmap.copy(Bitmap.Config.ARGB_4444, true);
		} else {
			nullBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			canvasBitmap = nullBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		nullBitmap.recycle();
		return canvasBitmap;
	}

	/**
	 * Installs a new PenTouchListener on penView each time, so it picks up the current paints and
	 * style code.
	 */
	final void bindPenTouch() {
		this.penView.setOnTouchListener(new PenTouchListener(this));
	}

	/**
	 * Opens the camera with the output file pic_<millis>.jpg in a DCIM/MelsaVel folder, under
	 * external storage before KitKat and the app's external files directory after. The result
	 * returns as request 1. A failed mkdirs is only logged.
	 */
	public void DecoMenuPhotoCamera(final View v) {
		DrawPageActivity.tracker.trackEvent(this.logTag, "Camera", null, 1);
		if (this.photoMenu != null) {
			this.photoMenu.dismiss();
			this.photoMenu = null;
		}

		// The millisecond timestamp gives each capture its own file name.
		this.photoFileName = "pic_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		File saveDir = new File(
				(Build.VERSION_CODES.KITKAT > Build.VERSION.SDK_INT ? Environment.getExternalStorageDirectory() : this.getExternalFilesDir(null)
						.getAbsolutePath()) + "/DCIM", "MelsaVel");
		if (!saveDir.exists()) {
			if (!saveDir.mkdirs()) {
				Log.i(this.getClass().getName(), "Make directory - failed:" + saveDir.getAbsolutePath());
			}
		}
		this.photoFile = new File(saveDir, this.photoFileName);
		// A missing camera app only prints the exception, and nothing else happens.
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		DrawPageActivity.photo_uri = Uri.fromFile(this.photoFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, DrawPageActivity.photo_uri);
		try {
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the photo popup and opens the image picker, whose result returns as request 2.
	 */
	public void DecoMenuPhotoGallery(final View v) {
		DrawPageActivity.tracker.trackEvent(this.logTag, "Gallery", null, 1);
		if (this.photoMenu != null) {
			this.photoMenu.dismiss();
			this.photoMenu = null;
		}
		this.openGallery();
	}

	/**
	 * Renders the text popup's content into a new TEXT item and records it with its bitmap. Empty
	 * text adds nothing, but the popup is still closed. On out of memory the half-built item is
	 * removed from both drawLayer and items.
	 */
	public void DecoMenuTextOK(final View v) {
		DrawPageActivity.tracker.trackEvent("Text", "DecoMenuTextOK", null, 1);
		String text = ((SpannableStringBuilder) TextPopupMenu.textEditor.getText()).toString();
		if (!TextUtils.isEmpty(text)) {
			ImageView view = this.createDecoView();
			// The item is registered before its bitmap exists; a null filter means addItem loads
			// nothing.
			PageTarget item = this.addItem(ItemType.TEXT, view, null);
			view.setScaleType(ImageView.ScaleType.MATRIX);
			view.getImageMatrix().postScale(1.00001f, 1.00001f);
			try {
				final int textColor = TextPopupMenu.textColor;
				final String fontFile = TextPopupMenu.fontFileName;
				final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				textPaint.setAntiAlias(true);
				textPaint.setFilterBitmap(true);
				textPaint.setDither(true);
				if (fontFile != "") {
					String mFilesDir = (Build.VERSION_CODES.KITKAT > Build.VERSION.SDK_INT ? Environment.getExternalStorageDirectory().getAbsolutePath()
							: this.getExternalFilesDir(null).getAbsolutePath())
							+ "/MelsaVel";
					if (fontFile.equals("Fui.ttf")) {
						textPaint.setTypeface(Typeface.createFromAsset(this.getAssets(), fontFile));
					} else {
						textPaint.setTypeface(Typeface.createFromFile(new File(mFilesDir, fontFile)));
					}
				}
				// Text is drawn at a fixed size of 100, and the item is later scaled by
				// fitImageMatrix and touch gestures.
				textPaint.setTextSize(100.0f);
				// the bitmap height depends on the number of line breaks
				String enterNode = System.getProperty("line.separator");
				int totalStringLength = text.length();
				int erasedStringLength = text.replace(enterNode, "").length();
				Bitmap textBitmap;
				if (!TextUtils.isEmpty(text.replaceAll(System.getProperty("line.separator"), ""))) {
					// For "ab\ncd" with a one-character separator, 5 - 4 = 1 line feed, so the
					// bitmap holds two lines, each as tall as bottom - top of the font metrics.
					int lineFeeds = (totalStringLength - erasedStringLength) / enterNode.length();
					Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

					int length = (int) (fontMetrics.bottom - fontMetrics.top);

					String[] strings = text.split(System.getProperty("line.separator"));

					String longString = null;

					int stringsLength = strings.length;
					int longestStringLength = -1;
					// The longest line is chosen by character count, not by measured width.
					for (int index = 0; index < stringsLength; index++) {
						String tmpString = strings[index];
						if (tmpString.length() > longestStringLength) {
							longestStringLength = tmpString.length();
							longString = tmpString;
						}
					}

					// width of the longest line, with spacing between characters
					float[] widths = new float[longString.length()];
					textPaint.getTextWidths(longString, widths);

					int textWidth = 0;
					for (int i = 0; i < longString.length(); i++) {
						final int widthInt = (int) widths[i];
						// Each character is widened by 2 px, so a line of widths 50, 50 and 60
						// becomes 166 px wide.
						final int strwidth = widthInt + 2;
						textWidth += strwidth;
					}

					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						textBitmap = Bitmap.createBitmap(textWidth, length * (lineFeeds + 1), Bitmap.Config.ARGB_4444);
					} else {
						textBitmap = Bitmap.createBitmap(textWidth, length * (lineFeeds + 1), Bitmap.Config.ARGB_8888);
					}

					Canvas canvas = new Canvas(textBitmap);
					canvas.drawColor(Color.argb(0, 0, 0, 0));
					textPaint.setColor(textColor);
					for (int i = 0; i < strings.length; i++) {
						// Baselines sit at -ascent plus one line height per row, so the first
						// line's tops touch the bitmap's top.
						canvas.drawText(strings[i], 0f, -fontMetrics.ascent + i * length, textPaint);
					}
				} else {
					// Text made only of line breaks gets a 1x1 bitmap, so the item still exists.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						textBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
					} else {
						textBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
					}
				}
				view.getImageMatrix().getValues(new float[9]);
				if (textBitmap != null) {
					fitImageMatrix(view);
				}
				view.setImageBitmap(textBitmap);
				this.fitImageMatrix(view);
				view.invalidate();
				this.finishPendingPen();
				TextInfo textInfo = new TextInfo();
				textInfo.text = text;
				textInfo.color = TextPopupMenu.textColor;
				textInfo.fontFile = TextPopupMenu.fontFileName;
				this.selectedView = view;
				// The text bitmap is stored with the record, and undo and redo of deletions and
				// TEXT records rebuild the view from it.
				this.historyManager.addActionWithData(item.page, item.filter, view, this.items.indexOf(item), ActionType.TEXT,
						view.getImageMatrix(), textBitmap);
				this.saveEditState();
			} catch (OutOfMemoryError e) {
				this.drawLayer.removeView(item.view);
				this.items.remove(this.items.indexOf(item));
				this.showOutOfMemory();
			}
		}
		// The popup is closed whatever happened above.
		if (this.textMenu != null) {
			this.textMenu.dismiss();
			this.textMenu = null;
		}
	}

	/**
	 * Opens a content picker for any image type, result code 2.
	 */
	public final void openGallery() {
		Intent intent1 = new Intent();
		intent1.setType("image/*");
		intent1.setAction(Intent.ACTION_GET_CONTENT);

		startActivityForResult(intent1, 2);
	}

	/**
	 * Starts a stroke session. It creates a fresh canvas-sized bitmap for the main colour, and a
	 * second one only when secondColor is non-zero (0 means no second layer). penWidth and
	 * penWidth2 must be set beforehand; onCreate gives 10 and 15.
	 */
	public final void startPen(final int color, final int secondColor, final int style) {
		this.penColor2 = secondColor;
		this.penStyle = style;
		this.penActive = 1;
		this.penFooter.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.grow_from_bottom);

		this.penContainer2.startAnimation(anim);
		// Any uncommitted main layer is discarded here. penStamp nulls penBitmap when it takes a
		// layer over, so a committed stroke is not recycled.
		if (this.penBitmap != null) {
			this.penBitmap.recycle();
			this.penBitmap = null;
		}
		this.penBitmap = createCanvasBitmap();
		// The pen view is found lazily and sized to the canvas, so stroke pixels line up with
		// canvas pixels.
		if (this.penView == null) {
			this.penView = (ImageView) this.findViewById(R.id.collagePen);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.penView.getLayoutParams();
			params.width = canvasWidth;
			params.height = canvasHeight;
			this.penView.setLayoutParams(params);
		}
		this.penView.setImageBitmap(this.penBitmap);
		this.penPath = new Path();
		this.penCanvas = new Canvas(this.penBitmap);
		this.penPaint = createPenPaint(this.penWidth);

		// The second layer exists only for a non-zero second colour, and updatePenWidth and
		// penStamp test penColor2 the same way.
		if (this.penColor2 != 0) {
			if (this.penBitmap2 != null) {
				this.penBitmap2.recycle();
			}
			this.penBitmap2 = DrawPageActivity.createCanvasBitmap();
			if (this.penView2 == null) {
				this.penView2 = (ImageView) this.findViewById(R.id.collagePen2);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.penView2.getLayoutParams();
				params.width = canvasWidth;
				params.height = canvasHeight;
				this.penView2.setLayoutParams(params);
			}
			this.penView2.setImageBitmap(this.penBitmap2);
			this.secondaryPath = new Path();
			this.penCanvas2 = new Canvas(this.penBitmap2);
			this.secondaryPaint = createPenPaint(this.penWidth2);
		}

		this.penPaint.setColor(color);
		if (this.penColor2 != 0) {
			this.secondaryPaint.setColor(secondColor);
		}
		// Same style mapping as updatePenWidth: only style 1 sets penFlag and code 1.
		if (style == 0) {
			this.penFlag = false;
			this.penStyleCode = 0;
			this.bindPenTouch();
		} else if (style == 1) {
			this.penFlag = true;
			this.penStyleCode = 1;
			this.bindPenTouch();
		} else if (style == 2) {
			this.penFlag = false;
			this.penStyleCode = 0;
			this.bindPenTouch();
		} else if (style == 3) {
			this.penFlag = false;
			this.penStyleCode = 0;
			this.bindPenTouch();
		}
		// Swaps the pen selection panel for the drawing panel.
		this.penContainer.setVisibility(View.GONE);
		this.penContainer2.setVisibility(View.VISIBLE);
	}

	/**
	 * Moves the entry for iv to the end of items, the list order that mirrors drawLayer's front.
	 * The search runs from the end, where recent items sit.
	 */
	public final void bringItemToFront(final ImageView iv) {
		PageTarget item = null;
		int i = this.items.size();
		while (--i >= 0) {
			if (this.items.get(i) != null && this.items.get(i).view.equals(iv)) {
				item = this.items.get(i);
				this.items.remove(i);
				break;
			}
		}
		this.items.add(item);
	}

	/**
	 * Empties drawLayer and drops the pen and korokoro references, so the next pen or korokoro use
	 * rebuilds them. The korokoro and frame images are recycled through PageHelper.
	 */
	public final void resetCanvas() {
		this.drawLayer.removeAllViews();
		this.penView = null;
		this.penView2 = null;
		this.korokoroPaint = null;
		this.korokoroCanvas = null;
		this.korokoroBitmap = null;

		if (this.korokoroView != null) {
			PageHelper.recycleImage(this.korokoroView);
			this.korokoroView = null;
		}

		if (DrawPageActivity.frameView != null) {
			PageHelper.recycleImage(DrawPageActivity.frameView);
		}
	}

	/**
	 * Adds a stamp from a path as a fitted STAMP item and records it as ADD_PHOTO with its path.
	 * Korokoro work is committed first, so its record comes before the stamp's.
	 */
	public final void addStamp(final String path) {
		commitKorokoro();
		final ImageView view = this.createDecoView();
		try {
			view.setImageBitmap(PageHelper.loadBitmap(this.getApplicationContext(), path));
			PageTarget item = this.addItem(ItemType.STAMP, view, path);
			this.fitImageMatrix(view);
			this.selectedView = view;
			this.finishPendingPen();
			this.historyManager.addAction(item.page, path, view, this.items.indexOf(item), ActionType.ADD_PHOTO, view.getImageMatrix());
			this.saveEditState();
		} catch (final OutOfMemoryError e) {
			this.showOutOfMemory();
		}
	}

	/**
	 * Clears the background and records a SET_BACKGROUND with a null path, so undo can restore the
	 * previous image.
	 */
	public void bg000(final View v) {
		DrawPageActivity.tracker.trackEvent("BackGround", "bg000", null, 1);
		DrawPageActivity.backgroundView.setImageBitmap(null);
		this.backgroundPath = null;
		this.finishPendingPen();
		this.historyManager.addAction(ItemType.BACKGROUND, this.backgroundPath, DrawPageActivity.backgroundView, -1,
				ActionType.SET_BACKGROUND, null);
		this.saveEditState();
	}

	/**
	 * Removes all item views, recycles their bitmaps and the background's, empties items and
	 * resets the id counter, leaving an empty canvas.
	 */
	public final void clearDrawing() {
		this.nextViewId = 0;
		this.backgroundPath = null;

		if (this.drawLayer != null) {
			this.drawLayer.removeAllViews();
		}
		if (this.items != null && !this.items.isEmpty()) {
			for (final PageTarget item : this.items) {
				if (item.view != null) {
					ImageView iv = item.view;
					if (iv.getDrawable() != null) {
						final Bitmap bm = ((BitmapDrawable) iv.getDrawable()).getBitmap();
						if (bm != null && !bm.isRecycled()) {
							bm.recycle();
						}
					}
					iv.setImageBitmap(null);
					iv.setImageDrawable(null);
				}
			}
			this.items.clear();
		}
		if (DrawPageActivity.backgroundView != null && DrawPageActivity.backgroundView.getDrawable() != null) {
			final Bitmap bm = ((BitmapDrawable) DrawPageActivity.backgroundView.getDrawable()).getBitmap();
			if (bm != null) {
				DrawPageActivity.backgroundView.setImageDrawable(null);
				DrawPageActivity.backgroundView.setImageBitmap(null);
				if (!bm.isRecycled()) {
					bm.recycle();
				}
			}
		}
		System.gc();
	}

	/**
	 * Hides the first-run tutorial and saves first_tutorial as false, so onCreate will not show it
	 * again.
	 */
	public void closeTuto(View v) {
		LinearLayout tutorialScreen = (LinearLayout) findViewById(R.id.first_tutorial);

		if (tutorialScreen != null) {
			tutorialScreen.setVisibility(View.GONE);
		}

		SharedPreferences prefs = getSharedPreferences("token", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("first_tutorial", false);

		edit.commit();
	}

	/**
	 * Commits any pending pen stroke in deco mode and hides the movable menu. Callers run it
	 * before actions that record history, so the stroke's record comes first.
	 */
	public final void finishPendingPen() {
		if (decoMode) {
			this.penStamp(this.movableMenu);
		}
		this.showMovableMenu(this.selectedView, Boolean.valueOf(false));
	}

	/**
	 * Footer menu click entry. It commits pen and korokoro work before the menu state changes.
	 */
	public void decomenu(final View buttonView) {
		this.finishPendingPen();
		this.commitKorokoro();
		this.handleMenuClick(buttonView);
	}

	/**
	 * Records the korokoro layer as an ADD_KOROKORO snapshot when a korokoro stamp was in use,
	 * then resets layerCount so the same drawing is not recorded twice.
	 */
	public final void commitKorokoro() {
		if (this.layerCount > 0) {
			try {
				// A copy is recorded so that later drawing on the live layer does not change the
				// snapshot; a missing or recycled layer is recorded as blank.
				Bitmap writingBitmap = (this.korokoroBitmap != null && !this.korokoroBitmap.isRecycled()) ? this.korokoroBitmap.copy(
						Bitmap.Config.ARGB_8888, true) : DrawPageActivity.createBlankBitmap();
				this.historyManager.addActionWithData(ItemType.KOROKORO, null, this.korokoroView, -1, ActionType.ADD_KOROKORO, null,
						writingBitmap);
				this.saveEditState();
			} catch (final OutOfMemoryError e) {
				this.showOutOfMemory();
			}
		}
		this.layerCount = 0;
	}

	/**
	 * Waits up to 500 ms on this activity's monitor. It returns early if notified, and an
	 * interrupt is swallowed.
	 */
	public final synchronized void waitBriefly() {
		try {
			this.wait(500);
		} catch (final InterruptedException e) {
		}
	}

	/**
	 * Runs the contrast filter on the selected view and records SET_FILTER with the label as tag,
	 * which redo reads. The order value is -1.
	 */
	public void filterContrast(final View v) {
		DrawPageActivity.tracker.trackEvent("Filter", "Contrast", null, 1);
		FilterTask task = new FilterTask(this, this, getResources().getString(R.string.filter_contrast_title),
				getResources().getString(R.string.filter_contrast_body), "contrast", this.selectedView);
		task.execute();
		this.historyManager.addAction(ItemType.PHOTO, null, this.selectedView, -1, ActionType.SET_FILTER, "contrast");
		this.saveEditState();
	}

	/**
	 * Gamma filter counterpart of filterContrast, recorded with the "gamma" label.
	 */
	public void filterGamma(final View v) {
		DrawPageActivity.tracker.trackEvent("Filter", "Gamma", null, 1);
		FilterTask filterTask = new FilterTask(this, this, getResources().getString(R.string.filter_gamma_title), getResources()
				.getString(R.string.filter_gamma_body), "gamma", this.selectedView);
		filterTask.execute();
		this.historyManager.addAction(ItemType.PHOTO, null, this.selectedView, -1, ActionType.SET_FILTER, "gamma");
		this.saveEditState();
	}

	/**
	 * Gray-up filter, recorded with FilterKind.GRAYUP's label so applyFilterTo can map it back to
	 * its texts.
	 */
	public void filterGrayup(final View v) {
		DrawPageActivity.tracker.trackEvent("Filter", "Grayup", null, 1);
		FilterTask filterTask = new FilterTask(this, this, getResources().getString(R.string.filter_grayup_title), getResources().getString(
				R.string.filter_grayup_body), FilterKind.GRAYUP.label, this.selectedView);
		filterTask.execute();
		this.historyManager.addAction(ItemType.PHOTO, null, this.selectedView, -1, ActionType.SET_FILTER, FilterKind.GRAYUP.label);
		this.saveEditState();
	}

	/**
	 * Removes any filter by running the NOTHING label, which is recorded like any other filter.
	 */
	public void filterNothing(final View v) {
		DrawPageActivity.tracker.trackEvent("Filter", "Nothing", null, 1);
		FilterTask filterTask = new FilterTask(this, this, getResources().getString(R.string.filter_nothing_title), getResources().getString(
				R.string.filter_nothing_body), FilterKind.NOTHING.label, this.selectedView);
		filterTask.execute();
		this.historyManager.addAction(ItemType.PHOTO, null, this.selectedView, -1, ActionType.SET_FILTER, FilterKind.NOTHING.label);
		this.saveEditState();
	}

	/**
	 * Poster filter on the selected view, recorded with its label for redo.
	 */
	public void filterPoster(final View v) {
		DrawPageActivity.tracker.trackEvent("Filter", "Poster", null, 1);
		FilterTask filterTask = new FilterTask(this, this, getResources().getString(R.string.filter_poster_title), getResources().getString(
				R.string.filter_poster_body), FilterKind.POSTER.label, this.selectedView);
		filterTask.execute();
		this.historyManager.addAction(ItemType.PHOTO, null, this.selectedView, -1, ActionType.SET_FILTER, FilterKind.POSTER.label);
		this.saveEditState();
	}

	/**
	 * Sepia filter on the selected view, recorded with its label for redo.
	 */
	public void filterSepia(final View v) {
		DrawPageActivity.tracker.trackEvent("Filter", "Sepia", null, 1);
		FilterTask filterTask = new FilterTask(this, this, getResources().getString(R.string.filter_sepia_title), getResources().getString(
				R.string.filter_sepia_body), FilterKind.SEPIA.label, this.selectedView);
		filterTask.execute();
		this.historyManager.addAction(ItemType.PHOTO, null, this.selectedView, -1, ActionType.SET_FILTER, FilterKind.SEPIA.label);
		this.saveEditState();
	}

	/**
	 * Hides the soft keyboard and shows the text popup's menu and layout again in place of the
	 * keyboard-dismiss button.
	 */
	public void keyboardKiller(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		TextPopupMenu.editKillerButton.setVisibility(View.GONE);
		TextPopupMenu.textMenu.setVisibility(View.VISIBLE);
		TextPopupMenu.textPopupLayout.setVisibility(View.VISIBLE);

		TextPopupMenu.editKillerButton.invalidate();
		TextPopupMenu.textMenu.invalidate();
		TextPopupMenu.textPopupLayout.invalidate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than OK, such as a cancelled picker or camera, are ignored.
		if (resultCode == RESULT_OK) {
			if (resultCode == RESULT_OK && requestCode == 2) {
				String fname = DecoHelper.getImagePath(this, data);

				showTrimDialog(fname);
			}
			// The camera file is inserted into the media store before trimming; failures there are
			// only printed and trimming still opens.
			if (resultCode == RESULT_OK && requestCode == 1) {
				try {
					ContentResolver contentResolver = this.getContentResolver();
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
					values.put(MediaStore.Images.Media.DATA, DrawPageActivity.photo_uri.getPath());
					contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				} catch (Exception e) {
					e.printStackTrace();
				}

				showTrimDialog(DrawPageActivity.photo_uri.getPath());
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		currentActivity = this;
		// The window feature and theme are set before super.onCreate and setContentView, which is
		// when they must be requested.
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setTheme(R.style.ActionBarTheme);

		DrawableManager manager = new DrawableManager();
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bar_logo));
		actionBar.setIcon(
				manager.resizeDrawable(this, getResources().getDrawable(R.drawable.bar_title_logo), (int) getResources().getDimension(R.dimen.actionbar_height), 0.35));
		actionBar.setTitle(null);

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.decopagehdrd);

		baseContext = this.getBaseContext();
		DrawPageActivity.mainHandler = new Handler();
		DrawPageActivity.touchCount = 0;
		this.gestureDetector = new GestureDetector(this, this.gestureListener);
		this.historyPrefs = this.getSharedPreferences("decohistory", Context.MODE_PRIVATE);
		this.screenDisplay = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		DrawPageActivity.display_metrics = new DisplayMetrics();
		this.screenDisplay.getMetrics(DrawPageActivity.display_metrics);
		this.screenWidth = DrawPageActivity.display_metrics.widthPixels;
		this.screenHeight = DrawPageActivity.display_metrics.heightPixels;
		this.draftId = this.getIntent().getIntExtra("id", -1);
		this.photoPath = this.getIntent().getStringExtra("path");

		decoMode = this.getIntent().getBooleanExtra("decoPage", true);
		canvasWidth = this.getIntent().getIntExtra("width", this.screenWidth);
		canvasHeight = this.getIntent().getIntExtra("height", this.screenHeight);
		this.resumeDraft = this.getIntent().getBooleanExtra("useDraft", false);

		// shrink the canvas so that it fits the screen
		float fitScale = 1f;
		// On a 720x1280 screen a 1440x1440 canvas gets 0.5 from the width. The height ratio 0.89
		// is larger, so the canvas becomes 720x720.
		if (canvasWidth > this.screenWidth) {
			fitScale = this.screenWidth / (float) canvasWidth;
		}
		if (canvasHeight > this.screenHeight) {
			if (fitScale > this.screenHeight / (float) canvasHeight) {
				fitScale = this.screenHeight / (float) canvasHeight;
			}
		}
		// A canvas that already fits is scaled up until one side meets the screen. 360x360 gets
		// 720/360 = 2, the height ratio 3.56 is larger, so it becomes 720x720.
		if (fitScale == 1f) {
			fitScale = this.screenWidth / (float) canvasWidth;
			if (fitScale > this.screenHeight / (float) canvasHeight) {
				fitScale = this.screenHeight / (float) canvasHeight;
			}
		}
		if (fitScale != 1) {
			canvasWidth = (int) (canvasWidth * fitScale);
			canvasHeight = (int) (fitScale * canvasHeight);
		}

		// Menu cells are 68dp wide unless more than six would fit. At density 2 on a 720 wide
		// screen that is 136 px, five cells. Where more than six fit, the width minus 30dp is
		// split into six.
		this.cellWidth = (int) (68.0F * DrawPageActivity.display_metrics.density);
		if (this.screenWidth / this.cellWidth > 6) {
			this.cellWidth = (this.screenWidth - ((int) (30.0F * DrawPageActivity.display_metrics.density))) / 6;
		}
		// Cells are three quarters as tall as wide, with integer steps: 136 gives 34 * 3 = 102.
		this.cellHeight = (this.cellWidth / 4) * 3;
		// menuLists.size() is read at this moment to count menu rows.
		drawHeightGap = (int) (this.screenHeight - (DrawPageActivity.menuLists.size() * this.cellHeight)
				- getResources().getDimension(R.dimen.actionbar_height_with_shadow));
		this.logTag = decoMode ? "DecoPage" : "Collage";
		DrawPageActivity.tracker = GoogleAnalyticsTracker.getInstance();
		DrawPageActivity.tracker.startNewSession("UA-XXXXXXXX-X", this);
		DrawPageActivity.tracker.trackPageView("/" + this.logTag);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// download fonts
		DownloadManager downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri eplmerUri = Uri.parse(AppConstants.address("https://fonts.example/font/elmerp.ttf"));
		Uri chalkUri = Uri.parse(AppConstants.address("https://fonts.example/font/chalkdust.ttf"));
		Uri japUri = Uri.parse(AppConstants.address("https://fonts.example/font/jap.ttf"));
		Uri kavalerUri = Uri.parse(AppConstants.address("https://fonts.example/font/kavalerkursive.ttf"));
		Uri snellUri = Uri.parse(AppConstants.address("https://fonts.example/font/snell.ttf"));
		DownloadManager.Request eplmerRequest = new DownloadManager.Request(eplmerUri);
		eplmerRequest.setTitle("font1");
		eplmerRequest.setDescription("download!");
		DownloadManager.Request chalkRequest = new DownloadManager.Request(chalkUri);
		chalkRequest.setTitle("font2");
		chalkRequest.setDescription("download!");
		DownloadManager.Request japRequest = new DownloadManager.Request(japUri);
		japRequest.setTitle("font3");
		japRequest.setDescription("download!");
		DownloadManager.Request kavalerRequest = new DownloadManager.Request(kavalerUri);
		kavalerRequest.setTitle("font4");
		kavalerRequest.setDescription("download!");
		DownloadManager.Request snellRequest = new DownloadManager.Request(snellUri);
		snellRequest.setTitle("font5");
		snellRequest.setDescription("download!");
		// Only storage mode 3 writes the fonts into the MelsaVel folder, which the text menu later
		// checks.
		switch (this.storageMode) {
		case 3:
			String pathName = (Build.VERSION_CODES.KITKAT > Build.VERSION.SDK_INT ? Environment.getExternalStorageDirectory().getAbsolutePath() : this
					.getExternalFilesDir(null).getAbsolutePath()) + "/MelsaVel";
			new File(pathName).mkdirs();
			eplmerRequest.setDestinationUri(Uri.fromFile(new File(pathName, "elmerp.ttf")));
			chalkRequest.setDestinationUri(Uri.fromFile(new File(pathName, "chalkdust.ttf")));
			japRequest.setDestinationUri(Uri.fromFile(new File(pathName, "jap.ttf")));
			kavalerRequest.setDestinationUri(Uri.fromFile(new File(pathName, "kavalerkursive.ttf")));
			snellRequest.setDestinationUri(Uri.fromFile(new File(pathName, "snell.ttf")));
			break;
		default:
			break;
		}

		// The downloads run without a running notification and stay out of the downloads list.
		eplmerRequest.setShowRunningNotification(false);
		eplmerRequest.setVisibleInDownloadsUi(false);
		chalkRequest.setShowRunningNotification(false);
		chalkRequest.setVisibleInDownloadsUi(false);
		japRequest.setShowRunningNotification(false);
		japRequest.setVisibleInDownloadsUi(false);
		kavalerRequest.setShowRunningNotification(false);
		kavalerRequest.setVisibleInDownloadsUi(false);
		snellRequest.setShowRunningNotification(false);
		snellRequest.setVisibleInDownloadsUi(false);
		// All five fonts are enqueued on every onCreate. The text menu applies them only once all
		// five files exist.
		final long eplmerDownloadId = downloadManager.enqueue(eplmerRequest);
		final long chalkDownloadId = downloadManager.enqueue(chalkRequest);
		final long japDownloadId = downloadManager.enqueue(japRequest);
		final long kavalerDownloadId = downloadManager.enqueue(kavalerRequest);
		final long snellDownloadId = downloadManager.enqueue(snellRequest);

		Log.d("DownloadManagerSample", "Start Download download Id = " + eplmerDownloadId);
		Log.d("DownloadManagerSample", "Start Download download Id = " + chalkDownloadId);
		Log.d("DownloadManagerSample", "Start Download download Id = " + japDownloadId);
		Log.d("DownloadManagerSample", "Start Download download Id = " + kavalerDownloadId);
		Log.d("DownloadManagerSample", "Start Download download Id = " + snellDownloadId);

		SharedPreferences prefs = this.getSharedPreferences("token", Context.MODE_PRIVATE);

		// Empty until the first pen click saves "end", which handleMenuClick uses to show the pen
		// tutorial once.
		this.tutorialState = prefs.getString("tuto002", "");

		// first-run tutorial screen
		boolean isFirstTutorial = prefs.getBoolean("first_tutorial", true);
		if (isFirstTutorial == true) {
			LinearLayout tutorialScreen = (LinearLayout) findViewById(R.id.first_tutorial);
			if (tutorialScreen != null) {
				tutorialScreen.setVisibility(View.VISIBLE);
			}
		}

		// The screen class is computed from the raw display size, not from the fitted canvas.
		screenClass = screenClassOf(DrawPageActivity.display_metrics.densityDpi, this.screenWidth, this.screenHeight);

		this.titleBar = (RelativeLayout) this.findViewById(R.id.titlebar);

		this.allLayer = (FrameLayout) this.findViewById(R.id.decopage_alllayer);
		this.drawLayer = (FrameLayout) this.findViewById(R.id.decopage_framelayout);

		DrawPageActivity.backgroundView = (ImageView) this.findViewById(R.id.collageImageViewBase2);
		DrawPageActivity.frameView = (ImageView) this.findViewById(R.id.collageFrame);

		this.drawSpace = (FrameLayout) this.findViewById(R.id.draw_space);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.drawSpace.getLayoutParams();
		layoutParams.width = canvasWidth;
		layoutParams.height = canvasHeight;
		this.drawSpace.setLayoutParams(layoutParams);
		RelativeLayout baseLayout = (RelativeLayout) this.findViewById(R.id.base_layout);

		// Deco mode adds the pen size controls with size 3 selected, and sets the starting widths
		// of 10 and 15 that startPen uses.
		if (decoMode) {
			this.getLayoutInflater().inflate(R.layout.decopage_subfooter_menu, baseLayout);
			final ImageView pensize = (ImageView) this.findViewById(R.id.pensize);
			pensize.setImageResource(R.drawable.pen_selectsize3);
			pensize.setOnClickListener(new PenSizeButtonListener(this));
			final ImageView pensize1 = (ImageView) this.findViewById(R.id.pensize1);
			final ImageView pensize2 = (ImageView) this.findViewById(R.id.pensize2);
			final ImageView pensize3 = (ImageView) this.findViewById(R.id.pensize3);
			final ImageView pensize4 = (ImageView) this.findViewById(R.id.pensize4);

			pensize1.setOnClickListener(new PenSize1Listener(this, pensize, pensize1, pensize2, pensize3, pensize4));
			pensize2.setOnClickListener(new PenSize2Listener(this, pensize, pensize1, pensize2, pensize3, pensize4));
			pensize3.setOnClickListener(new PenSize3Listener(this, pensize, pensize1, pensize2, pensize3, pensize4));
			pensize4.setOnClickListener(new PenSize4Listener(this, pensize, pensize1, pensize2, pensize3, pensize4));

			// initial selection signs of the pens
			pensize1.setImageResource(R.drawable.pen_size1_off);
			pensize2.setImageResource(R.drawable.pen_size2_off);
			pensize3.setImageResource(R.drawable.pen_size3_on);
			pensize4.setImageResource(R.drawable.pen_size4_off);

			this.penWidth = 10;
			this.penWidth2 = 15;
		}

		if (decoMode) {
			this.getLayoutInflater().inflate(R.layout.decopage_footer_menu, baseLayout);
		} else {
			this.getLayoutInflater().inflate(R.layout.collage_footer_menu, baseLayout);
		}
		// Collage mode empties drawLayer before setupDrawArea adds its items.
		if (!decoMode) {
			this.drawLayer.removeAllViews();
		}
		this.setupDrawArea();

		if (decoMode) {
			this.penFooter = (LinearLayout) this.findViewById(R.id.penfooter);
			this.penFooter.setVisibility(View.GONE);
			this.penContainer = (LinearLayout) this.findViewById(R.id.penContainer);
			this.penContainer.setVisibility(View.GONE);

			this.penContainer2 = (LinearLayout) this.findViewById(R.id.penContainer2);
			korokoroWidth = (int) (54.0F * DrawPageActivity.display_metrics.density);
		}

		this.filesPath = new StringBuilder();
		this.filesPath.append(this.getFilesDir().getPath());
		this.filesPath.append("/");

		// The locale string picks which menu file name is appended to the app's files directory
		// path; unknown locales use the English file.
		final String currentLocale = this.getString(R.string.locale).toUpperCase();
		if (currentLocale.equals(DecoMenuFile.JA.toString())) {
			this.filesPath.append(DecoMenuFile.JA.fileName);
		} else if (currentLocale.equals(DecoMenuFile.KO.toString())) {
			this.filesPath.append(DecoMenuFile.KO.fileName);
		} else if (currentLocale.equals(DecoMenuFile.TH.toString())) {
			this.filesPath.append(DecoMenuFile.TH.fileName);
		} else if (currentLocale.equals(DecoMenuFile.ZH.toString())) {
			this.filesPath.append(DecoMenuFile.ZH.fileName);
		} else {
			this.filesPath.append(DecoMenuFile.EN.fileName);
		}
		this.footerMenu = (LinearLayout) this.findViewById(R.id.footer_menu);

		if (decoMode) {
			// Both pen panels sit one menu cell above the bottom, clear of the footer's top-level
			// row.
			LinearLayout.LayoutParams baseparams2 = (LinearLayout.LayoutParams) this.penContainer2.getLayoutParams();

			baseparams2.bottomMargin = this.cellHeight;
			this.penContainer2.setLayoutParams(baseparams2);
			FrameLayout.LayoutParams baseparams = (FrameLayout.LayoutParams) this.penFooter.getLayoutParams();

			baseparams.bottomMargin = this.cellHeight;
			this.penFooter.setLayoutParams(baseparams);
		}
		// Loader id 1 reads the menu file. Bitmap loads use id 0, so the two do not collide.
		this.getSupportLoaderManager().initLoader(1, null, this.stringLoaderCallbacks);

		this.sozaiGrid = new GridView(this.getApplicationContext());
		this.sozaiGrid.setScrollbarFadingEnabled(false);
		this.sozaiGrid.setOnItemClickListener(new SozaiItemClickListener(this));

		// The draw mode button is created only when the canvas is at least as tall as the space
		// above the footer.
		if (drawHeightGap <= canvasHeight) {
			this.draw_mode = new Button(this);
			this.draw_mode.setBackgroundResource(R.drawable.change_draw_mode_bg);
			this.draw_mode.setText(getString(R.string.change_draw_mode));
			this.draw_mode.setTextColor(Color.WHITE);
			this.draw_mode.setTextSize(this.getResources().getDimension(R.dimen.change_draw_mode_btn_font));
			this.draw_mode.setOnClickListener(new PenButtonListener(this));
			this.draw_mode.setOnTouchListener(new MovableItemTouchListener(this));

			int length = this.getResources().getDimensionPixelSize(R.dimen.change_draw_mode_btn);
			this.draw_mode.setWidth(length);
			this.draw_mode.setHeight(length);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(length, length);
			int margin = this.getResources().getDimensionPixelSize(R.dimen.change_draw_mode_btn_default_margin);
			// The bottom margin keeps the button one cell plus margin above the bottom; penStamp
			// resets it to this value.
			params.setMargins(0, 0, margin, this.cellHeight + margin);
			params.gravity = android.view.Gravity.BOTTOM | android.view.Gravity.RIGHT;

			this.draw_mode.setLayoutParams(params);

			this.allLayer.addView(this.draw_mode);
		}

		// Collage mode uses fixed buttons for adding photos, background and undo, each sized to a
		// third of the screen width.
		if (!decoMode) {
			final ImageView add_photo = (ImageView) this.findViewById(R.id.add_photo);
			add_photo.setImageResource(R.drawable.button_photoplus);
			add_photo.setOnTouchListener(new PressHighlightListener());
			add_photo.setLayoutParams(this.buildRelativeParams(R.drawable.button_photoplus));
			((RelativeLayout) add_photo.getParent()).setLayoutParams(this.buildLinearParams(R.drawable.button_photoplus));
			add_photo.setOnClickListener(new AddPhotoClickListener(this));

			final ImageView add_background = (ImageView) this.findViewById(R.id.background);
			add_background.setImageResource(R.drawable.button_haikei);
			add_background.setOnTouchListener(new PressHighlightListener());
			add_background.setLayoutParams(this.buildRelativeParams(R.drawable.button_haikei));
			((RelativeLayout) add_background.getParent()).setLayoutParams(this.buildLinearParams(R.drawable.button_haikei));
			add_background.setOnClickListener(new BackgroundButtonListener(this));

			final ImageView modoru = (ImageView) this.findViewById(R.id.modoru);
			modoru.setImageResource(R.drawable.button_modoru);
			modoru.setLayoutParams(this.buildRelativeParams(R.drawable.button_modoru));
			((RelativeLayout) modoru.getParent()).setLayoutParams(this.buildLinearParams(R.drawable.button_modoru));
			modoru.setOnTouchListener(new PressHighlightListener());
			modoru.setOnClickListener(new UndoButtonListener(this));
		}
		this.movableMenu = (LinearLayout) this.findViewById(R.id.movablemenu);
		// With nothing pending this only hides the pen panels through penStamp in deco mode, and
		// hides the movable menu in both modes.
		this.finishPendingPen();
		this.filterIcon = new ImageView(this);
		this.filterIcon.setImageResource(R.drawable.decomenu_filter_off);
		this.filterIcon.setOnTouchListener(new PressHighlightListener());
		this.filterIcon.setOnClickListener(new FilterIconListener(this));

		this.cutIcon = new ImageView(this);
		this.cutIcon.setImageResource(R.drawable.button_cut);
		this.cutIcon.setOnTouchListener(new PressHighlightListener());
		this.cutIcon.setOnClickListener(new CutIconListener(this));

		this.trashIcon = new ImageView(this);
		this.trashIcon.setImageResource(R.drawable.photomenu_gomi_beige);
		this.trashIcon.setOnTouchListener(new PressHighlightListener());
		this.trashIcon.setOnClickListener(new TrashIconListener(this));

		this.frontIcon = new ImageView(this);
		this.frontIcon.setImageResource(R.drawable.photomenu_zenmen_beige);
		this.frontIcon.setOnTouchListener(new PressHighlightListener());
		this.frontIcon.setOnClickListener(new FrontIconListener(this));

		// The filter icon exists only in deco mode, so onItemTouch's filter visibility changes
		// have no effect in collage mode.
		if (decoMode) {
			this.movableMenu.addView(this.filterIcon);
		}
		this.movableMenu.addView(this.cutIcon);
		this.movableMenu.addView(this.trashIcon);
		this.movableMenu.addView(this.frontIcon);
	}

	/**
	 * backDialogId is shown for back and home, clearDialogId for the delete menu item.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		// Ids other than the two known ones return null, so no dialog is shown.
		AlertDialog dialog;
		switch (id) {
		case backDialogId:
			dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.deleteinalbum)
					.setMessage(R.string.deco_back).setPositiveButton("OK", new BackOkListener(this))
					.setNegativeButton("cancel", new BackCancelListener(this)).create();
			break;
		case clearDialogId:
			dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.deleteinalbum)
					.setMessage(R.string.decopage_init).setPositiveButton("OK", new AllClearOkListener(this))
					.setNegativeButton("cancel", new AllClearCancelListener(this)).create();
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		DrawableManager manager = new DrawableManager();
		ActionBar actionBar = getSupportActionBar();
		int height = actionBar.getHeight();
		// Before layout the action bar reports height 0, so the theme's actionBarSize is used
		// instead.
		if (height == 0) {
			final TypedValue value = new TypedValue();
			if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
				height = TypedValue.complexToDimensionPixelSize(value.data, this.getResources().getDisplayMetrics());
			}
		}
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setBackgroundDrawable(new DrawableManager().resizeDrawable(this, this.getResources().getDrawable(R.drawable.bar_logo), height, 1.0));
		this.getSupportMenuInflater().inflate(R.menu.decomenu, menu);
		// The first four menu items get icons resized to 70% of the bar height, so the menu must
		// define at least four.
		for (int i = 0; i < 4; i++) {
			MenuItem itemm = menu.getItem(i);
			itemm.setIcon(manager.resizeDrawable(this, itemm.getIcon(), height, 0.7));
		}
		// Storing the menu turns on saveEditState, which does nothing before this point.
		this.optionsMenu = menu;
		this.optionsMenu.getItem(this.menuIndex0).setVisible(true);
		this.optionsMenu.getItem(this.menuIndex1).setVisible(true);
		this.optionsMenu.getItem(this.menuIndex2).setVisible(true);

		return true;
	}

	@Override
	protected void onDestroy() {
		// Releases the shared menu data and empties menuLists, since both are static and would
		// otherwise outlive the screen.
		super.onDestroy();
		if (menuData != null) {
			menuData.release();
		}
		menuData = null;
		menuLists.clear();

		// The history container is detached before the canvas is cleared.
		this.historyManager.detachContainer();
		this.clearDrawing();
		this.resetCanvas();
		DrawPageActivity.tracker.dispatch();
		DrawPageActivity.tracker.stopSession();

		PageHelper.recycleImage(DrawPageActivity.backgroundView);
		DrawPageActivity.backgroundView = null;
		PageHelper.recycleImage(DrawPageActivity.frameView);
		DrawPageActivity.frameView = null;

		cleanupView(this.findViewById(R.id.base_layout));

		if (this.items != null) {
			this.items.clear();
			this.items = null;
		}
		if (this.editHistory != null) {
			this.editHistory.close();
		}
		System.gc();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.windowManager != null && this.trim != null) {
				this.trim = null;
			} else if (this.footerMenu.getChildCount() > 1) {
				this.closeMenuLevel();
			} else {
				showDialog(backDialogId);
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();

		Log.v("click", "click");
		if (id == android.R.id.home) {
			this.showDialog(backDialogId);
		} else if (id == R.id.menu_save) {
			DrawPageActivity.tracker.trackEvent(this.logTag, "Save", null, 1);

			// Pending pen and korokoro work is committed so the saved image and history include
			// it.
			this.finishPendingPen();
			this.commitKorokoro();

			if (isSdCardMounted()) {
				if (this.progressDialog != null) {
					this.progressDialog.dismiss();
				}

				this.progressDialog = new ProgressDialog(this);
				this.progressDialog.setMessage(this.getString(R.string.processing_message));
				this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				this.progressDialog.setCanceledOnTouchOutside(false);

				this.progressDialog.show();

				// The save starts on a background thread through DelayedLoaderStarter once the
				// progress dialog is up; without mounted storage nothing happens.
				new Thread(new DelayedLoaderStarter(this)).start();
			}
		} else if (id == R.id.menu_delete) {
			// Delete-all closes the open menu level before asking for confirmation.
			this.closeMenuLevel();
			DrawPageActivity.tracker.trackEvent("DecoPage", "AllClear", null, 1);
			this.showDialog(clearDialogId);
		} else if (id == R.id.menu_undo) {
			DrawPageActivity.tracker.trackEvent("DecoPage", "Undo", null, 1);
			// Undo and redo commit pending work first, so the step acts on a complete history,
			// then collapse the menu.
			this.finishPendingPen();
			this.commitKorokoro();
			this.closeMenuLevel();
			this.undo();
		} else if (id == R.id.menu_redo) {
			this.finishPendingPen();
			this.commitKorokoro();
			this.closeMenuLevel();
			this.redo();
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		this.gestureDetector.onTouchEvent(event);
		boolean result = this.onItemTouch(v, event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			Log.d("DecoPage.java", "TOUCH ACTION_UP");
			DrawPageActivity.touchReleased = true;
			// The dialog is non-cancelable, so the user waits for the task.
			if (DrawPageActivity.touchCount > 10) {
				if (this.progressDialog != null) {
					this.progressDialog.dismiss();
				}

				this.progressDialog = new ProgressDialog(this);
				this.progressDialog.setMessage(this.getString(R.string.processing_message));
				this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				this.progressDialog.setCanceledOnTouchOutside(false);
				this.progressDialog.setCancelable(false);

				this.progressDialog.show();
			}
			this.getApplicationContext();
			new TouchSaveTask(this).execute(new Boolean[0]);
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.closeMenuLevel();
		return false;
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		if (this.firstFocus) {
			this.firstFocus = false;
		}
	}

	/**
	 * Hides the pen panels and, when a stroke is pending, turns the pen layer into a PEN item
	 * recorded with its bitmap. Pen touch handling is then removed from penView and the draw mode
	 * button is put back at its default margin.
	 */
	public void penStamp(final View displayedMenu) {
		this.penContainer.setVisibility(View.GONE);
		this.penContainer2.setVisibility(View.GONE);
		this.penFooter.setVisibility(View.GONE);

		// penBitmap is taken over and nulled, so startPen will not recycle a bitmap that now
		// belongs to an item.
		if (this.penPending && this.penBitmap != null) {
			this.penPending = false;

			PageTarget item = null;

			Bitmap waitingPen = this.penBitmap;
			this.penBitmap = null;

			Bitmap strokeBitmap = null;
			try {
				// In two-colour mode the main stroke is drawn over the secondary layer, and the
				// merged bitmap becomes the item while the main bitmap is recycled.
				if (this.penColor2 != 0) {
					// two-color mode: merge the main stroke onto the secondary layer
					strokeBitmap = this.penBitmap2;
					this.penCanvas = new Canvas(strokeBitmap);
					this.penCanvas.drawBitmap(waitingPen, 0, 0, this.penPaint);
					this.penBitmap2 = null;
				}

				// The item is added before its bitmap is set, so the out-of-memory path can clear
				// it through item.view.
				ImageView imageView = this.createDecoView();
				item = this.addItem(ItemType.PEN, imageView, null);

				if (this.penView != null) {
					this.penView.setImageBitmap(null);
				}
				if (this.penView2 != null) {
					this.penView2.setImageBitmap(null);
				}
				// Either the merged bitmap or the single layer becomes the item image; the unused
				// main bitmap is recycled only in the merged case.
				if (strokeBitmap != null) {
					waitingPen.recycle();
					waitingPen = null;
					this.penCanvas = null;
					imageView.setImageBitmap(strokeBitmap);
				} else {
					imageView.setImageBitmap(waitingPen);
				}
				imageView.setScaleType(ImageView.ScaleType.MATRIX);
				Matrix matrix = imageView.getImageMatrix();
				// setScale replaces the 0.99 scale from createDecoView, so the stroke lines up
				// with where it was drawn on the canvas.
				matrix.setScale(1.00001f, 1.00001f);
				imageView.setImageMatrix(matrix);
				if (strokeBitmap != null) {
					this.historyManager.addActionWithData(item.page, null, imageView, this.items.indexOf(item), ActionType.PEN,
							imageView.getImageMatrix(), strokeBitmap);
					this.saveEditState();
				} else {
					this.historyManager.addActionWithData(item.page, null, imageView, this.items.indexOf(item), ActionType.PEN,
							imageView.getImageMatrix(), waitingPen);
					this.saveEditState();
				}

			} catch (final OutOfMemoryError e) {
				// Out of memory clears the pen views and the new item's image and recycles both
				// layers, leaving an empty item in place.
				if (this.penView != null) {
					this.penView.setImageBitmap(null);
				}
				if (this.penView2 != null) {
					this.penView2.setImageBitmap(null);
				}
				if (item != null && item.view != null) {
					item.view.setImageBitmap(null);
				}

				if (waitingPen != null && !waitingPen.isRecycled()) waitingPen.recycle();
				if (strokeBitmap != null && !strokeBitmap.isRecycled()) strokeBitmap.recycle();
				this.penCanvas = null;
				this.showOutOfMemory();
			}

			// The pen session ends with penActive 0, whether or not the commit succeeded.
			System.gc();
			this.penActive = 0;

		} else {
			// With nothing pending, the flag is still cleared.
			this.penPending = false;
		}

		if (this.penView != null) {
			this.penView.setOnTouchListener(null);
		}
		// The draw mode button returns to the same margins onCreate gave it.
		if (this.draw_mode != null) {
			final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.draw_mode.getLayoutParams();
			int margin = this.getResources().getDimensionPixelSize(R.dimen.change_draw_mode_btn_default_margin);
			params.setMargins(0, 0, margin, this.cellHeight + margin);
			this.draw_mode.setLayoutParams(params);
			this.draw_mode.invalidate();
		}
	}

	/**
	 * Dismisses and forgets the filter popup if open.
	 */
	public void quitDecoMenuFilter(final View v) {
		if (this.filterMenu != null) {
			this.filterMenu.dismiss();
			this.filterMenu = null;
		}
	}

	public void quitDecoMenuPhoto(final View v) {
		if (this.photoMenu != null) {
			this.photoMenu.dismiss();
			this.photoMenu = null;
		}
	}

	public void quitDecoMenuText(final View v) {
		if (this.textMenu != null) {
			this.textMenu.dismiss();
			this.textMenu = null;
		}
	}

	/**
	 * Cancels any crop in progress before dismissing the trim popup, then forgets it.
	 */
	public void quitDecoMenuTrim(final View v) {
		if (this.trimMenu != null) {
			if (this.trimMenu.cropView != null) {
				this.trimMenu.cropView.cancelCrop();
			}
			this.trimMenu.dismiss();
			this.trimMenu = null;
		}
	}

	public void quitDecoMenuTutorialPen(final View v) {
		if (this.tutorialMenu != null) {
			this.tutorialMenu.dismiss();
			this.tutorialMenu = null;
		}
	}

	/**
	 * Cancels the current crop but keeps the trim popup open; trimMenu must be open.
	 */
	public void trimCancel(final View v) {
		DrawPageActivity.tracker.trackEvent("Trim", "trimCancel", null, 1);
		this.trimMenu.cropView.cancelCrop();
	}

	public void trimClose(final View v) {
		DrawPageActivity.tracker.trackEvent("Trim", "trimClose", null, 1);
		this.quitDecoMenuTrim(v);
	}

	/**
	 * Replaces the selected view's bitmap with the cropped one, recycles the old bitmap, and
	 * records TRIMMING with the new bitmap for redo. The selected view must be a tracked item with
	 * a bitmap.
	 */
	public void trimOK(final View v) {
		DrawPageActivity.tracker.trackEvent("Trim", "trimOK", null, 1);

		Bitmap bitmap = this.trimMenu.cropView.getCroppedBitmap();
		ImageView imageView = this.selectedView;
		PageTarget item = this.findItem(imageView);
		Bitmap previousBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		// A crop that returns the same bitmap changes nothing and records nothing.
		if (bitmap != previousBitmap) {
			imageView.setImageBitmap(null);
			imageView.setImageDrawable(null);
			previousBitmap.recycle();
			imageView.setImageBitmap(bitmap);
			imageView.invalidate();
			this.historyManager.addAction(item.page, item.filter, imageView, this.items.indexOf(item), ActionType.TRIMMING,
					bitmap);
			this.saveEditState();
		}
		// The popup is dismissed but trimMenu keeps its reference, unlike quitDecoMenuTrim.
		this.trimMenu.dismiss();
		Log.d("DecoPage.java", "trimOK() end");
	}
}
