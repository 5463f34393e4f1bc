/*
 * Stores a user's avatar URL, nickname and username, with the avatar kept as a parsed URL.
 */
package us.melsavel.user;

import java.net.MalformedURLException;
import java.net.URL;

public class UserInfo {

	private URL avatarUrl = null;
	private String nickname = "";
	private String username = "";
	
	public final String getUsername() {
		return username;
	}
	
	// setter methods
	public final void setAvatarUrl(String avatarUrl) {
		// A malformed string is only logged, so the earlier value, null at first, stays in place.
		try {
			this.avatarUrl = new URL(avatarUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	public final void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public final void setUsername(String username) {
		this.username = username;
	}
}
