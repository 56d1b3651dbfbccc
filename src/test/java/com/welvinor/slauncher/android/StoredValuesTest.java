package com.welvinor.slauncher.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.welvinor.slauncher.android.lang.Error;
import com.welvinor.slauncher.android.lang.ErrorMap;
import com.welvinor.slauncher.data.Score;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Values kept or sent as numbers, strings, JSON or parcels read back as what was written.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredValuesTest
{
	@Test
	public void valuesReadBackAsWritten() throws Exception
	{
		for (ServerMode mode : ServerMode.values())
			assertEquals(mode, ServerMode.fromInt(mode.ordinal()));
		for (Sgame.MarketCode market : Sgame.MarketCode.values())
			assertEquals(market, Sgame.MarketCode.fromString(market.toString()));
		// A score with no value still carries its rank.
		assertTrue(new Score(new JSONObject()).toJson().has("RANK"));

		// An Error in a parcel leaves the values after it in place.
		Parcel parcel = Parcel.obtain();
		new Error(ErrorMap.FAILED).writeToParcel(parcel, 0);
		parcel.writeInt(7);
		parcel.setDataPosition(0);
		Error.CREATOR.createFromParcel(parcel);
		assertEquals(7, parcel.readInt());
	}
}
