/*
 * Drop-down popup for choosing a tender type filter: all, couch, doctor or other. The constructor
 * receives the current selection as a numeric string, and initView highlights the matching option.
 * Tapping an option moves the highlight, reports that option's Constant code and localized label
 * to the TenderTagPopListeren, and closes the popup 300 ms later through the supplied Handler. A
 * touch above the option list closes the popup at once, with no report.
 */
package com.obnovan.wzt.patient.main.example.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.callback.TenderTagPopListeren;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.Util;

public class TypeSelPopWindow extends PopupWindow {
	private TextView couchRy, doctorRy, tender_type_num_ly, allRy;
	/**
	 * selectResult is read once, by initView: "1" selects doctor, "2" couch, "3" other, and any
	 * other number or a blank value selects all. tagContent holds the label of the last option
	 * tapped.
	 */
	private String tagContent, selectResult;
	private Activity activity;
	private View mMenuView;
	private TenderTagPopListeren listeren;
	/**
	 * Supplied by the caller and used only to delay dismissal; the Looper it is bound to decides
	 * which thread runs dismiss.
	 */
	private Handler mHandler;

	@SuppressWarnings("deprecation")
	public TypeSelPopWindow(Activity context, Handler mHandler, View.OnClickListener itemsOnClick, String selectResult, TenderTagPopListeren listeren) {
		super(context);
		this.activity = context;
		this.mHandler = mHandler;
		this.selectResult = selectResult;
		this.listeren = listeren;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.tender_type_popwindow, null);
		// initView reads selectResult, so that field has to be assigned before this call.
		initView();
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimPopwin);
		// Zero alpha, so the background is fully transparent.
		ColorDrawable dw = new ColorDrawable(0xffffff);
		this.setBackgroundDrawable(dw);
		listeren();
	}

	private void initView() {
		allRy = (TextView) mMenuView.findViewById(R.id.tender_type_all);
		doctorRy = (TextView) mMenuView.findViewById(R.id.tender_type_doctor);
		couchRy = (TextView) mMenuView.findViewById(R.id.tender_type_couch);
		tender_type_num_ly = (TextView) mMenuView.findViewById(R.id.tender_type_num);
		// Integer.valueOf throws NumberFormatException for non-numeric text, so only digit strings
		// may arrive here. For example, "2" highlights couchRy, and "7" falls to default and
		// highlights allRy.
		if (Util.isNotBlank(selectResult)) {
			// In every branch exactly one of the four views gets pull_content_bg and the other
			// three are cleared.
			switch (Integer.valueOf(selectResult)) {
			case 1:
				doctorRy.setBackgroundResource(R.drawable.pull_content_bg);
				couchRy.setBackgroundDrawable(null);
				allRy.setBackgroundDrawable(null);
				tender_type_num_ly.setBackgroundDrawable(null);
				break;
			case 2:
				allRy.setBackgroundDrawable(null);
				doctorRy.setBackgroundDrawable(null);
				couchRy.setBackgroundResource(R.drawable.pull_content_bg);
				tender_type_num_ly.setBackgroundDrawable(null);
				break;
			case 3:
				allRy.setBackgroundDrawable(null);
				doctorRy.setBackgroundDrawable(null);
				couchRy.setBackgroundDrawable(null);
				tender_type_num_ly.setBackgroundResource(R.drawable.pull_content_bg);
				break;
			default:
				doctorRy.setBackgroundDrawable(null);
				couchRy.setBackgroundDrawable(null);
				allRy.setBackgroundResource(R.drawable.pull_content_bg);
				tender_type_num_ly.setBackgroundDrawable(null);
			}
		} else {
			doctorRy.setBackgroundDrawable(null);
			couchRy.setBackgroundDrawable(null);
			allRy.setBackgroundResource(R.drawable.pull_content_bg);
			tender_type_num_ly.setBackgroundDrawable(null);
		}
	}

	private void listeren() {
		allRy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The highlight moves before the listener is called, so it is visible during the
				// delayed close.
				tagContent = activity.getString(R.string.find_all);
				doctorRy.setBackgroundDrawable(null);
				couchRy.setBackgroundDrawable(null);
				tender_type_num_ly.setBackgroundDrawable(null);
				allRy.setBackgroundResource(R.drawable.pull_content_bg);
				// The reported codes come from Constant, not from the 1 to 3 numbers that initView
				// parses, so the caller converts between the two.
				listeren.getTag(Constant.ALL, tagContent);
				hidePop();
			}
		});
		couchRy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tagContent = activity.getString(R.string.find_couch);
				allRy.setBackgroundDrawable(null);
				doctorRy.setBackgroundDrawable(null);
				tender_type_num_ly.setBackgroundDrawable(null);
				couchRy.setBackgroundResource(R.drawable.pull_content_bg);
				listeren.getTag(Constant.COUCH, tagContent);
				hidePop();
			}
		});
		doctorRy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tagContent = activity.getString(R.string.find_num);
				doctorRy.setBackgroundResource(R.drawable.pull_content_bg);
				couchRy.setBackgroundDrawable(null);
				allRy.setBackgroundDrawable(null);
				tender_type_num_ly.setBackgroundDrawable(null);
				listeren.getTag(Constant.DOCTOR, tagContent);
				hidePop();
			}
		});
		tender_type_num_ly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tagContent = activity.getString(R.string.find_other);
				doctorRy.setBackgroundDrawable(null);
				couchRy.setBackgroundDrawable(null);
				allRy.setBackgroundDrawable(null);
				tender_type_num_ly.setBackgroundResource(R.drawable.pull_content_bg);
				listeren.getTag(Constant.OTHER, tagContent);
				hidePop();
			}
		});
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The top of the tender_type container, in mMenuView coordinates like
				// event.getY(); a release above it dismisses at once.
				int height = mMenuView.findViewById(R.id.tender_type).getTop();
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

	private void hidePop() {
		// Dismissal is delayed by 300 ms, so the new highlight shows briefly before the popup
		// closes.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, 300);
	}
}
