/*
 * File-backed DiskCache in a folder under external storage. Every method goes through getFile,
 * which names a key's file by the hex form of the key's hashCode. store copies a stream into that
 * file and deletes the file if the copy fails.
 */
package com.valretia.bus.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * DiskCache over files in a folder on external storage, one file per key, named by the key's
 * hash.
 */
public class BaseDiskCache implements DiskCache {

	private File mStorageDirectory;

	public BaseDiskCache(String dirPath, String name) {
		mStorageDirectory = new File(Environment.getExternalStorageDirectory() + "/" + dirPath, name);
		// Creates the folder and any missing parents. The result isn't checked, so a folder that
		// can't be made only shows up later as failed reads and writes.
		mStorageDirectory.mkdirs();
	}

	@Override
	public void clear() {
		File[] files = mStorageDirectory.listFiles();
		// listFiles returns null when the folder doesn't exist or can't be read, so clear then
		// does nothing.
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	@Override
	public boolean exists(String s) {
		return getFile(s).exists();
	}

	@Override
	public File getFile(String s) {
		// Keys with equal hashCodes share one file: "Aa" and "BB" both hash to 2112, so both map
		// to "840" and one overwrites the other.
		return new File(mStorageDirectory, Integer.toHexString(s.hashCode()));
	}

	@Override
	public InputStream getInputStream(String s) throws IOException {
		// Throws FileNotFoundException when nothing is stored for the key.
		return new FileInputStream(getFile(s));
	}

	@Override
	public void invalidate(String s) {
		getFile(s).delete();
	}

	@Override
	public void store(String s, InputStream instream) {
		try {
			FileUtil.copy(instream, new FileOutputStream(getFile(s)));
		} catch (IOException e) {
			LogUtil.logException(e);
			// Removes the partly written file, so exists doesn't report an entry that is cut
			// short.
			invalidate(s);
		}
	}

	@Override
	public void cleanup() {
	}
}
