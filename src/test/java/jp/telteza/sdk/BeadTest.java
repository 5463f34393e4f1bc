/*
 * Drives Bead through load, show and end against the HTTP server that Host provides; the tests
 * read that server's logged request lines and cookies. loaded and preloaded hide the asynchronous
 * load by polling state while idling the main looper. button takes a view by numeric id from the
 * newest dialog. Two tests skip Bead and call AdLoader.fetchAd directly, one of them against a raw
 * socket that writes chunked replies by hand.
 */
package jp.telteza.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import us.melsavel.AppConstants;
import us.melsavel.Host;

/** The ad SDK as an app uses it, against the ad network of the replacement server. */
public class BeadTest extends Host {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** Waits for the load to end, as Received or Failed. */
	private static AdState loaded(Bead bead) throws Exception {
		// Polls at most 100 times with 50 ms sleeps, about 5 s in all. It idles the main looper on
		// each pass so callbacks posted to the UI thread run. On timeout it returns whatever state
		// was reached.
		for (int i = 0; i < 100 && bead.getState() != AdState.Received && bead.getState() != AdState.Failed; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return bead.getState();
	}

	private Bead preloaded(String siteId, AdDisplayType type) throws Exception {
		Bead bead = new Bead(activity, siteId, type, AdOrientation.Auto);
		bead.requestAd();
		assertEquals(AdState.Received, loaded(bead));
		return bead;
	}

	private static Button button(int id) {
		return (Button) ShadowDialog.getLatestDialog().findViewById(id);
	}

	@Test
	public void preloadCachesTheAdAndItsImage() throws Exception {
		preloaded("site1", AdDisplayType.Image);

		// AdOrientation.Auto goes out as portrait here, and a first request sends count=0 with no
		// aid.
		assertTrue(server.requests.contains("GET /ad/json/?sid=site1&orientation=portrait&app=1&count=0"));
		String[] files = activity.fileList();
		Arrays.sort(files);
		// The ad data and its image are both cached under the site id, each with a _TEMP file
		// beside it.
		assertArrayEquals(new String[] { "__bead_opt_data__site1", "__bead_opt_data__site1_TEMP",
				"__bead_opt_image__site1", "__bead_opt_image__site1_TEMP" }, files);
	}

	@Test
	public void imageAdShowsItsLabelAndCloses() throws Exception {
		assertTrue(preloaded("site1", AdDisplayType.Image).showAd());

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Get Ad 1 for site1", button(1).getText().toString());
		assertTrue(button(3) instanceof CloseButton);
		button(3).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void iconAdShowsItsTextsInTheWideLayout() throws Exception {
		preloaded("site2", AdDisplayType.Icon).showAd();

		// The icon type adds cparam=alertad to the same query.
		assertTrue(server.requests.contains("GET /ad/json/?sid=site2&cparam=alertad&orientation=portrait&app=1&count=0"));
		assertEquals("Ad 1 for site2", ((TextView) ShadowDialog.getLatestDialog().findViewById(8)).getText().toString());
		assertEquals("Check!", button(1).getText().toString());
		assertEquals("Cancel", button(3).getText().toString());
	}

	@Test
	public void withoutAnAdTheQuitDialogOnlyAsks() throws Exception {
		server.stop();
		// With the server stopped and port 9 on loopback as the address, the request fails, so the
		// state ends as Failed.
		AppConstants.serverAddress = "http://127.0.0.1:9";
		Bead bead = new Bead(activity, "site1", AdDisplayType.Image, AdOrientation.Auto);
		bead.requestAd();
		assertEquals(AdState.Failed, loaded(bead));
		bead.showQuitAd();

		TextView question = (TextView) ShadowDialog.getLatestDialog().findViewById(4);
		assertEquals("Do you finish this application?", question.getText().toString());
		// Without an ad there is no call-to-action button, and button 2 finishes the activity.
		assertNull(button(1));
		button(2).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theCallToActionOpensTheAdsLink() throws Exception {
		preloaded("site1", AdDisplayType.Image).showQuitAd();
		button(1).performClick();

		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(AppConstants.serverAddress + "/ad/link/site1/1", view.getDataString());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theNextRequestCarriesTheCookieAndTheAdsHad() throws Exception {
		Bead bead = preloaded("site1", AdDisplayType.Image);
		bead.requestAd();
		assertEquals(AdState.Received, loaded(bead));

		// count=1&aid=1 reflects the one ad already received under aid 1.
		assertTrue(server.requests.contains("GET /ad/json/?sid=site1&orientation=portrait&app=1&count=1&aid=1"));
		// The first request's cookie is logged as the string null. The second request carries a
		// uid cookie from the first reply.
		assertEquals("null", server.adCookies.get(0));
		assertTrue(server.adCookies.get(1).startsWith("uid="));
	}

	@Test
	public void endingCancelsTheLoadAndDropsTheCache() throws Exception {
		Bead bead = preloaded("site1", AdDisplayType.Image);
		bead.requestAd();
		// endAd, called right after a new requestAd, must keep that load from reaching Received
		// and delete every cached file, as fileList shows.
		bead.endAd();
		loaded(bead);

		assertFalse(bead.getState() == AdState.Received);
		assertEquals(0, activity.fileList().length);
	}

	@Test
	public void anAnswerOtherThan200GivesNoAd() throws Exception {
		AdLoader loader = new AdLoader(activity, "site1", AdOrientation.Auto, AdDisplayType.Image);

		assertNull(loader.fetchAd(activity, AppConstants.serverAddress + "/ad/none"));
		// fetchAd returns null, and the server's request log has no entry.
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void aBodyCutOffMidwayIsFetchedAgainWhole() throws Exception {
		// Port 0 takes a free port. The backlog of 2 covers the two connections that the thread
		// accepts in turn.
		final ServerSocket socket = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
		new Thread() {
			@Override
			public void run() {
				// the first answer breaks off after one line of its body, the second is whole
				String[] bodies = { "17\r\n{\"href\":\"http://ad/1\",\n\r\nzz\r\n",
						"2e\r\n{\"href\":\"http://ad/1\",\"src\":\"http://ad/1.png\"}\r\n0\r\n\r\n" };
				try {
					for (String body : bodies) {
						Socket client = socket.accept();
						OutputStream out = client.getOutputStream();
						// 0x17 is 23 bytes, exactly the first JSON line with its newline. The next
						// size line, zz, is not hex, so the first body breaks. 0x2e is the 46-byte
						// complete JSON, followed by the terminating 0 chunk.
						out.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\nConnection: close\r\n\r\n" + body).getBytes("UTF-8"));
						out.flush();
						// Each reply ends with the socket closing, so getting the whole body takes
						// a second connection.
						client.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		AdLoader loader = new AdLoader(activity, "site1", AdOrientation.Auto, AdDisplayType.Image);

		AdData ad = loader.fetchAd(activity, "http://127.0.0.1:" + socket.getLocalPort() + "/ad/json/");
		socket.close();
		// Only the second body has src, so this URL shows that the loader fetched again.
		assertEquals("http://ad/1.png", ad.getImageUrl());
	}
}
