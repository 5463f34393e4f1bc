/*
 * Turns the JSON reply of a login request into a UserAccount and passes it, with a success flag,
 * to the listener held by the client. ApiRequestTask calls this as its ResponseCallback. A
 * successful reply must carry all seven string fields, or the flag becomes false.
 */
package us.melsavel.auth;

import org.json.JSONException;
import org.json.JSONObject;

import us.melsavel.network.ApiClient;
import us.melsavel.network.ResultCallback;
import us.melsavel.user.UserAccount;

public final class LoginApiClient extends ApiClient {

	@Override
	public final void onResponse(JSONObject response, boolean isSuccess) {
		
		// If setListener was never called, this is null and onResult below throws
		// NullPointerException.
		ResultCallback result = getListener();
		UserAccount account = new UserAccount();
		
		if (isSuccess) {
			// getString throws at the first missing key, and a reply without every field is
			// reported as a failure.
			try {
				
				account.setAccessToken(response.getString("access_token"));
				account.setAvatarUrl(response.getString("avatar_url"));
				account.setFacebookId(response.getString("facebook_id"));
				account.setNickname(response.getString("nickname"));
				account.setTwitterId(response.getString("twitter_id"));
				account.setUserId(response.getString("user_id"));
				account.setUsername(response.getString("username"));
				
			} catch (JSONException e) {
				e.printStackTrace();
				isSuccess = false;
			}
		}
		
		// The account goes out even on failure, with fields set before the error and empty
		// defaults elsewhere.
		result.onResult(account, isSuccess);
	}
}
