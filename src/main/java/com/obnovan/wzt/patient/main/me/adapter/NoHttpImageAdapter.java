/*
 * An adapter that turns each list entry into a row inflated from no_http_image_item. The entry
 * "add" becomes the pic_add tile; any other entry is a file path whose bitmap ImageCache.loadImage
 * supplies. Rows are reused, but the ImageView is looked up and the bitmap loaded again on every
 * bind.
 */
package com.obnovan.wzt.patient.main.me.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.tool.cache.ImageCache;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of local pictures (file paths, nothing loaded over the network). The entry "add" is the
 * placeholder tile that opens the picture picker.
 */
public class NoHttpImageAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<String> list;

	public NoHttpImageAdapter(Activity activity, ArrayList<String> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must not be null here, unlike in ImageAdapter.
		return list.size();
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
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.no_http_image_item, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.no_http_image_iv);
		String path = list.get(position);
		// "add" is matched exactly, so a real path can never be taken for the tile.
		if ("add".equals(path)) {
			image.setImageResource(R.drawable.pic_add);
		} else {
			// The picture is loaded from disk on each bind, on the calling thread.
			image.setImageBitmap(ImageCache.loadImage(activity, new File(path), 200));
		}
		return convertView;
	}
}
