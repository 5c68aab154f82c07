/*
 * Shows doctor reviews in a list view, one row per DoctorAvgInfo, and reuses row views through a
 * ViewHolder stored in each row's tag. getView inflates a new row or takes a recycled one, then
 * starts an asynchronous avatar load. It masks the phone number, leaving only its first and last
 * three characters, and turns the grade string into five full or empty star images. The adapter
 * keeps the list reference the caller passed in, so clearData empties the caller's own list.
 */
package com.obnovan.wzt.patient.main.example.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.main.example.model.DoctorAvgInfo;
import com.obnovan.wzt.patient.tool.AsyncImageLoader;

import java.util.List;

public class DoctorAvgAdapter extends BaseAdapter {
	/**
	 * A field rather than a local: it is reassigned on every getView call and holds only the views
	 * of the row being bound in that call.
	 */
	ViewHolder holder = null;
	
	private List<DoctorAvgInfo> doctorAvgInfolist;
	private Context mContext;

	public DoctorAvgAdapter(Context context, List<DoctorAvgInfo> list) {
		mContext = context;
		doctorAvgInfolist = list;
	}
	
	/**
	 * Empties the shared list in place; the caller must notify the adapter itself before the list
	 * view shows the change.
	 */
	public void clearData() {
		doctorAvgInfolist.clear();
	}

	@Override
	public int getCount() {
		// A null list and an empty list both count as zero rows.
		return (doctorAvgInfolist == null || doctorAvgInfolist.isEmpty()) ? 0
				: doctorAvgInfolist.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives null for a null or empty list; otherwise position must be a valid index.
		return (doctorAvgInfolist == null || doctorAvgInfolist.isEmpty()) ? null
				: doctorAvgInfolist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already carries the ViewHolder that was attached to it when it was first
		// inflated.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.doctor_avg_item, null);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
			holder.ivStar1 = (ImageView) convertView.findViewById(R.id.ivStar1);
			holder.ivStar2 = (ImageView) convertView.findViewById(R.id.ivStar2);
			holder.ivStar3 = (ImageView) convertView.findViewById(R.id.ivStar3);
			holder.ivStar4 = (ImageView) convertView.findViewById(R.id.ivStar4);
			holder.ivStar5 = (ImageView) convertView.findViewById(R.id.ivStar5);
			holder.tvMobile = (TextView) convertView
					.findViewById(R.id.tvMobile);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tvContent);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			convertView.setTag(holder);
		}
		DoctorAvgInfo info = doctorAvgInfolist.get(position);
		if (info != null) {
			new AsyncImageLoader().toround_loadDrawablePool(info.getThumb_avatar(), holder.ivHead,null);		
			// Keeps the first three and last three characters with five asterisks between them, so
			// "13812345678" becomes "138*****678"; the phone must have at least three characters
			// or substring throws.
			String p_left = info.getPhone().substring(0, 3);
			String p_right = info.getPhone().substring(
					info.getPhone().length() - 3, info.getPhone().length());
			holder.tvMobile.setText(p_left + "*****" + p_right);
			holder.tvContent.setText(info.getContent());
			holder.tvDate.setText(info.getTime());
			// Grade is matched as the strings "5" down to "1", and the first N stars are set full
			// with the rest empty; for "3", stars 1 to 3 are full and 4 to 5 are empty.
			if (info.getGrade().equals("5")) {
				holder.ivStar1.setImageResource(R.drawable.star_full);
				holder.ivStar2.setImageResource(R.drawable.star_full);
				holder.ivStar3.setImageResource(R.drawable.star_full);
				holder.ivStar4.setImageResource(R.drawable.star_full);
				holder.ivStar5.setImageResource(R.drawable.star_full);
			}
			else if (info.getGrade().equals("4")) {
				holder.ivStar1.setImageResource(R.drawable.star_full);
				holder.ivStar2.setImageResource(R.drawable.star_full);
				holder.ivStar3.setImageResource(R.drawable.star_full);
				holder.ivStar4.setImageResource(R.drawable.star_full);
				holder.ivStar5.setImageResource(R.drawable.star_empty);
			}
			else if (info.getGrade().equals("3")) {
				holder.ivStar1.setImageResource(R.drawable.star_full);
				holder.ivStar2.setImageResource(R.drawable.star_full);
				holder.ivStar3.setImageResource(R.drawable.star_full);
				holder.ivStar4.setImageResource(R.drawable.star_empty);
				holder.ivStar5.setImageResource(R.drawable.star_empty);
			}
			else if (info.getGrade().equals("2")) {
				holder.ivStar1.setImageResource(R.drawable.star_full);
				holder.ivStar2.setImageResource(R.drawable.star_full);
				holder.ivStar3.setImageResource(R.drawable.star_empty);
				holder.ivStar4.setImageResource(R.drawable.star_empty);
				holder.ivStar5.setImageResource(R.drawable.star_empty);				
			}
			else if (info.getGrade().equals("1")) {
				holder.ivStar1.setImageResource(R.drawable.star_full);
				holder.ivStar2.setImageResource(R.drawable.star_empty);
				holder.ivStar3.setImageResource(R.drawable.star_empty);
				holder.ivStar4.setImageResource(R.drawable.star_empty);
				holder.ivStar5.setImageResource(R.drawable.star_empty);
			}
		}
		return convertView;
	}
	
	/**
	 * Caches the row's image and text views after one findViewById pass, so rebinding a recycled
	 * row skips the lookups.
	 */
	static class ViewHolder {
		public ImageView ivHead;
		public TextView tvMobile;
		public TextView tvContent;
		public TextView tvDate;
		public ImageView ivStar1;
		public ImageView ivStar2;
		public ImageView ivStar3;
		public ImageView ivStar4;
		public ImageView ivStar5;
	}
	
}
