/*
 * Draws one collage material: a bitmap placed by its image matrix, optionally with a two-layer
 * frame and a scale icon pinned to the bitmap's bottom-right corner. setImageBitmap and
 * setImageMatrix supply what onDraw needs, and each onDraw recomputes the public geometry fields
 * (drawn size, anchor, icon corner points, center) from the current matrix. containsPoint reads
 * the icon points written by onDraw, so it can only be called after at least one draw. The icon
 * image and the screen size fields are static and shared by every instance.
 */
package us.melsavel.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import us.melsavel.R;

/**
 * コラージュページ上に配置される材料を表すビュー.
 * 
 */
public final class MaterialView extends ImageView {

	/** ズーム・縮尺を変更するためのスケールアイコン */
	private static Drawable scaleDrawable;

	/** ペイントオブジェクト */
	private static Paint sharedPaint;

	/** 描画時の幅 */
	public int drawnWidth;

	/** 描画時の高さ */
	public int drawnHeight;

	/** 底点座標 */
	public float[] anchorPoints;

	/** 上端タッチエリア座標 */
	public float[] topHandlePoints;

	/** 右端タッチエリア座標 */
	public float[] rightHandlePoints;

	/** 右上角の座標 */
	public float[] cornerPoints;

	/** 中央の座標 */
	public float[] centerPoint;

	/** 枠線描画の有無 */
	public boolean showBorder = true;
	public boolean centered = true;

	/** 初期向きの傾き */
	public int baseRotation;

	/** Matrixオブジェクト */
	private Matrix matrix = new Matrix();

	/** バウンディングボックスフレームの幅 */
	private int borderWidth;

	/** バウンディングボックスフレーム描画用Paintオブジェクト */
	private Paint borderPaint;

	/**
	 * White 3dp stroke drawn beneath the border.
	 */
	private Paint outlinePaint;

	/** コンテキスト情報を保持する変数 */
	private Context context;

	/** スケール（縮小・拡大）ボタンの幅 */
	private int scaleWidth;

	/** スケール（縮小・拡大）ボタンのサイズ */
	private float scaleSize;

	/**
	 * Set only by setImageBitmap; onDraw draws nothing while it is null.
	 */
	private Drawable drawable;

	/** 描画用画面サイズ */
	private static int displayWidth;

	/**
	 * Filled together with displayWidth, once per process.
	 */
	private static int displayHeight;

	public boolean enabled = true;

	/**
	 * Holds the matrix given to setImageMatrix; onDraw maps every point through it.
	 */
	private Matrix imageMatrix = new Matrix();

	/**
	 * Loads the shared icon from the first instance's context only. scaleWidth assumes
	 * R.drawable.scale decodes to a BitmapDrawable, otherwise the cast throws. scaleSize is 60dp
	 * in pixels, e.g. 120 at density 2.0, and borderWidth is 2dp truncated, e.g. 2 at density
	 * 1.33.
	 */
	public MaterialView(Context context) {
		super(context);
		this.context = context;
		if (scaleDrawable == null) {
			scaleDrawable = context.getResources().getDrawable(R.drawable.scale);
		}
		if (sharedPaint == null) {
			sharedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		this.scaleWidth = ((BitmapDrawable)scaleDrawable).getBitmap().getWidth();
        // アイコンの大きさを60dpとして各解像度へ対応する。
        this.scaleSize = 6.0f * 10 * getDensity();
        this.borderWidth = (int)(2 * getDensity());

        this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.borderPaint.setColor(context.getResources().getColor(R.color.material_forcus_border));
        this.borderPaint.setStrokeWidth(borderWidth);

        this.outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.outlinePaint.setColor(Color.WHITE);
        this.outlinePaint.setStrokeWidth((int)(3 * getDensity()));

        // Screen size is measured by whichever instance first finds it unset.
        if (displayWidth == 0 || displayHeight == 0) {
            WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            displayWidth = dm.widthPixels;
            displayHeight = dm.heightPixels;
        }
	}

	/**
	 * 画面の密度を返す
	 */
	private float getDensity() {
		// Fills DrawPageActivity.display_metrics on first use, so this view and that activity
		// share one cached DisplayMetrics.
		if (DrawPageActivity.display_metrics == null) {
            WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            DrawPageActivity.display_metrics = dm;
        }
        return DrawPageActivity.display_metrics.density;
	}

	/**
	 * 素材に指定座標のタッチ経路エリアが含まれているかを判定する.
	 * @param x X座標
	 * @param y Y座標
	 * @return true:含む / false:含まない
	 */
	public final boolean containsPoint(float x, float y) {
		// Builds the axis-aligned bounding box of the four scale-icon corners set by onDraw
		// (anchor, top and right handles, corner) and tests the point inclusively, so a hit means
		// the touch is on the possibly rotated icon's box, not on the bitmap itself.
		float minX = this.anchorPoints[0];
		if (minX > this.topHandlePoints[0]) {
		    minX = this.topHandlePoints[0];
		}
        if (minX > this.rightHandlePoints[0]) {
            minX = this.rightHandlePoints[0];
        }
        if (minX > this.cornerPoints[0]) {
            minX = this.cornerPoints[0];
        }

        float maxX = this.anchorPoints[0];
        if (maxX < this.topHandlePoints[0]) {
            maxX = this.topHandlePoints[0];
        }
        if (maxX < this.rightHandlePoints[0]) {
            maxX = this.rightHandlePoints[0];
        }
        if (maxX < this.cornerPoints[0]) {
            maxX = this.cornerPoints[0];
        }

        float minY = this.topHandlePoints[1];
        if (minY > this.anchorPoints[1]) {
            minY = this.anchorPoints[1];
        }
        if (minY > this.rightHandlePoints[1]) {
            minY = this.rightHandlePoints[1];
        }
        if (minY > this.cornerPoints[1]) {
            minY = this.cornerPoints[1];
        }

        float maxY = this.rightHandlePoints[1];
        if (maxY < this.cornerPoints[1]) {
            maxY = this.cornerPoints[1];
        }
        if (maxY < this.anchorPoints[1]) {
            maxY = this.anchorPoints[1];
        }
        if (maxY < this.topHandlePoints[1]) {
            maxY = this.topHandlePoints[1];
        }
        Log.d("MaterialView", "x:" + x + ", y:" + y + ", minX:" + minX + ", maxX:" + maxX + ", minY:" + minY + ", maxY:" + maxY);

        // Example: icon corners spanning x 100 to 160 and y 200 to 260 accept (160, 200) on the
        // edge but reject (161, 200).
        if (minX <= x && maxX >= x && minY <= y && maxY >= y) {
        	return true;
        } else {
        	return false;
        }
	}

    @Override
    public final Drawable getDrawable() {
        return this.drawable;
    }

    @Override
    public final Matrix getImageMatrix() {
        // Recreates the matrix if it was cleared, so onDraw always has one to map through.
        if (imageMatrix == null) {
            imageMatrix = new Matrix();
        }
        return this.imageMatrix;
    }

    @Override
	protected final void onDraw(Canvas canvas) {
        if (this.drawable != null) {
            Bitmap bitmap = ((BitmapDrawable)this.drawable).getBitmap();

            // 移動・拡大縮小情報
            float[] values = new float[9];
            this.getImageMatrix().getValues(values);

            // 描画時の横幅・縦幅を取得
            this.drawnWidth = (int)(bitmap.getWidth() * values[Matrix.MSCALE_X]);
            this.drawnHeight = (int)(bitmap.getHeight() * values[Matrix.MSCALE_Y]);

            // アンカーポイントの座標を保持
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // Maps the bitmap's bottom-right corner into view coordinates; the scale icon is
            // anchored there.
            float[] points = new float[] {width, height};
            this.getImageMatrix().mapPoints(points);
            this.anchorPoints = points;

            // スケールアイコンを設定
            float scale = scaleSize / scaleWidth;
            matrix.setScale(scale, scale);

            // 初期回転角度を取得
            double lengthLineB = anchorPoints[0] - values[Matrix.MTRANS_X];
            double lengthLineC = anchorPoints[1] - values[Matrix.MTRANS_Y];
            double lengthLineA = Math.sqrt(lengthLineB * lengthLineB + lengthLineC * lengthLineC);
            double degreeCos = lengthLineB / lengthLineA;
            double baseDegree = Math.acos(degreeCos) / Math.PI * 180;
            if (lengthLineC < 0) {
                baseDegree = 360.0 - baseDegree;
            }
            // Rounds half up to whole degrees, e.g. 44.5 becomes 45.
            int degree = (int)Math.floor(baseDegree);
            if (baseDegree - degree >= 0.5) {
                degree++;
            }
            Log.d("MatrialView", "degree:" + degree);
            // The first draw records the diagonal's angle as the starting pose, so the icon turns
            // only by later rotation: if the diagonal moves from 45 to 75 degrees, the icon
            // rotates 30. A recorded 0 counts as unset and is taken again on the next draw.
            if (baseRotation == 0) {
                baseRotation = degree;
            }
            matrix.postRotate(degree - baseRotation);

            // アンカーポイントの位置に描画
            matrix.postTranslate(this.anchorPoints[0], this.anchorPoints[1]);

            // スケールアイコンを現在の位置に合わせて移動・回転させる
            matrix.mapPoints(this.topHandlePoints = new float[] {0, scaleWidth});
            matrix.mapPoints(this.rightHandlePoints = new float[] {scaleWidth, 0});
            matrix.mapPoints(this.cornerPoints = new float[] {scaleWidth, scaleWidth});

            // 中央座標を取得
            this.centerPoint = new float[] {bitmap.getWidth() / 2, bitmap.getHeight() / 2};
            this.getImageMatrix().mapPoints(this.centerPoint);

            // 枠線をキャンバス上に描く
            if (showBorder) {
                int padding = (int)(3 * getDensity());
                // Eight point pairs form four segments, the top, left, right and bottom edges,
                // each pushed out by padding and mapped so the frame rotates with the bitmap.
                float[] points2 = new float[] {0 - padding, 0 - padding, width + padding, 0 - padding, 0 - padding, 0 - padding, 0 - padding, height + padding, width + padding, 0 - padding, width + padding, height + padding, 0 - padding, height + padding, width + padding, height + padding};
                this.getImageMatrix().mapPoints(points2);

                float[] outlineBounds = new float[] {0 - padding, 0 - padding, width+ padding, 0 - padding, 0 - padding, 0 - padding, 0 - padding, height + padding, width  + padding, 0 - padding, width + padding, height + padding, 0 - padding, height + padding, width + padding, height + padding};
                this.getImageMatrix().mapPoints(outlineBounds);
                // The 3dp white copy goes down first and the narrower coloured border over it,
                // leaving a white rim on each side.
                canvas.drawLines(outlineBounds, outlinePaint);
                canvas.drawLines(points2, borderPaint);

                // スケールアイコンを描く
                canvas.drawBitmap(((BitmapDrawable)scaleDrawable).getBitmap(), matrix, null);
            }

            // ビットマップを描く
            canvas.drawBitmap(bitmap, this.getImageMatrix(), null);

            super.onDraw(canvas);
        }
	}

    @Override
    public final void setImageBitmap(Bitmap bm) {
        // Keeps the bitmap in this class's own drawable field, which onDraw and getDrawable read;
        // the picture changes on the next draw, not through this call.
        this.drawable = new BitmapDrawable(this.context.getResources(), bm);
    }

    @Override
    public final void setImageMatrix(Matrix m) {
        // A null matrix becomes identity. The caller's object itself is stored, so later edits to
        // it show on the next draw.
        if (m == null) {
            m = new Matrix();
        }
        super.setImageMatrix(m);
        this.imageMatrix = m;
    }
}
