/*
 * Checked exception type with message, cause, and message-plus-cause constructors.
 */
package com.welvinor.slauncher.android;

public class SDKException extends Exception {
	public SDKException(String message) {
		
	}
	
	public SDKException(Throwable cause) {
		
	}

	public SDKException(String message, Throwable cause) {
		
	}
}
