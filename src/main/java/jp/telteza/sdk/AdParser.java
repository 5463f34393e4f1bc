/*
 * Turns one JSON ad response into an AdData, or null when the input is null, empty, unparseable or
 * has no href. A top-level "ads" array selects the icon path, which reads the ad fields from the
 * array's last element and the id and action type from the outer object. Otherwise the outer
 * object is read directly, and its URL-encoded "alt" is split into display fields. JSON errors and
 * bad percent escapes are both caught and turned into null.
 */
package jp.telteza.sdk;

import android.util.Log;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 文字列の広告データを AdData に詰めるクラス。
 */
final class AdParser {

	/**
	 * JSON 文字列から広告をパースする。
	 * 
	 * @param json
	 *            JSON データ
	 * @return 広告データ。データが無い、href が無い、またはパースに失敗した場合は null
	 */
	public final static AdData parseAd(final String json) {
		AdData ad = null;
		if (json != null && !"".equals(json)) {
			try {
				JSONObject object = new JSONObject(json);
				ad = new AdData();
				if (object.has("ads")) {
					// Icon
					Log.i("Bead", "Icon AD:");
					JSONObject job = new JSONObject();
					String adData = object.getString("ads");
					JSONArray arrayData = new JSONArray(adData);
					// 配列の最後の要素を使う
					for (int iii = 0; iii < arrayData.length(); iii++) {
						job = arrayData.getJSONObject(iii);
					}
					if (!job.has("href")) {
						return null;
					}
					// The href value is stored as the title, which BeadDialog later passes to the
					// link button's listener.
					ad.setTitle(job.getString("href"));
					if (job.has("src")) {
						ad.setImageUrl(job.getString("src"));
					}
					if (job.has("text")) {
						ad.setClickUrl(job.getString("text"));
					}
					if (job.has("title")) {
						ad.setLinkUrl(job.getString("title"));
					}
					if (job.has("type")) {
						ad.setCaption(job.getString("type"));
					}
					if (object.has("aid")) {
						ad.setId(object.getInt("aid"));
					}
					if (object.has("action_type")) {
						ad.setTrackUrl(object.getString("action_type"));
					}
					if (object.has("alt")) {
						// On this path, the presence of alt only sets an empty label; its content
						// is not read.
						ad.setLabel("");
					}
					ad.setSubtitle("0");
					ad.setBadge("6");
					ad.setCategory("1");
					ad.setTag("");
				} else {
					// Normal Ads
					Log.i("Bead", "Normal AD:");
					if (!object.has("href")) {
						return null;
					}
					ad.setTitle(object.getString("href"));
					if (object.has("src")) {
						ad.setImageUrl(object.getString("src"));
					}
					if (object.has("aid")) {
						ad.setId(object.getInt("aid"));
					}
					if (object.has("action_type")) {
						ad.setTrackUrl(object.getString("action_type"));
					}
					if (object.has("alt")) {
						String u = object.getString("alt");
						String alt = URLDecoder.decode(u);
						ad.setAlt(alt);
						// Example: a decoded alt of "Go&a&b&c&d&e" gives label Go, subtitle a,
						// badge b, category c and tag e. Any other field count stores only alt.
						String alts[] = alt.split("&");
						if (alts.length == 6) {
							ad.setLabel(alts[0]);
							ad.setSubtitle(alts[1]);
							ad.setBadge(alts[2]);
							ad.setCategory(alts[3]);
							ad.setTag(alts[5]);
							Log.i("BEAD", ad.getLabel() + " " + ad.getSubtitle() + " "
									+ ad.getBadge() + " " + ad.getCategory() + " "
									+ ad.getTag());
						}
					} else {
						ad.setLabel("");
						ad.setSubtitle("0");
						ad.setBadge("6");
						ad.setCategory("1");
						ad.setTag("");
					}
				}
			} catch (final JSONException e) {
				Log.e("Bead", "Parser Error :" + e.toString());
				ad = null;
			} catch (final IllegalArgumentException e) {
				// A bad % escape in alt.
				Log.e("Bead", "Parser Error :" + e.toString());
				ad = null;
			}

		}
		return ad;
	}
}
