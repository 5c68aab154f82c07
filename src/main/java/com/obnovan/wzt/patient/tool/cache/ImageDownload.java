package com.obnovan.wzt.patient.tool.cache;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.obnovan.wzt.patient.tool.UrlToBitmap;

/**
 * Downloads a picture: execute(url, key, mode). With mode "LRU" the picture is kept in ImageCache
 * under key. The listener gets the picture with key as tag; nothing is called back when the
 * download fails.
 */
public class ImageDownload extends AsyncTask<String, Void, Bitmap> {
	private ImageCallbackListener listener;
	private String key;

	public ImageDownload(ImageCallbackListener listener) {
		this.listener = listener;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		String url = params[0];
		key = params.length > 1 ? params[1] : url;
		String mode = params.length > 2 ? params[2] : null;
		Bitmap bitmap = UrlToBitmap.GetLocalOrNetBitmap(url);
		if (bitmap != null && "LRU".equals(mode)) {
			ImageCache.getInstance().put(key, bitmap);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null && listener != null) {
			listener.imageLoaded(bitmap, key);
		}
	}
}
