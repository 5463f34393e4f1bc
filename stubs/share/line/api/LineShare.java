// Stand-in for the LINE share library (not served): hands the content to the LINE app by intent.
package share.line.api;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import share.line.api.errors.LineShareException;

public class LineShare {

	public static void shareContent(Context context, String mimeType, Uri content) throws LineShareException {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage("jp.naver.line.android");
		intent.setType(mimeType);
		intent.putExtra(Intent.EXTRA_STREAM, content);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.getPackageManager().getPackageInfo(intent.getPackage(), 0);
			context.startActivity(intent);
		} catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
			throw new LineShareException("LINE is not installed: " + e.getMessage());
		}
	}
}
