/*
 * Holds a user name and a password that can travel either through Java serialization or as an
 * Android Parcel. The Parcel constructor reads the fields back in the same order writeToParcel
 * writes them.
 */
package com.welvinor.network;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The saved user name and password. Connection keeps it on disk through CacheDisk.
 */
public class Credentials implements Serializable, Parcelable {
	/**
	 * Fixed serialization id. Changing it makes objects stored earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Parcel uses this creator to rebuild instances from a parcel.
	 */
	public static final Parcelable.Creator CREATOR = new CredentialsCreator();

	private String username;
	private String password;

	public Credentials() {
	}

	/**
	 * Must read username then password, matching writeToParcel. Swapping the order on either side
	 * swaps the two values.
	 */
	Credentials(Parcel parcel) {
		username = parcel.readString();
		password = parcel.readString();
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(username);
		parcel.writeString(password);
	}
}
