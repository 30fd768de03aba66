package com.ibm.isccs.core.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small cache of looked-up values, shared by all requests. It holds at most maxSize entries and
 * drops the least recently used one when full. With a time to live, an entry older than that many
 * milliseconds counts as absent. Empty and null values are cached like any other.
 */
public class SCCSSimpleCache<K, V> {

	private final long timeToLive;
	private final Map<K, Object[]> entries;

	public SCCSSimpleCache(final int maxSize) {
		this(maxSize, 0);
	}

	public SCCSSimpleCache(final int maxSize, long timeToLive) {
		this.timeToLive = timeToLive;
		this.entries = new LinkedHashMap<K, Object[]>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<K, Object[]> eldest) {
				return size() > maxSize;
			}
		};
	}

	public synchronized boolean containsKey(K key) {
		Object[] entry = entries.get(key);
		if (entry != null && timeToLive > 0 && System.currentTimeMillis() - (Long) entry[1] > timeToLive) {
			entries.remove(key);
			return false;
		}
		return entry != null;
	}

	@SuppressWarnings("unchecked")
	public synchronized V get(K key) {
		return containsKey(key) ? (V) entries.get(key)[0] : null;
	}

	public synchronized void put(K key, V value) {
		entries.put(key, new Object[] { value, System.currentTimeMillis() });
	}

	public synchronized void clear() {
		entries.clear();
	}
}
