/*
 * Popup that lists hospitals and reports the one the user taps. The constructor inflates
 * hospital_list_dialog, then initView binds a HospitalListAdapter over the given list. initData
 * sets the content view, full width, wrap height, focus, animation and a translucent background,
 * and initEvent wires the item clicks. A tap passes that row's hospital id and name to the
 * SelectHospitalListener and closes the popup. The list is kept by reference, and the click
 * handler indexes it by position.
 */
package com.obnovan.wzt.patient.newest.popwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.newest.adapter.HospitalListAdapter;
import com.obnovan.wzt.patient.newest.model.HospitalListInfo;

import java.util.List;

public class HospitalListPopWindow extends PopupWindow {

	private Activity mContext;
	private View mMenuView;
	private ListView mListView;
	private List<HospitalListInfo> hospitalListInfo; 
	public interface SelectHospitalListener {
		void getHospitalId(String hospitalId, String hospitalName);
	}
	
	private SelectHospitalListener listeren;

	@SuppressLint("InlinedApi")
	public HospitalListPopWindow(Activity context, List<HospitalListInfo> hospitalList, SelectHospitalListener listeren) {
		super(context);
		mContext = context;
		hospitalListInfo = hospitalList;
		this.listeren = listeren;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mMenuView = inflater.inflate(R.layout.hospital_list_dialog, null);
		// initView must run before initEvent, since initEvent uses mListView, which stays null
		// until initView finds it.
		initView();
		initData();
		initEvent();
	}

	private void initEvent() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes straight into hospitalListInfo, the same list the adapter
				// shows, so row and data line up.
				listeren.getHospitalId(hospitalListInfo.get(position).getHospitalId(),hospitalListInfo.get(position).getHospitalName());
				// Closes the popup only after the listener has returned.
				dismiss();
			}
		});
	}

	private void initData() {
		// 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimPopwin);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x90000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
	}

	private void initView() {
		mListView = (ListView) mMenuView.findViewById(R.id.lv_hospital_list);
		HospitalListAdapter mAdapter = new HospitalListAdapter(mContext, hospitalListInfo);
		mListView.setAdapter(mAdapter);
	}
}
