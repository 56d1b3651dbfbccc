/*
 * Holds the start, count and total of one page of results and converts them to and from JSON under
 * those three keys. setFromJson uses optInt, so a missing or non-numeric key becomes 0, and
 * toJsonObject prints any JSONException and returns whatever was put so far.
 */
package com.welvinor.slauncher.data;

import org.json.JSONException;
import org.json.JSONObject;

public final class PagingResult {

	public int	start	= 0;

	public int	count	= 0;

	public int	total	= 0;

	public static PagingResult createFromJson(JSONObject json_result) {
		PagingResult paging_result = new PagingResult();
		paging_result.setFromJson(json_result);
		return paging_result;
	}
	
	public void setValues(int start, int count, int total) {
		this.start = start;
		this.count = count;
		this.total = total;
	}

	public void setFromJson(JSONObject json_result) {
		start = json_result.optInt("start");
		count = json_result.optInt("count");
		total = json_result.optInt("total");
	}

	public JSONObject toJsonObject() {
		JSONObject json_result = new JSONObject();
		try {
			json_result.put("start", start);
			json_result.put("count", count);
			json_result.put("total", total);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return json_result;
	}
}
