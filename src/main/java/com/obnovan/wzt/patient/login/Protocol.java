/*
 * Shows a titled page in a WebView, chosen by the "isHtml" extra. "reg" loads the registration
 * agreement from a remote page, and "djq" loads a bundled voucher asset. The back arrow finishes
 * the screen.
 */
package com.obnovan.wzt.patient.login;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;

public class Protocol extends Activity {

	private ImageView navi_back;
	private TextView navi_title;
	private WebView webView;
	private String url;
	static final String mimeType = "text/html";
	static final String encoding = "utf-8";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol);
		initView();
		initData();
		initEvent();
	}

	private void initEvent() {
		navi_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		//设置返回按钮
		navi_back.setImageResource(R.drawable.back);
		//设置头部标题字体大小
		navi_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
		
		// The launching intent must carry extras with an "isHtml" string; for any other value the
		// title is left unchanged and url stays null.
		String ath=getIntent().getExtras().getString("isHtml");
		if(ath.equals("reg")){
			// 设置头部标题名
			navi_title.setText("用户注册协议");
			url="http://clinic.example/html/document/user_protocol.html";
		}else if(ath.equals("djq")){
			navi_title.setText("代金券使用说明");
			url="file:///android_asset/Voucher.html";
		}
		
		// Turns on the WebView's built-in pinch and zoom controls before the page loads.
		webView.getSettings().setBuiltInZoomControls(true); // 用于设置webview放大
		webView.loadUrl(url);
	}

	private void initView() {
		navi_title = (TextView) findViewById(R.id.navi_title);
		navi_back = (ImageView) findViewById(R.id.navi_back);
		webView =(WebView) findViewById(R.id.webView1);
	}
}
