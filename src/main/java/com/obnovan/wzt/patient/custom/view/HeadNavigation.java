/*
 * Title bar view that inflates head_navigation into itself and exposes its back icon, title, right
 * icon, right text, and a pull-down icon with its container. The pull icon starts hidden and
 * becomes visible as soon as either pull getter is called, so screens that never ask for it never
 * show it. Only the two-argument constructor inflates the layout.
 */
package com.obnovan.wzt.patient.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;

public class HeadNavigation extends RelativeLayout {
	private ImageView navi_back;
	private TextView navi_title;
	private ImageView navi_right;
	private TextView navi_right_tv;

	private ImageView navi_pull;
	private LinearLayout navi_pull_ll;

	/**
	 * No layout is inflated here, so every view field remains null; the setters and getters need
	 * the two-argument constructor.
	 */
	public HeadNavigation(Context context) {
		super(context);

	}

	public HeadNavigation(Context context, AttributeSet attrs) {
		super(context, attrs);
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.head_navigation, this);

		setNavi_pull_ll((LinearLayout) findViewById(R.id.ll_navi_pull));

		navi_back = (ImageView) findViewById(R.id.navi_back);
		navi_title = (TextView) findViewById(R.id.navi_title);
		navi_right = (ImageView) findViewById(R.id.navi_right_iv);
		navi_right_tv = (TextView) findViewById(R.id.navi_right_tv);
		navi_pull = (ImageView) findViewById(R.id.navi_pull);
		navi_pull.setVisibility(View.GONE);
	}

	public void setBackImageResource(int id) {
		navi_back.setImageResource(id);
	}

	public void setRightImageResource(int id) {
		navi_right.setImageResource(id);
	}

	public void setText(String text) {
		navi_title.setText(text);
	}

	public TextView getText() {
		return navi_title;
	}

	public ImageView getBack() {
		return navi_back;
	}

	public ImageView getRightIv() {
		return navi_right;
	}

	public void setRightText(String text) {
		navi_right_tv.setText(text);
	}

	public TextView getRightText() {
		return navi_right_tv;
	}

	/**
	 * Fetching the icon also makes it visible, so call this only where the pull control should
	 * appear.
	 */
	public ImageView getNavi_pull() {
		setPullIsShow();
		return navi_pull;

	}

	private void setPullIsShow() {
		navi_pull.setVisibility(View.VISIBLE);
	}

	public LinearLayout getNavi_pull_ll() {
		setPullIsShow();
		return navi_pull_ll;
	}

	public void setNavi_pull_ll(LinearLayout navi_pull_ll) {
		this.navi_pull_ll = navi_pull_ll;
	}

}
