/*
 * Shows one résumé section in the shared experience layout, chosen by the "where" extra that
 * onCreate reads before initView runs. initView sets the title and hides the add row unless the
 * page is the certificate one. listeren then makes the back button finish the screen and the add
 * row open CertificateActivity, so it needs the views that initView found.
 */
package com.obnovan.wzt.patient.main.me.introduce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.RelativeLayout;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;

/**
 * 擅长领域 / 资质证书 of the resume, picked by the "where" extra (field|certificate). Only the
 * certificate page has an add row, which opens CertificateActivity.
 */
public class FieldActivity extends Activity {

	private HeadNavigation head_navigation;
	private RelativeLayout add_rl;
	private Intent intent;
	private String where;//擅长领域(field)还是资质证书(certificate)

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.experience);
		where = getIntent().getStringExtra("where");
		initView();
		listeren();
	}

	public void initView() {
		head_navigation = (HeadNavigation) findViewById(R.id.experience_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		add_rl = (RelativeLayout) findViewById(R.id.add_experience_rl);
		// Calling equals on the literal keeps a missing extra (null) from throwing; any other
		// value, null included, gets the field title and a hidden add row.
		if ("certificate".equals(where)) {
			head_navigation.setText("资质证书");
		} else {
			head_navigation.setText("擅长领域");
			add_rl.setVisibility(View.GONE);
		}
	}

	/**
	 * Both listeners return true for every event, so they keep the gesture from ACTION_DOWN on and
	 * act once, on ACTION_UP; head_navigation and add_rl must already be set by initView.
	 */
	public void listeren() {
		head_navigation.getBack().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					finish();
					break;
				}
				return true;
			}
		});

		add_rl.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					intent = new Intent();
					intent.setClass(FieldActivity.this, CertificateActivity.class);
					startActivity(intent);
					break;
				}
				return true;
			}
		});
	}
}
