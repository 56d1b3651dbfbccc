/*
 * A stand-in for the Facebook Android SDK's GraphUser, not the SDK.
 */
package com.facebook.model;

public interface GraphUser extends GraphObject {

	String getId();

	String getUsername();

	String getName();

	/** The user's "location" object, or null. */
	GraphObject getLocation();
}
