package com.obnovan.wzt.patient.main.example.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obnovan.wzt.patient.R;

import java.util.ArrayList;

/**
 * Grid of the pictures picked for a tender message (local file paths). The entry "add" is the
 * placeholder cell that TenderMessageActivity keeps at the end.
 */
public class TengerImageAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<String> list;

	public TengerImageAdapter(Activity activity, ArrayList<String> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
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
		ImageView imageView;
		if (convertView != null) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(activity);
			// 80dp 见方
			int size = (int) (80 * activity.getResources().getDisplayMetrics().density + 0.5f);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		String path = list.get(position);
		if ("add".equals(path)) {
			imageView.setImageResource(R.drawable.add_pic);
		} else {
			imageView.setImageBitmap(BitmapFactory.decodeFile(path));
		}
		return imageView;
	}
}
