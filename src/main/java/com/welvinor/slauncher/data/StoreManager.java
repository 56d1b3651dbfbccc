/*
 * Keeps a process-wide registry of PagingAdaptor instances keyed by string, held in one static
 * HashMap instance.
 */
package com.welvinor.slauncher.data;

import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class StoreManager extends HashMap {
	private static final long serialVersionUID = 1L;
	private static StoreManager sInstance = new StoreManager();

	@SuppressWarnings("unchecked")
	public static void ClearAll() {
		for (@SuppressWarnings("rawtypes")
		Map.Entry entry : (Set<Map.Entry>) sInstance.entrySet()) {
			// Each value must be a PagingAdaptor or this cast throws. Each adaptor's items are
			// cleared before the map entries are dropped.
			PagingAdaptor adaptor = (PagingAdaptor) entry.getValue();
			adaptor.clear();
		}
		sInstance.clear();
	}

	public static PagingAdaptor add(String key, PagingAdaptor adaptor) {
		// The first adaptor registered under a key is kept. If the key exists, the stored adaptor
		// is returned. Otherwise the new one is stored and put's previous value, null, is
		// returned.
		return sInstance.containsKey(key) ? (PagingAdaptor) sInstance.get(key)
				: (PagingAdaptor) sInstance.put(key, adaptor);
	}

	public static StoreManager getInstance() {
		if (sInstance == null)
			sInstance = new StoreManager();
		return sInstance;
	}

	public static BaseAdapter lookup(String key) {
		return sInstance.containsKey(key) ? (BaseAdapter) sInstance.get(key)
				: null;
	}
}
