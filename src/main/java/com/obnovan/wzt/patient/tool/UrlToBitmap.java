package com.obnovan.wzt.patient.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

public class UrlToBitmap {

	/**
	 * Loads a picture from a URL (http, https or file). Blocking: call it off the main thread.
	 * Returns null when it cannot be loaded.
	 */
	public static Bitmap GetLocalOrNetBitmap(String url) {
		if (url == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = new URL(url).openStream();
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
