package us.melsavel;

import android.util.Log;

import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Maps request outcomes onto task.postStatus: 1 on success, 2 on every error kind. Only success
 * continues to publishOrFinish.
 */
final class FacebookPostCallback extends FacebookRequestLogger {
	final SnsPostTask task;

	FacebookPostCallback(SnsPostTask task) {
		super();
		this.task = task;
	}

	@Override
	public final void onError(final FacebookError e) {
		task.postStatus = 2;
	}

	@Override
	public final void onFileNotFound(final FileNotFoundException e) {
		task.postStatus = 2;
	}

	@Override
	public final void onIoError(final IOException e) {
		task.postStatus = 2;
	}

	@Override
	public final void onResponse(final String response) {
		Log.v("postRequest,onComplete", response);

		task.postStatus = 1;
		// The answer comes on the runner's thread; the screen's views change on the UI thread,
		// unless the posted dialog's OK has already left the screen.
		task.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!task.activity.isFinishing()) {
					task.activity.publishOrFinish();
				}
			}
		});
	}

	@Override
	public final void onMalformedUrl(final MalformedURLException e) {
		task.postStatus = 2;
	}
}
