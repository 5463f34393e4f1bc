// Stand-in for the legacy Facebook Android SDK (a sign-in service): the error a Graph call answers with.
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
