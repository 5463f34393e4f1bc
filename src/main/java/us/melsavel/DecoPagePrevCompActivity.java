/*
 * Shows a finished page image in a preview and lets the user share it, go to other screens, or
 * pick a crop shape over it before the drawing screen opens for decoration or collage. The image
 * path and page id come from the launching intent. A single loader id 0 decodes the bitmap, and
 * its "flg" argument decides where the result goes: 1 (from onCreate) fills the preview, 0 (from
 * setupTrimView) fills the crop view. The crop overlay is a separate window added through
 * WindowManager, and a non-null trimView marks it as shown; the back key and the cancel button
 * rely on this. The preview bitmap is kept in pageBitmap so the overlay can reuse it without a
 * second decode.
 */
package us.melsavel;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;

import us.melsavel.draw.DrawPageActivity;
import us.melsavel.draw.TrimView;
import us.melsavel.gallery.AlbumGallery;
import us.melsavel.task.ImageLoader;
import us.melsavel.util.DrawableManager;

public class DecoPagePrevCompActivity extends SherlockFragmentActivity {

	// GoogleAnalytics
	GoogleAnalyticsTracker analyticsTracker;

	/**
	 * Path of the image file from the "path" extra; it is read by the loader, the share action and
	 * each intent that opens the drawing screen.
	 */
	String imagePath;
	Activity activity;
	public ProgressDialog progressDialog;

	private String mimeType = "image/png";

	private Button okButton;
	private Button cancelButton;

	/**
	 * Page id from the "id" extra, or -1 when the extra is absent, in which case no comment is
	 * read from the database.
	 */
	private int pageId;

	WindowManager windowManager;

	/**
	 * Non-null only while the crop overlay is shown; the cancel button and the back key set it
	 * back to null after removing the overlay.
	 */
	TrimView trimView = null;

	/**
	 * Bitmap shown in the preview, set when the flag 1 load finishes; the crop overlay reuses it
	 * and onDestroy recycles it.
	 */
	Bitmap pageBitmap;

	/**
	 * Set when a stored comment is shown; without a comment the preview image gets one extra
	 * padding of height.
	 */
	boolean hasComment = false;

	ImageButton squareButton, rectButton;
	/**
	 * Which crop-shape button is selected; setTrimMode reads squareSelected to choose the mode.
	 */
	boolean squareSelected, rectSelected;

	/**
	 * Static, so it is created once and shared by all instances; it posts the preview bitmap into
	 * the crop view on the thread that created it.
	 */
	private static Handler uiHandler;

	DisplayMetrics displayMetrics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		analyticsTracker = GoogleAnalyticsTracker.getInstance();
		analyticsTracker
				.startNewSession(
						"UA-XXXXXXXX-X",
						this);

		this.setTheme(R.style.ActionBarTheme);
		this.setContentView(R.layout.deco_prev_complete);

		activity = this;

		if (uiHandler == null)
			uiHandler = new Handler();

		// 下部ボタンにタッチリスナーを設定
		((ImageView) this.findViewById(R.id.share_to_other_apps_btn))
				.setOnTouchListener(new PressHighlightListener());
		((ImageView) this.findViewById(R.id.more_deco_btn))
				.setOnTouchListener(new PressHighlightListener());
		((ImageView) this.findViewById(R.id.more_collage_btn))
				.setOnTouchListener(new PressHighlightListener());
		((ImageView) this.findViewById(R.id.show_album_btn))
				.setOnTouchListener(new PressHighlightListener());
		((ImageView) this.findViewById(R.id.go_top_btn))
				.setOnTouchListener(new PressHighlightListener());

		final Intent intent = getIntent();

		// 画像ファイルのパスを取得する
		imagePath = intent.getStringExtra("path");

		pageId = intent.getIntExtra("id", -1);

		// display size
		Display disp = ((WindowManager) this.getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		this.displayMetrics = new DisplayMetrics();
		disp.getMetrics(displayMetrics);

		// Any dialog still open is dismissed before a new one is shown; the loader callbacks
		// dismiss and clear it when loading ends or is reset.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.processing_message));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.show();

		final Bundle params = new Bundle();
		// Flag 1 makes onLoadFinished size the decoded bitmap into the preview image view.
		params.putInt("flg", 1);
		getSupportLoaderManager().initLoader(0, params, loaderCallbacks);

		// DBからコメントを読み込み、セットする
		if (this.pageId != -1) {
			// DBのオブジェクトを取得する
			MelsavelDatabaseHelper
					.getInstance(this.getApplicationContext());
			String comment = MelsavelDatabaseHelper.getImageText(pageId);
			TextView commentText = (TextView) this.findViewById(R.id.comment);
			// An empty or null comment leaves the text view as laid out and hasComment false.
			if (!TextUtils.isEmpty(comment)) {
				commentText.setText(comment);
				commentText.setVisibility(TextView.VISIBLE);
				hasComment = true;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar actionBar = getSupportActionBar();
		DrawableManager drawableManager = new DrawableManager();

		int barHeight = actionBar.getHeight();

		// Sherlockのバーにアイコンを適用
		Drawable res = getResources().getDrawable(R.drawable.bar_title_logo);
		Log.v("barHeight", barHeight + "");
		// The bar height is passed to resizeDrawable with 0.5 for the logo icon and with 1 for the
		// bar background.
		res = drawableManager.resizeDrawable(this, res, barHeight, 0.5);
		actionBar.setIcon(res);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(null);
		drawableManager = new DrawableManager();
		res = getResources().getDrawable(R.drawable.bar_logo);
		res = drawableManager.resizeDrawable(this, res, barHeight, 1);
		actionBar.setBackgroundDrawable(res);

		// Returning true lets the menu be displayed.
		return true;

	}

	/**
	 * One callback object serves both loads; loadFlag keeps the "flg" of the load being created,
	 * so onLoadFinished knows where the bitmap goes.
	 */
	private final LoaderCallbacks<Bitmap> loaderCallbacks = new LoaderCallbacks<Bitmap>() {

		final DecoPagePrevCompActivity activity = DecoPagePrevCompActivity.this;
		private int loadFlag;

		@Override
		public final Loader<Bitmap> onCreateLoader(final int id,
				final Bundle args) {

			// Each new loader overwrites loadFlag. Both loads use id 0, and the loader is
			// destroyed when it finishes, so the flag matches the load in progress.
			this.loadFlag = args.getInt("flg");
			// Neither caller puts "isCamera", so getBoolean returns its default of false.
			boolean isCamera = args.getBoolean("isCamera");

			return !TextUtils.isEmpty(activity.imagePath) ? new ImageLoader(
					activity.getApplicationContext(), activity.imagePath,
					2, isCamera)
					: null;
		}

		@Override
		public final void onLoadFinished(final Loader<Bitmap> loader,
				final Bitmap bitmap) {
			// Destroying the finished loader lets a later initLoader with the same id 0 create a
			// fresh loader with new arguments, instead of returning this one with its old flag.
			activity.getSupportLoaderManager().destroyLoader(loader.getId());

			// Flag 0 fills the crop view only if the overlay is still shown; flag 1 fills the
			// preview.
			if (this.loadFlag == 0 && activity.trimView != null) {
				activity.trimView.setImageBitmap(bitmap);
				activity.trimView.invalidate();

			} else if (this.loadFlag == 1) {

				final int MAX_WIDTH = activity.displayMetrics.widthPixels;
				final int MAX_HEIGHT = activity.displayMetrics.heightPixels;

				final ImageView imageView = (ImageView) activity
						.findViewById(R.id.picture);

				int bitmapHeight = bitmap.getHeight();
				int bitmapWidth = bitmap.getWidth();

				int padding = activity.getResources().getDimensionPixelSize(
						R.dimen.deco_prev_comp_img_padding);

				// Width is the screen width minus the side padding on both sides. Height keeps the
				// bitmap's aspect ratio over the width left after the image padding on both sides.
				// Example: screen 720, side padding 20, image padding 10 and bitmap 1320x990 give
				// width 680 and height 660/1320*990 = 495, or 505 without a comment.
				int imageWidth = MAX_WIDTH
						- activity
								.getResources()
								.getDimensionPixelSize(
										R.dimen.deco_prev_comp_activity_side_padding)
						* 2;
				int imageHeight = (int) ((float) (imageWidth - padding * 2)
						/ (float) bitmapWidth * (float) bitmapHeight);
				if (!activity.hasComment)
					imageHeight += padding;

				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView
						.getLayoutParams();
				// New params are created only when the view has none; otherwise the existing ones
				// are resized in place.
				if (params == null)
					params = new LinearLayout.LayoutParams(imageWidth,
							imageHeight);
				else {
					params.width = imageWidth;
					params.height = imageHeight;
				}
				imageView.setLayoutParams(params);
				imageView.setImageBitmap(bitmap);

				// Kept so the crop overlay can show it without a second load.
				activity.pageBitmap = bitmap;
			}
			// The dialog is dismissed for both flags, after either branch runs.
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
				activity.progressDialog = null;
			}
		}

		@Override
		public final void onLoaderReset(final Loader<Bitmap> loader) {
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
				activity.progressDialog = null;
			}
		}
	};

	// 下部のボタンイベント処理

	public void decoBtn(View v) {

		BitmapFactory.Options option = new BitmapFactory.Options();

		BitmapFactory.decodeFile(this.imagePath, option);
		// Opens the drawing screen in decoration mode. "decoPage" true makes the OK handler pass
		// the crop size, and the intent is started only when the overlay's OK button is pressed.
		Intent intent = new Intent(this.getApplicationContext(),
				DrawPageActivity.class);

		intent.putExtra("path", this.imagePath);
		intent.putExtra("decoPage", true);
		intent.putExtra("id", pageId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		setupTrimView(intent);
	}

	public void collageBtn(View v) {
		// Same as decoBtn but with "decoPage" false, so no width or height is added and the
		// collage page view is tracked.
		Intent intent = new Intent(this.getApplicationContext(),
				DrawPageActivity.class);

		intent.putExtra("path", this.imagePath);
		intent.putExtra("decoPage", false);
		intent.putExtra("id", pageId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		setupTrimView(intent);
	}

	/**
	 * Adds the crop overlay window over the screen, wires its shape, OK and cancel buttons to the
	 * given intent, and fills its crop view from pageBitmap or from a new load with flag 0.
	 */
	private void setupTrimView(final Intent intent) {
		this.windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// 背景レイアウトの初期化
		final RelativeLayout layout = (RelativeLayout) this.getLayoutInflater()
				.inflate(R.layout.trim_layout, null);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		// 背景レイアウトにTrimViewを追加
		this.trimView = new TrimView(this.getApplicationContext());

		this.trimView.setLayoutParams(imageParams);
		// Index 0 places the crop view beneath the buttons inflated from the layout.
		layout.addView(this.trimView, 0);

		// 背景レイアウトの設定 最大サイズでアルファ値を高に設定
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		// ウィンドウに背景レイアウトを設定
		this.windowManager.addView(layout, params);

		// レイアウトの再描画を行う
		layout.invalidate();
		// The listeners capture this local because cancel and back set the field to null.
		final TrimView trim = this.trimView;

		// 正方形のボタンを選択したときのイベントリスナーを生成
		this.squareButton = (ImageButton) layout.findViewById(R.id.square_btn);
		this.squareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(final View v) {
				squareSelected = true;
				rectSelected = false;

				squareButton
						.setBackgroundResource(R.drawable.shape_rect_button_selected);

				rectButton.setBackgroundResource(R.drawable.shape_rect_button);

				// With squareSelected just set to true, setTrimMode sets mode 2.
				setTrimMode(squareSelected, trim);
			}
		});

		// 長方形のボタンを選択したときのイベントリスナーを生成
		this.rectButton = (ImageButton) layout.findViewById(R.id.rect_btn);
		this.rectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(final View v) {
				rectSelected = true;
				squareSelected = false;

				squareButton.setBackgroundResource(R.drawable.shape_rect_button);

				rectButton
						.setBackgroundResource(R.drawable.shape_rect_button_selected);

				// Here rectSelected is true and squareSelected false, so setTrimMode sets mode 1,
				// the same as at startup below.
				setTrimMode(rectSelected, trim);
			}
		});

		// 長方形モードで初期化を行う
		this.rectSelected = true;
		this.squareSelected = false;

		// 長方形ボタンを選択されたときと同じ状態にする
		this.rectButton
				.setBackgroundResource(R.drawable.shape_rect_button_selected);
		// レイアウトの再描画を行う
		this.setTrimMode(rectSelected, trim);

		// OKボタンにイベントリスナーを設定
		this.okButton = (Button) layout.findViewById(R.id.ok_btn);
		this.okButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Comparing the cropped bitmap with the plain one decides whether a new file is
				// written or the original path is reused.
				final Bitmap bitmap = trim.getCroppedBitmap();
				final Bitmap orgBitmap = trim.getPlainBitmap();
				final boolean decoPage = intent.getBooleanExtra("decoPage",
						true);

				if (!bitmap.equals(orgBitmap)) {
					if (decoPage) {

						analyticsTracker.trackPageView("/DecoPageActivity");
						intent.putExtra("width", bitmap.getWidth());
						intent.putExtra("height", bitmap.getHeight());

					} else {

						analyticsTracker.trackPageView("/CollageActivity");
					}
					// 保存先のパスを現在時刻をつけて作成
					long dt = System.currentTimeMillis();
					StringBuilder pathBuilder = new StringBuilder();
					// Before KitKat the file goes to the external storage root; from KitKat on it
					// goes to the app's own external files directory. The current time in
					// milliseconds makes the name differ from earlier saves.
					pathBuilder
							.append(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? Environment
									.getExternalStorageDirectory() : activity
									.getExternalFilesDir(null)
									.getAbsolutePath());
					pathBuilder.append("/pic_").append(dt).append(".png");

					// ビットマップを保存
					if (DecoHelper
							.saveBitmap(bitmap, pathBuilder.toString()) == true) {
						// パスをインテントに設定
						intent.putExtra("path", pathBuilder.toString());
						// If saving fails, the drawing screen is not opened, but the overlay is
						// still removed and this screen still finishes below.
						DecoPagePrevCompActivity.this.startActivity(intent);
					}

				} else {
					// デフォルトファイルだった場合、新しい画像ファイルを生成しない
					String path = intent.getStringExtra("path");
					// The uncropped file is passed on unchanged, so its stored EXIF rotation
					// decides the size sent with it.
					int exifRotation = DecoHelper.readExifRotation(path);

					if (decoPage) {
						// Example: a 400x300 bitmap with rotation 90 is passed as width 300 and
						// height 400.
						if (exifRotation == 0 || exifRotation == 180) {
							intent.putExtra("width", bitmap.getWidth());
							intent.putExtra("height", bitmap.getHeight());
						}
						// 90度、270度回転している場合は、幅と高さの値を入れ替える
						else {
							intent.putExtra("width", bitmap.getHeight());
							intent.putExtra("height", bitmap.getWidth());
						}
					}

					DecoPagePrevCompActivity.this.startActivity(intent);
				}

				// 背景ビューを解放
				trim.setImageBitmap(null);

				// The bitmaps are recycled after the intent is started; the next screen gets only
				// the path and size extras.
				if (windowManager != null)
					windowManager.removeView(layout);

				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				if (orgBitmap != null && !orgBitmap.isRecycled()) {
					orgBitmap.recycle();
				}
				DecoPagePrevCompActivity.this.finish();
			}
		});

		// キャンセルボタンにイベントリスナーを設定
		this.cancelButton = (Button) layout.findViewById(R.id.cancel_btn);
		this.cancelButton
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The preview's own bitmap (pageBitmap) is kept, since the preview still
						// shows it.
						Bitmap bitmap = trim.getPlainBitmap();

						if (bitmap != null && bitmap != pageBitmap && !bitmap.isRecycled()) {
							bitmap.recycle();
						}

						if (windowManager != null)
							windowManager.removeView(layout);
						// The overlay is gone, so the next back press leaves the screen.
						trimView = null;
					}
				});

		// When the preview has already loaded, its bitmap goes straight to the crop view, posted
		// to the handler so it runs after this method returns.
		if (this.pageBitmap != null && !this.pageBitmap.isRecycled()) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					trimView.setImageBitmap(pageBitmap);
					trimView.invalidate();
				}
			});
		}
		else {

			// Otherwise a load with flag 0 is started, and onLoadFinished puts its result into the
			// crop view.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.processing_message));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.show();

			// 画像を読み込むタスクを起動
			final Bundle args = new Bundle();
			args.putInt("flg", 0);
			getSupportLoaderManager().initLoader(0, args, loaderCallbacks);
		}

		// Sets the "path" extra again; the OK handler reads it when no crop was made.
		intent.putExtra("path", this.imagePath);
	}

	/**
	 * Maps the shape choice to the crop view mode: isSquare false gives 0, and isSquare true gives
	 * 2 when squareSelected is set and 1 otherwise.
	 */
	final void setTrimMode(final boolean isSquare, final TrimView trimView) {
		// Trimモードの変更
		if (isSquare) {
			if (this.squareSelected)
				trimView.mode = 2;
			else
				trimView.mode = 1;
		} else {
			trimView.mode = 0;
		}

		trimView.invalidate();

	}

	public void topBtn(View v) {
		// Finishes this screen and returns to the menu, clearing screens above it, with a slide in
		// from the left.
		this.finish();

		Intent intent = new Intent(this.getApplicationContext(),
				MenuActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}

	public void shareOtherApp(View v) {
		// Sends the image file to another app through the system chooser as a file Uri, with read
		// permission granted.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(mimeType);

		// URi形式に変換して渡す
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));

		// 外部アプリに読み込み権限を与える
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// 外部アプリを起動する
		try {
			// If no activity can be started, the exception is caught and the screen stays as it
			// is.
			startActivity(Intent.createChooser(intent,
					getString(R.string.share)));
		} catch (ActivityNotFoundException ex) {
		}
	}

	public void albumBtn(View v) {
		// Finishes this screen and opens the album, clearing screens above it.
		this.finish();
		Intent intent = new Intent(this.getApplicationContext(),
				AlbumGallery.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
	}

	private void goBack() {
		// Finishes this screen and reopens the preview screen for the same page id, with "stack"
		// set to "DecoPage".
		this.finish();
		Intent intent = new Intent();
		intent.putExtra("id", pageId);
		intent.putExtra("stack", "DecoPage");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this.getApplicationContext(),
				DecoPagePrevActivity.class);
		this.startActivity(intent);
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (this.pageBitmap != null) {
			// The isRecycled check keeps the bitmap from being recycled twice.
			if (!pageBitmap.isRecycled()) {
				pageBitmap.recycle();
			}
			pageBitmap = null;
		}

		// Clears the preview image view so it no longer holds the recycled bitmap.
		ImageView iv = (ImageView) findViewById(R.id.picture);
		iv.setImageBitmap(null);
		iv.setImageDrawable(null);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean bol = false;

		switch (keyCode) {
		// 戻るボタンが押された
		case KeyEvent.KEYCODE_BACK:

			// While the overlay is shown, back removes it (the crop view's parent is the overlay
			// layout) and returns false. Otherwise back returns to the preview screen and the key
			// is consumed.
			if (windowManager != null && trimView != null) {
				windowManager.removeView((View) trimView.getParent());
				trimView = null;
				return bol;
			} else {
				this.goBack();
				bol = true;
			}

			break;
		// バックボタン以外が押された場合は通常の処理を行う
		default:
			bol = super.onKeyDown(keyCode, event);
			break;
		}

		return bol;
	}

	/*
	 * TitleBar back Btn
	 */
	public void titleLeftBtn(View v) {
		this.goBack();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		Log.v("click", "click");
		// Only the home button is handled, and every item returns true.
		if (i == android.R.id.home) {
			this.goBack();

		}
		return true;
	}

}
