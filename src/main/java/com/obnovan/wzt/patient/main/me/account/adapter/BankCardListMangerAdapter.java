/*
 * Binds bank-card entries to manageable rows with a bank logo, card details and a checkbox, and
 * tracks which cards are checked. The ids of checked cards are collected in the check list. Each
 * toggle adds or removes that row's id and passes the same list to callbackListener, so the
 * receiver sees the live selection. The isSelect value given at construction hides or shows the
 * checkbox on every row, and rows reuse cached views through the ViewHolder tag.
 */
package com.obnovan.wzt.patient.main.me.account.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.main.me.account.model.BankCardInfo;

import java.util.ArrayList;
import java.util.List;

public class BankCardListMangerAdapter extends BaseAdapter {

	private List<BankCardInfo> list;

	private Context mContext;
	private Boolean isSelect;
	private boolean flag;
	/**
	 * Ids of the checked cards. It is handed to the callback by reference, so a receiver that
	 * keeps it will see later toggles.
	 */
	List<String> check = new ArrayList<String>();
	List<String> _check = new ArrayList<String>();

	/** 选中项变化时的回调 */
	private callbackListener calb;

	/**
	 * The card list is stored by reference; getView reads it by position on every bind.
	 */
	public BankCardListMangerAdapter(Context context, boolean flag,
			List<BankCardInfo> infos, Boolean isSelect, callbackListener calb) {
		this.mContext = context;
		this.list = infos;
		this.isSelect = isSelect;
		this.calb = calb;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return (!list.isEmpty() && list.size() > 0) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (!list.isEmpty() && list.size() > 0) ? list.get(position) : null;

	}

	@Override
	public long getItemId(int position) {
		return list.get(position).hashCode();
	}

	/**
	 * Shared across getView calls but reassigned at the start of each one, so it only ever refers
	 * to the row being bound.
	 */
	ViewHolder holder = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.bankcardinfomanager_item,
					null);
			holder.checkBox1 = (CheckBox) convertView
					.findViewById(R.id.checkBox1);
			holder.isSelect_layout = (LinearLayout) convertView
					.findViewById(R.id.isSelect_layout);
			holder.ivSelect = (ImageView) convertView
					.findViewById(R.id.ivSelect);
			
			holder.ivBankLogo = (ImageView) convertView.findViewById(R.id.ivPic);
			holder.tvBankName = (TextView) convertView
					.findViewById(R.id.tvBankName2);
			holder.tvBankCard = (TextView) convertView
					.findViewById(R.id.tvBankCard2);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName1);
			holder.tvZhiHang = (TextView) convertView
					.findViewById(R.id.tvZhiHang2);
			convertView.setTag(holder);
		}

		final BankCardInfo info = list.get(position);

		// When isSelect is true the checkbox is hidden on every row; when false it is shown.
		if (isSelect) {
			holder.checkBox1.setVisibility(View.GONE);
		} else {
			holder.checkBox1.setVisibility(View.VISIBLE);

		}

		// A recycled checkbox still carries the previous row's listener. Without clearing it
		// first, the setChecked below would add or remove the old row's id from check.
		holder.checkBox1.setOnCheckedChangeListener(null);
		// The checked state is rebuilt from check on every bind, so a row scrolled off and back
		// keeps its selection.
		holder.checkBox1.setChecked(info != null && check.contains(info.getId()));
		holder.checkBox1
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Uses the info captured for this bind, so the id always belongs to the
						// row the checkbox shows now.
						if (isChecked) {
							System.out.println("选中");

							check.add(info.getId());
							calb.oncheL(check);
						} else {
							check.remove(info.getId());
							calb.oncheL(check);
						}

					}
				});

		if (info != null) {
			// The names are checked in this order and the first one contained in the bank name
			// picks the logo; no match falls back to bank_none.
			if (info.getBank_name().contains("光大银行"))
				holder.ivBankLogo.setImageResource(R.drawable.bank_guangda);
			else if (info.getBank_name().contains("北京银行"))
				holder.ivBankLogo.setImageResource(R.drawable.bank_beijing);
			else if (info.getBank_name().contains("工商银行"))
				holder.ivBankLogo.setImageResource(R.drawable.bank_gongshang);
			else if (info.getBank_name().contains("华夏银行"))
				holder.ivBankLogo.setImageResource(R.drawable.bank_huaxia);
			else if (info.getBank_name().contains("建设银行"))
				holder.ivBankLogo.setImageResource(R.drawable.bank_jianshe);
			else if (info.getBank_name().contains("交通银行"))
				holder.ivBankLogo.setImageResource(R.drawable.bank_jiaotong);
			else if (info.getBank_name().contains("民生银行"))
				holder.ivBankLogo.setImageResource(R.drawable.bank_mingsheng);
			else if (info.getBank_name().contains("农业银行"))
				holder.ivBankLogo.setImageResource(R.drawable.bank_nongye);
			else if (info.getBank_name().contains("平安银行"))
				holder.ivBankLogo.setImageResource(R.drawable.bank_pingan);
			else if (info.getBank_name().contains("浦发银行"))
				holder.ivBankLogo.setImageResource(R.drawable.bank_pufa);
			else if (info.getBank_name().contains("兴业银行"))
				holder.ivBankLogo.setImageResource(R.drawable.bank_xinye);
			else if (info.getBank_name().contains("邮储银行"))
				holder.ivBankLogo.setImageResource(R.drawable.bank_youzheng);
			else if (info.getBank_name().contains("招商银行"))
				holder.ivBankLogo.setImageResource(R.drawable.bank_zhaoshang);
			else if (info.getBank_name().contains("中国银行"))
				holder.ivBankLogo.setImageResource(R.drawable.bank_zhongguo);
			else if (info.getBank_name().contains("中信银行"))
				holder.ivBankLogo.setImageResource(R.drawable.bank_zhongxing);
			else
				holder.ivBankLogo.setImageResource(R.drawable.bank_none);
			
			holder.tvBankName.setText(info.getBank_name());
			holder.tvBankCard.setText(info.getCode());
			holder.tvName.setText(info.getAccount_name());
			// Unlike BankCardListAdapter, this shows the branch without parentheses; a null or
			// empty branch gets the unknown-branch text.
			if (info.getBranch_name() != null
					&& !info.getBranch_name().equals("")) {
				holder.tvZhiHang.setText(info.getBranch_name());
			} else {
				holder.tvZhiHang.setText("未知支行");
			}
		}

		return convertView;
	}

	static class ViewHolder {
		public LinearLayout isSelect_layout;
		public ImageView ivSelect;
		public CheckBox checkBox1;
		public ImageView ivBankLogo;
		public TextView tvBankName;
		public TextView tvBankCard;
		public TextView tvName;
		public TextView tvZhiHang;

	}

	/**
	 * Called after each checkbox toggle with the adapter's own check list of selected card ids.
	 */
	public interface callbackListener {
		void oncheL(List<String> s);
	}

}
