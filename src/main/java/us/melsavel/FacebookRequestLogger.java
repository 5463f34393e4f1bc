package us.melsavel;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Hands each answer to its hook: onResponse for a Graph answer, onError, onFileNotFound,
 * onMalformedUrl and onIoError for the failures, which print their stack trace unless overridden.
 */
public class FacebookRequestLogger implements AsyncFacebookRunner.RequestListener {

	@Override
	public void a(FacebookError e) {
		onError(e);
	}

	@Override
	public void a(FileNotFoundException e) {
		onFileNotFound(e);
	}

	@Override
	public void a(MalformedURLException e) {
		onMalformedUrl(e);
	}

	@Override
	public void a(IOException e) {
		onIoError(e);
	}

	@Override
	public void a(String str) {
		onResponse(str);
	}

	public void onResponse(String response) {
	}

	public void onError(FacebookError e) {
		e.printStackTrace();
	}

	public void onFileNotFound(FileNotFoundException e) {
		e.printStackTrace();
	}

	public void onMalformedUrl(MalformedURLException e) {
		e.printStackTrace();
	}

	public void onIoError(IOException e) {
		e.printStackTrace();
	}

}
