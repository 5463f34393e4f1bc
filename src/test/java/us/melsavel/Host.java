package us.melsavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import replacement.ReplacementServer;
import us.melsavel.draw.DrawPageActivity;
import us.melsavel.draw.HistoryDatabase;

/**
 * The Android host for the app under Robolectric, with the replacement server running: a fresh
 * app each time, activities started as the system starts them, services run, downloads done.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public abstract class Host {

	/** A photo as a camera or gallery gives it. */
	protected static final String PHOTO = new File("src/test/resources/photo.jpg").getAbsolutePath();

	protected ReplacementServer server;

	@Before
	public void startHost() throws Exception {
		for (Class<?> singleton : new Class<?>[] { HistoryDatabase.class, MelsavelDatabaseHelper.class }) {
			Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		DrawPageActivity.menuLists.clear();
		server = ReplacementServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The device's own identity, which push registration sends.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("358240051111110");
	}

	@After
	public void stopHost() {
		server.stop();
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// shown and focused, as the system leaves a started activity
		T activity = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
		settle();
		return activity;
	}

	protected static <T extends Activity> T launch(Class<T> type) throws Exception {
		return launch(new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** Runs the services the app started and lets background work and the main looper finish. */
	@SuppressWarnings("unchecked")
	protected static void settle() throws Exception {
		for (int i = 0; i < 20; i++) {
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null) {
				Robolectric.buildIntentService((Class<? extends IntentService>) Class.forName(service.getComponent().getClassName()), service)
						.create().startCommand(0, 1);
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Does the downloads queued with DownloadManager, as the system's downloader would. */
	protected static void completeDownloads() throws Exception {
		DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager downloads = shadowOf(manager);
		for (long id = 0; id <= downloads.getRequestCount(); id++) {
			if (downloads.getRequest(id) == null) {
				continue;
			}
			ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
			InputStream in = new URL(request.getUri().toString()).openStream();
			FileOutputStream out = new FileOutputStream(new File(request.getDestination().getPath()));
			in.transferTo(out);
			out.close();
			in.close();
		}
	}

	/**
	 * What a browser does with a VIEW of a web page: loads it, and when the page sends it on to an
	 * address this app answers (a sign-in callback), the app's activity for it. Null otherwise.
	 */
	protected static Intent browse(Intent view) throws Exception {
		HttpURLConnection page = (HttpURLConnection) new URL(view.getDataString()).openConnection();
		page.setInstanceFollowRedirects(false);
		String location = page.getHeaderField("Location");
		page.disconnect();
		if (location == null) {
			return null;
		}
		Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(location));
		ResolveInfo app = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(callback, 0);
		return app == null ? null : callback.setClassName(app.activityInfo.packageName, app.activityInfo.name);
	}

	/** What the Facebook Graph stand-in answers a GET of the path, for the token in the app's prefs. */
	protected static String graph(String path) throws Exception {
		Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		facebook.setAccessToken(RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.facebookService, 0)
				.getString("access_token", null));
		final BlockingQueue<String> answer = new ArrayBlockingQueue<String>(1);
		new AsyncFacebookRunner(facebook).request(path, new FacebookRequestLogger() {
			@Override
			public void onResponse(String response) {
				answer.add(response);
			}
		});
		return answer.poll(5, TimeUnit.SECONDS);
	}

	/** The windows on screen, the topmost last: activities, dialogs, popups and overlays. */
	protected static List<View> windows() {
		return WindowManagerGlobal.getInstance().getWindowViews();
	}

	/** A tap on the view: a click, or an item click when it lies in a list or grid row that is enabled. */
	protected static void tap(View view) {
		for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
			if (child.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) child.getParent();
				int position = list.getPositionForView(child);
				if (!(list.getAdapter() instanceof ListAdapter) || ((ListAdapter) list.getAdapter()).isEnabled(position)) {
					list.performItemClick(child, position, list.getItemIdAtPosition(position));
				}
				return;
			}
		}
		view.performClick();
	}

	/** The view with this id name, tag or text in the topmost window that has one. */
	protected static View find(String tap) {
		List<View> windows = windows();
		for (int i = windows.size() - 1; i >= 0; i--) {
			View found = find(windows.get(i), tap, windows.get(i).getContext());
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected static View find(View view, String tap, Context context) {
		int id = context.getResources().getIdentifier(tap, "id", context.getPackageName());
		if ((id != 0 && view.getId() == id) || tap.equals(view.getTag())
				|| (view instanceof TextView && tap.equals(((TextView) view).getText().toString()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), tap, context);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
