/*
 * Holds the account identifiers from a login reply on top of the profile fields in UserInfo. Every
 * string starts empty, and only userId, with the inherited username, can be read back.
 */
package us.melsavel.user;

public final class UserAccount extends UserInfo {

	private String accessToken = "";
	private String facebookId = "";
	private String twitterId = "";
	private String userId = "";
	
	public final String getUserId() {
		return userId;
	}
	
	// setter methods
	public final void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	
	public final void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}
	
	public final void setTwitterId(String twitterId) {
		this.twitterId = twitterId;
	}
	
	public final void setUserId(String userId) {
		this.userId = userId;
	}
}
