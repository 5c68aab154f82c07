package com.obnovan.wzt.patient.main.example.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.getui.DBHepler;
import com.obnovan.wzt.patient.main.example.model.TenderInfo;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.cache.ImageCallbackListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import m.framework.utils.Utils;

/**
 * 招标列表
 */
public class TenderAdapter extends BaseAdapter {
	/**
	 * CopyOnWriteArrayList lets other threads add or clear rows while the list view reads them.
	 */
	private CopyOnWriteArrayList<TenderInfo> tenderList = new CopyOnWriteArrayList<TenderInfo>();
	private Context mContext;
	private String mId;
	private DbUtils db;
	public TenderAdapter(String mId,Context mContext,
			ImageCallbackListener callbackListener,
			DbUtils db) {
		this.mId = mId;
		this.mContext = mContext;
		this.db = db;
	}
	/**
	 * Appends to the current rows instead of replacing them, so callers clear first to reload. A
	 * null list clears every row.
	 */
	public void setTenderList(List<TenderInfo> tenderList) {
		if (tenderList != null) {
			this.tenderList.addAll(tenderList);
		} else {
			clearData();
		}
	}

	/**
	 * Returns the adapter's own list, not a copy, so changes to it change what getCount and
	 * getItem report.
	 */
	public CopyOnWriteArrayList<TenderInfo> getTenderList() {
		return tenderList;
	}

	public void clearData() {
		if (tenderList != null && !tenderList.isEmpty()) {
			tenderList.clear();
		}
	}

	@Override
	public int getCount() {
		// An empty list reports zero rows.
		return !tenderList.isEmpty() && tenderList.size() > 0 ? tenderList.size()
				: 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null only when the list is empty. Any other position out of range throws from
		// get.
		return !tenderList.isEmpty() && tenderList.size() > 0 ? tenderList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is tagged on the view when it is first inflated, so a recycled row skips the
		// findViewById calls.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.tender_item, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.tender_item_title);
			holder.money = (TextView) convertView
					.findViewById(R.id.tender_item_money);
			holder.tenderTime = (TextView) convertView
					.findViewById(R.id.tender_item_time);
			holder.tenderContent = (TextView) convertView
					.findViewById(R.id.tender_item_content);
			holder.tenderAnwser = (ImageView) convertView
					.findViewById(R.id.tender_item_anwser);
			holder.tenderTag = (TextView) convertView
					.findViewById(R.id.tender_item_tag);
			holder.tenderPay = (ImageView) convertView
					.findViewById(R.id.tender_item_pay);
			holder.redPoint = convertView.findViewById(R.id.v_red_point);
			convertView.setTag(holder);
		}
		
		TenderInfo tenderInfo = (TenderInfo) getItem(position);
		String bidStatueId=null;
		if (tenderInfo != null) {
			holder.title.setText(tenderInfo.getTitle());
			holder.money.setText("酬金: " + tenderInfo.getMoney() + " 元");
			holder.tenderContent.setText(tenderInfo.getContent());
			holder.tenderTime.setText(tenderInfo.getPubtime());
			holder.tenderTag.setText("分类: " + tenderInfo.getTag());
			bidStatueId = tenderInfo.getStatus();
			String isPay = tenderInfo.getIsPay();
			// Only "1" shows the pay mark. Null or any other value hides it, so a recycled row
			// never keeps a stale mark.
			if("1".equals(isPay)){
				holder.tenderPay.setVisibility(View.VISIBLE);
			}else {
				holder.tenderPay.setVisibility(View.GONE);
			}
			// With an empty mId the red point is always hidden and the database is not queried.
			if(!Utils.isNullOrEmpty(mId)){
				if(DBHepler.checkListShowPoint(tenderInfo.getOrder(), 1, db)){ //红点
					holder.redPoint.setVisibility(View.VISIBLE);
				}else{
					holder.redPoint.setVisibility(View.GONE);
				}
			}else{
				holder.redPoint.setVisibility(View.GONE);
			}
			// STEP_FIVE picks its image from isAppraise. STEP_SIX picks from orderStatus, where
			// "2" means finished and "-2" means passed.
			if(Constant.BID_STATUE_STEP_TWO.equals(bidStatueId)){ //招标中  
				holder.tenderAnwser.setImageResource(R.drawable.tendering_tag); 
			}else if(Constant.BID_STATUE_STEP_THREE.equals(bidStatueId)){ //选标
				holder.tenderAnwser.setImageResource(R.drawable.tender_selected);
			}else if(Constant.BID_STATUE_STEP_FOUR.equals(bidStatueId)){ 
				holder.tenderAnwser.setImageResource(R.drawable.tender_connection);
			}else if(Constant.BID_STATUE_STEP_FIVE.equals(bidStatueId)){
				String isAppraise = tenderInfo.getIsAppraise();
				if("1".equals(isAppraise)){ // 订单是否被评价,   1 是
					holder.tenderAnwser.setImageResource(R.drawable.tender_is_report);
				}else{
					holder.tenderAnwser.setImageResource(R.drawable.tender_will_report);
				}
			}else if(Constant.BID_STATUE_STEP_SIX.equals(bidStatueId)){ //====订单完成
				String orderStatus = tenderInfo.getOrderStatus();
				if("2".equals(orderStatus)){ //订单状态
					holder.tenderAnwser.setImageResource(R.drawable.tender_finish_tag);
				}else{
					if("-2".equals(orderStatus)){ //订单状态
						holder.tenderAnwser.setImageResource(R.drawable.tender_passed);
					}
				}
			}else if(Constant.BID_STATUE_STEP_ZERO.equals(bidStatueId)){ //==== 暂存
				holder.tenderAnwser.setImageResource(R.drawable.tender_release); //暂存
			}
		}
		return convertView;
	}
	/**
	 * Static, so holders do not keep a reference to the adapter.
	 */
	static class ViewHolder {
		ImageView userHead,tenderAnwser,tenderPay;
		TextView title,money,tenderTime,tenderContent,tenderTag;
		View redPoint;
	}

}
