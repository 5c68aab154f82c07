/*
 * Shows the app introduction as a zoomable HTML page bundled in the assets, and the back icon
 * closes the screen.
 */
package com.obnovan.wzt.patient.main.me.about;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;

/**
 * 微诊堂简介
 */
public class About_Introduction_Activity extends Activity {
	private ImageView navi_back;
	private TextView navi_title;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_introduction);
		initView();
		initData();
		initEvent();

	}

	private void initView() {
		navi_title = (TextView) findViewById(R.id.navi_title);
		navi_back = (ImageView) findViewById(R.id.navi_back);
		navi_back.setImageResource(R.drawable.back);
		navi_title.setText("微诊堂简介");
		webView = (WebView) findViewById(R.id.webView1);
	}

	private void initData() {
		String url = "file:///android_asset/brief.html";
		webView.getSettings().setBuiltInZoomControls(true);
		webView.loadUrl(url);
	}

	private void initEvent() {
		navi_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
