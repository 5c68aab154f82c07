/*
 * Lists the user's account entries and lets them filter the list to all, income or expense.
 * onCreate sends accoutChargeList first and then builds the header, the filter popup and the list.
 * A successful reply is stored in data and shown. The popup choices either show data again or copy
 * entries whose money_type is 1 or 2 into infosIncome. Tapping a row opens AccountDetailActivity
 * with that record, and pull-to-refresh fetches the whole list again.
 */
package com.obnovan.wzt.patient.main.me.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;
import com.obnovan.wzt.patient.custom.view.listview.XListView;
import com.obnovan.wzt.patient.http.NetWorkTask;
import com.obnovan.wzt.patient.http.bean.Params;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.me.account.adapter.AccountDetailListAdapter;
import com.obnovan.wzt.patient.main.me.account.model.AccountDetailInfo;
import com.obnovan.wzt.patient.main.me.account.model.AccountDetailResInfo;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 账户明细
 *
 */
public class AccountDetailListActivity extends BaseActivity implements
		View.OnClickListener {
	
	private HeadNavigation headNavigation;
	//popup
	private ImageView navi_pull;
	private LinearLayout navi_pull_ll;
	
	private View inflate;
	private TextView tvAll, tvIncome, tvExpend;
	private PopupWindow rengePopup;

	/**
	 * Full list from the last successful reply. It is null until then and is the source for every
	 * filter.
	 */
	private List<AccountDetailInfo> data;
	/**
	 * Empty list the adapter starts with, before any reply arrives.
	 */
	private List<AccountDetailInfo> infosAll = new ArrayList<AccountDetailInfo>();
	/**
	 * Buffer reused for both the income and the expense filter and refilled on each choice.
	 */
	private List<AccountDetailInfo> infosIncome = new ArrayList<AccountDetailInfo>();
	private AccountDetailListAdapter adapter;
	private XListView listView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_detial_list);
		
		sendRequest();
		initView();
	}

	private void initView() {
		headNavigation = (HeadNavigation) findViewById(R.id.account_detail_head);
		headNavigation.setBackImageResource(R.drawable.back);
		headNavigation.setText("账户明细");
		headNavigation.getBack().setOnClickListener(this);
		navi_pull = headNavigation.getNavi_pull();
		navi_pull_ll = headNavigation.getNavi_pull_ll();
		navi_pull_ll.setOnClickListener(this);
		linitPopWindow();

		listView = (XListView) findViewById(R.id.account_detail_listview);
		// This activity receives the onRefresh and onLoadMore callbacks.
		listView.setXListViewListener(this);
		adapter = new AccountDetailListAdapter(infosAll, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(adapter.getInfos()!=null){
					// Subtracting one maps list position 1 to the adapter's first entry and skips
					// the row at position 0.
					AccountDetailInfo info = (AccountDetailInfo) adapter.getInfos().get(position-1);
					Intent intent = new Intent(AccountDetailListActivity.this,
							AccountDetailActivity.class);
					// AccountDetailActivity reads the record back from the "info" extra.
					intent.putExtra("info", info);
					startActivity(intent);
				}
			}
		});
		
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		// A refresh replaces data and shows it unfiltered, because onGetResult passes data to the
		// adapter.
		sendRequest();
	}
	
	@Override
	public void onLoadMore() {
		// Load-more sends no request. The list is always fetched whole.
		super.onLoadMore();
	}
	
	/**
	 * Horizontal offset for the popup, computed once from the popup's measured width.
	 */
	private int x;

	/**
	 * 弹出popup框
	 */
	private void linitPopWindow() {

		inflate = getLayoutInflater().inflate(R.layout.popup_account_renge,
				null);

		tvAll = (TextView) inflate.findViewById(R.id.tv_account_all);
		tvIncome = (TextView) inflate.findViewById(R.id.tv_account_income);
		tvExpend = (TextView) inflate.findViewById(R.id.tv_account_expend);
		tvAll.setOnClickListener(this);
		tvIncome.setOnClickListener(this);
		tvExpend.setOnClickListener(this);

		rengePopup = new PopupWindow(inflate, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		// measure(0, 0) uses UNSPECIFIED in both directions, so the content reports its natural
		// width before it is ever shown.
		rengePopup.getContentView().measure(0, 0);
		int width = rengePopup.getContentView().getMeasuredWidth();
		// For example, width 200 gives x = -200 + 50 = -150. The popup's right edge then sits 50
		// px right of the anchor's left edge.
		x = -width + width / 4;

		rengePopup.setAnimationStyle(R.style.AnimPopwin);
		// A background drawable lets outside touches and the back key dismiss the popup on older
		// platform versions.
		rengePopup.setBackgroundDrawable(new BitmapDrawable());
		rengePopup.setOutsideTouchable(true);
		rengePopup.setFocusable(true);

	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_back:
			finish();
			break;
		case R.id.ll_navi_pull:
			if (rengePopup.isShowing()) {
				rengePopup.dismiss();
			} else {
				// Drops 20 px below the pull arrow and is shifted left by x.
				rengePopup.showAsDropDown(navi_pull, x, 20);
			}
			break;
		case R.id.tv_account_all:
			popDismiss();
			// "All" shows the stored data again without fetching it.
			adapter.reflash(data);
			break;
		case R.id.tv_account_income:
			popDismiss();
			update(1);
			break;
		case R.id.tv_account_expend:
			popDismiss();
			update(2);
			break;
		}
	}

	/**
	 * 更新数据
	 * @param type
	 */
	private void update(int type) {
		// The buffer is cleared first so earlier results never linger. If data is still null, the
		// adapter is not refreshed.
		infosIncome.clear();
		if (data == null) {
			return;
		}
		for (AccountDetailInfo info : data) {
			// money_type 1 matches the income button and 2 the expense button.
			if (info.getMoney_type() == type) {
				infosIncome.add(info);
			}
		}
		adapter.reflash(infosIncome);
	}

	private void popDismiss() {
		if (rengePopup.isShowing()) {
			rengePopup.dismiss();
		}
	}
	
	/**
	 * 账户明细记录
	 */
	public void sendRequest() {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("uid", uid);
		requestParams.put("token", token);

		String url = Constant.url + "/Patient/accoutChargeList";
		Params params = new Params();
		params.isShowProgress = true;
		params.listener = this;
		params.url = url;
		params.params = requestParams;
		NetWorkTask netWorkTask = new NetWorkTask();
		netWorkTask.executeProxy(params);
	}

	@Override
	public void onGetResult(Object result, int iError) {
		super.onGetResult(result, iError);
		Log.i("AccountDetailListActivity: result: ", String.valueOf(result));
		if (result != null) {

			AccountDetailResInfo resInfo = (AccountDetailResInfo) DataHelper
					.getInstance().parserJsonToObj(result,
							AccountDetailResInfo.class);

			if (resInfo != null) {
				if ("2".equals(resInfo.getMsg())) {//请求成功
					// A new reply also drops any active filter.
					data = resInfo.getData();
					adapter.reflash(data);
				}
			} 
			
		}

		// The pull-to-refresh and load-more indicators stop one second after every result,
		// null or not.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime(new Date());
			}
		}, 1000);
	}

}
