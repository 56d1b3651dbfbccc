/*
 * A stand-in for the Facebook Android SDK's HttpMethod, not the SDK.
 */
package com.facebook;

public enum HttpMethod {
	GET,
	POST
}
