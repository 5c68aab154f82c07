/*
 * Fills one list row per TenderList entry from the tender_detail_item layout, reusing row views
 * through a ViewHolder stored as each view's tag. setTenderList supplies the data and the mid and
 * uid strings that the avatar click handler compares. Each row shows a masked mobile number, a
 * time, an identity icon chosen by vocation, a status badge, and an avatar loaded through the
 * shared BitmapUtils over a placeholder.
 */
package com.obnovan.wzt.patient.main.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.main.example.Doctor_Info_Activity;
import com.obnovan.wzt.patient.main.example.model.TenderList;
import com.obnovan.wzt.patient.tool.Util;

import java.util.ArrayList;
import java.util.List;

public class TenderDetailAdapter extends BaseAdapter{
	/**
	 * Starts empty, so getCount reports 0 before data arrives; setTenderList swaps in the caller's
	 * own list rather than a copy.
	 */
	private List<TenderList> tenderList = new ArrayList<TenderList>();
	private Context mContext;
	private String mid,uid,order;
	private BitmapUtils bitmapUtils;
	
	public TenderDetailAdapter(Context mContext,BitmapUtils bitmapUtils) {
		this.mContext = mContext;
		this.bitmapUtils = bitmapUtils;
	}

	@Override
	public int getCount() {
		// A null or empty list yields 0 rows, so getView is never asked for a missing entry.
		return tenderList!=null&&!tenderList.isEmpty() ? tenderList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return tenderList!=null&&!tenderList.isEmpty() ? tenderList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.tender_detail_item, null);
			holder.ivIdentity = (ImageView) convertView.findViewById(R.id.ivIdentity);
			holder.userHead = (ImageView) convertView.findViewById(R.id.consul_detail_item_head);
			holder.userPhone = (TextView) convertView.findViewById(R.id.tender_detail_item_phone);
			holder.browserTime = (TextView) convertView.findViewById(R.id.tender_detail_item_time);
			holder.iv_zhongbiao = (ImageView) convertView.findViewById(R.id.iv_zhongbiao);
			convertView.setTag(holder);
		}
		final TenderList info = tenderList.get(position);
		if (info != null) {
			//参与人员如果是  中标相关
			if("3".equals(info.getStatus()) ||"4".equals(info.getStatus()) ||"5".equals(info.getStatus())
					||"6".equals(info.getStatus()) ||"7".equals(info.getStatus())){
				holder.iv_zhongbiao.setVisibility(View.VISIBLE);
			}else{
				holder.iv_zhongbiao.setVisibility(View.INVISIBLE);
			}

			String mobile = info.getMobile();
			// Values of 11 or more characters keep characters 0-2 and 9-10 with six asterisks
			// between, so "12345678901" shows as "123******01"; shorter or blank values appear
			// unchanged.
			if(Util.isNotBlank(mobile)&&mobile.length()>=11){
				mobile = mobile.substring(0,3)+"******"+mobile.substring(9,11);
			}
			holder.userPhone.setText(mobile);
			holder.browserTime.setText(info.getTime());

			// Every branch sets visibility because a recycled row may still carry the previous
			// row's icon state.
			if(info.getVocation().equals("1")){
				holder.ivIdentity.setVisibility(View.VISIBLE);
				holder.ivIdentity.setImageResource(R.drawable.ico_mark_doctor);
			}else if(info.getVocation().equals("2")){
				holder.ivIdentity.setVisibility(View.VISIBLE);
				holder.ivIdentity.setImageResource(R.drawable.ico_mark_nurse);
			}else {
				holder.ivIdentity.setVisibility(View.GONE);
			}

			final String avatarUrl = info.getAvatar();
			// The placeholder goes on first so a recycled row never keeps an earlier avatar; only
			// URLs starting with "http" are handed to BitmapUtils.
			holder.userHead.setImageResource(R.drawable.no_net_doctor_head);
			if(Util.isNotBlank(avatarUrl) &&avatarUrl.startsWith("http")){
				bitmapUtils.display(holder.userHead, avatarUrl);
			}
			holder.userHead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The profile opens only when mid equals uid; FLAG_ACTIVITY_NEW_TASK lets
					// startActivity work when mContext is not an Activity.
					if(mid.equals(uid)){
						Intent intent = new Intent(mContext, Doctor_Info_Activity.class);
						intent.putExtra("doctor_id", info.getUserId());
						intent.putExtra("doctor_head_url", avatarUrl);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					}
				}
			});
		}
		return convertView;
	}
	/**
	 * Returns the live list, so caller changes show up in getCount and getView.
	 */
	public List<TenderList> getTenderList() {
		return tenderList;
	}
	public void setTenderList(List<TenderList> tenderList,String mid,String uid) {
		this.tenderList = tenderList;
		this.mid = mid;
		this.uid = uid;
	}
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		public ImageView ivIdentity;
		ImageView userHead,iv_zhongbiao;
		TextView userPhone,browserTime;
	}
	public void setOrder(String order){
		this.order = order;
	}
}
