/*
 * Shares the pager's current page off the UI thread, then shows pager dialog 14 for success or 18
 * for failure. Run with true, it writes the page image to image.png in the app's files directory.
 * It then uploads that file to Twitter through twitter4j with the page title and a hashtag, using
 * OAuth tokens from pager.albumPrefs. Run with false, it calls pager.postToFacebook and loops
 * until pager.facebookStatus leaves 0; onPostExecute reads that status and resets it to 0.
 */
package us.melsavel;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import twitter4j.TwitterException;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;

final class TwitterUploadTask extends AsyncTask implements
		DialogInterface.OnCancelListener {
	final DecoViewPager pager;
	/**
	 * Kept from the argument so onPostExecute knows which branch ran.
	 */
	boolean shouldUpload;

	public TwitterUploadTask(DecoViewPager pager) {
		super();
		this.pager = pager;
	}

	private Boolean doUpload(Boolean... shouldUpload) {
		this.shouldUpload = shouldUpload[0];
		String caption;
		if (this.shouldUpload) {
			// imageView に保存されていた画像をpngで保存

			int target = pager.viewPager.getCurrentItem();
			// This Bundle is the same object DecoPageAdapter tagged the page view with, so
			// findViewWithTag finds the page; its image view carries the tag img.
			Bundle pageArgs = pager.pageAdapter.getPageArgs(target);
			View page = pager.viewPager.findViewWithTag(pageArgs);

			ImageView targetView = (ImageView) page.findViewWithTag("img");

			// A save error ends the upload as a failure.
			try {
				byte[] img = ImageFileUtil.imageViewToBytes(targetView);
				ImageFileUtil.writeBytes(pager.activity, img,
						"image.png");
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			// The file writeBytes wrote under the app's files directory.
			String filePath = new File(pager.activity.getFilesDir(), "image.png").getPath();
			// image read
			File mediaFile = new File(filePath);

			// upload
			try {
				SharedPreferences sp = pager.albumPrefs;
				// The title was stored in the Bundle when the page was first built.
				caption = pageArgs.getString("title");

				String token = sp.getString("twitter_oauth_token",
						null);
				String secret = sp.getString(
						"twitter_oauth_token_secret", null);
				Configuration imageUploadConf = new ConfigurationBuilder()
						.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY")
						.setOAuthConsumerSecret(
								"YOUR_TWITTER_CONSUMER_SECRET")
						.setOAuthAccessToken(token)
						.setOAuthAccessTokenSecret(secret)
						.setMediaProvider("TWITTER")
						.setRestBaseURL(AppConstants.address("https://api.twitter.com/1.1/"))
						.build();

				ImageUpload upload = new ImageUploadFactory(imageUploadConf)
						.getInstance();
				String message = caption + " #MelsaVel ";
				upload.upload(mediaFile, message);
			} catch (TwitterException e) {
				return false;

			}
		} else {
			pager.postToFacebook();
			// Waits for another thread to move facebookStatus off 0; nothing in this class changes
			// it during the wait.
			while (pager.facebookStatus == 0) {
			}

		}
		return true;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return doUpload((Boolean[]) params);
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {

	}

	@Override
	protected final void onPostExecute(final Object result) {

		super.onPostExecute((Boolean) result);
		if (shouldUpload) {
			// twitter
			if ((Boolean) result) {
				pager.showDialog(14);
			} else {
				pager.showDialog(18);
			}
		} else {
			// Status 1 counts as success and any other nonzero value as failure; both reset it to
			// 0 for the next post.
			if (pager.facebookStatus == 0) {
				if ((Boolean) result) {
					pager.showDialog(14);
				} else {
					pager.showDialog(18);
				}
			} else if (pager.facebookStatus == 1) {
				pager.showDialog(14);
				pager.facebookStatus = 0;
			} else {
				pager.showDialog(18);
				pager.facebookStatus = 0;
			}
		}

	}

	@Override
	protected final void onPreExecute() {

	}
}
