/*
 * Error is a checked exception that carries an integer code, a description and an optional detail
 * text, built either from ErrorMap entries or from raw values. It crosses process boundaries as a
 * Parcelable, writing and reading its fields, stack trace and cause in a fixed order. It travels
 * over the tunnel as JSON through toJsonStringForTunnel and updateWithJsonObjectFromTunnel.
 * getDetailDescription falls back to the description when no detail is set, so the tunnel form
 * always carries a detail text.
 */
package com.welvinor.slauncher.android.lang;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvinor.slauncher.data.TunnelTransmittable;

import org.json.JSONException;
import org.json.JSONObject;

public class Error extends java.lang.Exception implements Parcelable,
		TunnelTransmittable {

	private static final long serialVersionUID = 8080274150881311178L;

	public static final Parcelable.Creator<Error> CREATOR = new Parcelable.Creator<Error>() {
		public Error createFromParcel(Parcel parcel) {
			return new Error(parcel);
		}

		public Error[] newArray(int size) {
			return new Error[size];
		}
	};

	private int code;

	private String description;

	private String detailDescription;

	public Error() {
	}

	/**
	 * Both description and detail come from the entry's current description, so they show
	 * localized text only if ErrorMap.Init ran before this constructor.
	 */
	public Error(ErrorMap type) {
		code = type.getCode();
		description = type.getDescription();
		detailDescription = type.getLocalizedDescription();
	}

	/**
	 * The throwable's message is appended straight after the description with no separator, so
	 * description "Failed" and message "timeout" give "Failedtimeout".
	 */
	public Error(ErrorMap type, final Throwable throwable) {
		code = type.getCode();
		description = type.getDescription();
		detailDescription = description;
		if (throwable != null) {
			detailDescription += throwable.getMessage();
		}
	}

	/**
	 * The detail stays null here, so getDetailDescription and toString fall back to the
	 * description alone.
	 */
	public Error(int code, String description) {
		this.code = code;
		this.description = description;
		detailDescription = null;
	}

	public Error(int code, String description, Throwable throwable) {
		this.code = code;
		this.description = description;

		detailDescription = description;
		if (throwable != null) {
			detailDescription += throwable.getMessage();
		}
	}

	/**
	 * Reads must follow writeToParcel's order: code, description, detail, the stack trace array,
	 * then the cause.
	 */
	private Error(Parcel parcel) {
		this.code = parcel.readInt();
		this.description = parcel.readString();
		this.detailDescription = parcel.readString();

		Object[] objects = parcel.readArray(ClassLoader.getSystemClassLoader());
		StackTraceElement[] stackTrace = new StackTraceElement[objects.length];
		for (int i = 0; i < objects.length; i++) {
			stackTrace[i] = (StackTraceElement) objects[i];
		}

		setStackTrace(stackTrace);
		// A null cause written by writeToParcel reads back as null, which initCause accepts.
		initCause((Throwable) parcel.readSerializable());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return this.description;
	}

	public String getDetailDescription() {
		return this.detailDescription != null ? this.detailDescription
				: this.description;
	}

	public String getDomain() {
		return "AndroidNDK";
	}

	/**
	 * Never returns null: a missing description becomes an empty string.
	 */
	public String getMessage() {
		return this.description != null ? this.description : "";
	}

	public String toJsonStringForTunnel() {
		JSONObject jsonObjectInput = new JSONObject();
		try {
			jsonObjectInput.put("code", getCode());
			jsonObjectInput.put("description", getDescription());
			jsonObjectInput.put("detailDescription", getDetailDescription());
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}

		// Produces the tunnel form Error:({...}) around the three fields.
		return JsonObject.toString("Error", jsonObjectInput);
	}

	/**
	 * Yields "code:description" followed by ",detail" when a detail is set, e.g.
	 * "1010:FACEBOOK_ERROR,FACEBOOK_ERROR" for an Error built from FACEBOOK_ERROR before
	 * ErrorMap.Init has run.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(Integer.toString(getCode()));
		sb.append(":").append(this.description);
		if (this.detailDescription != null) {
			sb.append(",").append(this.detailDescription);
		}

		return sb.toString();
	}

	/**
	 * optInt gives 0 for a missing code and optString gives "" for a missing description. The
	 * detail falls back to the description read on the line before, so these two steps must stay
	 * in this order.
	 */
	public void updateWithJsonObjectFromTunnel(JSONObject jsonObject) {
		code = jsonObject.optInt("code");
		description = jsonObject.optString("description");
		detailDescription = jsonObject.optString("detailDescription",
				this.description);
	}

	@Override
	public void writeToParcel(Parcel parcel, int flag) {
		parcel.writeInt(this.code);
		parcel.writeString(this.description);
		parcel.writeString(this.detailDescription);
		parcel.writeArray(getStackTrace());
		parcel.writeSerializable(getCause());
	}
}
