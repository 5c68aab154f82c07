/*
 * Edits a tender description, prefilled from the "desc" extra, and hands the trimmed text back as
 * the "result" extra with RESULT_OK. The confirm button requires at least 20 characters, but
 * leaving by the header back control or the hardware back key returns the text without that check.
 * The caller therefore can receive shorter text. The soft keyboard is hidden whenever the screen
 * pauses.
 */
package com.obnovan.wzt.patient.main.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;
import com.obnovan.wzt.patient.map.util.ToastUtil;
import com.obnovan.wzt.patient.tool.Util;

public class TenderDescriptionActivity extends Activity{

	private HeadNavigation head_navigation;
	private CustomEditText contentEt;
	private String content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tender_description);
		initView();
		setListener();
	}
	@Override
	protected void onPause() {
		// 隐藏键盘
		Util.hideSoftInputFromWindow(TenderDescriptionActivity.this);
		super.onPause();
	}
	
	private void initView(){
		head_navigation = (HeadNavigation) findViewById(R.id.tender_description_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setRightText("确定");
		head_navigation.setText("需求描述");
		contentEt = (CustomEditText) findViewById(R.id.tender_description_message);
		if(null!=getIntent()){
			// TenderBaseMessageActivity1 always puts "desc" before starting this screen, so the
			// text arrives prefilled.
			String desc = getIntent().getExtras().getString("desc");
			contentEt.setText(desc);
		}
		
	}
	private void setListener(){
		head_navigation.getRightText().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						content = contentEt.getText().toString().trim();
						// Length is counted after trimming, so 19 characters, or 20 with edge
						// spaces around 19, are rejected and the screen stays open.
						if (content.length() < 20) {
							ToastUtil.showShort(TenderDescriptionActivity.this, "描述不能少于20个字");
						} else {
							Intent intent = new Intent();
							intent.putExtra("result", content);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				});
		head_navigation.getBack().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// No length check on this path: whatever was typed, even empty text, is
					// returned.
					content = contentEt.getText().toString().trim();
					Intent intent = new Intent();
					intent.putExtra("result", content);
					setResult(RESULT_OK, intent);
					finish();
					break;
				default:
					break;
				}
				return true;
			}
		});
	
	}
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Only the key-down of back is handled. Returning true stops the default back handling,
		// and setResult runs before finish so the caller receives the text.
		if(keyCode == KeyEvent.KEYCODE_BACK&&event.getAction()==(KeyEvent.ACTION_DOWN)){
			content = contentEt.getText().toString().trim();
			Intent intent = new Intent();
			intent.putExtra("result", content);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
		
}
