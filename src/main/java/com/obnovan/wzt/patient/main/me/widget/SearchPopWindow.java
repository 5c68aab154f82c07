/*
 * Shows a full-screen popup on a translucent dark background that takes one line of search text
 * and hands it to a TagPopListeren callback. The constructor inflates the layout, finds its views,
 * sets up the window and attaches the listeners last, because the listeners use the views found
 * first. The keyboard's send action, the Enter key or a tap on the back image runs sendSearch.
 * sendSearch hides the keyboard, reads the trimmed text, dismisses the window and then calls
 * getTag with the stored type and that text. The cancel text and a tap above the content block
 * only dismiss the window.
 */
package com.obnovan.wzt.patient.main.me.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.callback.TagPopListeren;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.tool.Util;

/**
 * 标签---设置弹窗
 */
public class SearchPopWindow extends PopupWindow {

	private Activity activity;
	private View mMenuView;
	private ImageView back;
	private CustomEditText eText;
	private TextView cancel;
	private TagPopListeren listeren;

	private String tagType;
	private String tagContent;
	
	@SuppressLint("InflateParams")
	public SearchPopWindow(Activity context, OnClickListener itemsOnClick,TagPopListeren listeren) {
		super(context);
		// 实例化
		this.activity = context;
		this.listeren = listeren;
		// The layout is inflated with no parent because setContentView below attaches it to the
		// popup window.
		this.mMenuView = ((LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.search_pop_win, null);
		// Must run before listeren(), which attaches handlers to the views that initView looks up.
		initView();
		
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);

		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个半透明黑色的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		listeren();
	}

	private void initView() {
		back = (ImageView) this.mMenuView.findViewById(R.id.iv_me_tender_back);
		eText = (CustomEditText) this.mMenuView.findViewById(R.id.me_tender_search_context);
		// Makes the keyboard offer a send key; onEditorAction below matches this action id.
		eText.setImeOptions(EditorInfo.IME_ACTION_SEND);
		cancel = (TextView) this.mMenuView
				.findViewById(R.id.tv_me_tender_cancel);
		// A separate focusable view takes the first focus, so the edit field does not start
		// focused when the popup opens.
		this.mMenuView.findViewById(R.id.focusView).setFocusableInTouchMode(true);
		this.mMenuView.findViewById(R.id.focusView).requestFocus();

	}

	private void sendSearch() {
		Util.hideSoftInputFromWindow(activity);
		// Blank input is passed on as an empty string, never null, so the callback always receives
		// a string.
		if(Util.isNotBlank(eText.getText().toString())){
			tagContent = eText.getText().toString().trim();
		} else {
			tagContent = "";
		}
		// The window closes before the callback runs, so the listener acts after the popup is
		// gone.
		SearchPopWindow.this.dismiss();
		listeren.getTag(tagType, tagContent);
	}

	private void listeren() {
		eText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				boolean handled = false;
				// Some keyboards report Enter as a key event instead of an action id, and the
				// event is null for plain IME actions, so the null check must come first.
				if (actionId == EditorInfo.IME_ACTION_SEND || ( null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					sendSearch();
					handled = true;
				}
				return handled;
			}
		});
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sendSearch();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 销毁弹出框
				SearchPopWindow.this.dismiss();
			}
		});
		// 当点击搜索框以外位置销毁窗体
		this.mMenuView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// A tap that ends above the top edge of the content block closes the popup. For
				// example, with a top of 300, a release at y 120 dismisses it and a release at y
				// 450 does not.
				int height = SearchPopWindow.this.mMenuView
						.findViewById(R.id.ly_me_tender).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						// 销毁弹出框
						SearchPopWindow.this.dismiss();
					}
				}
				// Returning true consumes every touch on the root view, including touches that do
				// not dismiss.
				return true;
			}
		});

	}

}
