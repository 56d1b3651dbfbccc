/*
 * A stand-in for the Facebook Android SDK's FacebookRequestError, not the SDK: the code and
 * message of a graph request the stand-in graph could not answer.
 */
package com.facebook;

public class FacebookRequestError {

	private final int errorCode;
	private final String errorMessage;

	FacebookRequestError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
