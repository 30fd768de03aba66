package com.ibm.wsc.core.utils;

import com.ibm.isccs.core.utils.SCCSSimpleCache;

/**
 * The store's cache of looked-up values: the call center's cache, under the store's name.
 */
public class WSCSimpleCache<K, V> extends SCCSSimpleCache<K, V> {

	public WSCSimpleCache(int maxSize) {
		super(maxSize);
	}

	public WSCSimpleCache(int maxSize, long timeToLive) {
		super(maxSize, timeToLive);
	}
}
