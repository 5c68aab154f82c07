/*
 * Binds bank-card entries to rows that show bank name, card code, holder name and branch. Each row
 * is inflated once and its views are kept in a ViewHolder tag for reuse. The list passed to the
 * constructor is read directly and is not copied.
 */
package com.obnovan.wzt.patient.main.me.account.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.main.me.account.model.BankCardInfo;

import java.util.List;

public class BankCardListAdapter extends BaseAdapter {

	private List<BankCardInfo> list;

	private Activity mContext;

	public BankCardListAdapter(Activity context, List<BankCardInfo> infos) {
		this.mContext = context;
		this.list = infos;
	}

	@Override
	public int getCount() {
		// Returns the list size, and 0 for an empty list.
		return (!list.isEmpty() && list.size() > 0) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (!list.isEmpty() && list.size() > 0) ? list.get(position) : null;

	}

	@Override
	public long getItemId(int position) {
		// The row id is the entry's hashCode, so ids only stay stable while BankCardInfo's
		// hashCode does.
		return list.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder, so only new rows pay for the inflate and
		// the lookups.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.bankcardinfo_item,
					null);
			holder.tvBankName = (TextView) convertView
					.findViewById(R.id.tvBankName);
			holder.tvBankCard = (TextView) convertView
					.findViewById(R.id.tvBankCard);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvZhiHang = (TextView) convertView
					.findViewById(R.id.tvZhiHang);
			convertView.setTag(holder);
		}

		BankCardInfo info = list.get(position);
		System.out.println(info.getBank_name());
		if (info != null) {
			holder.tvBankName.setText(info.getBank_name());
			holder.tvBankCard.setText(info.getCode());
			holder.tvName.setText(info.getAccount_name());
			// A non-empty branch is shown in parentheses, for example "( X )"; a null or empty
			// branch shows a fixed unknown-branch text instead.
			if (info.getBranch_name() != null
					&& !info.getBranch_name().equals("")) {
				holder.tvZhiHang.setText("( " + info.getBranch_name() + " )");
			} else {
				holder.tvZhiHang.setText("未知支行");
			}
		}

		return convertView;
	}

	static class ViewHolder {

		public TextView tvBankName;
		public TextView tvBankCard;
		public TextView tvName;
		public TextView tvZhiHang;

	}
}
