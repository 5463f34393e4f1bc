package jp.telteza.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.CookieSyncManager;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

/**
 * The SDK's entry point. An activity makes one for its site id, preloads an ad (requestAd), shows it
 * (showAd) or asks whether to leave (showQuitAd, under the cached ad when there is one), and ends it
 * in onDestroy (endAd). The link button opens the ad's link, Exit finishes the activity, and Cancel,
 * × and Back close the dialog.
 */
public final class Bead implements ActionListener {

	static final String TAG = "Bead";
	static final String LOG_TAG = TAG;

	private final Activity activity;
	private final AdDisplayType displayType;
	private final AdLoader loader;
	private BeadDialog dialog;

	public Bead(Activity activity, String siteId, AdDisplayType displayType, AdOrientation orientation) {
		this.activity = activity;
		this.displayType = displayType;
		loader = new AdLoader(activity, siteId, orientation, displayType);
	}

	/** Loads an ad into the cache in the background; getState tells how it went. */
	public void requestAd() {
		CookieSyncManager.createInstance(activity);
		loader.load();
	}

	public AdState getState() {
		return loader.getState();
	}

	/**
	 * Shows the cached ad: an image ad with its close button, or an icon ad in the wide layout.
	 *
	 * @return false when no ad has been received
	 */
	public boolean showAd() {
		boolean icon = displayType == AdDisplayType.Icon || displayType == AdDisplayType.IconText;
		return show(icon ? new WideLayout() : new ImageLayout(), icon);
	}

	/** Asks whether to leave, under the cached ad with its link, or as a plain question without one. */
	public void showQuitAd() {
		if (!show(new DefaultLayout(), false)) {
			dialog = new BeadDialog(activity, this);
			dialog.showWebAd(activity, null, null, "", new QuitLayout());
			dialog.show();
		}
	}

	private boolean show(ItemViewBuilder builder, boolean icon) {
		String imageFile = loader.getImageFileName() + "_TEMP";
		AdData ad = null;
		Bitmap image = null;
		if (loader.getState() == AdState.Received) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(
						activity.getFileStreamPath(loader.getDataFileName() + "_TEMP")));
				ad = (AdData) in.readObject();
				in.close();
				image = BitmapFactory.decodeFile(activity.getFileStreamPath(imageFile).getPath());
			} catch (Exception e) {
				Log.e(TAG, "cached ad unreadable: " + e);
			}
		}
		if (ad == null || image == null) {
			return false;
		}
		String html = "<html><body style=\"margin:0\"><img src=\"" + imageFile
				+ "\" style=\"width:100%;height:100%\"></body></html>";
		dialog = new BeadDialog(activity, this);
		if (icon) {
			dialog.showIconAd(activity, ad, image, html, builder);
		} else {
			dialog.showWebAd(activity, ad, image, html, builder);
		}
		dialog.show();
		// The next ad loads while this one shows.
		requestAd();
		return true;
	}

	/** Cancels the load, closes the dialog and drops the cached ad. */
	public void endAd() {
		loader.cancel();
		if (dialog != null) {
			dialog.dismiss();
		}
		loader.clearCachedFiles();
	}

	@Override
	public void onLinkClick(String linkUrl) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)));
	}

	/** Exit: the dialog has closed, and so does the activity. */
	@Override
	public void onSecondaryClick(View v) {
		activity.finish();
	}

	/** ×, Cancel: the dialog has closed and the activity stays. */
	@Override
	public void onPrimaryClick(View v) {
	}

	@Override
	public void onCancel() {
	}
}
