/*
 * Extends CustomListView to report scroll activity through two callbacks: each non-idle scroll
 * state calls Callback2 at once, and reaching the idle state schedules Callback1 one second later
 * on a Handler. Callback2 must be set before scrolling starts, and the parent's
 * onScrollStateChanged runs after either path.
 */
package com.obnovan.wzt.patient.main.example.custom;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.obnovan.wzt.patient.custom.view.CustomListView;

public class CustomListViewX extends CustomListView {
	/**
	 * The no-argument constructor binds it to the looper of the thread that builds the view.
	 */
	private Handler mHandler = new Handler();
	public CustomListViewX(Context context) {
		super(context);
	}
	private Callback1 callback1;
	private Callback2 callback2;
	public CustomListViewX(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomListViewX(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallback1(Callback1 callback1) {
		this.callback1 = callback1;
	}

	public void setCallback2(Callback2 callback2) {
		this.callback2 = callback2;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// run callback1 once scrolling has been idle for a second
			mHandler.removeCallbacks(callback1);
			mHandler.postDelayed(callback1, 1000);
		} else {
			callback2.listViewOnScrool();
		}
		super.onScrollStateChanged(view, scrollState);
	}

	/**
	 * Extending Runnable lets a listener go straight to postDelayed and removeCallbacks.
	 */
	public interface Callback1 extends Runnable {

	}

	public interface Callback2 {
		public void listViewOnScrool();
	}
}
