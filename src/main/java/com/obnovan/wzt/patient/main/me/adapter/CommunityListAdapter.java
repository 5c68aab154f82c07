package com.obnovan.wzt.patient.main.me.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.main.example.widget.CircleImageView;
import com.obnovan.wzt.patient.main.me.model.CommunityResInfo.CommunityListInfo.CommunityListItemInfo;
import com.obnovan.wzt.patient.main.me.model.CommunityResInfo.CommunityListInfo.CommunityListItemInfo.CommunityListItemPicInfo;
import com.obnovan.wzt.patient.newest.popwindow.ImagePopWindow;
import com.obnovan.wzt.patient.tool.Util;

import java.util.ArrayList;
import java.util.List;

public class CommunityListAdapter extends BaseAdapter {

	private Context context;
	private List<CommunityListItemInfo> themes;
	private OnCommentAndPraiseClickListener listener;
	private String host;
	/**
	 * Stored and returned by its accessors only; row binding does not read it.
	 */
	private int width;
	private BitmapUtils bitmapUtils;
	/**
	 * Plain BitmapUtils used for thumbnails and handed to the image popup; avatars use the
	 * separately configured one above.
	 */
	private BitmapUtils bitmap_Utils;
	/**
	 * Scratch list reused by every getView call; it is cleared before each use and read only
	 * within that same call.
	 */
	private List<CommunityListItemPicInfo> pics = new ArrayList<CommunityListItemPicInfo>();

	public CommunityListAdapter(List<CommunityListItemInfo> themes,
			Context context) {
		this.context = context;
		this.themes = themes;

		bitmapUtils = Util.getBitmapUtil(context, R.drawable.no_net_head, 54,
				54);

		bitmap_Utils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return themes.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_community_list_item, null);
			holder.icon = (CircleImageView) convertView
					.findViewById(R.id.com_icon);
			holder.name = (TextView) convertView.findViewById(R.id.com_name);
			holder.content = (TextView) convertView
					.findViewById(R.id.com_content);
			holder.time = (TextView) convertView.findViewById(R.id.com_time);
			holder.ivComment = (ImageView) convertView
					.findViewById(R.id.com_iv_comment);
			holder.comment = (TextView) convertView
					.findViewById(R.id.com_tv_comment);
			holder.ivPraise = (ImageView) convertView
					.findViewById(R.id.com_iv_praise);
			holder.praise = (TextView) convertView
					.findViewById(R.id.com_tv_praise);

			holder.imgArr = (LinearLayout) convertView
					.findViewById(R.id.com_img_arr_ll);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CommunityListItemInfo info = themes.get(position);

		// getMe() must return a non-null member, since both the avatar and the nickname read from
		// it.
		bitmapUtils.display(holder.icon, info.getMe().getMe_thumb_avatar());

		if (!TextUtils.isEmpty(info.getCt_title())) {
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(info.getCt_title());
		} else {
			holder.content.setVisibility(View.GONE);
		}
		holder.name.setText(info.getMe().getMe_nickname());
		holder.time.setText(info.getCt_send_time());
		holder.comment.setText(info.getCt_reply_num());
		holder.praise.setText(info.getCt_praise_num());

		holder.ivComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (listener != null) {
					// Passes the row position rather than the item, so the receiver maps it back
					// to its own data.
					listener.OnCommentClick(holder.comment, position);
				}
			}
		});
		holder.ivPraise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (listener != null) {
					listener.OnPraiseClick(holder.praise, position);
				}
			}
		});

		// Recycled rows still hold the previous item's thumbnails, so these are removed before
		// this item's are added.
		holder.imgArr.removeAllViews();
		// 添加图片
		List<CommunityListItemPicInfo> picInfos = info.getPic();
		if (picInfos != null && picInfos.size() > 0) {
			holder.imgArr.setVisibility(View.VISIBLE);

			pics.clear();

			// Caps the thumbnails at three: five pictures give thumbnails for indices 0, 1 and 2
			// only.
			if (picInfos.size() > 3) {
				for (int i = 0; i < 3; i++) {
					pics.add(picInfos.get(i));
				}
			} else {
				pics.addAll(picInfos);
			}

			for (final CommunityListItemPicInfo item : pics) {

				// The host must be set before rows bind, because it is concatenated into every
				// thumbnail URL.
				final String url = "http://" + getHost() + item.getPic_thumb_path();
				ImageView iv = new ImageView(context);
				// Sizes are raw pixels: each thumbnail is 180 by 180 with 5 pixels of padding on
				// every side.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(180, 180);
				iv.setLayoutParams(params);
				iv.setPadding(5, 5, 5, 5);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

				iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The cast requires the adapter to be built with an Activity context; the
						// popup reuses the thumbnail loader and the same thumb URL.
						ImagePopWindow imagePop = new ImagePopWindow(
								(Activity) context, bitmap_Utils, url);
						imagePop.showAtLocation(holder.icon, Gravity.CENTER, 0,
								0);

					}
				});

				bitmap_Utils.display(iv, url);
				holder.imgArr.addView(iv);
			}
		} else {
			holder.imgArr.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * 刷新数据
	 */
	public void reflash(List<CommunityListItemInfo> data, boolean isAll) {
		// Clears the held list in place and copies the new data in; null data leaves the list
		// empty.
		themes.clear();
		if (data != null) {
			themes.addAll(data);
		}
		if (isAll) {
			notifyDataSetInvalidated();
		} else {
			notifyDataSetChanged();
		}
	}

	class ViewHolder {

		public LinearLayout imgArr;
		public TextView comment;
		public TextView praise;
		public TextView content, name, time;
		public CircleImageView icon;
		public ImageView ivComment, ivPraise;

	}

	public OnCommentAndPraiseClickListener getListener() {
		return listener;
	}

	public void setListener(OnCommentAndPraiseClickListener listener) {
		this.listener = listener;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public interface OnCommentAndPraiseClickListener {

		public void OnCommentClick(TextView tv, int index);

		public void OnPraiseClick(TextView tv, int index);
	}

}
