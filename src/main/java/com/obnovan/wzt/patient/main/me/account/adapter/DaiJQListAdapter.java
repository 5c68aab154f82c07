/*
 * An adapter that feeds a ListView of coupons. Tick state lives in a parallel list of booleans
 * indexed by position. Row taps and selectAll change that state, redraw, and then call callback.
 * callback rebuilds the ticked amounts and ids and hands them to the listener. Usability is
 * recomputed on every draw from the device clock, so a row can turn from 可使用 to 已过期 across
 * midnight.
 */
package com.obnovan.wzt.patient.main.me.account.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.main.me.account.model.DaiJQInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists coupons. With flag true each usable coupon (status "1", last day not passed) can be
 * ticked; every change reports the ticked coupons' amounts and ids, in list order, to the
 * callback. With flag false the list only shows them.
 */
@SuppressLint("SimpleDateFormat")
public class DaiJQListAdapter extends BaseAdapter {

	private Context mContext;
	private List<DaiJQInfo> list;
	private Boolean flag;
	private callbackListener listener;
	/**
	 * checked.get(i) is the tick of list.get(i). It is filled once in the constructor, so the two
	 * line up only while the list keeps the size it had then.
	 */
	private List<Boolean> checked = new ArrayList<Boolean>();

	public DaiJQListAdapter(Context context, List<DaiJQInfo> infos, Boolean flag,
			callbackListener listener) {
		this.mContext = context;
		this.list = infos;
		this.flag = flag;
		this.listener = listener;
		// Every coupon starts unticked, usable or not.
		for (int i = 0; i < list.size(); i++) {
			checked.add(false);
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row keeps its holder in the tag, so the four findViewById lookups run only
		// when a row is first inflated.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.daijq_item, null);
			holder.ivSelect = (ImageView) convertView.findViewById(R.id.ivDaiJQSelect);
			holder.tvAmount = (TextView) convertView.findViewById(R.id.tvDaiJQAmount);
			holder.tvEndTime = (TextView) convertView.findViewById(R.id.tvDaiJQEndTime);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tvDaiJQStatus);
			convertView.setTag(holder);
		}

		DaiJQInfo info = list.get(position);
		holder.tvAmount.setText(info.getAmount() + "元");
		holder.tvEndTime.setText("有效期至" + formatDay(info.getEndTime()));
		// Status "1" with a past last day shows 已过期; any other status shows 已使用.
		if (isUsable(info)) {
			holder.tvStatus.setText("可使用");
		} else if ("1".equals(info.getStatus())) {
			holder.tvStatus.setText("已过期");
		} else {
			holder.tvStatus.setText("已使用");
		}

		if (flag && isUsable(info)) {
			holder.ivSelect.setVisibility(View.VISIBLE);
			// The icon is redrawn from checked on every bind, so a recycled row never shows
			// another coupon's tick.
			holder.ivSelect.setImageResource(checked.get(position) ? R.drawable.alipay_select : R.drawable.list_no);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured at bind time. The listener is replaced on each getView,
					// so it always toggles the coupon this row currently shows.
					checked.set(position, !checked.get(position));
					// The redraw comes before callback so the icon and the reported lists reflect
					// the same new tick.
					notifyDataSetChanged();
					callback();
				}
			});
		} else {
			// In select mode INVISIBLE keeps the icon's space on unusable rows; in view-only mode
			// GONE drops it.
			holder.ivSelect.setVisibility(flag ? View.INVISIBLE : View.GONE);
			// A recycled view may still carry the listener of a usable row; clearing it stops an
			// unusable row from toggling.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		}
		return convertView;
	}

	/**
	 * 全选: ticks every usable coupon, or clears all ticks.
	 */
	public void selectAll(boolean isSelectAll) {
		for (int i = 0; i < list.size(); i++) {
			// With false every tick clears; with true an expired or used coupon still stays false.
			checked.set(i, isSelectAll && isUsable(list.get(i)));
		}
		notifyDataSetChanged();
		callback();
	}

	private void callback() {
		List<String> amounts = new ArrayList<String>();
		List<String> ids = new ArrayList<String>();
		// Walking in list order keeps amounts.get(k) and ids.get(k) on the same coupon.
		for (int i = 0; i < list.size(); i++) {
			if (checked.get(i)) {
				amounts.add(list.get(i).getAmount());
				ids.add(list.get(i).getId());
			}
		}
		// Without a listener ticks still change but nothing is reported.
		if (listener != null) {
			listener.oncheL(amounts, ids);
		}
	}

	/**
	 * Unused and its last day (endTime, seconds) is today or later.
	 */
	private boolean isUsable(DaiJQInfo info) {
		if (!"1".equals(info.getStatus())) {
			return false;
		}
		// Both this string and formatDay use the device's default time zone. A coupon whose last
		// day is today compares equal and stays usable.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		return formatDay(info.getEndTime()).compareTo(today) >= 0;
	}

	/**
	 * Seconds as yyyy-MM-dd; the text form compares in date order.
	 */
	private String formatDay(String seconds) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(seconds) * 1000L));
	}

	static class ViewHolder {
		public ImageView ivSelect;
		public TextView tvAmount;
		public TextView tvEndTime;
		public TextView tvStatus;
	}

	public interface callbackListener {
		void oncheL(List<String> couponAmount, List<String> couponId);
	}
}
