/*
 * Contract for a file cache keyed by string, with store, lookup, invalidation, clearing and
 * cleanup.
 */
package com.valretia.bus.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface DiskCache {

	void clear();

	boolean exists(String s);

	File getFile(String s);

	InputStream getInputStream(String s) throws IOException;

	void invalidate(String s);

	void store(String s, InputStream instream);

	void cleanup();
}
