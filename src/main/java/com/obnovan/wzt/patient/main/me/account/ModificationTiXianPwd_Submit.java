/*
 * Lets the user choose a new withdrawal password after a phone verification step, then sends it to
 * the server. The phone number and code arrive as intent extras and go out with the password, the
 * inherited uid and token, and a fixed type "3". The request runs through a BasicAsyncTask whose
 * listener reads the reply's "msg" code. The listener passes that code on as a message to
 * mHandler, which shows a toast and closes the screen only on success. The two eye icons show or
 * hide their password fields on their own.
 */
package com.obnovan.wzt.patient.main.me.account;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.tool.Constant;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现密码 
 *
 */
public class ModificationTiXianPwd_Submit extends BaseActivity implements
		View.OnClickListener {
	private TextView navi_title, tvSubmit;
	private ImageView navi_back, ivEye1, ivEye2;
	private CustomEditText etPwd1, etPwd2;
	/**
	 * flag belongs to etPwd1 and _flag to etPwd2; true means the field currently hides its text,
	 * and each eye click shows or hides the text and flips the flag.
	 */
	private Boolean flag = true, _flag = true;
	/**
	 * Taken from the launching intent in initData and sent unchanged with the new password.
	 */
	private String mobile, verify;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modificationtixianmm);
		initView();
		initData();
		initEvent();
		// Gives the title the initial focus, so neither password field is focused when the screen
		// opens.
		navi_title.setFocusableInTouchMode(true);
		navi_title.requestFocus();
	}

	private void initView() {
		navi_title = (TextView) findViewById(R.id.navi_title);
		navi_back = (ImageView) findViewById(R.id.navi_back);
		etPwd1 = (CustomEditText) findViewById(R.id.etPwd1);
		etPwd2 = (CustomEditText) findViewById(R.id.etPwd2);
		ivEye1 = (ImageView) findViewById(R.id.ivEye1);
		ivEye2 = (ImageView) findViewById(R.id.ivEye2);
		tvSubmit = (TextView) findViewById(R.id.tvSubmit);

	}

	private void initData() {
		navi_back.setImageResource(R.drawable.back);
		navi_title.setText("忘记密码");
		// getExtras() must not be null here, so the launching intent has to carry extras; a
		// missing key just leaves mobile or verify null.
		mobile = getIntent().getExtras().getString("mobile");
		verify = getIntent().getExtras().getString("verify");
	}

	private void initEvent() {
		navi_back.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
		ivEye1.setOnClickListener(this);
		ivEye2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_back:
			finish();

			break;
		case R.id.ivEye1:
			// Starting from true, the first click shows the text with the pressed-eye image and
			// sets flag to false; the next click hides it again.
			if (flag) {
				ivEye1.setBackgroundResource(R.drawable.eye_press);
				// 设置EditText的密码可见
				etPwd1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				flag = false;

			} else {

				ivEye1.setBackgroundResource(R.drawable.eye);
				// 设置EditText的密码隐藏
				etPwd1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				flag = true;
			}

			break;
		case R.id.tvSubmit:

			// Both entries are trimmed before they are compared, so "abc " and "abc" count as a
			// match. Two empty fields are also equal and are sent, which leaves length and format
			// checks to the server's 20701 and 20702 replies.
			String pwd1 = etPwd1.getText().toString().trim();
			String pwd2 = etPwd2.getText().toString().trim();
			if (pwd1.equals(pwd2)) {
				sendRequest(pwd2);
			} else {
				Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.ivEye2:
			if (_flag) {
				ivEye2.setBackgroundResource(R.drawable.eye_press);
				// 设置EditText的密码可见
				etPwd2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				_flag = false;

			} else {

				ivEye2.setBackgroundResource(R.drawable.eye);
				// 设置EditText的密码隐藏
				etPwd2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				_flag = true;
			}

			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Sends the second entry, which at this point equals the first, together with the phone number
	 * and code this screen received.
	 */
	private void sendRequest(String pwd2) {
		String url = Constant.url + Constant.setWithDrawPass;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("withdraw_pass",
				pwd2));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("type", "3"));
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("verify", verify));
		params.add(new BasicNameValuePair("token", token));
		BasicAsyncTask asyTask = new BasicAsyncTask(this, url, params,
				listener, "setWithDrawPass");
		asyTask.execute();
	}

	BasicTaskListeren listener = new BasicTaskListeren() {
		@Override
		public void serverResult(String str, String st) {
			// A null reply is ignored, and so is any "msg" code other than 2, 20701 or 20702; a
			// reply with no "msg" key ends in the caught JSONException.
			if (str != null) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(str);
					String msgg = jsonObject.getString("msg");
					if (msgg.equals("2")) {
						mHandler.sendEmptyMessage(2);
					}else if (msgg.equals("20701")) {
						mHandler.sendEmptyMessage(20701);
					}else if (msgg.equals("20702")) {
						mHandler.sendEmptyMessage(20702);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only the success code closes the screen; both error codes leave it open so the user
			// can try again.
			case 2:
				Toast.makeText(ModificationTiXianPwd_Submit.this, "提现密码设置成功", Toast.LENGTH_SHORT)
						.show();
				finish();
				break;
			case 20701:
				Toast.makeText(ModificationTiXianPwd_Submit.this, "提现密码长度为8-20位", Toast.LENGTH_SHORT)
				.show();
				break;
			case 20702:
				Toast.makeText(ModificationTiXianPwd_Submit.this, "请输入8~20位数字与字母组合的密码", Toast.LENGTH_SHORT)
				.show();
				break;
			default:
				break;
			}
		}
	};
}
