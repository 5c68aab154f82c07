/*
 * Shows the booking rules page from the server in a WebView under the title 预约规则, with a back
 * arrow that closes the screen.
 */
package com.obnovan.wzt.patient.newest;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.tool.Constant;

public class VisitRoleActivity extends Activity {

	private ImageView navi_back;
	private TextView navi_title;

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reuses the about_introduction layout, which must contain navi_title, navi_back and
		// webView1.
		setContentView(R.layout.about_introduction);
		initView();
		initData();
		initEvent();

	}

	private void initView() {

		navi_title = (TextView) findViewById(R.id.navi_title);
		navi_back = (ImageView) findViewById(R.id.navi_back);
		navi_back.setImageResource(R.drawable.back);
		navi_title.setText("预约规则");
		
		webView = (WebView) findViewById(R.id.webView1);
	}

	private void initData() {
		String url = Constant.url + "/html/document/ruleDeclaration.html";
		// Built-in zoom controls let the user enlarge the rule text; the page address is the
		// shared server base plus a fixed path.
		webView.getSettings().setBuiltInZoomControls(true);
		webView.loadUrl(url);
	}

	private void initEvent() {
		navi_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
