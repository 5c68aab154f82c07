/*
 * Lets the user set a new password through two password fields, each with an eye icon that
 * switches it between hidden and visible text, and a next button that checks and sends them.
 * submitPassword requires the trimmed first entry to be 6 to 16 characters long and the second
 * entry to match it. It then posts both entries, role "1", and the uid and token from the
 * "user_info" preferences to the updatePassword endpoint through BasicAsyncTask. The task listener
 * stores the reply in result and sends message 1 to myHandler. The handler parses that reply, and
 * on success it saves the new password, sets result code 1 and finishes.
 */
package com.obnovan.wzt.patient.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.listeren.EditChangedListener;
import com.obnovan.wzt.patient.tool.Constant;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordResetActivity extends Activity{
	private Context context;
	private CustomEditText reset_password;
	private CustomEditText reset_password_age;
	private HeadNavigation head_navigation;
	private TextView reset_next;
	private ImageView password_reset_eye;
	private ImageView password_reset_eye1;
	/**
	 * True while the first field is set to the visible-password variation; each eye tap flips it
	 * along with the input type.
	 */
	private boolean flag=false;
	private boolean flag1=false;
	/**
	 * The activity is its own Context; it is stored here so the listeners and the async task can
	 * use it once the activity has been created.
	 */
	public PasswordResetActivity(){
		context=this;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.password_reset);
		initView();
		listeren();
		// Moves initial focus to the title text so that neither password field is focused when the
		// screen opens.
		head_navigation.getText().setFocusableInTouchMode(true);
		head_navigation.getText().requestFocus();
	}

	public void initView(){
		head_navigation=(HeadNavigation) findViewById(R.id.password_reset_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("忘记密码");
		reset_next=(TextView) findViewById(R.id.password_reset_next);
		ImageView password_reset_phone_iv=(ImageView) findViewById(R.id.password_reset_phone_iv);
		ImageView password_reset_password_iv=(ImageView) findViewById(R.id.password_reset_password_iv);
		reset_password=(CustomEditText) findViewById(R.id.password_reset_password);
		reset_password_age=(CustomEditText) findViewById(R.id.password_reset_password_age);
		reset_password.addTextChangedListener(new EditChangedListener(context,password_reset_phone_iv,"password_iv"));
		reset_password_age.addTextChangedListener(new EditChangedListener(context,password_reset_password_iv,"password_iv"));
		password_reset_eye=(ImageView) findViewById(R.id.password_reset_eye);
		password_reset_eye1=(ImageView) findViewById(R.id.password_reset_eye1);
	}
	
	public void listeren(){
		head_navigation.getBack().setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					finish();
					break;
				}
				// Returning true for ACTION_DOWN is what makes Android deliver the later ACTION_UP
				// to this listener, so only a finished tap closes the screen.
				return true;
			}
		});
		reset_next.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The pressed background shows while the finger is down; lifting the finger
					// restores it and submits.
					reset_next.setBackgroundResource(R.drawable.send);
					break;
				case MotionEvent.ACTION_UP:
					reset_next.setBackgroundResource(R.drawable.send_select);
					submitPassword();
					break;
				}
				return true;
			}
		});
		password_reset_eye.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					password_reset_eye.setBackgroundResource(R.drawable.eye_press);
					break;
				case MotionEvent.ACTION_UP:
					password_reset_eye.setBackgroundResource(R.drawable.eye);
					// For example, the first tap finds flag false, sets it true and shows the
					// text; the second tap hides it again.
					if(flag){
						flag=false;
						reset_password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}else{
						flag=true;
						reset_password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					}
					break;
				}

				return true;
			}
		});
		
		password_reset_eye1.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					password_reset_eye1.setBackgroundResource(R.drawable.eye_press);
					break;
				case MotionEvent.ACTION_UP:
					password_reset_eye1.setBackgroundResource(R.drawable.eye);
					if(flag1){
						flag1=false;
						reset_password_age.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}else{
						flag1=true;
						reset_password_age.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					}
					break;
				}
				return true;
			}
		});
	}
	
	protected void submitPassword() {
		// Input is trimmed before any check, so "  abc123 " counts as six characters and that
		// trimmed value is what gets sent.
		String password=reset_password.getText().toString().trim();
		String password_age=reset_password_age.getText().toString().trim();
		SharedPreferences info=getSharedPreferences("user_info", MODE_PRIVATE);
		// uid and token are null if no login has stored them, and they are sent as they are.
		String uid=info.getString("uid", null);
		String token=info.getString("token", null);
		// The range check comes before the match check, so "12345" typed twice is rejected for its
		// length.
		if(password!=null&&password.length()>=6&&password.length()<=16){
			if(password_age.equals(password)){
			String request_url=Constant.url+"/privilege/updatePassword";
			List<BasicNameValuePair> data=new ArrayList<BasicNameValuePair>();
			data.add(new BasicNameValuePair("uid", uid));
			data.add(new BasicNameValuePair("role", "1"));
			data.add(new BasicNameValuePair("token", token));
			data.add(new BasicNameValuePair("pwd", password));
			data.add(new BasicNameValuePair("repwd", password_age));
			// listeren is the field declared below; it is initialised when the activity is
			// constructed, so it exists before any touch can reach this call.
			BasicAsyncTask asyTask=new BasicAsyncTask(context, request_url, data, listeren, "sverify");
			asyTask.execute();
			}else{
				Toast.makeText(PasswordResetActivity.this, "两次输入密码必须一致", 500).show();
			}
		}else{
			Toast.makeText(PasswordResetActivity.this, "密码必须为6-16位", 500).show();
		}
		
	}
	/**
	 * Last raw reply from the server, written by the listener and read by myHandler.
	 */
	private String result;
	BasicTaskListeren listeren=new BasicTaskListeren() {

		@Override
		public void serverResult(String result, String sverify) {
			PasswordResetActivity.this.result=result;
			// The reply is handed over through the handler so that the JSON handling, toasts and
			// finish run on the handler's thread.
			myHandler.sendEmptyMessage(1);
		}
	};
	Handler myHandler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 1:
				try {
					JSONObject obj=new JSONObject(result);
					// A reply without a "msg" key throws JSONException, which is only printed, so
					// the user sees no toast in that case.
					if(obj.getString("msg").equals("2")){
						Toast.makeText(PasswordResetActivity.this, "更改密码成功", 500).show();
						SharedPreferences info=getSharedPreferences("user_info", MODE_PRIVATE);
						Editor edit=info.edit();
						// The password that is saved is read again from the first field rather
						// than taken from the request.
						edit.putString("pwd", reset_password.getText().toString().trim());
						edit.commit();
						// Result code 1 tells the calling activity that the change succeeded.
						setResult(1);
						finish();
					}else{
						Toast.makeText(PasswordResetActivity.this, "更改密码失败", 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
}
