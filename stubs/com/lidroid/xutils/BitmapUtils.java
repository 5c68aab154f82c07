/*
 * Each display call first looks in the size-keyed shared LruCache. On a miss it records the view's
 * key in pending and hands the load to a three-thread pool. Each worker waits on pauseLock while
 * paused, decodes with power-of-two sampling and posts back to the main thread. There, only a view
 * still waiting for the same key takes the result.
 */
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

/**
 * Stand-in for xUtils 2's BitmapUtils (not served): loads an image from an http(s) URL or a local
 * file path on a background thread, scaled down to the configured maximum size (the screen size by
 * default), and shows it in an ImageView (or as a View's background), with the configured loading
 * and failed drawables meanwhile. Decoded images are kept in a shared memory cache; pause() holds
 * new loads until resume().
 */
public class BitmapUtils {

	private static final String TAG = "BitmapUtils";
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	/**
	 * Only a memory cache is kept here, so images are fetched again once the process ends; xUtils
	 * also keeps a disk cache by default.
	 */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** The image each view waits for, so that a late load does not overwrite a re-bound view. */
	private final WeakHashMap<View, String> pending = new WeakHashMap<View, String>();
	private final Object pauseLock = new Object();
	private boolean paused;
	private BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		defaultDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(resId));
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		defaultDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(resId));
		return this;
	}

	public BitmapUtils configDefaultDisplayConfig(BitmapDisplayConfig displayConfig) {
		defaultDisplayConfig = displayConfig;
		return this;
	}

	public boolean supportPause() {
		return true;
	}

	public boolean supportResume() {
		return true;
	}

	/** Loads not yet started wait until resume(). */
	public void pause() {
		synchronized (pauseLock) {
			paused = true;
		}
	}

	public void resume() {
		synchronized (pauseLock) {
			paused = false;
			pauseLock.notifyAll();
		}
	}

	public void display(final View container, final String uri) {
		final BitmapDisplayConfig config = defaultDisplayConfig;
		if (TextUtils.isEmpty(uri)) {
			pending.remove(container);
			show(container, config.getLoadFailedDrawable());
			return;
		}
		BitmapSize size = config.getBitmapMaxSize();
		final int maxWidth = size != null ? size.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
		final int maxHeight = size != null ? size.getHeight() : context.getResources().getDisplayMetrics().heightPixels;
		final String key = uri + "#" + maxWidth + "x" + maxHeight;
		Bitmap cached = CACHE.get(key);
		if (cached != null) {
			pending.remove(container);
			show(container, cached);
			return;
		}
		pending.put(container, key);
		show(container, config.getLoadingDrawable());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (pauseLock) {
					while (paused) {
						try {
							pauseLock.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				Bitmap loaded = null;
				try {
					loaded = load(uri, maxWidth, maxHeight);
				} catch (Exception e) {
					Log.w(TAG, "load " + uri, e);
				}
				final Bitmap bitmap = loaded;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!key.equals(pending.get(container))) {
							return;
						}
						pending.remove(container);
						if (bitmap != null) {
							CACHE.put(key, bitmap);
							show(container, bitmap);
						} else {
							show(container, config.getLoadFailedDrawable());
						}
					}
				});
			}
		});
	}

	private void show(View container, Bitmap bitmap) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		} else {
			container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	private static void show(View container, Drawable drawable) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(drawable);
		} else {
			container.setBackground(drawable);
		}
	}

	/** @return the decoded image, or null when the server refuses it or it is no image */
	private static Bitmap load(String uri, int maxWidth, int maxHeight) throws IOException {
		byte[] data;
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);
			try {
				if (conn.getResponseCode() >= 300) {
					return null;
				}
				data = readAll(conn.getInputStream());
			} finally {
				conn.disconnect();
			}
		} else {
			data = readAll(new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri));
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = 1;
		while (maxWidth > 0 && maxHeight > 0 && options.outWidth / (options.inSampleSize * 2) >= maxWidth
				&& options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
