/*
 * Holds one score entry: id, user id, numeric value, display text and rank. It moves through a
 * Parcel or through JSON, and toJson and setFromJson share the same keys. CREATOR lets Android
 * rebuild a Score from a Parcel through the private Parcel constructor.
 */
package com.welvinor.slauncher.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Score implements Parcelable, TunnelTransmittable {

	private String	uid		= "";
	private String	userId			= "";
	private String		displayValue	= "";
	private double				scoreValue		= 0;
	private int			rank			= 0;

	public enum Field {
		UID, USER_ID, SCORE_VALUE, DISPLAY_VALUE, RANK
	};

	/**
	 * Android's Parcelable mechanism looks up this static field to unmarshal Score instances and
	 * arrays.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Score createFromParcel(Parcel in) {
			return new Score(in);
		}

		public Score[] newArray(int size) {
			return new Score[size];
		}
	};

	public Score() {
	}

	/**
	 * The read order must match writeToParcel exactly: uid, userId, scoreValue, displayValue,
	 * rank.
	 */
	private Score(Parcel in) {
		uid = in.readString();
		userId = in.readString();
		scoreValue = in.readDouble();
		displayValue = in.readString();
		rank = in.readInt();
	}

	public Score(JSONObject json_obj) {
		setFromJson(json_obj);
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written to the Parcel.
		return 0;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public String getId() {
		return uid;
	}

	public int getRank() {
		return rank;
	}

	public double getScoreValue() {
		return scoreValue;
	}

	public String getUserId() {
		return userId;
	}

	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}

	/**
	 * JSON keys are the enum constant names, so renaming a constant changes the wire keys. A
	 * missing SCORE_VALUE becomes 0, and missing strings become "".
	 */
	public void setFromJson(JSONObject json_obj) {
		uid = json_obj.optString(Field.UID.name());
		userId = json_obj.optString(Field.USER_ID.name());
		scoreValue = json_obj.optDouble(Field.SCORE_VALUE.name(), 0);
		displayValue = json_obj.optString(Field.DISPLAY_VALUE.name());
		rank = json_obj.optInt(Field.RANK.name());
	}

	public void setId(String uid) {
		this.uid = uid;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setScoreValue(double scoreValue) {
		this.scoreValue = scoreValue;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public JSONObject toJson() {
		JSONObject json_obj = new JSONObject();
		try {
			json_obj.put(Field.UID.name(), uid);
			json_obj.put(Field.USER_ID.name(), userId);
			// scoreValue is written as a double, and setFromJson reads it back with optDouble.
			json_obj.put(Field.SCORE_VALUE.name(), scoreValue);
			json_obj.put(Field.DISPLAY_VALUE.name(), displayValue);
			json_obj.put(Field.RANK.name(), rank);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return json_obj;
	}

	public String toJsonStringForTunnel() {
		return null;
	}

	/**
	 * A tunnel update reuses the plain JSON mapping, so it overwrites every field and resets
	 * absent ones to 0 or "".
	 */
	public void updateWithJsonObjectFromTunnel(JSONObject json_obj) {
		setFromJson(json_obj);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uid);
		out.writeString(userId);
		out.writeDouble(scoreValue);
		out.writeString(displayValue);
		out.writeInt(rank);
	};
}
