/*
 * Two-button dialog like ReLoginDialog, but it finishes the host after either button unless the
 * host is a MainActivity. Texts go in through setters before the first show, because onCreate
 * copies them into the views once. Either button reports true or false with a null object, then
 * cancels. The back key cancels the dialog, clears the saved login in user_info and opens
 * LoginActivity.
 */
package com.obnovan.wzt.patient.custom.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.callback.TagDialogListeren;
import com.obnovan.wzt.patient.login.LoginActivity;
import com.obnovan.wzt.patient.main.tabhost.MainActivity;

/**
 * 自定义带标签的dialog
 * 
 */
public class TagDialog extends Dialog {
	private Activity activity;
	private TextView title;
	private TextView content;
	private TextView cancel;
	private TextView sure;
	/**
	 * 取消确认时间回调
	 */
	private TagDialogListeren listeren;

	private String titleStr;
	private String contentStr;
	private String sureStr;
	private String cancelStr;

	public TagDialog(Activity activity, TagDialogListeren listeren) {
		super(activity, R.style.UpdateDialog);
		this.activity = activity;
		this.listeren = listeren;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_dialog);
		title = (TextView) findViewById(R.id.tag_dialog_title);
		title.setText(titleStr);
		content = (TextView) findViewById(R.id.tag_dialog_tv);
		content.setText(contentStr);

		cancel = (TextView) findViewById(R.id.tag_cancel);
		cancel.setText(cancelStr);

		sure = (TextView) findViewById(R.id.tag_sure);
		sure.setText(sureStr);

		cancel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// Listener first, then cancel(), then possibly finish(), so the callback still
					// sees a live activity.
					listeren.dialogResult(false, null);
					cancel();
					// Unlike the back-key path, the buttons leave the stored login data untouched.
					if (!(activity instanceof MainActivity)) {
						activity.finish();
					}
					break;
				default:
					break;
				}
				// Returning true consumes the touch, so the button acts only on ACTION_UP.
				return true;
			}
		});
		sure.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					listeren.dialogResult(true, null);
					cancel();
					if (!(activity instanceof MainActivity)) {
						activity.finish();
					}

					break;
				default:
					break;
				}
				return true;
			}
		});
		// Registered in onCreate, so it applies only once the dialog has been shown; returning
		// false also leaves the key to default handling.
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					cancel();
					// 清除登录信息并跳转到登陆界面
					SharedPreferences sharedPreferences = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					// uid is kept as an empty string, while putting null for isReLogin removes
					// that key; commit writes synchronously before LoginActivity starts.
					editor.putString("uid", "");
					editor.putString("isReLogin", null);
					editor.commit();
					Intent intent = new Intent(activity, LoginActivity.class);
					intent.putExtra("activity", "me");
					activity.startActivity(intent);
				}
				return false;
			}
		});

	}

	public String getTitleStr() {
		return titleStr;
	}

	public void setTitleStr(String titleStr) {
		this.titleStr = titleStr;
	}

	public String getContentStr() {
		return contentStr;
	}

	public void setContentStr(String contentStr) {
		this.contentStr = contentStr;
	}

	public String getSureStr() {
		return sureStr;
	}

	public void setSureStr(String sureStr) {
		this.sureStr = sureStr;
	}

	public String getCancelStr() {
		return cancelStr;
	}

	public void setCancelStr(String cancelStr) {
		this.cancelStr = cancelStr;
	}

}
