package com.obnovan.wzt.patient.tool;

import android.app.Activity;
import android.content.Intent;

import com.obnovan.wzt.patient.R;

public class CommonUtil {

	/**
	 * 分享: lets the user pick an app to share the app's name with (system share sheet).
	 */
	public static void showShare(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name));
		activity.startActivity(Intent.createChooser(intent, "分享"));
	}
}
