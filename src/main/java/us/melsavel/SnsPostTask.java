/*
 * Runs the preview screen's share step off the UI thread. For each service marked true in the
 * activity's checkedMap, it logs an analytics event where one exists, does that service's posting
 * and records it with markSnsPosted. Only Facebook and LINE post anything. Facebook sends the
 * image as an asynchronous Graph request whose FacebookPostCallback sets postStatus and then calls
 * publishOrFinish. LINE hands the saved PNG file to LineShare. Back on the UI thread,
 * onPostExecute either shows the finished alert or calls publishOrFinish.
 */
package us.melsavel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.util.HashMap;

import share.line.api.LineShare;
import share.line.api.errors.LineShareException;

final class SnsPostTask extends AsyncTask implements DialogInterface.OnCancelListener {
	final DecoPagePrevActivity activity;
	/**
	 * Stays 0 until Facebook answers; FacebookPostCallback sets 1 on success and 2 on any error.
	 */
	public int postStatus = 0;

	public SnsPostTask(DecoPagePrevActivity activity) {
		super();
		this.activity = activity;
	}

	private Boolean postToSelectedServices() {
		
		Log.d("MainActivity","path:"+activity.imagePath);
		HashMap<String, Boolean> checkedMap = activity.checkedMap;
		// Keys are SnsService names, and entries mapped to false are skipped.
		for (String key : checkedMap.keySet()) {
			if (checkedMap.containsKey(key)
					&& checkedMap.get(key)) {
				// 画像投稿 async
				if (key.equals(SnsService.FACEBOOK.toString())) {
					activity.analytics.trackEvent(
							"DecoView", " FB", null, 1);
					// This only starts the request and returns before Facebook answers, so the
					// service is marked as posted at once.
					postToFacebook();
					DecoPagePrevActivity.markSnsPosted(activity,SnsService.FACEBOOK);
				} else if (key.equals(SnsService.MIXI.toString())) {
					// Mixi is marked as posted with no request and no analytics event.
					DecoPagePrevActivity.markSnsPosted(activity,SnsService.MIXI);
				} else if (key.equals(SnsService.LINE.toString())) {
					activity.analytics.trackEvent(
							"DecoView", " Line", null, 1);
					try {
						// A LineShareException skips markSnsPosted, so LINE stays unmarked.
						DecoPagePrevActivity.prepareLineShare();
						LineShare.shareContent(activity, "image/png",
								Uri.fromFile(activity.saveImageFile()));
						DecoPagePrevActivity.markSnsPosted(activity,SnsService.LINE);
					} catch (LineShareException e) {
						// 投稿失敗
						Log.d("MainActivity", e.getMessage());
					}

				} else if (key.equals(SnsService.RENREN.toString())) {
					activity.analytics.trackEvent(
							"DecoView", " RENREN", null, 1);

					DecoPagePrevActivity.markSnsPosted(activity,SnsService.RENREN);
				} else if (key.equals(SnsService.WEIBO.toString())) {
					activity.analytics.trackEvent(
							"DecoView", " WEIBO", null, 1);

					DecoPagePrevActivity.markSnsPosted(activity,SnsService.WEIBO);
				}
			}
		}


		// Always returns true; failures are only logged or reported through postStatus.
		return true;
	}

	private synchronized void postToFacebook() {
		SharedPreferences sp = activity
				.getSharedPreferences(AppConstants.facebookService,
						Context.MODE_PRIVATE);
		Facebook mFacebook;
		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		// The token and expiry come from the prefs saved under facebookService; without them the
		// token is null and the expiry is 0.
		mFacebook.setAccessToken(sp.getString("access_token", null));
		mFacebook.setAccessExpires(sp.getLong("access_expires", 0));
		AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		FacebookPostCallback callback = new FacebookPostCallback(this);
		String caption = activity.commentEdit.getText().toString();

		Bundle params = new Bundle();
		params.putString("message", caption);
		params.putByteArray("picture", activity.loadImageBytes());
		// Posts the caption and image bytes to me/photos; the callback runs on the runner's
		// thread.
		mAsyncRunner.request("me/photos", params, "POST", callback, null);
	}

	@Override
	protected final Object doInBackground(Object... params) {

		return postToSelectedServices();
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {

	}

	@Override
	protected final void onPostExecute(final Object result) {

		super.onPostExecute((Boolean) result);

		// checkedMap is read again here, after the background pass, to choose how the task ends.
		boolean isNothingChecked = true;
		HashMap<String, Boolean> checkedMap = activity.checkedMap;
		for (String key : checkedMap.keySet()) {
			if (checkedMap.containsKey(key) && checkedMap.get(key)) {
				isNothingChecked = false;
				break;
			}
		}
		if (isNothingChecked) {
			// ソーシャルでのポスト後
			activity.refreshShareStates();
			// The alert shows only while the static snsPosted flag is false; its OK button leads
			// to openCompleteScreen.
			if (!DecoPagePrevActivity.snsPosted) {
				// ポスト完了のお知らせダイアログ
				Log.d("MainActivity", "onPostExecute() alert");
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						activity);
				alertDialogBuilder.setTitle(activity
						.getString(R.string.post_to_sns_finished_title));
				alertDialogBuilder.setMessage(activity
						.getString(R.string.post_to_sns_finished_message));
				alertDialogBuilder.setPositiveButton("OK",
						new SnsPostOkListener(this));
				alertDialogBuilder.setIcon(R.drawable.icon);
				alertDialogBuilder.create();
				alertDialogBuilder.show();
			}
		} else {
			// While any service is still checked, the activity decides through publishOrFinish.
			activity.publishOrFinish();
		}

	}

	@Override
	protected final void onPreExecute() {

	}
}
