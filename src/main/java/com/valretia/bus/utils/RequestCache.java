/*
 * In-memory store of response strings keyed by URL, holding at most 20 entries, each with its own
 * expiry. mHistory keeps the order used for eviction and mCache holds the data, and put and get
 * update both together.
 */
package com.valretia.bus.utils;

import java.util.Hashtable;
import java.util.LinkedList;

public class RequestCache {

	private static final int CACHE_LIMIT = 20;

	private LinkedList<String> mHistory = new LinkedList<String>();
	private Hashtable<String, Entry> mCache = new Hashtable<String, RequestCache.Entry>();
	public static RequestCache mRequestCache;

	public static RequestCache getInstance() {
		if (mRequestCache == null) {
			mRequestCache = new RequestCache();
		}
		return mRequestCache;
	}

	public void put(String url, String data, long ttlMs) {
		mHistory.remove(url);
		mHistory.add(url);
		// Eviction follows insertion order, not reads: the 21st put drops the URL that was put
		// first. A repeated put moves its URL to the end.
		if (mHistory.size() > CACHE_LIMIT) {
			String old_url = mHistory.poll();
			mCache.remove(old_url);
		}
		mCache.put(url, new Entry(data, ttlMs));
	}

	public String get(String url) {
		String result = null;
		Entry entry = mCache.get(url);
		if (entry != null) {
			// Expired entries are dropped only when read, so until then they still count toward
			// the 20.
			if (entry.isExpired()) {
				mHistory.remove(url);
				mCache.remove(url);
			} else {
				result = entry.content;
			}
		}
		return result;
	}

	private static class Entry {
		public String content;
		public long ttl;

		public Entry(String content, long ttlms) {
			// Stores an absolute deadline: a put at time 1000 with ttlMs 500 expires once the
			// clock passes 1500.
			this.ttl = System.currentTimeMillis() + ttlms;
			this.content = content;
		}

		public boolean isExpired() {
			return System.currentTimeMillis() > ttl;
		}
	}
}
