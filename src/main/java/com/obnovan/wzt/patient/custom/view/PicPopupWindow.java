/*
 * Bottom popup with take-photo, pick-photo and cancel entries. The constructor inflates
 * pic_popupwindow and sizes the window to full width and content height. It then makes the window
 * focusable with a translucent dark background and wires the listeners. Each photo entry dismisses
 * the popup before calling the matching PicPopListeren method.
 */
package com.obnovan.wzt.patient.custom.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.callback.PicPopListeren;

/**
 * 选择相片的弹窗
 * 
 * 
 */
public class PicPopupWindow extends PopupWindow {

	private View mMenuView;
	private TextView popup_take_picture;
	private TextView popup_select_picture;
	private RelativeLayout popup_cancel;
	private Activity activity;

	private PicPopListeren listeren;
	private Intent intent;

	private Uri photoUri;

	public PicPopupWindow(Activity context, View.OnClickListener itemsOnClick, PicPopListeren listeren) {
		super(context);
		this.activity = context;
		this.listeren = listeren;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pic_popupwindow, null);

		popup_take_picture = (TextView) mMenuView.findViewById(R.id.popup_take_picture);
		popup_select_picture = (TextView) mMenuView.findViewById(R.id.popup_select_picture);
		popup_cancel = (RelativeLayout) mMenuView.findViewById(R.id.popup_cancel);

		// 设置布局
		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		// 设置弹窗的背景色
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		listeren();
	}

	private void listeren() {

		popup_take_picture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 调用照相
				dismiss();
				listeren.takePic();

			}
		});
		popup_select_picture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 选择照片
				dismiss();
				listeren.selectPic();

			}
		});
		popup_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 取消选择
				dismiss();
			}
		});
		// 触摸其他地方 pop取消显示
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touch y is in mMenuView's coordinates, so a release above pop_layout's top
				// closes the popup; e.g. with that top at 800, a release at y 500 dismisses it
				// while y 900 does not.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}


}
