/*
 * Parsed reply: status code, message, decoded pairs and an optional JSON form.
 */
package com.welvinor.network;

import org.json.JSONObject;

public class DataResult
{
    public int code;
    public String message;

    public ValueMap values;
    public JSONObject jvalues;
}
