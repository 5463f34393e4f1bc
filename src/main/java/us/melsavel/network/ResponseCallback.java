/*
 * Receives a request's parsed JSON reply, which is null if unparsable, plus a success flag.
 */
package us.melsavel.network;

import org.json.JSONObject;

public interface ResponseCallback {
	void onResponse(JSONObject response, boolean isSuccess);
}
