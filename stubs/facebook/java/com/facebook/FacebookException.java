/*
 * A stand-in for the Facebook Android SDK's FacebookException, not the SDK: written for the
 * launcher's calls only.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
