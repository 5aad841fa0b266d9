/*
 * Gives bitmaps by URL through a DiskCache. When the cache already has a readable file,
 * loadDrawable returns the bitmap at once. Otherwise it returns null and starts a thread that
 * downloads the bytes, stores them, decodes them and posts the bitmap to the callback on the main
 * looper through mHandler.
 */
package com.valretia.bus.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads images by URL through a DiskCache: a cached image is returned at once, any other is
 * fetched in the background, stored, and handed to the callback on the main thread.
 */
public class AsyncImageLoader {

	private DiskCache mDiskCache;
	/**
	 * Bound to the main looper, so the callback always runs on the UI thread, whichever thread the
	 * download used.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader(DiskCache diskCache) {
		mDiskCache = diskCache;
	}

	public interface ImageCallback {
		void imageLoaded(Bitmap bitmap, String imageUrl);
	}

	/**
	 * Returns the bitmap when it is already cached, else null; the callback then gets the fetched
	 * bitmap, or null when it could not be loaded.
	 */
	public Bitmap loadDrawable(final String imageUrl, final ImageCallback callback) {
		// If a cached file exists but decodes to null, or can't be opened, the method goes on and
		// downloads the image again.
		if (mDiskCache.exists(imageUrl)) {
			Bitmap bitmap = readCache(imageUrl);
			if (bitmap != null) {
				return bitmap;
			}
		}
		// Each call starts its own thread with no check for a download of the same URL already
		// running, so two quick calls fetch it twice.
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(imageUrl);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// bitmap is null when the download or the decode failed, so callbacks must
						// handle null.
						callback.imageLoaded(bitmap, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	private Bitmap readCache(String imageUrl) {
		InputStream in = null;
		try {
			in = mDiskCache.getInputStream(imageUrl);
			// decodeStream returns null for bytes that aren't an image; that null reaches
			// loadDrawable and leads to a download.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			LogUtil.logException(e);
			return null;
		} finally {
			FileUtil.closeStream(in);
		}
	}

	private Bitmap fetch(String imageUrl) {
		try {
			// The whole body is held in memory, so the same bytes can be both stored and decoded
			// without reading the network twice.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FileUtil.copy(new URL(imageUrl).openStream(), out);
			byte[] data = out.toByteArray();
			// Stored before decoding, so even bytes that fail to decode are cached and read from
			// disk next time.
			mDiskCache.store(imageUrl, new ByteArrayInputStream(data));
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			LogUtil.logException(e);
			return null;
		}
	}
}
