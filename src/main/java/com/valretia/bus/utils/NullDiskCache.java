/*
 * DiskCache whose every lookup misses, so callers go to the network each time.
 */
package com.valretia.bus.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * DiskCache that stores nothing, for when external storage is not mounted.
 */
public class NullDiskCache implements DiskCache {

	@Override
	public void clear() {
	}

	@Override
	public boolean exists(String s) {
		return false;
	}

	@Override
	public File getFile(String s) {
		return null;
	}

	@Override
	public InputStream getInputStream(String s) throws IOException {
		// Behaves like a file that's missing, so readers go down their error path.
		throw new FileNotFoundException(s);
	}

	@Override
	public void invalidate(String s) {
	}

	@Override
	public void store(String s, InputStream instream) {
		// Closes the stream it was handed, as BaseDiskCache.store does by reading it, so callers
		// can count on store to close it.
		FileUtil.closeStream(instream);
	}

	@Override
	public void cleanup() {
	}
}
