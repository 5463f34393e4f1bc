package jp.telteza.sdk;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves what a URL serves into a private file of the app (Context.openFileOutput).
 */
final class StorageUtils {

	static boolean copyUrlToFile(Context context, String url, String fileName) {
		return downloadToFile(context, url, fileName);
	}

	/**
	 * @return false if the URL did not answer 200 or the file could not be written
	 */
	static boolean downloadToFile(Context context, String url, String fileName) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				AdLoader.copyStream(in, out);
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (IOException e) {
			Log.i(Bead.TAG, "download error: " + e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
