package com.obnovan.wzt.patient.tool.cache;

import android.graphics.Bitmap;

/**
 * Called on the main thread by ImageDownload with the picture and the cache key it was stored
 * under (the tag).
 */
public interface ImageCallbackListener {
	public void imageLoaded(Bitmap bitmap, Object tag);
}
