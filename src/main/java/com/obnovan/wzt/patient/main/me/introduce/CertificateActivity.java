/*
 * Shows the add-qualification-certificate screen: a header with a back arrow, a title and a "保存"
 * right label. Only the back arrow gets a listener.
 */
package com.obnovan.wzt.patient.main.me.introduce;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;

/*
 * @添加资质证书
 */
public class CertificateActivity extends Activity {
	private HeadNavigation head_navigation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.certificatie);
		initView();
		listeren();
	}
	public void initView() {
		// ----------------------------标题
		head_navigation = (HeadNavigation) findViewById(R.id.certificatie_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("添加资质证书");
		head_navigation.setRightText("保存");
		
	}
	/**
	 * Only the back arrow is wired here. The right label has no listener in this class.
	 */
	public void listeren() {
		// 返回
		head_navigation.getBack().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Acting only on ACTION_UP closes the screen once per tap, and returning true
				// takes the whole touch sequence.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					CertificateActivity.this.finish();
					break;
				}
				return true;
			}
		});
	}
	
}
