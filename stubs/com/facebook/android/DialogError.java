// Stand-in for the legacy Facebook Android SDK (a sign-in service): the error of its login dialog.
package com.facebook.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
