/*
 * Binds the comment rows of a community thread, showing avatar, nickname, send time and content.
 * When a comment has a reply-to name, that name is drawn in blue after a two-character prefix.
 * Reply and praise counters and the praise icon are hidden on every bind, and only the comment
 * icon is wired: it reports the tapped row's info and its counter view to the listener set through
 * setListener. The data list is held by reference and its contents are replaced in place by
 * reflash.
 */
package com.obnovan.wzt.patient.main.me.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.main.me.model.CommunityCommentDetailInfo;
import com.obnovan.wzt.patient.tool.Util;

import java.util.List;

public class CommunityCommentListAdapter extends BaseAdapter {

	private Context context;
	private List<CommunityCommentDetailInfo> themes;
	private OnCommentAndPraiseClickListener listener;
	/**
	 * Stored and returned by its accessors only; row binding does not read it.
	 */
	private String host;
	private BitmapUtils bitmapUtils;

	public CommunityCommentListAdapter(List<CommunityCommentDetailInfo> themes,
			Context context) {
		this.context = context;
		this.themes = themes;

		// Avatars load through a BitmapUtils built by Util.getBitmapUtil from the no_net_head
		// drawable and the values 54 and 54.
		bitmapUtils = Util.getBitmapUtil(context, R.drawable.no_net_head, 54,
				54);
	}

	@Override
	public int getCount() {
		return themes.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; getView reads the list directly and does not go through
		// this method.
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
					R.layout.activity_community_detail_list_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.com_icon);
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

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CommunityCommentDetailInfo info = themes.get(position);

		bitmapUtils.display(holder.icon, info.getMe_thumb_avatar());

		// A non-empty reply-to name marks the comment as a reply.
		if (!TextUtils.isEmpty(info.getReName())) {
			String content = "回复" + info.getReName() + ": " + info.getCr_content();
			SpannableString ss = new SpannableString(content);
			// The span starts after the two-character prefix and ends one past the name, so it
			// colors the name and the colon. For a three-letter name it covers indices 2 to 5,
			// leaving the space at index 6 and the text from index 7 uncolored.
			ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), 2, 2+1+info.getReName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.content
			.setText(ss);
		} else {
			holder.content
			.setText(info.getCr_content());
		}
		holder.name.setText(info.getMe_nickname());
		holder.time.setText(info.getCr_send_time());
		// Counters and the praise icon are hidden on each bind, so recycled rows in this adapter
		// never show them.
		holder.comment.setVisibility(View.GONE);
		holder.praise.setVisibility(View.GONE);
		holder.ivPraise.setVisibility(View.GONE);
		
		//点击事件
		holder.ivComment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so one set after binding still receives
				// taps; with none set, taps do nothing.
				if (listener != null) {
					listener.OnCommentClick(holder.comment, info);
				}
			}
		});
		return convertView;
	}

	/**
	 * 刷新数据
	 */
	public void reflash(List<CommunityCommentDetailInfo> data,
			boolean isAll) {
		// The held list is emptied in place, so the list given to the constructor is emptied too.
		// Null data leaves the adapter empty. Passing the held list itself keeps its contents.
		if (data != themes) {
			themes.clear();
			if (data != null) {
				themes.addAll(data);
			}
		}
		// When isAll is true the data set is invalidated; otherwise it is only reported as
		// changed.
		if (isAll) {
			notifyDataSetInvalidated();
		} else {
			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		
		public TextView comment;
		public TextView praise;
		public TextView content, name, time;
		public ImageView icon;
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

	/**
	 * OnPraiseClick is declared, but no row in this adapter calls it.
	 */
	public interface OnCommentAndPraiseClickListener {

		public void OnCommentClick(TextView tv, CommunityCommentDetailInfo info);

		public void OnPraiseClick(TextView tv, CommunityCommentDetailInfo info);
	}

}
