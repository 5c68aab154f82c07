/*
 * Shows the article detail layout and closes the screen when its left navigation button is tapped.
 */
package com.obnovan.wzt.patient.newest;

import android.os.Bundle;
import android.view.View;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.main.BaseActivity;

/**
 * 文章详情
 */
public class PublicationDetailActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publication_detail);
	}
	
	/**
	 * Only the nav_left id is handled; clicks on other views are ignored.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.nav_left:finish();break;
		}
	}
}
