/*
 * Shows a real-time image for one bus number. On create, a background task asks the server for the
 * image URL. The result goes to setImage, which shows the default drawable or the loaded bitmap.
 * Images go through an AsyncImageLoader backed by the disk cache.
 */
package com.valretia.bus.tj;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.valretia.bus.api.Client;
import com.valretia.bus.utils.AsyncImageLoader;
import com.valretia.bus.utils.FileUtil;

public class RealtimeActivity extends TitleActivity{
	
	private String mBusNo;
	private AsyncImageLoader mImageLoader;
	private ImageView mImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_realtime);
		initTop(R.string.realtime_image);
		
		mImageLoader = new AsyncImageLoader(FileUtil.getDiskCache());
		mBusNo = getIntent().getStringExtra("busNo");
		mImageView = (ImageView)findViewById(R.id.imageView_realtime);
		
		new GetData().execute();
	}
	
	
	/**
	 * An empty URL shows resId. Otherwise the loader returns a cached bitmap at once, or null. On
	 * null, resId stays on screen until the callback replaces it with the loaded bitmap, or with
	 * resId again if loading fails.
	 */
	public void setImage(final ImageView imageView, String imageUrl, final int resId){
		if(TextUtils.isEmpty(imageUrl)){
			imageView.setImageResource(resId);
		}else{
			Bitmap cachedImage = mImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
				
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					if(bitmap !=null){
						imageView.setImageBitmap(bitmap);
					}else{
						imageView.setImageResource(resId);
					}
				}
			});
			if(cachedImage == null){
				imageView.setImageResource(resId);
			}else{
				imageView.setImageBitmap(cachedImage);
			}
		}
	}
	
	private class GetData extends AsyncTask<Void, Void, String> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(Void... args) {
			// The network call runs here, off the main thread. The URL is applied in onPostExecute
			// on the main thread.
			return Client.RealtimeImage(mBusNo);
		}

		protected void onPostExecute(String imageUrl) {
			super.onPostExecute(imageUrl);
			setImage(mImageView, imageUrl, R.drawable.ic_default);
		}
	}

}
