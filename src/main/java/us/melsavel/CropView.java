/*
 * An ImageView that shows a bitmap shrunk to fit the screen and cuts it out along a path.
 * setBitmap fits the bitmap through fitBitmap, which writes the static scale and margin fields,
 * then uses those margins to place the view inside its FrameLayout parent. In Free mode a touch
 * gesture traces drawingPath, and on release cropImageFromView erases everything outside it into
 * croppedBitmap, which getCroppedBitmap returns. In any other mode a star or heart outline centred
 * in the view comes from drawShape, drags pan the image through offsetX/offsetY and pinches set
 * scaleFactor, all applied in onDraw.
 */
package us.melsavel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CropView extends ImageView {
	
	
    /**
     * Static, so every instance shares them; fitBitmap rewrites them on each call.
     */
    private static int xMargin;
    private static int yMargin;
    private static int topMargin;
    private static float scale = 1.0f;
    
    private ShareTarget callback;
    private Editable startListener;
    private Selectable cropListener;
    
    private AccountTier shape;

    private Display display;
    private DisplayMetrics metrics;
    
    private Context context;
    
    private Bitmap sourceBitmap;
    private BitmapDrawable drawable;

    private int marginLeft;
    private int marginTop;
    
    private float touchX = 0;
    private float touchY = 0;
    
    private float offsetX = 0;
    private float offsetY = 0;
  
    private Path drawingPath = null;
    private Paint paint;

    private float downX = 0;
    private float downY = 0;
    
    private int viewWidth = 0;
    private int viewHeight = 0;
   
    
    /**
     * Path of the last Free-mode crop, kept after drawingPath is cleared.
     */
    public Path	cropPath;
    
    private Bitmap	croppedBitmap;
    
    /**
     * Only shrinks the bitmap, never enlarges it. Example with a 720x1280 display at density 2:
     * the usable height is 1280 - 160 = 1120. A 1440x1120 bitmap gets widthScale 0.5, and
     * heightScale stays 0 because 1120 is not below 1120, so scale is 0.5. That gives xMargin 0,
     * yMargin (1120 - 560) / 2 = 280 and bounds of 720x560.
     */
    private static BitmapDrawable fitBitmap(Bitmap bmp,Display display) {
    	
    	BitmapDrawable drawable;
    	drawable = new BitmapDrawable(bmp);

    	scale = 1.0f;
    	
	   	DisplayMetrics metrics = new DisplayMetrics();
    	display.getMetrics(metrics);
    	
    	
    	topMargin = 0;
	   	float vHeight = (int)(display.getHeight() - (topMargin + metrics.density * 80.0f));
	   	
	    	
	    float widthScale = 0;
	    float heightScale = 0;
	   	    
	   	if (display.getWidth() < bmp.getWidth()) {
	   		widthScale = (float)display.getWidth() / bmp.getWidth();
	   	}
	   	if (vHeight < bmp.getHeight()) {
	   		heightScale = vHeight / bmp.getHeight();
	   	}
	   	
	   	if (widthScale != 0) {
	   		scale = widthScale;
	   	}
	
	   	if (heightScale != 0 && scale > heightScale) {
	   		scale = heightScale;
	   	}
	
	   	xMargin = (int)((display.getWidth() - bmp.getWidth() * scale) / 2);
	   	yMargin = (int)((vHeight - bmp.getHeight() * scale) / 2);
		Log.d("CropView.java", "yMargin:" + yMargin + ", topMargin" + topMargin + ", scale:" + scale + ", vHeight:" + vHeight + ", bmpHeight:" + bmp.getHeight() + ", wHeight:" + display.getHeight() + ", bmpWidth:" + bmp.getWidth() + ", wHeight:" + display.getWidth() + ", xMargin:" + xMargin);

	   	// Only the bounds carry the scale; the bitmap itself keeps its full size, and drawing the
	   	// drawable scales it.
	   	drawable.setBounds(0, 0, (int)(bmp.getWidth() * scale), (int)(bmp.getHeight() * scale));

    	return drawable;
    	
    }
    
    // 表示サイズに合わせた画像を作り、パスの内側以外を透明にする
    private static Bitmap cropImageFromView(Bitmap bmp, Path path, AccountTier shape, Display display, float scaleFactor) {
    	if (scaleFactor != 0) {
    		scale = scaleFactor;
    	}
    	BitmapDrawable drawable = fitBitmap(bmp, display);
    	Log.d("CropView.java", "crop bmpWidth:" + bmp.getWidth() + ", scale:" + scale);
    	Rect bounds = drawable.getBounds();
    	Bitmap bitmap = drawable.getBitmap();
    	Log.d("CropView.java", "rectWidth:" + bounds.width() + ", rectHeight:" + bounds.height() + ", bWidth:" + bitmap.getWidth() + ", bHeight:" + bitmap.getHeight());
    	// ARGB_8888 has alpha, so erased pixels become transparent. Drawing the path with CLEAR
    	// wipes whatever its fill covers, and with the inverse fill types used here that is the
    	// area outside the outline.
    	Bitmap result = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(result);
    	Paint clearPaint = new Paint();
    	clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    	drawable.draw(canvas);
    	Log.d("CropView.java", "crop2");
    	canvas.drawPath(path, clearPaint);
    	return result;
    }
    
    
	/**
	 * Builds an inverse-winding outline centred on (x,y) for Star or Heart; any other shape leaves
	 * drawingPath as it was. Sizes scale with scaledDensity, so at 2.0 the star's outer points lie
	 * 320 pixels from the centre and its inner points 160.
	 */
	private void drawShape(float x,float y) {
		if (shape==AccountTier.Star) {

			drawingPath = new Path();

			drawingPath.setFillType(Path.FillType.INVERSE_WINDING);
			PointF center = new PointF(x,y);
			
			int R = 80; // 小さい円の半径
			
			// 小さい円上の頂点を求める
			float radius = R*metrics.scaledDensity;
			float[][] cp = new float[5][2];
			for (int i = 0; i < 5; i++) {
				cp[i][0] = center.x + (int)(radius * Math.cos(2*i*Math.PI / 5 + 0.9578026382895711));
				cp[i][1] = center.y - (int)(radius * Math.sin(2*i*Math.PI / 5 + 0.9578026382895711));
			}
			
			// 大きい円上の頂点を求める
			int R2 = R * 2; // 大きい円の半径
			float radius2 = R2*metrics.scaledDensity;
			float[][] cp2 = new float[5][2];
			for (int i = 0; i < 5; i++) {
				// Outer point 0 sits at 90 degrees, straight above the centre because screen y
				// grows downward, and the others follow every 72 degrees.
				cp2[i][0] = center.x + (int)(radius2 * Math.cos(2*i*Math.PI/5 + Math.PI/2));
				cp2[i][1] = center.y - (int)(radius2 * Math.sin(2*i*Math.PI/5 + Math.PI/2));
			}

		    
			// Alternates outer and inner points for ten edges and returns to the first point.
			drawingPath.moveTo(cp2[0][0], cp2[0][1]);
			drawingPath.lineTo(cp[1][0], cp[1][1]);
			drawingPath.lineTo(cp2[1][0], cp2[1][1]);
			drawingPath.lineTo(cp[2][0], cp[2][1]);
			drawingPath.lineTo(cp2[2][0], cp2[2][1]);
			drawingPath.lineTo(cp[3][0], cp[3][1]);
			drawingPath.lineTo(cp2[3][0], cp2[3][1]);
			drawingPath.lineTo(cp[4][0], cp[4][1]);
			drawingPath.lineTo(cp2[4][0], cp2[4][1]);
			drawingPath.lineTo(cp[0][0], cp[0][1]);
			drawingPath.lineTo(cp2[0][0], cp2[0][1]);

		} else if (shape==AccountTier.Heart) {
			drawingPath = new Path();

			drawingPath.setFillType(Path.FillType.INVERSE_WINDING);
			// The heart is centred above the touch point by viewWidth / 4.5, which is 160 pixels
			// for a 720-pixel-wide view.
			PointF center = new PointF(x,y-viewWidth/4.5f);

			float[][]p=new float[6][2]; 
			p[0][0]=center.x; 
			p[0][1]=center.y-50*metrics.scaledDensity; 
			p[1][0]=center.x-200*metrics.scaledDensity; 
			p[1][1]=center.y-200*metrics.scaledDensity; 
			p[2][0]=center.x-200*metrics.scaledDensity; 
			p[2][1]=center.y+150*metrics.scaledDensity; 
			p[3][0]=center.x; 
			p[3][1]=center.y+200*metrics.scaledDensity; 
			p[4][0]=center.x+200*metrics.scaledDensity; 
			p[4][1]=center.y+150*metrics.scaledDensity; 
			p[5][0]=center.x+200*metrics.scaledDensity; 
			p[5][1]=center.y-200*metrics.scaledDensity; 

			drawingPath.moveTo(p[0][0], p[0][1]);
			// Two cubic curves run from the top notch, 50 units above the centre, to the bottom
			// tip 200 units below, and back up. Their control points sit 200 units to the left and
			// to the right.
			drawingPath.cubicTo(p[1][0], p[1][1], p[2][0], p[2][1], p[3][0], p[3][1]);
			drawingPath.cubicTo(p[4][0], p[4][1], p[5][0], p[5][1], p[0][0], p[0][1]);
		}
	}

    private ScaleGestureDetector scaleDetector;
    private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public final boolean onScale(ScaleGestureDetector detector) {
        	// Pinches multiply the zoom, and the clamp keeps it within 0.5 to 2.5: 2.0 times 1.5
        	// would give 3.0 and is held at 2.5.
        	scaleFactor *= detector.getScaleFactor();
        	
        	// Don't let the object get too small or too large.
        	scaleFactor = Math.max(0.5f, Math.min(scaleFactor, 2.5f));

            invalidate();

        	return super.onScale(detector);
        }

        @Override
        public final boolean onScaleBegin(ScaleGestureDetector detector){
           	// onTouchEvent reads this flag to stop a finger lift during a pinch from being handled
           	// as a normal release.
           	scaling = true;
            invalidate();

        	return super.onScaleBegin(detector);
        }

        @Override
        public final void onScaleEnd(ScaleGestureDetector detector){
            invalidate();

        	super.onScaleEnd(detector);
        	scaling = false;
        }
    };

    boolean scaling = false;
    float scaleFactor = 1.0f;
    
	/**
	 * All three constructors share this setup: Free mode, the pinch detector, cached display
	 * metrics for the shape sizes, and a red 6-pixel round stroke for outlines.
	 */
	private void init(Context context) {
		this.context = context;

		shape = AccountTier.Free;
        scaleDetector = new ScaleGestureDetector(context, scaleListener);   // 拡大・縮小イベントを捕獲

        display = ((WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    metrics = new DisplayMetrics();
    	display.getMetrics(metrics);
    	
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setPathEffect(new CornerPathEffect(1));

	}
	
	public CropView(Context context) {
		super(context);

		init(context);
	}
	
	public CropView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	   
	    init(context);
	}
	
	public CropView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);

		init(context);
	}
	
	/**
	 * Falls back to the fitted source when no crop has been made yet.
	 */
	public final Bitmap getCroppedBitmap() {
		return croppedBitmap != null ? croppedBitmap : sourceBitmap;
	}
	
	public final void setBitmap(Bitmap bmp) {
		
		
		sourceBitmap = bmp;
		drawable = fitBitmap(sourceBitmap,display);
		sourceBitmap = drawable.getBitmap();


		Log.d("CropView.java", "xMargin:" + xMargin + ", ytopMargin::" + (topMargin + yMargin));
	   	// The cast requires the view to have FrameLayout layout parameters. In the example above
	   	// the margins come out as left 0, top 280 and right 0.
	   	FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)getLayoutParams();
	   	lp.setMargins(xMargin,topMargin + yMargin,xMargin,0);
	   	setLayoutParams(lp);
		
		// A new bitmap drops any earlier crop and pan.
		croppedBitmap = null;
		offsetX = offsetY = 0;
		
	}
	
	/**
	 * Drops the crop, redraws the shape outline at the view's centre, and resets both pan and
	 * zoom.
	 */
	public final void cancelCrop() {
		Log.d("CropView", "cropCancel");
		croppedBitmap = null;
		
		if (shape != AccountTier.Free) {
			drawShape(viewWidth / 2,viewHeight / 2);
		}
		
		offsetX = offsetY = 0;
		scaleFactor = 1.0f;

		this.invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Log.d("CropView.java", "marginLeft:" + marginLeft + ", marginTop:" + marginTop);
		
		// Three cases are drawn. With no crop in Free mode, the fitted drawable is drawn at its
		// scaled bounds. With no crop in a shape mode, the full-size source is drawn under the
		// canvas zoom, shifted by the pan. With a crop, it is drawn at the origin in Free mode, or
		// at the zoomed pan offset otherwise.
		if (croppedBitmap == null) {
			if (sourceBitmap != null) {
				if (shape==AccountTier.Free) {
					drawable.draw(canvas);
				} else {
					canvas.save();
					canvas.scale(scaleFactor, scaleFactor);
					
					canvas.drawBitmap(sourceBitmap,marginLeft+offsetX,marginTop+offsetY,null);

					canvas.restore();
				}
			}
		} else {
			if (shape==AccountTier.Free) {
				canvas.drawBitmap(croppedBitmap,0,0,null);
			} else {
				canvas.drawBitmap(croppedBitmap,offsetX*scaleFactor,offsetY*scaleFactor,null);
			}
		}

		// The outline is drawn last so it sits on top of the image.
		if (drawingPath != null) {
			canvas.drawPath(drawingPath, paint);
		}
	
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		float scale = getResources().getDisplayMetrics().density;
		int chosenWidth = MeasureSpec.getSize(widthMeasureSpec); 
		int chosenHeight = 0; 
		int chosenHeightMode = MeasureSpec.getMode(heightMeasureSpec);
		int chosenHeightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Uses the exact height when the parent gives one and otherwise 300dp, which is 600 pixels
		// at density 2; the width is always taken from the spec.
		if (chosenHeightMode == MeasureSpec.EXACTLY) {
			chosenHeight = chosenHeightSize;
		} else {
			chosenHeight = (int)(300 * scale);
		}
		setMeasuredDimension(chosenWidth,chosenHeight); 
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	boolean dealed = true;
    	
    	if (shape!=AccountTier.Free) {
    		// The pinch detector sees events only in shape modes.
    		scaleDetector.onTouchEvent(event);
    	}
    	
    	touchX = event.getX();
    	touchY = event.getY();
    	
    	int location[] = new int[2];
    	this.getLocationOnScreen(location);

    	int parentLocation[] = new int[2];
    	// Casts the parent and grandparent to View, so the view must sit at least two View levels
    	// deep.
    	View parentView = (View)this.getParent();
    	parentView.getLocationOnScreen(parentLocation);
    	
    	int parentLocation2[] = new int[2];
    	View grandparentView = (View)parentView.getParent();
    	grandparentView.getLocationOnScreen(parentLocation2);
    	
    	
    	Log.d("CropView.java", "x:" + touchX + ", y:" + touchY + ", viewX:" + location[0] + "viewY:" + location[1] + "pViewX:" + parentLocation[0] + ", pViewY:" + parentLocation[1] + "p2ViewX:" + parentLocation2[0] + ", p2ViewY:" + parentLocation2[1] );
    	
    	if (shape==AccountTier.Free) {
    		switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	   			   drawingPath=new Path();
	   			   drawingPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
	   				
			       // Starts a new outline at the finger. The even-odd inverse fill lets the crop
			       // erase everything outside it.
			       touchX=event.getX();
				   touchY=event.getY();
				   downX=touchX;
				   downY=touchY;
	    	       drawingPath.moveTo(event.getX(),event.getY());
	    	       break;
	    	    case MotionEvent.ACTION_MOVE:
	    	       // touchX and touchY already hold this event's position, so each segment ends at
	    	       // the current finger point.
	    	       drawingPath.quadTo(touchX,touchY,(event.getX()+touchX)/2,(event.getY()+touchY)/2);
	    	       this.invalidate();
	    	       break;
	            case MotionEvent.ACTION_UP:
	   			   // Closes the outline back to where the finger went down.
	   			   drawingPath.quadTo(touchX,touchY,downX,downY);
	    	       this.invalidate();
	    	       
	    	       if (callback != null) {
	    	       }

	   	      	   if (drawingPath != null && sourceBitmap != null) {
	   	      		   if (startListener != null) {
	   	      		   	   Log.d("CropView.java", "crop1");
	   	      		   }
	
	      			   // リサイズ・トリミングした画像からクロップ
	      			   
	      			   croppedBitmap = cropImageFromView(sourceBitmap, drawingPath, shape, display, scaleFactor);
	      			   
	      			   // Once cropped, the path is kept as cropPath and drawingPath is cleared, so
	      			   // the red outline stops being drawn.
	      			   cropPath = drawingPath;
	      			   drawingPath = null;
	
	      			   this.invalidate();
	      			   
	      			   if (cropListener != null) {
	      				   Log.d("CropView.java" , "crop4");
	      			   }
	   	      	   }
	   	      	   
	    	       break;
	    	     default:
	    	        break;
    		}
    	} else {
    		if (sourceBitmap != null) {

    			switch (event.getAction()) {
    			
    				case MotionEvent.ACTION_UP:
    					if (scaling) {
    						return false;
    					}
    					break;
    			
    				case MotionEvent.ACTION_MOVE:
    					// Pans by the distance since the last event. A finger down at x=100
    					// followed by a move to x=130 adds 30 to offsetX.
    					offsetX += touchX - downX;
    					offsetY += touchY - downY;
    					this.invalidate();
    					break;
    			}
    			// The position is stored after every event, including down, so each move is
    			// measured from the previous one.
    			downX = touchX;
    			downY = touchY;
    		
    		}
    	}
    	// Every event is consumed except a finger lift during a pinch.
    	return dealed;
    }

    
    @Override
    public void onWindowFocusChanged (boolean hasWindowFocus) {
    	// Takes the view size once it is laid out and centres the shape on it, for example at
    	// (360, 300) for a 720x600 view.
    	if (hasWindowFocus) {
    		viewWidth = this.getWidth();
    		viewHeight = this.getHeight();

    		drawShape(viewWidth / 2,viewHeight / 2);
    	}
    	super.onWindowFocusChanged(hasWindowFocus);
    }

}
