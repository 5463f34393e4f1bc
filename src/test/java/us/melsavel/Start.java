package us.melsavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;

/**
 * Starts the app in the Robolectric host, with the replacement server on 127.0.0.1:
 * mvn -q test -Dtest=Start [-Dactivity=us.melsavel.MenuActivity] [-Dextras=id=3,decoPage=true]
 * [-Dtap=viewIdOrText,...]. "Back" presses the Back key in the topmost window; "x:y" taps that point of the screen with a finger,
 * "x:y>x2:y2" drags one from there, "text:..." types into the topmost edit field. Each tapped view (or action bar item) is clicked in turn, in the
 * topmost window that has it, and an activity it starts takes its place. The screen, with its dialogs and popups, is then
 * drawn to target/screen.png and its texts printed.
 */
public class Start extends Host {

	@Test
	public void start() throws Exception {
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
			if (tap.equals("Back")) {
				View top = windows().get(windows().size() - 1);
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				System.out.println("Back" + (activity.isFinishing() ? ": the activity finishes" : ""));
				settle();
			} else if (tap.matches("\\d+:\\d+(>\\d+:\\d+)?")) {
				// a finger: a tap at x:y, confirmed as a single tap, or a drag to x2:y2, in the topmost window there
				String[] at = (tap.contains(">") ? tap : tap + ">" + tap).split("[:>]");
				float x = Float.parseFloat(at[0]);
				float y = Float.parseFloat(at[1]);
				float toX = Float.parseFloat(at[2]);
				float toY = Float.parseFloat(at[3]);
				for (int i = windows().size() - 1; i >= 0; i--) {
					View window = windows().get(i);
					int[] location = new int[2];
					window.getLocationOnScreen(location);
					if (x >= location[0] && y >= location[1] && x < location[0] + window.getWidth() && y < location[1] + window.getHeight()) {
						for (int step = 0; step <= 7; step++) {
							int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 7 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
							float along = Math.min(step, 6) / 6f;
							long now = SystemClock.uptimeMillis();
							window.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x + (toX - x) * along - location[0],
									y + (toY - y) * along - location[1], 0));
						}
						break;
					}
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				settle();
			} else if (tap.startsWith("text:")) {
				// typed into the first edit field of the topmost window that has one
				for (int i = windows().size() - 1; i >= 0 && !typeInto(windows().get(i), tap.substring(5)); i--) {
				}
			} else if (!tap.isEmpty()) {
				View view = find(tap);
				int menuItem = activity.getResources().getIdentifier(tap, "id", activity.getPackageName());
				System.out.println("tap " + tap + (view == null && menuItem == 0 ? ": not found" : ""));
				if (view != null || menuItem != 0) {
					if (view != null) {
						tap(view);
					} else {
						// an action bar item
						shadowOf(activity).clickMenuItem(menuItem);
					}
					settle();
					Intent next = shadowOf(activity).getNextStartedActivity();
					if (next != null && next.getComponent() == null && Intent.ACTION_VIEW.equals(next.getAction())
							&& next.getDataString().startsWith("http")) {
						// the browser's part: a web page that sends the user back to the app
						next = browse(next);
					}
					ResolveInfo own = next == null ? null : activity.getPackageManager().resolveActivity(next, 0);
					if (next != null && next.getComponent() == null && own != null) {
						// an action this app answers itself, such as its photo picker
						next.setClassName(own.activityInfo.packageName, own.activityInfo.name);
					}
					if (next != null && next.getComponent() != null) {
						activity = launch(next);
					}
				}
			}
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View window : windows()) {
			if (behind(window, activity)) {
				continue;
			}
			int[] location = new int[2];
			window.getLocationOnScreen(location);
			canvas.save();
			canvas.translate(location[0], location[1]);
			window.draw(canvas);
			canvas.restore();
		}
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen " + activity.getClass().getName() + " -> target/screen.png");
		for (View window : windows()) {
			if (!behind(window, activity)) {
				printTexts(window);
			}
		}
		System.out.println("server requests: " + server.requests);
	}

	/** A window of another activity than the one on screen: the host keeps it, a device shows none. */
	private static boolean behind(View window, Activity onScreen) {
		// only an activity's own window has a DecorContext; its dialogs and popups have the activity
		return window.getContext().getClass().getSimpleName().equals("DecorContext") && window != onScreen.getWindow().getDecorView();
	}

	private static boolean typeInto(View view, String text) {
		if (view instanceof EditText) {
			((EditText) view).setText(text);
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (typeInto(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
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
