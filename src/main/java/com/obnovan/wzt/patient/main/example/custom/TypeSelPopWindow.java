/*
 * Shows a popup of three search-type choices (all, doctor, couch) and reports the picked one to a
 * TenderTagPopListeren. The constructor inflates the layout, lets initView find the three
 * TextViews and highlight the current searchType, configures the window, then lets listeren attach
 * handlers; the handlers need the views initView found, so that order matters. A click moves the
 * pull_content_bg highlight, sends the matching Constant code with its label, and closes the
 * window 300 ms later through the caller's Handler. Releasing a touch above the tender_type view
 * also closes it.
 */
package com.obnovan.wzt.patient.main.example.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.callback.TenderTagPopListeren;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.Util;

/**
 * 类描述: 发现底部查找类型选择.     
 */
public class TypeSelPopWindow extends PopupWindow {

	private Activity activity;
	private View mMenuView;
	private TenderTagPopListeren listeren;
	/**
	 * tagContent holds the label of the latest pick; searchType is the initial selection given to
	 * the constructor.
	 */
	private String tagContent ,searchType;
	private Handler mHandler;
	private TextView allRy,doctorRy,couchRy;

	/**
	 * mHandler must be non-null, since hidePop posts the delayed dismiss to it.
	 */
	public TypeSelPopWindow(Activity context,Handler mHandler, View.OnClickListener itemsOnClick,
			String searchType,TenderTagPopListeren listeren) {

		super(context);
		this.activity = context;
		this.mHandler = mHandler;
		this.searchType = searchType;
		this.listeren = listeren;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.tender_type_popwindow, null);
		initView();
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimPopwin);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00ffffff);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		listeren();
	}

	private void initView(){
		allRy = (TextView) mMenuView.findViewById(R.id.tender_type_all);
		doctorRy = (TextView) mMenuView.findViewById(R.id.tender_type_doctor);
		couchRy = (TextView) mMenuView.findViewById(R.id.tender_type_couch);
		// "1" highlights doctor, "2" couch, and a blank value highlights all; other numbers leave
		// the layout's own backgrounds, and a non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		if(Util.isNotBlank(searchType)){
			switch (Integer.valueOf(searchType)) {
			case 1:
				doctorRy.setBackgroundResource(R.drawable.pull_content_bg);
				couchRy.setBackgroundDrawable(null);
				allRy.setBackgroundDrawable(null);
				break;
			case 2:
				allRy.setBackgroundDrawable(null);
				doctorRy.setBackgroundDrawable(null);
				couchRy.setBackgroundResource(R.drawable.pull_content_bg);
				break;
			default:
				break;
			}
		}else{
			doctorRy.setBackgroundDrawable(null);
			couchRy.setBackgroundDrawable(null);
			allRy.setBackgroundResource(R.drawable.pull_content_bg);
		}
	}
	private void listeren(){
		// Each of the three handlers stores its label, highlights only its own view, notifies the
		// listener, then closes after a delay.
		allRy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				tagContent = activity.getString(R.string.find_all);
				doctorRy.setBackgroundDrawable(null);
				couchRy.setBackgroundDrawable(null);
				allRy.setBackgroundResource(R.drawable.pull_content_bg);
				// The listener hears of the choice before hidePop, while the window is still
				// shown.
				listeren.getTag(Constant.ALL, tagContent);
				hidePop();
			}
		});
		couchRy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				tagContent = activity.getString(R.string.find_couch);
				allRy.setBackgroundDrawable(null);
				doctorRy.setBackgroundDrawable(null);
				couchRy.setBackgroundResource(R.drawable.pull_content_bg);
				listeren.getTag(Constant.COUCH, tagContent);
				hidePop();
			}
		});
		doctorRy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				tagContent = activity.getString(R.string.find_doctor);
				doctorRy.setBackgroundResource(R.drawable.pull_content_bg);
				couchRy.setBackgroundDrawable(null);
				allRy.setBackgroundDrawable(null);
				listeren.getTag(Constant.DOCTOR, tagContent);
				hidePop();
			}
		});
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Read on every touch, so it follows any layout change made after construction.
				int height = mMenuView.findViewById(R.id.tender_type).getTop();
				int y = (int) event.getY();
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						// 点击弹窗内容上方区域时关闭
						if (y < height) {
							dismiss();
						}
						break;
					case MotionEvent.ACTION_DOWN:
						break;
				}
				// Consuming ACTION_DOWN as well is what lets this listener receive the later
				// ACTION_UP.
				return true;
			}
		});
	}

	private void hidePop() {
		// The 300 ms delay leaves the new highlight visible briefly; dismiss runs on the Handler's
		// thread, so it needs a UI-thread Handler.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				dismiss();
			}
		}, 300);
	}

}
