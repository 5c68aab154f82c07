/*
 * Dialog with two text options that switch the app between two server base addresses. Tapping
 * either option sets the shared static Constant.url, writes a matching value under the app-key
 * metadata name into the application's metadata bundle, and shows a toast. The dialog stays open
 * afterwards, because neither handler dismisses it.
 */
package com.obnovan.wzt.patient.custom.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.map.util.ToastUtil;
import com.obnovan.wzt.patient.tool.Constant;

/**
 * 切换环境的dialog
 */
public class ChangeEnvirDialog extends Dialog {
	private Activity activity;
	private TextView main;
	private TextView test;

	public ChangeEnvirDialog(Activity activity) {
		super(activity, R.style.UpdateDialog);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_envir_dialog);
		main = (TextView) findViewById(R.id.dialog_envir_main);
		test = (TextView) findViewById(R.id.dialog_envir_test);

		/**
		 * 切换到正式环境
		 */
		main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Constant.url is a static field, so the change is seen by any code that reads it
				// afterwards in this process.
				Constant.url = Constant.URL_MAIN;
				changeKey(activity, "RONG_CLOUD_APP_KEY", "YOUR_RONG_CLOUD_APP_KEY_MAIN");
				ToastUtil.show(activity,"切换到正式环境");
			}
		});

		/**
		 * 测试环境
		 */
		test.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Constant.url = Constant.URL_TEST;
				changeKey(activity, "RONG_CLOUD_APP_KEY", "YOUR_RONG_CLOUD_APP_KEY_TEST");
				ToastUtil.show(activity,"切换到测试环境");
			}
		});
	}

	/**
	 * Looks up this package's ApplicationInfo with GET_META_DATA so metaData is filled, then puts
	 * the string under data_Name; a missing package only prints the stack trace.
	 */
	private void changeKey(Activity activity, String data_Name, String data_value) {
		try {
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			appInfo.metaData.putString(data_Name, data_value);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
