/*
 * Feeds a list view with report rows built from MeReportInfo records held in an internal list.
 * Callers append batches through setTenderList, and getView recycles rows through a ViewHolder,
 * fills the texts and sets five star icons from the grade. When type is "2", a phone of 11 or more
 * characters is masked before display. Avatars are read from the shared ImageCache. On a miss, a
 * placeholder is shown and an ImageDownload is started with the listener given to the constructor.
 * Tapping a row's layout opens MyCommentActivity with that record's order code and type.
 */
package com.obnovan.wzt.patient.main.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.main.me.MyCommentActivity;
import com.obnovan.wzt.patient.main.me.model.MeReportInfo;
import com.obnovan.wzt.patient.tool.ImgHelper;
import com.obnovan.wzt.patient.tool.Util;
import com.obnovan.wzt.patient.tool.cache.ImageCache;
import com.obnovan.wzt.patient.tool.cache.ImageCallbackListener;
import com.obnovan.wzt.patient.tool.cache.ImageDownload;

import java.util.ArrayList;
import java.util.List;

public class MeReportAdapter extends BaseAdapter {
	private ImageCallbackListener callbackListener;
	private List<MeReportInfo> list = new ArrayList<MeReportInfo>();
	private Context mContext;
	/**
	 * Defaults to "2", which turns on phone masking in getView; any other value set through
	 * setType shows the phone unchanged.
	 */
	private String type="2";

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns the adapter's own backing list rather than a copy, so edits made through it change
	 * what the rows show.
	 */
	public List<MeReportInfo> getList() {
		return list;
	}

	public MeReportAdapter(Context context, ImageCallbackListener listener) {
		this.mContext = context;
		callbackListener = listener;
	}

	/**
	 * Appends to the existing rows rather than replacing them; passing null clears every row
	 * instead.
	 */
	public void setTenderList(List<MeReportInfo> load) {
		if (load != null) {
			this.list.addAll(load);
		} else {
			clearData();
		}

	}

	public void clearData() {
		if (list != null && !list.isEmpty()) {
			list.clear();
		}
	}

	@Override
	public int getCount() {
		// An empty list gives 0, otherwise the list size.
		return (!list.isEmpty() && list.size() > 0) ? list.size() : 0;

	}

	@Override
	public Object getItem(int position) {
		// Gives null only when the list is empty; a position outside the list still throws from
		// List.get.
		return (!list.isEmpty() && list.size() > 0) ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row carries the holder stored in its tag when it was inflated, so the child
		// views are looked up only once per inflated row.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.me_report_list, null);
			holder.mycomment=(RelativeLayout) convertView.findViewById(R.id.aa);
			holder.userHead = (ImageView) convertView
					.findViewById(R.id.me_report_list_head_iv);
			holder.reportContent = (TextView) convertView
					.findViewById(R.id.me_report_list_content);
			holder.reportPhone = (TextView) convertView
					.findViewById(R.id.me_report_list_phone);
			holder.reportTime = (TextView) convertView
					.findViewById(R.id.me_report_list_time);
			holder.reprotName = (TextView) convertView
					.findViewById(R.id.me_report_list_name);
			holder.rating1 = (ImageView) convertView.findViewById(R.id.iv_my_1);
			holder.rating2 = (ImageView) convertView.findViewById(R.id.iv_my_2);
			holder.rating3 = (ImageView) convertView.findViewById(R.id.iv_my_3);
			holder.rating4 = (ImageView) convertView.findViewById(R.id.iv_my_4);
			holder.rating5 = (ImageView) convertView.findViewById(R.id.iv_my_5);
			convertView.setTag(holder);
		}
		// Recycled rows keep the previous row's stars, so all five are reset first; a numeric
		// grade outside 1 to 5, such as "0" or "7", then leaves all five empty.
		holder.rating1.setImageResource(R.drawable.star_empty);
		holder.rating2.setImageResource(R.drawable.star_empty);
		holder.rating3.setImageResource(R.drawable.star_empty);
		holder.rating4.setImageResource(R.drawable.star_empty);
		holder.rating5.setImageResource(R.drawable.star_empty);
		final MeReportInfo info = list.get(position);
		holder.reprotName.setText(info.getNickname());
		// The click listener is replaced on every bind and captures this position's record, so a
		// recycled row opens the record it currently shows.
		holder.mycomment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyCommentActivity.class);
				intent.putExtra("order", info.getOrdercode());
				intent.putExtra("type", info.getType());
				mContext.startActivity(intent);
			}
		});
		if (info != null) {
			holder.reportContent.setText(info.getContent());
			holder.reportTime.setText(info.getTime());
			String rating = info.getGrade();
			// Example: grade "3" fills stars one to three and leaves four and five empty; when
			// Util.isNumeric rejects the grade, all five are shown full.
			if (Util.isNumeric(rating)) {
				if (rating.equals("1")) {
					holder.rating1.setImageResource(R.drawable.star_full);
					holder.rating2.setImageResource(R.drawable.star_empty);
					holder.rating3.setImageResource(R.drawable.star_empty);
					holder.rating4.setImageResource(R.drawable.star_empty);
					holder.rating5.setImageResource(R.drawable.star_empty);
				} else if (rating.equals("2")) {
					holder.rating1.setImageResource(R.drawable.star_full);
					holder.rating2.setImageResource(R.drawable.star_full);
					holder.rating3.setImageResource(R.drawable.star_empty);
					holder.rating4.setImageResource(R.drawable.star_empty);
					holder.rating5.setImageResource(R.drawable.star_empty);
				} else if (rating.equals("3")) {
					holder.rating1.setImageResource(R.drawable.star_full);
					holder.rating2.setImageResource(R.drawable.star_full);
					holder.rating3.setImageResource(R.drawable.star_full);
					holder.rating4.setImageResource(R.drawable.star_empty);
					holder.rating5.setImageResource(R.drawable.star_empty);
				} else if (rating.equals("4")) {
					holder.rating1.setImageResource(R.drawable.star_full);
					holder.rating2.setImageResource(R.drawable.star_full);
					holder.rating3.setImageResource(R.drawable.star_full);
					holder.rating4.setImageResource(R.drawable.star_full);
					holder.rating5.setImageResource(R.drawable.star_empty);
				} else if (rating.equals("5")) {
					holder.rating1.setImageResource(R.drawable.star_full);
					holder.rating2.setImageResource(R.drawable.star_full);
					holder.rating3.setImageResource(R.drawable.star_full);
					holder.rating4.setImageResource(R.drawable.star_full);
					holder.rating5.setImageResource(R.drawable.star_full);
				}
			} else {
				holder.rating1.setImageResource(R.drawable.star_full);
				holder.rating2.setImageResource(R.drawable.star_full);
				holder.rating3.setImageResource(R.drawable.star_full);
				holder.rating4.setImageResource(R.drawable.star_full);
				holder.rating5.setImageResource(R.drawable.star_full);
			}

			String phone = info.getPhone();
			if (Util.isNotBlank(phone)) {
				// Example: "13812345678" becomes "138" + "******" + characters 9 and 10 ("78"),
				// giving "138******78"; characters after the eleventh are dropped, and a phone
				// shorter than 11 is shown as is.
				if (type.equals("2")&& phone.length() >= 11) {
					// 保留前三位和第10、11位，中间用******替换
					phone = phone.substring(0,3) + "******" + phone.substring(9, 11);
				}
					holder.reportPhone.setText(phone);
			} else {
				holder.reportPhone.setText("");
			}
			String headUrl = info.getThumb_avatar();
			if (Util.isNotBlank(headUrl)) {
				// The tag holds the URL this view currently expects; the blank-URL branch resets
				// it to null.
				holder.userHead.setTag(headUrl);
				Bitmap bit = ImageCache.getInstance().get(headUrl);
				if (bit != null) {
					// A cached bitmap is rounded through ImgHelper again on every bind.
					holder.userHead.setImageBitmap(ImgHelper
							.toRoundBitmap(bit));
				} else {
					holder.userHead.setImageResource(R.drawable.no_net_head);
					// Without a listener the placeholder stays; with one, every bind that misses
					// the cache starts another download, even for the same URL.
					if (callbackListener != null) {
						ImageDownload idl = new ImageDownload(callbackListener);
						idl.execute(headUrl, headUrl, "LRU");
					}
				}
			} else {
				holder.userHead.setTag(null);
				holder.userHead.setImageResource(R.drawable.no_net_head);
			}
		}

		return convertView;
	}

	/**
	 * Holds the looked-up child views of one inflated row, stored in that row's tag.
	 */
	static class ViewHolder {
		ImageView userHead, rating1, rating2, rating3, rating4, rating5;
		TextView reprotName, reportTime, reportPhone, reportContent;
		public RelativeLayout mycomment;
	}
}
