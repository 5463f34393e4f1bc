/*
 * Shows one photo fitted to the view and turned by its EXIF angle, lets the user drag and pinch
 * it, and cuts out a square region for trimming. Every move goes into one shared matrix that
 * onDraw, onTouchEvent, adjustSize and getCroppedBitmap read and change in place. onDraw refits
 * the photo until the user moves it and records the fitted values as the baseline adjustSize
 * measures against. In mode 2 a centered square frame is drawn with the outside dimmed, each
 * finger lift pulls the photo back over the frame, and getCroppedBitmap renders that frame.
 * setRotation must precede setImageBitmap, which reads the laid-out view size.
 */
package us.melsavel.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import us.melsavel.DecoHelper;
import us.melsavel.R;

/**
 * トリミング用のビュー
 */
public class TrimView extends ImageView {
    /* ズーム用 */
    /** ドラッグ開始時のタッチ位置X */
    private float lastX;
    /** ドラッグ開始時のタッチ位置Y */
    private float lastY;
    /** 二点間の距離 */
    private float spacing;
    /** 2点目のタッチ */
    private boolean zooming;
    /** 2本目の指の位置X */
    private float secondX;
    /** 2本目の指の位置Y */
    private float secondY;

    // 編集時のイメージ
    private Paint whitePaint;
    private Paint blackPaint;
    private Paint filterPaint; // トリミング領域の外を覆う色です
    private Paint borderPaint; // トリミング領域の枠です
    private Paint clearPaint; // 透明ブラシ
    private GestureDetector gestureDetector; // タップ関連
    Context context; // コンテキスト
    /**
     * Set by setRotation; 90 and 270 swap the sizes that getBitmapWidth and getBitmapHeight
     * report.
     */
    private int rotation; // 回転角度

    /** 画面の広さ */
    private int screenWidth;
    /** 画面の広さ */
    private int screenHeight;

    /** 編集モード(2でトリミング枠を表示します) */
    public int mode = 0;

    /** トリミングされた領域 */
    private RectF cropRect;
    /** ビットマップ元のサイズ */
    private RectF bitmapRect;
    /** モード2で写真を動かしたら真*/
    private boolean moved;

    /** 初期表示時のMatrixの数値*/
    private float[] matrixValues = new float[9];
    /** 現状のImageMatrix */
	private Matrix mImageMatrix = new Matrix();
	/** 表示中のビットマップ */
    private Bitmap bitmap;


    /**
     * Both constructors run init, so views built in code and inflated from layout get the same
     * paints and screen size.
     */
    public TrimView(Context context) {
        super(context);
        init(context);
    }

    public TrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 二点の距離を取得する
     */
    private static float getDistance(MotionEvent event) {
        Log.d("TrimView", "getDistance");
        // Uses pointers 0 and 1, so it is called only while two fingers are down; fingers at (0,0)
        // and (3,4) give 5.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * 初期化
     */
    private void init(Context context) {
        Log.d("TrimView", "init");
        this.context = context;
        this.setBackgroundColor(getResources().getColor(R.color.trimview_background));
        // ToDo:画面の解像度で変える処理に置き換える

        Log.d("TrimView", "setWindowPixels");
        // The full screen size serves onDraw as the drawing area until the view's own size is
        // known.
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // 白ブラシ
        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);

        // 黒ブラシ
        blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);

        // トリミング画像用のブラシを設定します
        filterPaint = new Paint();
        filterPaint.setColor(getResources().getColor(R.color.trim_filter));

        // 透明ブラシ
        clearPaint = new Paint();
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // 枠線ブラシ
        borderPaint = new Paint();
        borderPaint.setColor(getResources().getColor(R.color.trim_filter_border));
        // The stroke is 3 pixels wide and centered on the frame's edge.
        borderPaint.setStrokeWidth(3);
        borderPaint.setStyle(Paint.Style.STROKE);

        gestureDetector = new GestureDetector(context, gestureListener);

        Log.d("TrimView", "init() end");
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            Toast.makeText(context, "test", Toast.LENGTH_LONG).show();
            return super.onDown(e);
        }
    };

    /**
	 * トリミング枠に隙間ができないよう、画像の位置と倍率を補正します
	 */
	private void adjustSize(final Matrix matrix)
    {
    	Log.d("TrimView", "adjustSize");
    	// Outside mode 2 there is no frame to cover, so the matrix is left as the gesture put it.
    	if (mode != 2) return;
        float[] mvals = new float[9];
        matrix.getValues(mvals);

        // 画像が全部映るようにスケーリングを修正します
        float tw=0, tx=0, ty=0;
        if ( bitmap != null ) {
        	float points[]={ 0f, 0f, 
                    	 	 bitmap.getWidth(), 0f,  
                             bitmap.getWidth(), bitmap.getHeight(), 
                             0f, bitmap.getHeight()};
        	Matrix baseMatrix = new Matrix();
        	baseMatrix.setValues(matrixValues);
        	// points holds the bitmap corners under the fit recorded by onDraw; points2 holds them
        	// under the current matrix.
        	baseMatrix.mapPoints(points);
            float points2[] = { 0, 0, 
                              bitmap.getWidth(), 0,  
                              bitmap.getWidth(), bitmap.getHeight(),
                              0, bitmap.getHeight() };
            matrix.mapPoints(points2);
        	float x = (points[0]-points[2]);
        	float y = (points[1]-points[3]);
        	// w, w2 and w3 are the length of the top edge under the fit, under the current matrix
        	// and in raw pixels, so w/w3 and w2/w3 are scales relative to the bitmap.
        	float w = FloatMath.sqrt(x*x+y*y);
        	float x2 = (points2[0]-points2[2]);
        	float y2 = (points2[1]-points2[3]);
        	float w2 = FloatMath.sqrt(x2*x2+y2*y2);
            float x3 = (0-bitmap.getWidth());
            float y3 = (0-0);
            float w3 = FloatMath.sqrt(x3*x3+y3*y3);
            float z;
            float z2 = w/w2;
            
            if ( w2< w ) {// 狭い
            	// exp(log(z2)) equals z2, the factor that restores the fitted size. Example: a
            	// 400-pixel-wide bitmap fitted at 0.5 gives w 200; pinched down to w2 100, z is 2
            	// and tw is 0.5.
            	z = (float)Math.exp(Math.log(z2)/1.0);
            	tw = (w/w3);
            } else {// 広い
                // At or above the fitted size no rescale is applied, marked by z of 0, and tw is
                // the current scale.
                tw = (w2/w3);
            	z = 0f;
            }

            if ( cropRect != null ) {// 上余白、下余白、右余白、左余白をとります
            	float left = cropRect.left;
            	float right = cropRect.right;
            	float top = cropRect.top;
            	float bottom = cropRect.bottom;

            	// 画像の左上の位置
            	float px, py;
            	// The bitmap corner that a turn brings to the top left: (0,h) at 90, (w,h) at 180,
            	// (w,0) at 270.
            	if ( rotation == 90 ) {
            		px = points2[6];
            		py = points2[7];
            	} else if ( rotation == 180 ) {
            		px = points2[4];
            		py = points2[5];
            	} else if ( rotation == 270 ) {
            		px = points2[2];
            		py = points2[3];
            	} else {
            		// With no turn the matrix translation is the top-left corner.
            		px = mvals[Matrix.MTRANS_X];
            		py = mvals[Matrix.MTRANS_Y];
            	}

            	if ( px > left ) {// 左に隙間があるので左へよせます
            		// Example: image left edge at 120 and frame left at 100 gives tx -20.
            		tx = (left-px)/1f;
            	} else 
            	if ( px + (getBitmapWidth()*tw) < right )
            	{// 右に隙間があるので右へよせます
            		// Example: left edge at -300 with a 700-pixel bitmap at tw 0.5 ends at 50;
            		// against a frame right of 400, tx is 350.
            		tx = (right-(px + (getBitmapWidth()*tw)))/1f;
            	}

            	if ( py > top ) {// 上に隙間があるので上へよせます
            		ty = (top-py) /1f;
            	} else 
        		if ( py + getBitmapHeight()*tw < bottom ) {// 下に隙間があるので下へよせます
                    if ( z == 0f ) {// 横優先
                    	ty = (bottom-(py+getBitmapHeight()*tw))/1f;
                    } else {// 縦優先
                    	ty = (bottom-(py+getBitmapHeight()*tw))/1f;
                    }
        		}

            	// The matrix is touched only when a shrink must be undone or a gap closed.
            	if ( z != 0f || tx != 0 || ty != 0 ) {// 移動します
            		Log.d("TrimView", "MTRANS_X:"+mvals[Matrix.MTRANS_X]);
            		for ( int i=0; i<=0; ++i )
            		{
            			// 移動させます
                		if ( tx != 0 || ty != 0 ) {
                			matrix.postTranslate(tx, ty);
                			mvals[Matrix.MTRANS_X] += tx;
                			mvals[Matrix.MTRANS_Y] += ty;
                    		Log.d("TrimView", "MTRANS_X:"+mvals[Matrix.MTRANS_X]);
                		}
                        if ( z != 0f ) {
                        	// postScale without a pivot scales about the view origin, which also
                        	// scales the translation just applied.
                        	matrix.postScale(z, z);
                        }
                        this.setImageMatrix(matrix);
                        this.invalidate();
            		}
            		if ( tx != 0 || ty != 0 ) {
                    	if ( z != 0f ) {
                    		// The nested call rechecks the gaps at the new scale; with w2 now at w
                    		// it takes the wide branch, sets z to 0 and calls no further.
                    		adjustSize(matrix);
                    	}
            		}
            		Log.d("TrimView", "left:"+left+", right:"+right+", transUnitX:"+tx);
            	}
            }
        }
    }

	/**
	 * 回転角度を反映させた横幅を取得します
	 * @return 横幅
	 */
	private int getBitmapWidth()
	{
    	Log.d("TrimView", "getBitmapWidth");
		// Example: a 400x300 bitmap at 90 degrees reports width 300 and height 400; with no bitmap
		// both are 0.
		return bitmap != null ? ((rotation == 0 || rotation == 180) ? bitmap.getWidth() : bitmap.getHeight()) : 0;
	}

	/**
	 * 回転角度を反映させた縦幅を取得します
	 * @return 縦幅
	 */
	private int getBitmapHeight()
	{
    	Log.d("TrimView", "getBitmapHeight");
		return bitmap != null ? ( rotation == 0 || rotation == 180 ? bitmap.getHeight() : bitmap.getWidth() ) : 0;
	}

    /**
     * 処理して加工済みのBitmapを返します
     */
    public final Bitmap getCroppedBitmap() {
        Log.d("TrimView", "getBitmap");
        Bitmap result = null;

        if ( bitmap == null ) {
        	Log.d("TrimView", "null");
            result = null;
        } else if ( mode <= 1 ) {// 編集していない場合は元のサイズの画像を返します
        	Log.d("TrimView", "0");
            result = bitmap;
        } else {// トリミング枠の部分を切り出します
            // The output is sized in view pixels, so a 300x300 frame on screen yields a 300x300
            // bitmap whatever the photo's resolution.
            int width = (int)cropRect.width();
            int height = (int)cropRect.height();
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Log.d("TrimView", "end-2");

            // Bitmapの切り出された場所
            Canvas canvas = new Canvas(result);
            // Shifting by the frame's top-left and drawing with the view's matrix reproduces
            // exactly what the frame shows on screen.
            canvas.translate(-cropRect.left, -cropRect.top);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            canvas.drawBitmap(bitmap, getImageMatrix(), null);
            Log.d("TrimView", "end-1");
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
            canvas.drawRect(cropRect, paint);
            Log.d("TrimView", "end");
        }

        return result;
    }
    
    /**
     * 写真の回転角度を設定します
     */
    public final void setRotation(final String path) {
    	// Must run before setImageBitmap, whose frame and bitmapRect use the rotated width and
    	// height.
    	rotation = DecoHelper.readExifRotation(path);
    }

    /**
     * 処理していないBitmapを返します
     */
    public final Bitmap getPlainBitmap() {
    	Log.d("TrimView", "getPlainBitmap");
        return bitmap;
    }
	
	/**
	 * 現在の編集後のマトリックスを返します
	 */
	@Override
	public Matrix getImageMatrix()
	{
		if ( mImageMatrix == null ) {
			mImageMatrix = new Matrix(); 
		}
	   	// The live matrix is returned, not a copy, so callers that change it change the next draw.
	   	return mImageMatrix;
	}

	/**
	 * 描画時に何回も処理を通過するやつです
	 */
    @Override
    protected void onDraw(final Canvas g) {
        Log.d("TrimView", "onDraw");
    	if ( bitmap != null ) {

	    	// 画面の最大サイズを取得します
	    	RectF drawRect;
	        // viewWidth is 0 when setImageBitmap ran before layout, and the screen size stands in.
	        if ( viewWidth == 0 ) {
	    		drawRect = new RectF(0, 0, screenWidth, screenHeight); 
	        } else {
	    		drawRect = new RectF(0, 0, viewWidth, viewHeight); 
	        }

	        // 編集後の写真の位置などを動かします
			final Matrix matrix = getImageMatrix();
			// Modes 0 and 1 refit on every draw, so touch moves there do not last; in mode 2 the
			// refit stops once the photo has been moved.
			if ( !moved || mode <= 1 )
			{
				final Matrix rotMatrix = new Matrix(); 
				// CENTER scales evenly and centers: a 300x400 bitmapRect in a 600x600 area scales
				// by 1.5 to 450x600 and is offset 75 in x.
				rotMatrix.setRectToRect(bitmapRect, drawRect, Matrix.ScaleToFit.CENTER);
	        	if ( rotation != 90 && rotation != 180 && rotation != 270 ) {
	        		matrix.set(rotMatrix);
	        	} else {// 写真を中心に回転させます
	        		// Rotates about the bitmap centre, then shifts the rotated bounds to the
	        		// origin before fitting. Example: 400x300 rotated 90 spans x 50..350, y
	        		// -50..350; the shift (-50, 50) gives 0..300, 0..400. A half turn keeps the
	        		// bounds where they were.
	        		matrix.setRotate(rotation, bitmap.getWidth()/2, bitmap.getHeight()/2);
	        		if ( rotation != 180 ) {
	        			matrix.postTranslate((bitmap.getHeight()-bitmap.getWidth())/2, (bitmap.getWidth()-bitmap.getHeight())/2);
	        		}
	                matrix.postConcat(rotMatrix);// 最初に矩形を設定
	        	}
	    		// The fitted values become the baseline that adjustSize compares the current scale
	    		// against.
	    		matrix.getValues(matrixValues);
	    		this.setImageMatrix(matrix);
			}

	        // 写真の描画
	        g.drawBitmap(bitmap, matrix, null);

	        // トリミング領域の表示
	        if ( mode == 2 ) {
	            g.drawRect(cropRect, borderPaint);
	        }
	        
	        // 写真の切り抜き
	        final int layer = g.saveLayer(0, 0, drawRect.width(), drawRect.height(), null, Canvas.ALL_SAVE_FLAG);
	        Paint paint = new Paint();
	        paint.setStyle(Paint.Style.FILL);
	        if ( mode > 1 )
	        {
	            // Any mode above 1 dims the whole area, and only mode 2 then clears the frame.
	            g.drawRect(drawRect, filterPaint);
	        }
	        if ( mode == 2 )
	        {
	            // 切り抜き
	            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	            g.drawRect(cropRect, paint);
	        }
	        g.restoreToCount(layer);
    	}
        
        super.onDraw(g);
    }

    /** ビューの幅 */
    private int viewWidth;
    /** ビューの高さ */
    private int viewHeight;

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        Log.d("TrimView", "onTouchEvent");

        final Matrix matrix = getImageMatrix();

        // The previous touch point is kept before this event updates it.
        float x = lastX;
        float y = lastY;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:// 開始時
            zooming = false;
            lastX = event.getX();
            lastY = event.getY();
            break;
            
        case MotionEvent.ACTION_MOVE:// 移動中
            Log.d("TrimView", "ACTION_MOVE 2, x:" + event.getX() + ", y:" + event.getY());
            // A step applies only when the signed x and y deltas sum to under 100; a jump of (80,
            // 30) sums to 110 and is dropped, leaving the last point unchanged.
            if ( event.getX()-x+(event.getY()-y) < 100 ) {
                matrix.postTranslate(event.getX() - x, event.getY() - y);
                lastX = event.getX();
                lastY = event.getY();
            }

            if (zooming) {// 拡大・縮小をします
                float newDistance = getDistance(event);
                float scale = newDistance / spacing;// 倍率
                // Scales by the ratio to the previous spread about the fingers' midpoint; a spread
                // from 100 to 120 gives 1.2, and refreshing spacing keeps each step relative to
                // the last.
                matrix.postScale(scale, scale, (event.getX() + event.getX(1)) / 2, (event.getY() + event.getY(1)) / 2);
                spacing = getDistance(event);
            }
            // Set for any move in any mode, so a later switch to mode 2 keeps this position
            // instead of refitting.
            moved = true;
            break;

        case MotionEvent.ACTION_UP:// 終了時
        	zooming = false;
        	matrix.getValues(new float[9]);
        	// Each lift pulls the photo back over the frame.
        	adjustSize(matrix);
        	break;
        	
        case MotionEvent.ACTION_POINTER_DOWN:// 2本目の指
            zooming = true;
            secondX = event.getX(1);
            secondY = event.getY(1);
            // The starting spread is the baseline for the first zoom step.
            spacing = getDistance(event);
            break;
        case MotionEvent.ACTION_POINTER_UP:
            zooming = false;
            // The finger that stays carries on the drag from where it is.
            int staying = event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(staying);
            lastY = event.getY(staying);
            break;
        }

        setImageMatrix(matrix);
        invalidate();

        // Returning true keeps the view receiving the rest of the gesture after the first down
        // event.
        return true;
    }

    @Override
    public void setImageBitmap(final Bitmap image) {
        Log.d("TrimView", "setImageBitmap");

        // クラスをバリアブルへ
        bitmap = image;
        // A new photo is fitted afresh, whatever the last one was moved to.
        moved = false;
        // The size is read now, so before layout both values are 0, the scale t comes out 0 and
        // the frame has no size.
        viewWidth = this.getWidth();
        viewHeight = this.getHeight();

        if ( image != null ) {
	        // t is the smaller of the two fit scales, so the whole photo fits the view.
	        float t = (float)viewHeight/(float)getBitmapHeight();
	        if ( t > (float)viewWidth/(float)getBitmapWidth() ) {
	        	t = (float)viewWidth/(float)getBitmapWidth();
	        }
	        // 短い辺に合わせた正方形のトリミング枠を中央に置きます
	        int scaledWidth = (int)(getBitmapWidth()*t);
	        int size = (int)(t*getBitmapHeight());
	        if ( scaledWidth <= size ) {
	        	// Example: a 600x800 view and a 300x400 rotated bitmap give t 2, scaled 600x800,
	        	// so size is 600 and the frame is (0,100)-(600,700).
	        	size = scaledWidth;
	        }
	        cropRect = new RectF((viewWidth-size)/2, (viewHeight-size)/2, (viewWidth-size)/2+size, size+(viewHeight-size)/2);
	        bitmapRect = new RectF(0, 0, getBitmapWidth(), getBitmapHeight());
	        invalidate();
	        // The matrix is kept as it is; the fit itself happens in the next onDraw.
	        setImageMatrix(getImageMatrix());
        }
    }

	/**
	 * 今回の Matrix に変更を加えます
	 * @param matrix Matrix
	 */
	@Override
	public void setImageMatrix(final Matrix matrix)
	{
	   	// A null argument becomes an identity matrix, and any other is stored by reference, so
	   	// later edits to it move the photo.
	   	mImageMatrix = matrix == null ? new Matrix() : matrix;
	}
}
