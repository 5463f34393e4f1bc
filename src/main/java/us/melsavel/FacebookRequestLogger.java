package us.melsavel;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Each failure overload only prints its stack trace; the String overload does nothing with its
 * argument.
 */
public class FacebookRequestLogger implements AsyncFacebookRunner.RequestListener {

	@Override
	public void a(FacebookError e) {
		e.printStackTrace();
	}

	@Override
	public void a(FileNotFoundException e) {
		e.printStackTrace();
	}

	@Override
	public void a(MalformedURLException e) {
		e.printStackTrace();
	}

	@Override
	public void a(IOException e) {
		e.printStackTrace();
	}

	@Override
	public void a(String str) {
	}

}
