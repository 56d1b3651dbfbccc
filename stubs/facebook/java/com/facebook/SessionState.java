/*
 * A stand-in for the Facebook Android SDK's SessionState, not the SDK: only the states the
 * stand-in Session goes through.
 */
package com.facebook;

public enum SessionState {
	CREATED,
	CREATED_TOKEN_LOADED,
	OPENED,
	CLOSED
}
