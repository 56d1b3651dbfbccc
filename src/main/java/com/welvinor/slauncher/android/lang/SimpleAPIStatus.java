/*
 * Two outcomes, success or error, with no dismissed state.
 */
package com.welvinor.slauncher.android.lang;

public enum SimpleAPIStatus
{
	success,
	error
}
