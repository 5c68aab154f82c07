/*
 * Binds a list of CollectModel rows into a ListView row layout. Each row shows a name, hospital,
 * major, a distance with a " km" suffix and an avatar. The static SELECT_STATE is shared by every
 * instance and switches rows between a plain view (404) and a selection view (400). In the
 * selection view, tapping the selector flips the model's isSelect string between "false" and
 * "true". Avatars come from the ImageCache singleton, keyed by file name; on a miss a placeholder
 * is shown and, if a callback listener was supplied, an ImageDownload is started with that
 * listener.
 */
package com.obnovan.wzt.patient.main.me.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.main.me.model.CollectModel;
import com.obnovan.wzt.patient.tool.cache.ImageCache;
import com.obnovan.wzt.patient.tool.cache.ImageCallbackListener;
import com.obnovan.wzt.patient.tool.cache.ImageDownload;

import java.util.ArrayList;
import java.util.List;

public class CollectListAdapter extends BaseAdapter {
	private List list = new ArrayList();
	private LayoutInflater mInflater = null;
	/**
	 * Read on every getView call: 400 shows the selector, 404 hides it, and any other value leaves
	 * the selector's visibility as the recycled row had it. A change only affects rows bound
	 * afterwards.
	 */
	public static int SELECT_STATE = 404;
	private Context context;
	private Bitmap head_Bitmap;
	private ImageCallbackListener listeren;

	/**
	 * Keeps the caller's list reference rather than a copy, so changes the caller makes to it
	 * appear once the adapter is notified.
	 */
	public CollectListAdapter(Context context, List list
			,ImageCallbackListener listeren) {
		this.context = context;
		this.list = list;
		this.listeren = listeren;

		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final com.obnovan.wzt.patient.main.me.adapter.CollectListAdapter.ViewHolder holder;
		// Child views are looked up only for newly inflated rows; recycled rows reuse the
		// ViewHolder stored in the row's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.collect_list, null);

			holder = new ViewHolder();
			holder.seleImg = (ImageView) convertView
					.findViewById(R.id.collect_list_select);
			holder.head = (ImageView) convertView.findViewById(R.id.collect_list_head);
			holder.name = (TextView) convertView
					.findViewById(R.id.collect_list_name);
			holder.hospital = (TextView) convertView
					.findViewById(R.id.collect_list_hospital);
			holder.major = (TextView) convertView
					.findViewById(R.id.collect_list_major);
			holder.place = (TextView) convertView
					.findViewById(R.id.collect_list_place);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CollectModel cModel = (CollectModel) list.get(position);

		holder.name.setText(cModel.getMp_real_name());
		holder.hospital.setText(cModel.getDo_hospital());
		holder.major.setText(cModel.getDo_major());
		holder.place.setText(cModel.getVisit_place() + " km");
		if (SELECT_STATE == 400) {
			holder.seleImg.setVisibility(View.VISIBLE);
			holder.seleImg.setBackgroundResource(R.drawable.list_no);

			// Any isSelect value other than the exact string "false" is drawn as selected.
			if (cModel.getIsSelect().equals("false")) {
				holder.seleImg.setBackgroundResource(R.drawable.list_no);
			} else {
				holder.seleImg.setBackgroundResource(R.drawable.list_delete);
			}
			
			// The listener reads the model again by position at click time and updates both the
			// model and this row's icon, so the selection lives in the model and survives row
			// recycling.
			holder.seleImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CollectModel eModel = (CollectModel) list.get(position);
					if (eModel.getIsSelect().equals("false")) {
						eModel.setIsSelect("true");
						holder.seleImg
								.setBackgroundResource(R.drawable.list_delete);
					} else {
						eModel.setIsSelect("false");
						holder.seleImg.setBackgroundResource(R.drawable.list_no);
					}
				}
			});
		} else if (SELECT_STATE == 404) {
			holder.seleImg.setVisibility(View.GONE);
		}
		
		String url = cModel.getMe_thumb_avatar();
		String fileName = url;
		if (url.startsWith("http")) {
			fileName = url.substring(url.lastIndexOf("/") + 1,
					url.length());
			System.out.println("fileName---" + fileName);
		}

		// Tags the avatar view with its cache key.
		holder.head.setTag(fileName);

		Bitmap bitmap = ImageCache.getInstance().get(fileName);

		if (bitmap != null) {
			holder.head.setImageBitmap(bitmap);
		} else {
			// The placeholder stays until the row is rebound; without a listener no download is
			// attempted.
			holder.head.setImageResource(R.drawable.ic_launcher);

			if (listeren != null) {
				ImageDownload downLoad = new ImageDownload(
						listeren);
				// Passes the full URL, the cache key and the "LRU" marker to the download task.
				downLoad.execute(url, fileName, "LRU");
			}
		}

		return convertView;
	}

	static class ViewHolder {
		public ImageView seleImg;
		public ImageView head;
		public TextView name;
		public TextView hospital;
		public TextView major;
		public TextView place;
		
	}

}
