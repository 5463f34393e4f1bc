package us.melsavel.util;

import android.app.Application;

/**
 * The application object, reachable where no Context is at hand (the timeline's image views and
 * records).
 */
public class App extends Application {

	private static App instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static App getInstance() {
		return instance;
	}
}
