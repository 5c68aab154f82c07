/*
 * Binds a phone number to the account identified by uid and token: the user requests a code, types
 * a password twice, enters the code and submits. Requesting a code first calls the server's
 * sverify endpoint. The shared listener stores each raw reply in result and type and posts message
 * 1 or 2 to mHandler, which parses the JSON msg field. For an sverify code it does not list, the
 * handler asks the SMS SDK to send a code; the SDK's callback arrives as message 999 and sets
 * shareSMSTag, which adds an AppType field to the later BindPhone request. A 120-second TimeCount
 * relabels and disables the code button, and onDestroy releases the SDK handlers and the timer.
 */
package com.obnovan.wzt.patient.main.me.account;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BindMobileActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private TextView navi_title;
	private ImageView navi_back;
	private ImageView delPhone,ivEye1, ivEye2;
	private CustomEditText etPhone, etCode, pwd, rePwd;
	private TextView btnCode, btnSubmit;
	/**
	 * Track whether each password box is masked: true means masked, so the next tap on its eye
	 * icon reveals the text.
	 */
	private Boolean flag = true, _flag = true;
	private String result, type;
	private TimeCount timeCount;
	/**
	 * Time in ms of the last sverify request; it starts at 0 so the first tap always passes the
	 * two-minute check.
	 */
	private long firstTime = 0;
	/**
	 * Reset on each code request and set by any SMS SDK callback; bidMobile reads it to decide
	 * whether to add AppType.
	 */
	private boolean shareSMSTag=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bidmobile);
		// 初始化短信验证码sdk
		initSMS();
		initView();
		initData();
		initEvevt();
		// Moving focus to the title means no input field holds focus when the screen opens.
		navi_title.setFocusableInTouchMode(true);
		navi_title.requestFocus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 解绑短信sdk
		SMSSDK.unregisterAllEventHandler();
		// Cancelling stops onTick and onFinish from updating btnCode after the activity is
		// destroyed.
		if (timeCount != null) {
			timeCount.cancel();
			timeCount = null;
		}
	}
	// 初始化 把相关数据赋值给SMSSDK
	private void initSMS() {
		// Initialises the SDK with the app key pair before registering the handler that relays its
		// results.
		SMSSDK.initSDK(this, Constant.APPKEY, Constant.APPSECRET);
		
			// 创建事件处理器
			EventHandler eh = new EventHandler() {
				// Packs the event id, result code and payload into a message with what 999, so
				// mHandler handles them on the main thread where it was created.
				public void afterEvent(int event, int result, Object data) {
					Message msg = new Message();
					msg.what = 999;
					msg.arg1 = event;
					msg.arg2 = result;
					msg.obj = data;
					mHandler.sendMessage(msg);
				}
			};
			// 注册事件处理器
			SMSSDK.registerEventHandler(eh); // 注册短信回调

	
	}

	/**
	 * Looks up the views and creates the countdown: 120000 ms in total with 1000 ms ticks,
	 * matching the two-minute resend window.
	 */
	private void initView() {
		navi_title = (TextView) findViewById(R.id.navi_title);
		navi_back = (ImageView) findViewById(R.id.navi_back);
		delPhone = (ImageView) findViewById(R.id.register_delete_iv);
		etPhone = (CustomEditText) findViewById(R.id.register_phone_et);// 把手机号码放进去
		etCode = (CustomEditText) findViewById(R.id.register_input_code);// 填写验证码的输入框
		btnCode = (TextView) findViewById(R.id.register_get_code);
		btnSubmit = (TextView) findViewById(R.id.register_next);
		pwd = (CustomEditText) findViewById(R.id.register_password_et);
		rePwd = (CustomEditText) findViewById(R.id.register_password_et_1);
		ivEye1 = (ImageView) findViewById(R.id.register_eye_iv);
		ivEye2 = (ImageView) findViewById(R.id.register_eye_iv_1);
		// 第一个参数是总共的时间
		timeCount = new TimeCount(120000, 1000);
	}

	private void initData() {
		navi_back.setImageResource(R.drawable.back);
		navi_title.setText("手机绑定");
	}

	private void initEvevt() {
		navi_back.setOnClickListener(this);
		btnCode.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		delPhone.setOnClickListener(this);
		ivEye1.setOnClickListener(this);
		ivEye2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_back:
			this.finish();
			break;

		case R.id.register_get_code:
			// Cleared so a bind sent after this request carries AppType only if a new SDK callback
			// arrives.
			shareSMSTag=false;
			String mobile = etPhone.getText().toString().trim();// 获取编辑框里的文本赋给mobile
			if (mobile != null && !mobile.equals("")) {
				// Only an 11-character string that Util.isNumeric accepts goes on; any other
				// length shows the same toast as an empty field.
				if (mobile.length() == 11 && Util.isNumeric(mobile)) {
					// A request goes out only if at least 120000 ms have passed since firstTime;
					// for example, a tap 90 s after the last request shows the warning toast
					// instead.
					if (System.currentTimeMillis() - firstTime >= 2 * 60 * 1000) {
						firstTime = System.currentTimeMillis();
						getSverify(mobile);
					} else {
						Toast.makeText(BindMobileActivity.this, "2分钟内不能重复发送",
								Toast.LENGTH_SHORT).show();
					}
					// The button is disabled and the countdown restarted whether or not this tap
					// sent a request.
					btnCode.setEnabled(false);
					timeCount.start();
				} else {
					Toast.makeText(this, "请输入11位的手机号码", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(this, "请输入11位的手机号码", Toast.LENGTH_LONG).show();
			}

			break;

		case R.id.register_next:
			String code = etCode.getText().toString().trim();
			String p1 = pwd.getText().toString().trim();
			String p2 = rePwd.getText().toString().trim();
			// Checks run in the order phone, password match, password rule, code; the first
			// failure shows a toast and returns without a request.
			if (etPhone.getText().toString().trim().equals("")) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
				return;
			}

			if (!p1.equals(p2)) {
				Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_LONG).show();
				return;
			}
			// Passwords must be 8 to 20 characters with at least one digit and one ASCII letter;
			// for example "abc12345" passes, while "abcdefgh" fails because it has no digit.
			if (p1.length() < 8 || p2.length() < 8 || p1.length() > 20
					|| !p1.matches(".*[0-9].*") || !p1.matches(".*[A-Za-z].*")) {
				Toast.makeText(this, "请输入8~20位数字与字母组合的密码",
						Toast.LENGTH_LONG).show();
				return;
			}
			if (code.equals("")) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
				return;
			}
			bidMobile(code, p1, p2);
			break;
		case R.id.register_eye_iv:
			if (flag == true) {
				ivEye1.setBackgroundResource(R.drawable.eye_press);
				// A visible-password input type shows plain text; the password variation in the
				// other branch masks it again.
				pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				flag = false;
			} else if (flag == false) {
				ivEye1.setBackgroundResource(R.drawable.eye);
				pwd.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				flag = true;
			}

			break;
		case R.id.register_eye_iv_1:
			if (_flag == true) {
				ivEye2.setBackgroundResource(R.drawable.eye_press);
				rePwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				_flag = false;
			} else if (_flag == false) {
				ivEye2.setBackgroundResource(R.drawable.eye);
				rePwd.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				_flag = true;
			}

			break;
		case R.id.register_delete_iv:
			etPhone.setText("");
			break;
		}
	}

	/** 请求短信验证码 */
	private void getSverify(String mobile) {
		// Sends the mobile number with fixed type and role values; the reply reaches listeren
		// tagged "sverify".
		String url = Constant.url + "/privilege/sverify";

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("type", "4"));
		params.add(new BasicNameValuePair("role", "1"));
		BasicAsyncTask asyTask = new BasicAsyncTask(this, url, params,
				listeren, "sverify");
		asyTask.execute();
	}

	// 绑定
	private void bidMobile(String code, String p1, String p2) {
		String mobile = etPhone.getText().toString().trim();
		// Sends uid and token with the phone, both passwords and the code; the reply reaches
		// listeren tagged "BindPhone".
		String url = Constant.url + "/Apibase/BindPhone";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("phone", mobile));
		params.add(new BasicNameValuePair("pwd", p1));
		params.add(new BasicNameValuePair("repwd", p2));
		params.add(new BasicNameValuePair("verif", code));
		// Added only when an SDK callback has arrived since the last code request.
		if (shareSMSTag) {
			params.add(new BasicNameValuePair("AppType", "3"));
		}
		BasicAsyncTask asyTask = new BasicAsyncTask(this, url, params,
				listeren, "BindPhone");
		asyTask.execute();
	}

	/* 定义数据接口 */
	BasicTaskListeren listeren = new BasicTaskListeren() {

		@Override
		public void serverResult(String res, String c) {
			// Stores the reply in fields that mHandler reads later, then posts 1 for sverify or 2
			// for BindPhone; any other tag posts nothing.
			result = res;
			type = c;
			if (type.equals("sverify")) {
				mHandler.sendEmptyMessage(1);
			} else if (type.equals("BindPhone")) {
				mHandler.sendEmptyMessage(2);
			}

		}
	};

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		@SuppressLint("ShowToast")
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// The msg field is compared as a string. "2" and the listed codes show toasts,
					// and any other value requests an SMS code for the current phone field with
					// country code "86". A reply that is not JSON or has no msg is only logged.
					JSONObject json = new JSONObject(result);
					String msgg = json.getString("msg");
					if (msgg.equals("2")) {
						Toast.makeText(BindMobileActivity.this, "验证码已发送",500)
								.show();
					} else if (msgg.equals("103")) {
						Toast.makeText(BindMobileActivity.this,
								"参数错误", 500).show();
					} else if (msgg.equals("104")) {
						Toast.makeText(BindMobileActivity.this,
								"用户尚未注册", 500).show();
					} else if (msgg.equals("105")) {
						Toast.makeText(BindMobileActivity.this,
								"请输入手机号", 500).show();
					} else if (msgg.equals("112")) {
						Toast.makeText(BindMobileActivity.this,
								"该手机已注册", 500).show();
					} else if (msgg.equals("125")) {
						Toast.makeText(BindMobileActivity.this,
								"请两分钟后再试", 500).show();
					} else {
						String phone = etPhone.getText().toString().trim();// 获取手机号框里的文本
						SMSSDK.getVerificationCode("86", phone);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					JSONObject json = new JSONObject(result);
					String msgg = json.getString("msg");
					// "2" closes the screen after the success toast; codes not listed here show
					// nothing.
					if (msgg.equals("2")) {
						Toast.makeText(BindMobileActivity.this, "手机绑定成功",500).show();
						finish();
					} else if (msgg.equals("0")) {
						Toast.makeText(BindMobileActivity.this, "绑定失败,请重试",
								500).show();
					} else if (msgg.equals("107")) {
						Toast.makeText(BindMobileActivity.this, "验证码错误",
								500).show();

					} else if (msgg.equals("204")) {
						Toast.makeText(BindMobileActivity.this,
								"请输入11位的手机号码",500).show();
					} else if (msgg.equals("44107")) {
						Toast.makeText(BindMobileActivity.this,
								"手机已绑定其他账号",500).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 999:
				// 短信sdk的回调事件
				int event = msg.arg1;
				int resCode = msg.arg2;
				Object resMes = msg.obj;
				// Any SDK callback sets the tag, whether it reports success or failure.
				shareSMSTag=true;
				// Only a complete result for the submit or get event counts as success; a complete
				// result for any other event also shows the failure toast.
				if (resCode == SMSSDK.RESULT_COMPLETE) {// 提交、接受接口
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
						// 告诉用户短信验证成功
						Toast.makeText(getApplicationContext(), "提交验证码成功",
								Toast.LENGTH_SHORT).show();
					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						// 已经获取验证码
						Toast.makeText(getApplicationContext(), "验证码经发送",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "验证码获取失败，请重新获取",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					// 出错
					Toast.makeText(getApplicationContext(), "验证码获取失败，请重新获取",
							Toast.LENGTH_SHORT).show();
					if (resMes instanceof Throwable) {
						((Throwable) resMes).printStackTrace();
					}
				}
				break;

			}
		}
	};

	/* 定义一个倒计时的内部类 */
	private class TimeCount extends CountDownTimer {
		
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnCode.setText("重新获取验证码");
			btnCode.setTextColor(Color.WHITE);
			btnCode.setBackgroundResource(R.drawable.round_border_blue);
			btnCode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Shows the whole seconds left, e.g. 59500 ms shows "(59s)".
			btnCode.setText("重新获取" + "(" + millisUntilFinished / 1000 + "s)");
			btnCode.setBackgroundResource(R.drawable.round_border_grey);
			btnCode.setTextColor(Color.WHITE);
		}
	}
}
