/*
 * load checks a soft-reference cache keyed by URL, with a round_ prefix for circle crops. A hit is
 * shown at once on the calling thread. A miss is fetched on a three-thread pool, cropped if asked,
 * cached, and shown on the main thread. show sets the ImageView before calling the callback.
 * getInstance returns one shared loader, yet the public constructor allows others, each with its
 * own cache and pool.
 */
package com.obnovan.wzt.patient.tool;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures by URL on a small thread pool, keeps them in a soft cache, puts them on the
 * ImageView itself and then tells the callback (which may be null).
 */
public class AsyncImageLoader {
	private static AsyncImageLoader instance;

	/**
	 * Every access locks the map itself, since pool threads write while the caller reads; soft
	 * references let the system drop pictures under memory pressure, after which they load again.
	 */
	private Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private ExecutorService executorService = Executors.newFixedThreadPool(3);
	private Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader() {
	}

	public static synchronized AsyncImageLoader getInstance() {
		if (instance == null) {
			instance = new AsyncImageLoader();
		}
		return instance;
	}

	public void loadDrawablePool(String imageUrl, ImageView imageView, ImageCallback1 callback) {
		load(imageUrl, imageView, callback, false);
	}

	/** Same as loadDrawablePool, with the picture cut to a circle. */
	public void toround_loadDrawablePool(String imageUrl, ImageView imageView, ImageCallback1 callback) {
		load(imageUrl, imageView, callback, true);
	}

	private void load(final String imageUrl, final ImageView imageView,
			final ImageCallback1 callback, final boolean round) {
		if (imageUrl == null) {
			return;
		}
		// The prefix keeps a plain and a round copy of one URL apart, for example a.png and
		// round_a.png.
		final String key = round ? "round_" + imageUrl : imageUrl;
		Drawable cached = null;
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(key);
			if (ref != null) {
				cached = ref.get();
			}
		}
		// A cache hit calls show on the caller's thread, so load should be called on the main
		// thread.
		if (cached != null) {
			show(cached, imageUrl, imageView, callback);
			return;
		}
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = UrlToBitmap.GetLocalOrNetBitmap(imageUrl);
				// A failed fetch ends quietly: nothing is cached, the view keeps its picture and
				// the callback is not called.
				if (bitmap == null) {
					return;
				}
				if (round) {
					bitmap = ImgHelper.toRoundBitmap(bitmap);
				}
				final Drawable drawable = new BitmapDrawable(imageView.getResources(), bitmap);
				synchronized (imageCache) {
					imageCache.put(key, new SoftReference<Drawable>(drawable));
				}
				// Posted to the main looper, since views may only be changed on that thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						show(drawable, imageUrl, imageView, callback);
					}
				});
			}
		});
	}

	private void show(Drawable drawable, String imageUrl, ImageView imageView, ImageCallback1 callback) {
		if (imageView != null) {
			imageView.setImageDrawable(drawable);
		}
		if (callback != null) {
			callback.imageLoaded(drawable, imageUrl, imageView);
		}
	}

	public interface ImageCallback1 {
		public void imageLoaded(Drawable imageDrawable, String imageUrl, ImageView imageView);
	}
}
