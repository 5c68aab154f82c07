/*
 * An adapter that shows network pictures in a grid, one fixed-size ImageView per url. getView
 * shows a cached bitmap at once. Otherwise it shows default_pic and starts an ImageDownload, whose
 * listener places the picture later. The url tag is what links a finished download back to a cell,
 * even after the cell is recycled for another url.
 */
package com.obnovan.wzt.patient.main.me.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.tool.cache.ImageCache;
import com.obnovan.wzt.patient.tool.cache.ImageCallbackListener;
import com.obnovan.wzt.patient.tool.cache.ImageDownload;

import java.util.ArrayList;

/**
 * Grid of network pictures (urls). Each cell is tagged with its url; a picture that is not cached
 * yet is downloaded and handed to callbackListener, which finds the cell by that tag.
 */
public class ImageAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<String> list;
	private ImageCallbackListener callbackListener;

	public ImageAdapter(Activity activity, ArrayList<String> list,
			ImageCallbackListener callbackListener) {
		this.activity = activity;
		this.list = list;
		this.callbackListener = callbackListener;
	}

	@Override
	public int getCount() {
		// A null list yields an empty grid instead of a crash.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView != null) {
			// Each cell is the ImageView itself, so a recycled view is reused without inflating.
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(activity);
			// 80dp 见方
			int size = (int) (80 * activity.getResources().getDisplayMetrics().density + 0.5f);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		String url = list.get(position);
		// The tag is set before the download starts, so a recycled cell already carries its new
		// url when an older download finishes.
		imageView.setTag(url);
		Bitmap bit = ImageCache.getInstance().get(url);
		if (bit != null) {
			imageView.setImageBitmap(bit);
		} else {
			imageView.setImageResource(R.drawable.default_pic);
			ImageDownload idl = new ImageDownload(callbackListener);
			// Every bind of an uncached url starts a new task, so scrolling back before one
			// finishes starts another.
			idl.execute(url, url, "LRU");
		}
		return imageView;
	}
}
