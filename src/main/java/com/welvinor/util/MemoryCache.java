package com.welvinor.util;

import android.graphics.Bitmap;

import com.welvinor.slauncher.data.MemoryMap;

/**
 * In-memory picture cache keyed by URL or path; put and clear come from MemoryMap.
 */
public class MemoryCache extends MemoryMap {

	@Override
	public Bitmap get(String id) {
		return (Bitmap) super.get(id);
	}
}
