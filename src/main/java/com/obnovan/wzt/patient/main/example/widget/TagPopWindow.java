/*
 * Bottom sheet for choosing one of three tags (couch, doctor, other) and reporting the choice to a
 * TagPopListeren. Tapping a row stores that row's Constant type and label string in fields and
 * highlights its text. Confirm hands those fields to the listener and closes the sheet; cancel
 * hands empty strings and closes it. A touch above the content area closes the sheet without
 * calling the listener.
 */
package com.obnovan.wzt.patient.main.example.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.callback.TagPopListeren;
import com.obnovan.wzt.patient.tool.Constant;

/**
 * 标签选择界面（T）
 * */
public class TagPopWindow extends PopupWindow {
	private TextView cancel, sure, couch, doctor, other;
	private LinearLayout couchLy, doctorLy, otherLy;
	/**
	 * Both stay null until a row is tapped.
	 */
	private String tagType, tagContent;
	private Activity activity;
	private View mMenuView;
	private TagPopListeren listeren;

	@SuppressWarnings("deprecation")
	public TagPopWindow(Activity context, View.OnClickListener itemsOnClick, TagPopListeren listeren) {
		super(context);
		this.activity = context;
		this.listeren = listeren;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.tag_pop_win, null);
		// The views must be looked up before listeren() wires them, so initView runs first.
		initView();
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		listeren();
	}

	private void initView() {
		couchLy = (LinearLayout) mMenuView.findViewById(R.id.tag_pop_couch_ly);
		doctorLy = (LinearLayout) mMenuView.findViewById(R.id.tag_pop_doctor_ly);
		otherLy = (LinearLayout) mMenuView.findViewById(R.id.tag_pop_other_ly);
		cancel = (TextView) mMenuView.findViewById(R.id.tag_pop_cancel);
		sure = (TextView) mMenuView.findViewById(R.id.tag_pop_sure);
		couch = (TextView) mMenuView.findViewById(R.id.tag_pop_couch_tv);
		doctor = (TextView) mMenuView.findViewById(R.id.tag_pop_doctor_tv);
		other = (TextView) mMenuView.findViewById(R.id.tag_pop_other_tv);
	}

	private void listeren() {
		couchLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap overwrites the earlier choice, so only the last row tapped before
				// confirm counts; teal marks the chosen row and grey marks the other two.
				tagContent = activity.getString(R.string.find_couch);
				tagType = Constant.COUCH;
				couch.setTextColor(Color.parseColor("#06c1ae"));
				doctor.setTextColor(Color.parseColor("#818181"));
				other.setTextColor(Color.parseColor("#818181"));
			}
		});
		doctorLy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tagContent = activity.getString(R.string.find_num);
				tagType = Constant.DOCTOR;
				couch.setTextColor(Color.parseColor("#818181"));
				doctor.setTextColor(Color.parseColor("#06c1ae"));
				other.setTextColor(Color.parseColor("#818181"));
			}
		});
		otherLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tagContent = activity.getString(R.string.find_other);
				tagType = Constant.OTHER;
				couch.setTextColor(Color.parseColor("#818181"));
				doctor.setTextColor(Color.parseColor("#818181"));
				other.setTextColor(Color.parseColor("#06c1ae"));
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the last chosen pair, which is still null and null if no row was tapped.
				listeren.getTag(tagType, tagContent);
				dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel sends empty strings, which differ from the nulls sent when confirm is
				// pressed with no row chosen.
				listeren.getTag("", "");
				dismiss();
			}
		});
		/**
		 * 点击外部隐藏界面
		 */
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getTop is measured in mMenuView's coordinates, as is event.getY(), so y < height
				// means the touch landed in the strip above tag_pop_rl. For example, with a top of
				// 400, a release at y 120 dismisses and a release at y 500 does not.
				int height = mMenuView.findViewById(R.id.tag_pop_rl).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch that reaches the root view, not just the
				// ones that dismiss.
				return true;
			}
		});
	}
}
