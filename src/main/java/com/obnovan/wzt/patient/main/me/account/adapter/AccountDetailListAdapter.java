/*
 * Binds a list of account-detail entries to rows that show a title, time, status and signed
 * amount. getView inflates each row once and keeps its text views in a ViewHolder stored as the
 * view's tag, so recycled rows skip the lookups. The adapter keeps the caller's list itself, and
 * reflash refills that same list in place before notifying the view.
 */
package com.obnovan.wzt.patient.main.me.account.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.main.me.account.model.AccountDetailInfo;

import java.util.List;

public class AccountDetailListAdapter extends BaseAdapter {

	private List<AccountDetailInfo> infos;
	private Context context;

	public AccountDetailListAdapter(List<AccountDetailInfo> infos, Context context) {
		// The list is stored by reference, not copied, so reflash's clear and addAll also change
		// the caller's list.
		this.setInfos(infos);
		this.context = context;
	}

	@Override
	public int getCount() {
		return getInfos().size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available: a new row is inflated and its
		// views are cached in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_account_detial_list_item, null);
			// 名称
			holder.tvName = (TextView) convertView.findViewById(R.id.account_detail_name);
			// 时间
			holder.tvTime = (TextView) convertView.findViewById(R.id.account_detail_time);
			// 金钱
			holder.tvMoney = (TextView) convertView.findViewById(R.id.account_detail_money);
			// 状态
			holder.tvStatus = (TextView) convertView.findViewById(R.id.account_detail_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AccountDetailInfo info = getInfos().get(position);
		holder.tvName.setText(info.getTitle());
		holder.tvTime.setText(info.getTime());
		holder.tvStatus.setText(info.getStatus());
		// A cal of "-" paints the amount red and "+" paints it black. Any other value sets no
		// color, so a recycled row keeps the color it last had.
		if ("-".equals(info.getCal())) {
			holder.tvMoney.setTextColor(Color.RED);
		} else if ("+".equals(info.getCal())) {
			holder.tvMoney.setTextColor(Color.BLACK);
		}
		// Shows the sign followed by the amount; for example, cal "-" and money "50" show "-50".
		holder.tvMoney.setText(info.getCal() + info.getMoney());
		return convertView;
	}
	
	class ViewHolder {
		/**
		 * 标题
		 */
		TextView tvName;
		/**
		 * 时间
		 */
		TextView tvTime;
		/**
		 * 钱
		 */
		TextView tvMoney;
		/**
		 * 状态
		 */
		TextView tvStatus;
	}

	public List<AccountDetailInfo> getInfos() {
		return infos;
	}

	public void setInfos(List<AccountDetailInfo> infos) {
		this.infos = infos;
	}
	
	/**
	 * 刷新数据
	 * @param data 数据源
	 */
	public void reflash(List<AccountDetailInfo> data) {
		// The list is cleared before the null check, so passing null leaves an empty list instead
		// of the old rows.
		infos.clear();
		if (data != null) {
			infos.addAll(data);
		}
		notifyDataSetChanged();
	}
	
}
