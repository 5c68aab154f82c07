/*
 * A popup that offers either two report-type rows (type 1) or six rating rows (type 2). It
 * highlights the current choice given in selectResult. When a row is clicked, it highlights that
 * row, passes a key constant and a label string to the listener, then dismisses itself 100 ms
 * later through the handler. Releasing a touch above the options panel also dismisses it. The
 * constructor inflates the layout and runs initView to find the views for the type before listeren
 * attaches handlers to them. A type other than 1 or 2 finds no rows and attaches no click
 * handlers.
 */
package com.obnovan.wzt.patient.main.me.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.callback.TenderTagPopListeren;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.Util;

public class ReportPopWindow extends PopupWindow{

	/**
	 * Only the rows belonging to the active type are looked up; the others stay null, so rows from
	 * the other type must not be touched.
	 */
	private RelativeLayout report_receive_ly,report_send_ly;
	private RelativeLayout report_rating_one_ly,report_rating_two_ly,report_rating_three_ly,report_rating_four_ly,report_rating_five_ly,report_rating_all_ly;
	private Activity activity;
	private View mMenuView;
	private int type;
	/**
	 * Holds the label of the most recently clicked row, read from string resources.
	 */
	private String tagContent;
	private TenderTagPopListeren listeren;
	private Handler mHandler;
	/**
	 * The current choice as text, parsed with Integer.valueOf to pick which row starts
	 * highlighted.
	 */
	private String selectResult;

	public ReportPopWindow(Activity context,Handler mHandler,OnClickListener itemsOnClick,
			String selectResult,int rLayout,int type,TenderTagPopListeren listeren) 
	{
		super(context);
		activity=context;
		this.mHandler = mHandler;
		this.selectResult = selectResult;
		this.listeren = listeren;
		// The layout is inflated with no parent, so its root layout params are ignored. The popup
		// size comes from the setWidth and setHeight calls below.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.type = type;
		mMenuView = inflater.inflate(rLayout, null);
		
		initView();
		
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable combined with a non-null background, even a fully transparent one (alpha 0),
		// lets PopupWindow respond to the back key and to touches outside the window.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimPopwin);
		ColorDrawable dw = new ColorDrawable(0x00ffffff);
		this.setBackgroundDrawable(dw);
		listeren();
	}
	
	//初始化组件
	private void initView(){
		switch(type){
		case 1:
			report_receive_ly = (RelativeLayout)mMenuView.findViewById(R.id.report_receive_ly);
			report_send_ly = (RelativeLayout)mMenuView.findViewById(R.id.report_send_ly);
			// "1" highlights the send row, "2" the receive row, and "0" or a blank value clears
			// both. Any other number leaves the backgrounds as the layout defines them.
			if(Util.isNotBlank(selectResult)){
				switch(Integer.valueOf(selectResult)){
				case 1:
					report_send_ly.setBackgroundResource(R.drawable.pull_content_bg);
					report_receive_ly.setBackgroundDrawable(null);
					break;
				case 2:
					report_receive_ly.setBackgroundResource(R.drawable.pull_content_bg);
					report_send_ly.setBackgroundDrawable(null);
					break;
				case 0:
					report_send_ly.setBackgroundDrawable(null);
					report_receive_ly.setBackgroundDrawable(null);
					break;
				}
			}else{
				report_send_ly.setBackgroundDrawable(null);
				report_receive_ly.setBackgroundDrawable(null);
			}
			break;
		case 2:
			report_rating_one_ly = (RelativeLayout)mMenuView.findViewById(R.id.report_rating_one_ly);
			report_rating_two_ly = (RelativeLayout)mMenuView.findViewById(R.id.report_rating_two_ly);
			report_rating_three_ly = (RelativeLayout)mMenuView.findViewById(R.id.report_rating_three_ly);
			report_rating_four_ly = (RelativeLayout)mMenuView.findViewById(R.id.report_rating_four_ly);
			report_rating_five_ly = (RelativeLayout)mMenuView.findViewById(R.id.report_rating_five_ly);
			report_rating_all_ly = (RelativeLayout)mMenuView.findViewById(R.id.report_rating_all_ly);
			
			// "1" to "5" highlight the matching rating row; for example, "3" calls showThree,
			// which highlights row three and clears the other five. A blank value highlights the
			// "all" row, and other numbers leave the layout defaults unchanged.
			if(Util.isNotBlank(selectResult)){
				switch(Integer.valueOf(selectResult)){
				case 1:
					showOne();
					break;
				case 2:
					showTwo();
					break;
				case 3:
					showThree();
					break;
				case 4:
					showFour();
					break;
				case 5:
					showFive();
					break;
				}
			}else{
				showAll();
			}
			break;
		}
	}
	
	/**
	 * Each show* method gives exactly one of the six rating rows the highlight background and
	 * clears the other five, so at most one row appears selected.
	 */
	private void showOne(){
		report_rating_one_ly.setBackgroundResource(R.drawable.pull_content_bg);
		report_rating_two_ly.setBackgroundDrawable(null);
		report_rating_three_ly.setBackgroundDrawable(null);
		report_rating_four_ly.setBackgroundDrawable(null);
		report_rating_five_ly.setBackgroundDrawable(null);
		report_rating_all_ly.setBackgroundDrawable(null);
	}
	
	private void showTwo(){
		report_rating_one_ly.setBackgroundDrawable(null);
		report_rating_two_ly.setBackgroundResource(R.drawable.pull_content_bg);
		report_rating_three_ly.setBackgroundDrawable(null);
		report_rating_four_ly.setBackgroundDrawable(null);
		report_rating_five_ly.setBackgroundDrawable(null);
		report_rating_all_ly.setBackgroundDrawable(null);
	}
	
	private void showThree(){
		report_rating_one_ly.setBackgroundDrawable(null);
		report_rating_two_ly.setBackgroundDrawable(null);
		report_rating_three_ly.setBackgroundResource(R.drawable.pull_content_bg);
		report_rating_four_ly.setBackgroundDrawable(null);
		report_rating_five_ly.setBackgroundDrawable(null);
		report_rating_all_ly.setBackgroundDrawable(null);
	}
	
	private void showFour(){
		report_rating_one_ly.setBackgroundDrawable(null);
		report_rating_two_ly.setBackgroundDrawable(null);
		report_rating_three_ly.setBackgroundDrawable(null);
		report_rating_four_ly.setBackgroundResource(R.drawable.pull_content_bg);
		report_rating_five_ly.setBackgroundDrawable(null);
		report_rating_all_ly.setBackgroundDrawable(null);
	}
	
	private void showFive(){
		report_rating_one_ly.setBackgroundDrawable(null);
		report_rating_two_ly.setBackgroundDrawable(null);
		report_rating_three_ly.setBackgroundDrawable(null);
		report_rating_four_ly.setBackgroundDrawable(null);
		report_rating_five_ly.setBackgroundResource(R.drawable.pull_content_bg);
		report_rating_all_ly.setBackgroundDrawable(null);
	}
	
	private void showAll(){
		report_rating_one_ly.setBackgroundDrawable(null);
		report_rating_two_ly.setBackgroundDrawable(null);
		report_rating_three_ly.setBackgroundDrawable(null);
		report_rating_four_ly.setBackgroundDrawable(null);
		report_rating_five_ly.setBackgroundDrawable(null);
		report_rating_all_ly.setBackgroundResource(R.drawable.pull_content_bg);
	}
	
	/**
	 * 各个布局的监听事件
	 */
	private void listeren(){
		
		switch(type){
		case 1:
			report_receive_ly.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Each handler follows the same order: read the label, update the highlight at
					// once, report the key and label to the listener, then schedule dismissal.
					tagContent = activity.getString(R.string.receive_report);
					report_send_ly.setBackgroundDrawable(null);
					report_receive_ly.setBackgroundResource(R.drawable.pull_content_bg);
					listeren.getTag(Constant.REPORT_RECEIVE,tagContent);
					hidePop();
				}
			});
			
			report_send_ly.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					tagContent = activity.getString(R.string.send_report);
					report_send_ly.setBackgroundResource(R.drawable.pull_content_bg);
					report_receive_ly.setBackgroundDrawable(null);
					listeren.getTag(Constant.REPORT_SEND,tagContent);
					hidePop();
				}
			});
			break;
		case 2:
			report_rating_one_ly.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					tagContent = activity.getString(R.string.rating_one);
					showOne();
					listeren.getTag(Constant.REPORT_ONE,tagContent);
					hidePop();
				}
			});
			
			report_rating_two_ly.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					tagContent = activity.getString(R.string.rating_two);
					showTwo();
					listeren.getTag(Constant.REPORT_TWO,tagContent);
					hidePop();
				}
			});
			
			report_rating_three_ly.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					tagContent = activity.getString(R.string.rating_three);
					showThree();
					listeren.getTag(Constant.REPORT_THREE,tagContent);
					hidePop();
				}
			});
			
			report_rating_four_ly.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					tagContent = activity.getString(R.string.rating_four);
					showFour();
					listeren.getTag(Constant.REPORT_FOUR,tagContent);
					hidePop();
				}
			});
			
			report_rating_five_ly.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					tagContent = activity.getString(R.string.rating_five);
					showFive();
					listeren.getTag(Constant.REPORT_FIVE,tagContent);
					hidePop();
				}
			});
			
			report_rating_all_ly.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					tagContent = activity.getString(R.string.find_all);
					showAll();
					// The "all" row passes an empty key, unlike the REPORT_* constants the other
					// five rows pass.
					listeren.getTag("",tagContent);
					hidePop();
				}
			});
			break;
		}
		
		// Rows consume their own clicks, so this root listener sees touches that land outside
		// them. On ACTION_UP it compares the release y with the top of the options container. For
		// example, with the container top at 200 px, releasing at y=150 dismisses and releasing at
		// y=250 does not. Returning true consumes every touch that reaches the root.
		mMenuView.setOnTouchListener(new OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				int height=0;
				switch(type){
				case 1:
					height = mMenuView.findViewById(R.id.report_type).getTop();
					break;
				case 2:
					height = mMenuView.findViewById(R.id.report_rating).getTop();
					break;
				}
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}				
				return true;
			}
		});
		
	}
	
	//隐藏弹出PopWindow
	private void hidePop(){
		// Dismissal is posted 100 ms later on the supplied handler's looper, so the highlight set
		// in the click handler can be drawn before the window closes.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ReportPopWindow.this.dismiss();
			}
		}, 100);
	}
	
}
