/*
 * Lets the user edit one block of case-history text. The starting text comes from the "illhistory"
 * extra of the launching intent. The back button and the save text in the header do the same
 * thing: each returns the trimmed text under that same key with RESULT_OK and closes. The caller
 * therefore gets the edit either way. Nothing is stored in this screen.
 */
package com.obnovan.wzt.patient.main.me.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;

/**
 * 描述:患病史
 */
public class CaseHistoryActivity extends Activity {

	private HeadNavigation head_navigation;					//头部
	private CustomEditText case_content;					//患病史内容
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// requestWindowFeature must run before setContentView, or Android throws when the content
		// is already set.
		this.setContentView(R.layout.case_history);
		
		initView();
		
		listeren();

		// Focus is moved to the header title so the edit field does not start out focused.
		head_navigation.getText().setFocusableInTouchMode(true);
		head_navigation.getText().requestFocus();
	}

	private void initView() {
		head_navigation = (HeadNavigation) findViewById(R.id.case_history_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("过往病史");
		head_navigation.setRightText("保存");
		
		case_content = (CustomEditText) findViewById(R.id.case_history_content);
		
		if (getIntent() != null) {
			// Prefills the editor with the text the caller passed, so the child starts from the
			// current value instead of blank.
			case_content.setText(getIntent().getExtras().getString("illhistory"));
		}
		
	}


	private void listeren() {
		/**头部左部返回监听*/
		head_navigation.getBack().setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Trimmed so leading and trailing spaces are not sent back to the caller.
				String caseHistory = case_content.getText().toString().trim();
				
				Intent intent = new Intent();
				intent.putExtra("illhistory", caseHistory);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		/**头部右部保存监听*/
		head_navigation.getRightText().setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				String caseHistory = case_content.getText().toString().trim();
				
				Intent intent = new Intent();
				intent.putExtra("illhistory", caseHistory);
				setResult(RESULT_OK, intent);
				finish();
				
			}
		});
	}

}
