/*
 * Parcelable creator for Credentials: createFromParcel rebuilds one through its Parcel
 * constructor, and newArray allocates an empty array of the requested size, both by way of the
 * typed methods.
 */
package com.welvinor.network;

import android.os.Parcel;
import android.os.Parcelable;

class CredentialsCreator
    implements Parcelable.Creator
{

    CredentialsCreator()
    {
    }

    public final Credentials createCredentials(Parcel parcel)
    {
        return new Credentials(parcel);
    }

    public final Credentials[] createCredentialsArray(int i)
    {
        return new Credentials[i];
    }

    @Override
    public Object createFromParcel(Parcel parcel)
    {
        return createCredentials(parcel);
    }

    @Override
    public Object[] newArray(int i)
    {
        return createCredentialsArray(i);
    }
}
