/*
 * Covers sign-in on Register against the test server, the success rule of ApiRequestTask against a
 * local HttpServer, per-tab friend checks in AddFriends, and the DecoShop list and detail screens.
 * Before each test, a window size of "HDPI" is stored in SharedPreferences. Sign-in outcomes are
 * read from the last ShadowLog message under the tags "result" and "user_id". ApiRequestTask
 * results are taken from a blocking queue that its callback fills.
 */
package us.melsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import us.melsavel.auth.LoginApiClient;
import us.melsavel.network.ApiRequestTask;
import us.melsavel.network.HttpMethod;
import us.melsavel.network.ResponseCallback;
import us.melsavel.share.AddFriends;
import us.melsavel.share.Register;

/** Sign-in, add friends and the deco shop. */
public class SignInFriendsShopTest extends Host {

	/**
	 * commit writes synchronously, so the value is in place before the activity under test starts.
	 */
	@Before
	public void homeStoredTheWindowSize() {
		RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.windowSizeKey, 0).edit()
				.putString(AppConstants.windowSizeConstant, "HDPI").commit();
	}

	private static String lastLog(String tag) {
		// Takes the newest message logged under the tag; it throws if nothing was logged under it.
		return ShadowLog.getLogsForTag(tag).get(ShadowLog.getLogsForTag(tag).size() - 1).msg;
	}

	@Test
	public void signInFillsTheAccountAndARefusalTakesTheErrorPath() throws Exception {
		Register register = launch(Register.class);
		((EditText) register.findViewById(R.id.edit_id)).setText("alice");
		((EditText) register.findViewById(R.id.edit_password)).setText("secret");
		tap(register.findViewById(R.id.menuimage));
		settle();

		// The server records each request as method and path, so this shows the sign-in posted to
		// the token endpoint.
		assertTrue(server.requests.contains("POST /api/tokens"));
		assertEquals("true", lastLog("result"));
		assertEquals(String.valueOf(Math.abs("alice".hashCode())), lastLog("user_id"));

		((EditText) register.findViewById(R.id.edit_password)).setText("");
		tap(register.findViewById(R.id.menuimage));
		settle();
		assertEquals("false", lastLog("result"));
		assertEquals("", lastLog("user_id"));

		// a reply without every field of the account is no sign-in
		boolean[] signedIn = { true };
		// onResponse is called directly with a body that has a message and a token but no other
		// account fields; the listener must report false. The one-element array lets the lambda
		// write the flag.
		LoginApiClient client = new LoginApiClient();
		client.setListener((account, isSuccess) -> signedIn[0] = isSuccess);
		client.onResponse(new JSONObject("{\"message\":\"ok\",\"access_token\":\"t0k\"}"), true);
		assertFalse(signedIn[0]);
	}

	/** What ApiRequestTask hands its callback for an answer with this status and body. */
	private static Object[] answer(int status, String body) throws Exception {
		// Port 0 lets the system pick a free port, and the "/" context answers every path with the
		// given status and body; the Content-Length is the UTF-8 byte count.
		HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		api.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		api.start();
		// Holds the single callback result; poll waits up to five seconds and gives null if the
		// callback never came, and then the caller fails when it indexes the result.
		BlockingQueue<Object[]> answers = new ArrayBlockingQueue<Object[]>(1);
		ResponseCallback callback = (response, isSuccess) -> answers.add(new Object[] { response, isSuccess });
		new ApiRequestTask().send("http://127.0.0.1:" + api.getAddress().getPort() + "/api", new ArrayList<NameValuePair>(),
				HttpMethod.GET, callback);
		Object[] answer = answers.poll(5, TimeUnit.SECONDS);
		api.stop(0);
		return answer;
	}

	@Test
	public void onlyA200WithAMessageSucceeds() throws Exception {
		Object[] ok = answer(200, "{\"message\":\"ok\"}");
		assertEquals("ok", ((JSONObject) ok[0]).getString("message"));
		assertEquals(true, ok[1]);
		// A 200 whose JSON has no message is still not a success.
		assertEquals(false, answer(200, "{}")[1]);
		// On a 400, the parsed body is still handed over, with isSuccess false.
		Object[] bad = answer(400, "{\"message\":\"bad\",\"errors\":{\"title\":\"name taken\"}}");
		assertEquals("bad", ((JSONObject) bad[0]).getString("message"));
		assertEquals(false, bad[1]);
		for (int status : new int[] { 401, 403, 404 }) {
			assertEquals(false, answer(status, "{\"message\":\"no\"}")[1]);
		}
		// A body that is not JSON gives a null response and false, even with status 200.
		Object[] text = answer(200, "success");
		assertNull(text[0]);
		assertEquals(false, text[1]);
	}

	@Test
	public void friendsAreTickedPerTab() throws Exception {
		AddFriends friends = launch(AddFriends.class);
		// (Robolectric keeps TabActivity's tabs in a TabHost of its own)
		friends.getTabHost().setCurrentTab(1);
		ListView second = (ListView) friends.findViewById(R.id.secondList);
		// populateItems lays out the rows, so getChildAt(3) exists.
		shadowOf(second).populateItems();
		View row = second.getChildAt(3);

		tap(row);
		assertEquals(View.VISIBLE, row.findViewById(R.id.friends_check).getVisibility());
		// A row view newly made for position 3 also shows the tick, so the tick is kept by
		// position and not only in the tapped view.
		assertEquals(View.VISIBLE, second.getAdapter().getView(3, null, second).findViewById(R.id.friends_check).getVisibility());
		friends.getTabHost().setCurrentTab(0);
		ListView first = (ListView) friends.findViewById(R.id.firstList);
		// Position 3 on the first tab stays unticked, so each tab keeps its own set.
		assertEquals(View.INVISIBLE, first.getAdapter().getView(3, null, first).findViewById(R.id.friends_check).getVisibility());
		friends.getTabHost().setCurrentTab(1);
		tap(row);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.friends_check).getVisibility());

		// left on the second tab and opened again, the screen takes clicks for its first tab
		AddFriends again = launch(AddFriends.class);
		ListView firstAgain = (ListView) again.findViewById(R.id.firstList);
		shadowOf(firstAgain).populateItems();
		tap(firstAgain.getChildAt(3));
		// checkedSets is a static field, indexed here by tab 0, so its contents outlive the screen
		// instance that set them.
		Set<Integer>[] checked = ReflectionHelpers.getStaticField(AddFriends.class, "checkedSets");
		assertTrue(checked[0].contains(3));
	}

	@Test
	public void theShopLoadsItsImagesAndOffersTheDownload() throws Exception {
		DecoShop shop = launch(DecoShop.class);
		ListView list = shop.getListView();
		// settle lets the thumbnail downloads finish before the requests and drawables are
		// checked.
		shadowOf(list).populateItems();
		settle();
		assertTrue(server.requests.contains("GET /deco/1.png") && server.requests.contains("GET /deco/2.jpg"));
		assertTrue(((ImageView) list.getChildAt(1).findViewById(R.id.stampthumnail)).getDrawable() instanceof BitmapDrawable);

		// the header opens nothing, a row the detail
		tap(list.getChildAt(0));
		// Row 0 is the header, and tapping it starts nothing.
		assertNull(shadowOf(shop).getNextStartedActivity());
		tap(list.getChildAt(1));
		DecoShopDetail detail = launch(shadowOf(shop).getNextStartedActivity());
		settle();
		// The detail image is fetched by the package id followed by "_detail_pb.png".
		assertTrue(server.requests.contains("GET /deco/1_detail_pb.png"));
		assertTrue(((ImageView) detail.findViewById(R.id.decoshop_package_detail)).getDrawable() instanceof BitmapDrawable);

		tap(detail.findViewById(R.id.decoshop_download));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		// Download shows a dialog and leaves the detail screen open.
		assertFalse(detail.isFinishing());
	}
}
