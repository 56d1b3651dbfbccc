/*
 * Three outcomes: success, error, or dismissed by the user.
 */
package com.welvinor.slauncher.android.lang;

public enum DismissableAPIStatus
{
	success,
	error,
	dismissed
}
