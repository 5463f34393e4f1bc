/*
 * A loader whose background work spins until DrawPageActivity reports zero touches and no pending
 * release, then returns -1. Its completion therefore signals that drawing input has gone idle. A
 * load is forced every time the loader starts.
 */
package us.melsavel.task;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.widget.FrameLayout;
import android.widget.ImageView;

import us.melsavel.draw.DrawPageActivity;

public final class BusyWaitLoader extends AsyncTaskLoader 
{
	/**
	 * Static, so it is shared by all instances, and each constructor call overwrites it.
	 */
	private static Context context;
	private FrameLayout frameLayout;
	private ImageView imageView;
	private int mode;
	private int width;
	private int state;

	public BusyWaitLoader(Context context, ImageView imageView, int mode,
			int width, FrameLayout frameLayout) {
		super(context);
		BusyWaitLoader.context = context;
		this.imageView = imageView;
		this.mode = mode;
		this.width = width;
		this.frameLayout = frameLayout;
		this.state = 1;
	}

	@Override 
	public final Object loadInBackground() 
	{
		// busy-wait until DrawPageActivity is idle
        while(DrawPageActivity.touchCount != 0 || DrawPageActivity.touchReleased);		

		// Returns a boxed Integer -1; this is the only value the loader ever delivers.
		return -1;
	}
	    
	@Override 
	protected final void onStartLoading() 
	{
        // Forces a new load on each start instead of reusing an earlier result.
        forceLoad();
	}

}
