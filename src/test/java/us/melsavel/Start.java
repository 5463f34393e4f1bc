package us.melsavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import replacement.ReplacementServer;

/**
 * Starts the app the way Android would, with the replacement server on 127.0.0.1:
 * mvn -q test -Dtest=Start [-Dactivity=us.melsavel.MenuActivity] [-Dextras=id=3,decoPage=true]
 * [-Dtap=viewIdOrText,...]. Each tapped view is clicked in turn, and an activity it starts is
 * started in its place. The last screen is drawn to target/screen.png and its texts printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class Start {

	@Test
	public void start() throws Exception {
		ReplacementServer server = ReplacementServer.start();
		// The device's own identity, which push registration sends.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("358240051111110");
		Intent intent = new Intent().setClassName("us.melsavel", System.getProperty("activity", MenuActivity.class.getName()));
		for (String extra : System.getProperty("extras", "").split(",")) {
			String[] pair = extra.split("=", 2);
			if (pair.length == 2) {
				if (pair[1].matches("-?\\d+")) {
					intent.putExtra(pair[0], Integer.parseInt(pair[1]));
				} else if (pair[1].matches("true|false")) {
					intent.putExtra(pair[0], Boolean.parseBoolean(pair[1]));
				} else {
					intent.putExtra(pair[0], pair[1]);
				}
			}
		}
		Activity activity = launch(intent);
		for (String tap : System.getProperty("tap", "").split(",")) {
			if (!tap.isEmpty()) {
				View root = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
						? ShadowDialog.getLatestDialog().getWindow().getDecorView() : activity.getWindow().getDecorView();
				View view = find(root, tap, activity);
				System.out.println("tap " + tap + (view == null ? ": not found" : ""));
				if (view != null) {
					view.performClick();
					settle();
					Intent next = shadowOf(activity).getNextStartedActivity();
					if (next != null && next.getComponent() != null) {
						activity = launch(next);
					}
				}
			}
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen " + activity.getClass().getName() + " -> target/screen.png");
		printTexts(screen);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog:");
			printTexts(dialog.getWindow().getDecorView());
		}
		System.out.println("server requests: " + server.requests);
		server.stop();
	}

	private static Activity launch(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** Runs the services the app started and lets background work and the main looper finish. */
	@SuppressWarnings("unchecked")
	static void settle() throws Exception {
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

	private static View find(View view, String tap, Activity activity) {
		int id = activity.getResources().getIdentifier(tap, "id", activity.getPackageName());
		if ((id != 0 && view.getId() == id) || (view instanceof TextView && tap.equals(((TextView) view).getText().toString()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), tap, activity);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void printTexts(View view) {
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
