/*
 * Runs the forgotten-password flow: the user requests a verification code for an 11-digit phone
 * number, then submits the number with the code. Server responses come back through listeren, are
 * stored in result, and are parsed in myHandler. The message code is 1 for a code request and 2
 * for the submission. When the code reply is unrecognised, the SMS SDK sends the code instead; its
 * callbacks arrive as message 999 and set shareSMSTag, so the next submission adds AppType=3. A
 * successful submission stores token and uid and opens PasswordResetActivity, and this screen
 * closes when that returns result code 1.
 */
package com.obnovan.wzt.patient.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.listeren.EditChangedListener;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends Activity {
	private Context context = this;// 上下文内容
	/**
	 * Time of the last server code request in milliseconds. Because it starts at 0, the first
	 * press always passes the 120000 ms check.
	 */
	private long firstTime = 0;
	private boolean shareSMSTag = false;// 是否收到短信SDK的回调
	/**
	 * Number captured when the server request was sent. The SMS SDK fallback uses this value, not
	 * the field's current text.
	 */
	private String codePhone = null;
	private HeadNavigation head_navigation;
	private TextView forget_next;
	private TextView get_code;
	private CustomEditText phone_et;
	private ImageView phone_iv;
	private String typeBack;
	private CustomEditText input_code;
	private ImageView forget_delete;
	/**
	 * Latest server response body, written by listeren and read in myHandler. Messages 1 and 2
	 * carry no payload and rely on this field.
	 */
	private String result;
	private TimeCount timeCount;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_password);
		// 初始化短信验证
		initSMS();
		// initView must run before listeren(), because the listeners use the views and timer it
		// creates.
		initView();
		listeren();
		// 设置焦点
		head_navigation.getText().setFocusableInTouchMode(true);
		head_navigation.getText().requestFocus();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes every SMS SDK handler, including the one registered in initSMS, and cancels the
		// countdown so it no longer updates views after destruction.
		SMSSDK.unregisterAllEventHandler();
		if(timeCount != null){
			timeCount.cancel();
			timeCount = null;
		}
	}

	/**
	 * 初始化短信
	 */
	private void initSMS() {
		// 初始化短信验证码(使用appkey)
		SMSSDK.initSDK(this, Constant.APPKEY, Constant.APPSECRET);
		// Repackages each SDK callback as message 999, with event, result code and data in arg1,
		// arg2 and obj, so they are handled in myHandler.
		EventHandler eh = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.what = 999;
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				myHandler.sendMessage(msg);
			}
		};
		SMSSDK.registerEventHandler(eh);
	}

	public void initView() {
		head_navigation = (HeadNavigation) findViewById(R.id.forget_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("忘记密码");
		forget_next = (TextView) findViewById(R.id.forget_next);
		get_code = (TextView) findViewById(R.id.forget_get_code);
		phone_et = (CustomEditText) findViewById(R.id.forget_phone_et);
		input_code = (CustomEditText) findViewById(R.id.forget_input_code);
		phone_iv = (ImageView) findViewById(R.id.forget_phone_iv);
		forget_delete = (ImageView) findViewById(R.id.forget_delete);
		// The phone icon follows the phone field, and an invalid number of 11 or more digits
		// produces a toast.
		phone_et.addTextChangedListener(new EditChangedListener(context,phone_iv, "phone_iv"));
		// 创建倒计时
		timeCount = new TimeCount(120000, 1000);
	}

	public void listeren() {
		// Acts only on ACTION_UP; returning true consumes the whole gesture.
		head_navigation.getBack().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					finish();
					break;
				}
				return true;
			}
		});
		// Shows the pressed drawable on down, then restores it and empties the phone field on up.
		forget_delete.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					forget_delete.setBackgroundResource(R.drawable.delete_press);
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					forget_delete.setBackgroundResource(R.drawable.delete);
					phone_et.setText("");
					break;
				}
				return true;
			}
		});
		// 获取验证码
		get_code.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					get_code.setBackgroundResource(R.drawable.btn_bottom_gray);
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					shareSMSTag = false;// 通过服务器获取验证码
					get_code.setBackgroundResource(R.drawable.btn_bottom_gray);
					String url = Constant.url + "/privilege/sverify";
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					String phone = phone_et.getText().toString().trim();
					// Requires exactly 11 numeric characters after trimming. Otherwise only a
					// toast is shown and the timer is not started.
					if (phone != null && phone.length() == 11
							&& Util.isNumeric(phone)) {
						// Example: presses at 0 s and 30 s give 30000 < 120000, so the second
						// press shows a toast and sends nothing.
						if ((System.currentTimeMillis() - firstTime) >= 120000) {
							firstTime = System.currentTimeMillis();
							codePhone = phone;
							params.add(new BasicNameValuePair("mobile", phone));
							params.add(new BasicNameValuePair("role", "1"));
							params.add(new BasicNameValuePair("type", "2"));
							// The "sverify" tag makes listeren post message 1, which is parsed as
							// a code-request reply.
							BasicAsyncTask asyTask = new BasicAsyncTask(context,
									url, params, listeren, "sverify");
							asyTask.execute();
						}else{
							Toast.makeText(ForgetPasswordActivity.this, "60秒内不能重复发送", Toast.LENGTH_SHORT).show();
						}
						// Runs for any valid number, whether or not a request was sent. While
						// disabled, the button's touch listener is not called until
						// TimeCount.onFinish re-enables it.
						get_code.setEnabled(false);
						timeCount.start();
					} else {
						Toast.makeText(ForgetPasswordActivity.this, "请输入11位的手机号",
								500).show();
					}
					break;
				}
				return true;
			}
		});
		// 下一步
		forget_next.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					forget_next.setBackgroundResource(R.drawable.send_select);
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					forget_next.setBackgroundResource(R.drawable.send);
					submitNet();
					break;
				}
				return true;
			}
		});
	}

	// 下一步
	public void submitNet() {
		String url = Constant.url + "/privilege/getPassword";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		String phone = phone_et.getText().toString().trim();
		String code = input_code.getText().toString().trim();
		// Needs an 11-digit numeric phone and a non-empty code before anything is sent.
		if (phone != null && phone.length() == 11 && Util.isNumeric(phone)) {
			if (code != null && code.length() >= 1) {
				params.add(new BasicNameValuePair("mobile", phone));
				params.add(new BasicNameValuePair("role", "1"));
				params.add(new BasicNameValuePair("verif", code));
				// shareSMSTag is true only after a completed SMS SDK callback that arrived since
				// the last code-button release.
				if (shareSMSTag) {
					params.add(new BasicNameValuePair("AppType", "3"));
				}
				BasicAsyncTask asyTask = new BasicAsyncTask(context, url,
						params, listeren, "getPassword");
				asyTask.execute();

			} else {
				Toast.makeText(this, "请输入正确的验证码", 500).show();
			}
		} else {
			Toast.makeText(this, "请输入11位的手机号", 500).show();
		}

	}

	/**
	 * Saves the body and tag into fields, then posts message 1 for "sverify" and 2 for any other
	 * tag, such as "getPassword".
	 */
	BasicTaskListeren listeren = new BasicTaskListeren() {
		@Override
		public void serverResult(String result, String type) {
			ForgetPasswordActivity.this.result = result;
			ForgetPasswordActivity.this.typeBack = type;
			if (type.equals("sverify")) {
				myHandler.sendEmptyMessage(1);
			} else {
				myHandler.sendEmptyMessage(2);
			}
		}
	};
	
	/**
	 * 获取验证码倒计时
	 */
	private class TimeCount extends CountDownTimer {
		/**
		 * Counts down 120000 ms in 1000 ms ticks, matching the resend interval enforced by
		 * firstTime.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			get_code.setText("重新获取验证码");
			get_code.setTextColor(Color.WHITE);
			get_code.setBackgroundResource(R.drawable.round_border_blue);
			get_code.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division truncates, so 119500 ms remaining shows "重新获取(119s)".
			get_code.setText("重新获取(" + millisUntilFinished/1000l + "s)");
			get_code.setBackgroundResource(R.drawable.round_border_grey);
			get_code.setTextColor(Color.WHITE);
		}
	}

	// 子线程访问完成,Handler来初始化数据
	Handler myHandler = new Handler() {
		// Created without a Looper argument, so it binds to the thread that constructs the
		// activity and updates views there.
		public void handleMessage(android.os.Message msgg) {
			switch (msgg.what) {
			case 1:
				try {
					JSONObject jsonObject = new JSONObject(result);
					String msg = jsonObject.getString("msg");
					// Codes 1011 and 4044 show a network toast, 2 means the server sent the code,
					// and 104 means an unregistered user. Any other value hands delivery to the
					// SMS SDK with country code 86 and codePhone, and the outcome returns as
					// message 999.
					if (msg.equals("1011")) {
						Toast.makeText(ForgetPasswordActivity.this,
								"无法连接网络，点击重新加载", 500).show();
					} else if (msg.equals("4044")) {
						Toast.makeText(ForgetPasswordActivity.this,
								"无法连接网络，点击重新加载", 500).show();
					} else if (msg.equals("2")) {// 获取验证码成功
						Toast.makeText(ForgetPasswordActivity.this,
								"获取验证码成功，请稍等", 500).show();
					} else if (msg.equals("104")) {// 用户未注册
						Toast.makeText(ForgetPasswordActivity.this, "用户未注册",
								500).show();
					} else {
						SMSSDK.getVerificationCode("86", codePhone);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ForgetPasswordActivity.this, "失败请重试",
							500).show();
				}
				break;
			case 2:
				// 找回密码验证结果
				try {
					JSONObject jsonObject = new JSONObject(result);
					String msg = jsonObject.getString("msg");
					if (msg.equals("1011")) {
						Toast.makeText(ForgetPasswordActivity.this,
								"无法连接网络，点击重新加载", 500).show();
					} else if (msg.equals("4044")) {
						Toast.makeText(ForgetPasswordActivity.this,
								"无法连接网络，点击重新加载", 500).show();
					} else if (msg.equals("2")) {// 验证成功,跳转到密码重置
						// data is itself a JSON object. A missing data, token or uid key throws
						// JSONException, which ends in the generic "失败请重试" toast.
						String data = jsonObject.getString("data");
						JSONObject jsonObject2 = new JSONObject(data);
						// 赋值
						SharedPreferences preferences = getSharedPreferences(
								"user_info", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("token",
								jsonObject2.getString("token"));
						editor.putString("uid", jsonObject2.getString("uid"));
						editor.commit();
						intent = new Intent();
						intent.setClass(ForgetPasswordActivity.this,
								PasswordResetActivity.class);
						// Request code 1 is not checked on return; only the result code decides
						// what happens.
						startActivityForResult(intent, 1);
					} else if (msg.equals("104")) {// 用户未注册
						Toast.makeText(ForgetPasswordActivity.this, "用户未注册",
								500).show();
					} else if (msg.equals("107")) {// 请输入正确的验证码
						Toast.makeText(ForgetPasswordActivity.this,
								"请输入正确的验证码", 500).show();
					} else {
						Toast.makeText(ForgetPasswordActivity.this, "失败请重试",
								500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ForgetPasswordActivity.this, "失败请重试",
							500).show();
				}

				break;
			case 999:
				// 短信验证码回调
				int event = msgg.arg1;
				// This local result is the SDK status code and shadows the server-response field
				// of the same name.
				int result = msgg.arg2;
				Object data = msgg.obj;
				// Set only for SDK callbacks that completed, so the next submit carries AppType=3.
				if (result == SMSSDK.RESULT_COMPLETE) {
					shareSMSTag = true;
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
						Toast.makeText(getApplicationContext(), "提交验证码成功", Toast.LENGTH_SHORT)
								.show();
					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						Toast.makeText(getApplicationContext(), "验证码已发送", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(getApplicationContext(), "验证码获取失败，请重新获取",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					((Throwable) data).printStackTrace();
					Toast.makeText(getApplicationContext(), "验证码获取失败，请重新获取",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 1 from the reset screen finishes this screen as well. Any other code,
		// including a cancelled return, keeps it open.
		switch (resultCode) {
		case 1:
			finish();
			break;

		default:
			break;
		}

	}

}
