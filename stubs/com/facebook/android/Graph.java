// Stand-in for Facebook's Graph API: the albums and photos of one user, kept in memory and answered
// as JSON from the requests (me/albums, me/photos, <album>/photos; GET lists, POST creates).
package com.facebook.android;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Graph {

	/** Tokens handed out by Facebook.authorize. */
	static final Set<String> TOKENS = Collections.synchronizedSet(new HashSet<String>());

	/** Node id ("me" or an album id) to its photos; albums by id to name. */
	private static final Map<String, List<JSONObject>> PHOTOS = new LinkedHashMap<String, List<JSONObject>>();
	private static final Map<String, String> ALBUMS = new LinkedHashMap<String, String>();
	private static int lastId = 1000;

	static synchronized String answer(String token, String path, Bundle params, String method) {
		// Only tokens that Facebook.authorize added in this process pass, and they never expire
		// here, whereas the Graph API accepts any valid token it issued and rejects expired ones.
		if (token == null || !TOKENS.contains(token)) {
			throw new FacebookError("An active access token must be used to query information about the current user.");
		}
		String[] parts = path.split("/");
		// A one-part path such as "me" gets a FacebookError here, whereas the Graph API answers it
		// with the user's profile.
		if (parts.length != 2) {
			throw new FacebookError("Unknown path components: /" + path);
		}
		String node = parts[0];
		boolean post = "POST".equalsIgnoreCase(method);
		try {
			if (node.equals("me") && parts[1].equals("albums")) {
				if (post) {
					String id = String.valueOf(++lastId);
					ALBUMS.put(id, params.getString("name"));
					PHOTOS.put(id, new ArrayList<JSONObject>());
					return new JSONObject().put("id", id).toString();
				}
				JSONArray data = new JSONArray();
				for (Map.Entry<String, String> album : ALBUMS.entrySet()) {
					data.put(new JSONObject().put("id", album.getKey()).put("name", album.getValue()));
				}
				return new JSONObject().put("data", data).toString();
			}
			if (parts[1].equals("photos") && (node.equals("me") || ALBUMS.containsKey(node))) {
				List<JSONObject> photos = PHOTOS.get(node);
				if (photos == null) {
					photos = new ArrayList<JSONObject>();
					PHOTOS.put(node, photos);
				}
				if (post) {
					byte[] picture = params.getByteArray("picture");
					if (picture == null || picture.length == 0) {
						throw new FacebookError("(#324) Requires upload file");
					}
					String id = String.valueOf(++lastId);
					photos.add(new JSONObject().put("id", id).put("name", params.getString("message"))
							.put("size", picture.length));
					return new JSONObject().put("id", id).toString();
				}
				return new JSONObject().put("data", new JSONArray(photos)).toString();
			}
		} catch (JSONException e) {
			throw new FacebookError(e.toString());
		}
		throw new FacebookError("Unsupported " + method + " request: /" + path);
	}
}
