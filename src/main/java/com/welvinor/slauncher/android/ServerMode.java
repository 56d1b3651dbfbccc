/*
 * Lists the backend server modes and maps an int, such as the ordinal Sgame.initialize stores,
 * back to a mode. Any other value, 0 included, logs a warning and gives UNKNOWN.
 */
package com.welvinor.slauncher.android;

import com.welvinor.Logger;

public enum ServerMode
{
	UNKNOWN,
	SANDBOX,
	PRODUCTION,
	STAGING,
	DEVELOPMENT
	;
	public static ServerMode fromInt(int mode)
	{
		ServerMode serverMode;
		if (mode == ServerMode.SANDBOX.ordinal())
			serverMode = ServerMode.SANDBOX;
		else if (mode == ServerMode.PRODUCTION.ordinal())
			serverMode = ServerMode.PRODUCTION;
		else if (mode == ServerMode.STAGING.ordinal())
			serverMode = ServerMode.STAGING;
		else if (mode == ServerMode.DEVELOPMENT.ordinal())
			serverMode = ServerMode.DEVELOPMENT;
		else
		{
			Logger.warn("Mobage", "unknown server mode:" + Integer.toString(mode));
			serverMode = ServerMode.UNKNOWN;
		}
		return serverMode;
	}
}
