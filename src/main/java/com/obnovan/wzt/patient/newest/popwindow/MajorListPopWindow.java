/*
 * Popup that lists majors and reports the one the user taps, built the same way as the hospital
 * popup. The constructor inflates the shared hospital_list_dialog layout. initView then binds a
 * MajorListAdapter over the given AttentionDataMajorInfo list, and initData sets the content view,
 * full width, wrap height, focus, animation and a translucent background. Last, initEvent wires
 * the clicks, so that a tap sends the row's id and name to the SelectMajorListener and closes the
 * popup.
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
import com.obnovan.wzt.patient.main.setattention.model.AttentionDataMajorInfo;
import com.obnovan.wzt.patient.newest.adapter.MajorListAdapter;

import java.util.List;

public class MajorListPopWindow extends PopupWindow {

	private Activity mContext;
	private View mMenuView;
	private ListView mListView;
	private List<AttentionDataMajorInfo> majorListInfo; 
	public interface SelectMajorListener {
		void getMajorId(String majorId, String majorName);
	}
	
	private SelectMajorListener listeren;

	@SuppressLint("InlinedApi")
	public MajorListPopWindow(Activity context, List<AttentionDataMajorInfo> list_major, SelectMajorListener listeren) {
		super(context);
		mContext = context;
		majorListInfo = list_major;
		this.listeren = listeren;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Reuses the hospital list layout; the ListView is found below by its lv_hospital_list id.
		mMenuView = inflater.inflate(R.layout.hospital_list_dialog, null);
		initView();
		initData();
		// Runs last because it needs the mListView that initView set.
		initEvent();
	}

	private void initEvent() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reports getId and getName of the tapped item; position indexes majorListInfo,
				// the same list the adapter shows.
				listeren.getMajorId(majorListInfo.get(position).getId(),majorListInfo.get(position).getName());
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
		MajorListAdapter mAdapter = new MajorListAdapter(mContext, majorListInfo);
		mListView.setAdapter(mAdapter);
	}
}
