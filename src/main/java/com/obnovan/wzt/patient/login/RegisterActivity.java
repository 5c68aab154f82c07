/*
 * Runs the patient sign-up screen: the user enters an 11-digit phone number, a password and an SMS
 * code, and must tick the agreement box before the submit button is enabled. Tapping the code
 * button asks the server to send a code; if the server answers "0", the SMS SDK sends one instead.
 * Server replies arrive through listeren, which stores the body and a tag in shared fields and
 * posts message 1; SDK events are posted as message 999. Both are handled in myHandler. A
 * successful registration saves the returned user fields to the "user_info" preferences and opens
 * the profile screen for a result.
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
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {
	/**
	 * True while the password is shown in plain text; the eye icon flips it, starting from hidden.
	 */
	private boolean flag=false;
	private Context context=this;
	private TextView register_next;
	/**
	 * Holds the last server response body and, in type, its request tag ("sverify" or "register");
	 * listeren writes both and myHandler reads them when it handles message 1.
	 */
	private String result=null;
	private String type=null;
	private ImageView password_iv;
	private CheckBox cb;
	private TextView protocol;
	private CustomEditText input_code;
	private CustomEditText password_et;
	private ImageView eye_iv;
	private CustomEditText phone_et;
	private ImageView delete_iv;
	private ImageView phone_iv;
	private Intent intent;
	private TextView get_code;
	/**
	 * A two-minute countdown that keeps the code button disabled and shows the seconds left until
	 * it is enabled again.
	 */
	private TimeCount timeCount;
	private HeadNavigation head_navigation;
	/**
	 * Time of the last code request that was actually sent. Starting at 0 makes the first tap
	 * always pass the two-minute check.
	 */
	private long firstTime=0;	
	
	/**
	 * Set when an SMS SDK event completes and cleared on each code-button release; when set, the
	 * register request also carries AppType=3.
	 */
	private boolean shareSMSTag=false;
	/**
	 * Phone number of the last code request that was sent, kept so the SDK fallback sends to that
	 * number even if the field has changed since.
	 */
	private String codePhone=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		initSMS();
		initView();
		listeren();
        // Moving focus to the title text at start keeps it off the input fields.
        head_navigation.getText().setFocusableInTouchMode(true);
        head_navigation.getText().requestFocus();
        
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes every SMSSDK event handler, so the anonymous one from initSMS no longer posts
		// into myHandler after the screen is gone.
		SMSSDK.unregisterAllEventHandler();
		if (timeCount != null) {
			timeCount.cancel();
			timeCount = null;
		}
	}
	/**
	 * Registers an SDK callback that forwards each event as message 999, with event and result in
	 * arg1/arg2 and the payload in obj, so toasts run in myHandler rather than in the callback.
	 */
	private void initSMS()
	{
		// 初始化短信SDK
		SMSSDK.initSDK(this, Constant.APPKEY,Constant.APPSECRET);
		// 创建EventHandler对象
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
		// 注册监听器
		SMSSDK.registerEventHandler(eh);
	}
	public void initView(){
		head_navigation=(HeadNavigation)findViewById(R.id.register_head_navigation);       
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("注册");
		register_next=(TextView)findViewById(R.id.register_next);
		get_code=(TextView)findViewById(R.id.register_get_code);
		delete_iv=(ImageView)findViewById(R.id.register_delete_iv);
		eye_iv=(ImageView)findViewById(R.id.register_eye_iv);
		phone_iv=(ImageView)findViewById(R.id.register_phone_iv);
		phone_et=(CustomEditText)findViewById(R.id.register_phone_et);
		password_iv=(ImageView)findViewById(R.id.register_password_iv);
		password_et=(CustomEditText)findViewById(R.id.register_password_et);

		phone_et.addTextChangedListener(new EditChangedListener(context,phone_iv,"phone_iv"));
		password_et.addTextChangedListener(new EditChangedListener(context,password_iv,"password_iv"));

		input_code=(CustomEditText)findViewById(R.id.register_input_code);
		cb=(CheckBox)findViewById(R.id.checkBox1);
		protocol=(TextView)findViewById(R.id.textView1);
		// 120000 ms total with a 1000 ms tick gives 120 onTick calls before onFinish.
		timeCount = new TimeCount(120000, 1000);
	}
	private void listeren(){
		head_navigation.getBack().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					RegisterActivity.this.finish();
					break;

				default:
					break;
				}
				// Returning true consumes the whole gesture, so the back image finishes the screen
				// on release and ignores other actions.
				return true;
			}
		});
		cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// While the submit button is disabled its touch listener does not run, so
				// unticking the agreement blocks registration.
				if (isChecked) {
					register_next.setEnabled(true);
				} else {
					register_next.setEnabled(false);
				} 
			}
		});
		protocol.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(RegisterActivity.this, Protocol.class);
					intent.putExtra("isHtml", "reg");
					startActivity(intent);
				}
			});
		get_code.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					get_code.setBackgroundResource(R.drawable.btn_bottom_gray);
					break;
				case MotionEvent.ACTION_UP:
					// Cleared before each new request, so AppType=3 is only sent if an SDK event
					// completes after this tap.
					shareSMSTag=false;
					get_code.setBackgroundResource(R.drawable.btn_bottom_gray);
					String url=Constant.url+"/privilege/sverify";
					List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
					String phone=phone_et.getText().toString().trim();
					// The number must be exactly 11 characters, all digits by Util.isNumeric;
					// otherwise nothing is sent and the timer is not started.
					if (phone==null||phone.length()!=11||!Util.isNumeric(phone)) {
						Toast.makeText(RegisterActivity.this, "请输入11位的手机号", 500).show();
					}else{
						//判断是否频繁发送
						if ((System.currentTimeMillis() - firstTime) >= 120000) {//两分钟链接一次
							firstTime = System.currentTimeMillis();
							codePhone=phone;
							params.add(new BasicNameValuePair("mobile",phone));
							params.add(new BasicNameValuePair("type","1"));
							params.add(new BasicNameValuePair("role","1"));
							BasicAsyncTask asyTask=new BasicAsyncTask(context, url, params, listeren,"sverify");
							asyTask.execute();
						} else {
							Toast.makeText(context, "60秒内不能重复发送", Toast.LENGTH_SHORT).show();
						}
						// The button is disabled and the countdown restarted on both branches,
						// including the throttled one, so every valid tap begins a fresh
						// two-minute wait.
						get_code.setEnabled(false);
						timeCount.start();					
					}
					break;
				}
				return true;
			}
		});
		register_next.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					register_next.setBackgroundResource(R.drawable.send_select);
					break;
				case MotionEvent.ACTION_UP:
					// Reads the trimmed inputs on release and passes them to getRegisterState for
					// checking and submission.
					String phone=phone_et.getText().toString().trim();
					String password=password_et.getText().toString().trim();
					String code=input_code.getText().toString().trim();
					register_next.setBackgroundResource(R.drawable.send);
					getRegisterState(phone, password, code);
					break;
				}
				return true;
			}
		});
		delete_iv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					delete_iv.setBackgroundResource(R.drawable.delete_press);
					break;
				case MotionEvent.ACTION_UP:
					delete_iv.setBackgroundResource(R.drawable.delete);
					phone_et.setText("");
					break;
				}
				return true;
			}
		});
		eye_iv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					eye_iv.setBackgroundResource(R.drawable.eye_press);
					break;
				case MotionEvent.ACTION_UP:
					eye_iv.setBackgroundResource(R.drawable.eye);
					// Each release switches between the password and visible-password input types,
					// so the first tap shows the text and the next hides it.
					if (flag) {
						flag=false;
						password_et.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}else {
						flag=true;
						password_et.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
		
	}
	
	
	//校验输入并提交注册请求
	private void getRegisterState(String phone,String password,String code)
	{
		// The checks run in order: phone (11 digits), password present, length 6 to 16 inclusive,
		// then code present. The first one that fails shows its toast and stops the method.
		if (phone!=null&&phone.length()==11&&Util.isNumeric(phone)) {	
			if (password!=null&&!password.equals("")) {
						if (password.length()>=6&&password.length()<=16) {
							if (code!=null&&!code.equals("")) {
								SharedPreferences spf=getSharedPreferences("user_info", Context.MODE_PRIVATE);
								String cid=spf.getString("cid", null);
								String url=Constant.url+"/privilege/register";
								List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
								params.add(new BasicNameValuePair("mobile",phone));
								params.add(new BasicNameValuePair("pwd",password));
								params.add(new BasicNameValuePair("verif",code));
								params.add(new BasicNameValuePair("role", Constant.ROLE));
								// Tells the server the code may have come through the SMS SDK
								// instead of its own sender.
								if (shareSMSTag) {
									params.add(new BasicNameValuePair("AppType", "3"));
								}
								params.add(new BasicNameValuePair("deviceType", Constant.DEVICE_TYPE));
								params.add(new BasicNameValuePair("devicetoken", Constant.DEVICE_TOKEN));	
								// cid comes from "user_info" and is null when nothing was stored
								// under that key.
								params.add(new BasicNameValuePair("cid", cid));
								params.add(new BasicNameValuePair("appChannel",Util.getChannelCode(context)));
								BasicAsyncTask asyTask=new BasicAsyncTask(context, url, params, listeren,"register");
								asyTask.execute();
							}else {
								Toast.makeText(RegisterActivity.this, "请输入正确的验证码", 500).show();
							}	
						}else {
							Toast.makeText(RegisterActivity.this, "请输入6-20位的密码", 500).show();
						}
			}else {
				Toast.makeText(RegisterActivity.this, "请输入密码", 500).show();
			}	
		}else {
			Toast.makeText(RegisterActivity.this, "请输入11位的手机号", 500).show();
		}
		
	}
	/**
	 * 定义一个倒计时的内部类
	 */
	private class TimeCount extends CountDownTimer {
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
			// Integer division floors the value; for example 119500 ms left shows "119s".
			get_code.setText("重新获取(" + millisUntilFinished / 1000 + "s)");
			get_code.setBackgroundResource(R.drawable.round_border_grey);
			get_code.setTextColor(Color.WHITE);
		}
	}
	/**
	 * Called when a BasicAsyncTask finishes. It saves the reply and tag in the activity fields and
	 * posts message 1, so replies are read in myHandler.
	 */
	BasicTaskListeren listeren=new BasicTaskListeren() {
		@Override
		public void serverResult(String result,String type) {
			RegisterActivity.this.result=result;
			RegisterActivity.this.type=type;
			myHandler.sendEmptyMessage(1);
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The profile screen returns result code 1 to pass completion up: this screen sets the
		// same code and closes.
		switch (resultCode) {
		case 1:
			setResult(1);
			finish();
			break;
		}
	}
	
	/**
	 * Created on the thread that builds the activity, so messages from the server listener and the
	 * SMS callback are processed there one at a time.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					JSONObject jsonObject=new JSONObject(result);
					String msgg=jsonObject.getString("msg");
					// The reply's "msg" code picks the outcome; "2" and "0" mean different things
					// depending on whether the tag is "register" or "sverify", and any unknown
					// code shows a generic failure toast.
					if (msgg.equals("1011")) {
						Toast.makeText(RegisterActivity.this, "无法连接网络，点击重新加载", 500).show();
					}else if(msgg.equals("4044")){
						Toast.makeText(RegisterActivity.this, "获取数据异常，请重试", 500).show();
					}else if (msgg.equals("2")) {
						if (type.equals("register")) {
							Toast.makeText(RegisterActivity.this, "注册成功", 500).show();
							// On success "data" is itself a JSON string. Its uid, username,
							// avatar, role, telphone and token are saved with commit before the
							// next screen opens; a missing key throws JSONException and skips the
							// rest.
							String data=jsonObject.getString("data");
							JSONObject object=new JSONObject(data);
							SharedPreferences preferences=getSharedPreferences("user_info", MODE_PRIVATE);
							SharedPreferences.Editor editor=preferences.edit();
							editor.putString("uid",object.getString("uid"));
							editor.putString("username", object.getString("username"));
							editor.putString("avatar",object.getString("avatar"));
							editor.putString("role",object.getString("role"));
							editor.putString("telphone",object.getString("telphone"));
							editor.putString("token",object.getString("token"));
							editor.commit();
							int duration = 1;
							Map<String, String> map_value = new HashMap<String, String>();
							map_value.put("phone",  object.getString("telphone"));
							MobclickAgent.onEventValue(RegisterActivity.this, "userRegisterCount", map_value,duration);
							intent=new Intent();
							intent.setClass(RegisterActivity.this, UserInfoPerfectActivity.class);
							// Request code 1; the returned result code is handled in
							// onActivityResult.
							startActivityForResult(intent, 1);
						}else if(type.equals("sverify")){
							Toast.makeText(RegisterActivity.this, "获取验证码成功，请稍后", 500).show();
						}						
					}else if(msgg.equals("106")){
						Toast.makeText(RegisterActivity.this, "请输入正确的手机号码", 500).show();
					}else if(msgg.equals("0")){
						if (type.equals("register")) {
							Toast.makeText(RegisterActivity.this, "注册失败，请重试", 500).show();
						}else if(type.equals("sverify")){
							 // When the server answers "0" to a code request, the SDK sends the
							 // code to the stored number with country code "86".
							 String phone = codePhone;
							 SMSSDK.getVerificationCode("86", phone);
						}						
					}else if(msgg.equals("112")){
						Toast.makeText(RegisterActivity.this, "该手机已经注册", 500).show();
					}else if(msgg.equals("107")){
						Toast.makeText(RegisterActivity.this, "验证码错误", 500).show();
					}else if(msgg.equals("125")){
						Toast.makeText(RegisterActivity.this, "请2分钟后再试", 500).show();
					}else{
						Toast.makeText(RegisterActivity.this, "注册失败,请重试", 500).show();
					}					
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 999:
				// 处理短信SDK返回结果
				int event = msg.arg1;
				// This local int is the SDK result code; it differs from the String result field
				// read by case 1.
				int result = msg.arg2;
				Object data = msg.obj;
				// Set only for SDK events that completed.
				if (result == SMSSDK.RESULT_COMPLETE) {
					// Any completed event sets the tag, even one that falls into the else branch
					// below.
					shareSMSTag=true;
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
						Toast.makeText(getApplicationContext(), "提交验证码成功", Toast.LENGTH_SHORT).show();
					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						Toast.makeText(getApplicationContext(), "验证码已经发送", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "验证码获取失败，请重试", Toast.LENGTH_SHORT).show();
					}
				} else {
					((Throwable) data).printStackTrace();
					// A non-complete result is treated as a failure, and its payload is cast to
					// Throwable to print the cause.
					Toast.makeText(getApplicationContext(), "验证码获取失败，请重试", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
		
	};

}
