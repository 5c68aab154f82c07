/*
 * Builds a wrap-content popup from the tender_type_popwindow layout, the same layout
 * TypeSelPopWindow inflates, and binds its couch and doctor text views. The class attaches no
 * listeners of its own to those views.
 */
package com.obnovan.wzt.patient.main.example.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.callback.TagPopListeren;

@Deprecated
public class TenderSelPopWindow extends PopupWindow {
	private TextView couch, doctor;
	private String tagContent;
	private Activity activity;
	private View mMenuView;
	private TagPopListeren listeren;

	@SuppressWarnings("deprecation")
	public TenderSelPopWindow(Activity context, View.OnClickListener itemsOnClick, TagPopListeren listeren) {
		super(context);
		this.activity = context;
		this.listeren = listeren;
		// The layout is inflated with a null parent, and the popup then takes it as its content
		// view with explicit wrap-content sizes.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.tender_type_popwindow, null);
		initView();
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimPopwin);
		// 0xffffff has an alpha of zero, so this background is fully transparent while the popup
		// still has a background drawable set.
		ColorDrawable dw = new ColorDrawable(0xffffff);
		this.setBackgroundDrawable(dw);
	}

	private void initView() {
		couch = (TextView) mMenuView.findViewById(R.id.tender_type_couch);
		doctor = (TextView) mMenuView.findViewById(R.id.tender_type_doctor);
	}
}
