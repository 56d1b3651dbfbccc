package com.welvinor.slauncher.data;

import org.json.JSONObject;

/**
 * An object that can be written into, and read back from, the tunnel's JSON text.
 */
public interface TunnelTransmittable {

	String toJsonStringForTunnel();

	void updateWithJsonObjectFromTunnel(JSONObject jsonObject);
}
