/*
 * Lists the numeric error codes used across the app, grouped by range: general, SDK, common API,
 * cache and configuration, and UI. Each entry's description starts as its own name. Init replaces
 * it with the string resource named "error_" plus the code when one exists, and also fills a
 * static code-to-text table that LookupDescription reads.
 */
package com.welvinor.slauncher.android.lang;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.HashMap;

public enum ErrorMap {
	
    //General Errors
    FAILED(0),
    SUCCESS(1),
    SESSION_EXPIRED(9),
    RESULT_EMPTY(11),
    EXCEPTION(1000),
    SERVER_DOWN(1001),
    UPGRADE_REQUIRED(1002),
    USER_BANNED(1003),
    AGREEMENT_NEEDED(1004),
    BAD_REQUEST(1005),
    UNAUTHORIZED(1006),
    PERMISSION_DENIED(1007),
    RECORD_NOT_FOUND(1008),
    LOGINREG_ALREADY_IN_FLIGHT(1009),
    FACEBOOK_ERROR(1010),

	// Sgame SDK Error
    SERVER_ERROR(10001),
    NETWORK_UNAVAILABLE(10002),
    MISSING_DATA(10003),
    INVALID_DATA(10004),
    UNKNOWN_ERROR(10005),
    PARSE_ERROR(10006),
    NO_AUTH_TOKEN(10007),
    NO_CONSUMER_KEY(10008),
    SGAME_NOT_INITIALIZED(10009),
    SERVER_UNEXPECTED_RESPONSE(10010),
    
    // Common API errors
    COMMON_APIINVALID_SESSION(20001),
    COMMON_APIMETHOD_MISSING_ARGUMENT(20002),
    COMMON_APIMETHOD_INVALID_ARGUMENT(20003),
    COMMON_APIMETHOD_NOT_IMPLEMENTED(20004),
    COMMON_APIMETHOD_NOT_SUPPORTED(20005),
    
    CACHE_DISK_FAILED(50001),
    INVALID_CONFIGURATION(50002),
    
    UI_ACTIVITY_ALREADY_SHOWING(60001),
    USER_CANCELLED(60002);
    
	
	
	@SuppressLint("UseSparseArrays")
	private static HashMap mErrorMap = new HashMap();

	/**
	 * When the lookup or getString throws, the entry keeps its current description and the table
	 * stores the enum name instead. getIdentifier yields 0 for a missing name and getString(0)
	 * throws, so PARSE_ERROR without a resource maps 10006 to "PARSE_ERROR".
	 */
	public static void Init(Context context) {
		for(ErrorMap item : ErrorMap.values()) {
			String msg = null;
			try {
				int id = Resource.getString(context, "error_" + item.code);
				msg = context.getString(id);
				item.setDescription(msg);
			}
			catch (Exception ex) {
				msg = item.name();
			}
			mErrorMap.put(item.code, msg);
		}
	}
	
	/**
	 * Returns null for any code that Init did not store, and for every code if Init has not run.
	 */
	public static String LookupDescription(int code) {
		return (String) mErrorMap.get(code);
	}

	private int code;
	
	private String description;

	private ErrorMap(int code) {
		this.code = code;
		this.description = this.name();
	}

	public int getCode() {
		return code;
	}
	
	public final String getDescription() {
		return this.description;
	}
	
	public final String getLocalizedDescription() {
		return this.description;
	}
	
	public final void setDescription(String theDescription) {
		this.description = theDescription;
	}
}
