/*
 * Collects a patient's profile (real name, sex, birth date, illness history and allergies) and
 * posts it to the server's submitPerInfo endpoint. Touch and click listeners open picker pop-ups
 * for sex and birth date. Two child screens are launched whose results fill the history and
 * allergy fields through onActivityResult. The network reply arrives in listeren, which stores it
 * in the result and type fields and posts message 1 to myHandler; the handler parses it and either
 * moves to MainActivity or shows an error toast. Skipping also goes to MainActivity, without any
 * request.
 */
package com.obnovan.wzt.patient.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.callback.SingleListeren;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;
import com.obnovan.wzt.patient.custom.view.picker.DateAndTimePopWindow;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.main.me.info.CaseHistoryActivity;
import com.obnovan.wzt.patient.main.me.info.DrugHistoryActivity;
import com.obnovan.wzt.patient.main.tabhost.MainActivity;
import com.obnovan.wzt.patient.tool.Constant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoPerfectActivity extends Activity {
	
	private HeadNavigation head_navigation;
	private CustomEditText perfect_name;
	private TextView perfect_submit, perfect_sex,tvIllhistory,tvAllergy;
	/**
	 * result and type are written by listeren just before message 1 is sent and are read by
	 * myHandler; content and index are written by sinListeren before message 2.
	 */
	private String type,result,index,content;
	private Intent intent;
	private RelativeLayout perfect_case_history_rl,perfect_drug_rl;
	TextView perfect_nickname;
	/**
	 * The same instance is kept across date selections, so each pick only overwrites its year,
	 * month and day.
	 */
	private Calendar cal = Calendar.getInstance();
	private DateAndTimePopWindow datePop;
	private Context context = this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉Activity的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_info_perfect);
		
		// initView has to come first because listeren attaches handlers to the views it looks up.
		initView();
		listeren();
		// Gives the header's title view the initial focus, so no input field takes it when the
		// screen opens.
		head_navigation.getText().setFocusableInTouchMode(true);
		head_navigation.getText().requestFocus();
		
	}
	
	public void initView() {
		head_navigation = (HeadNavigation) findViewById(R.id.user_perfect_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("资料完善");
		head_navigation.setRightText("跳过");
		
		perfect_submit = (TextView) findViewById(R.id.user_perfect_submit);
		perfect_name = (CustomEditText) findViewById(R.id.user_perfect_name_et);
		perfect_nickname = (TextView) findViewById(R.id.user_perfect_nickname_et);
		perfect_sex = (TextView) findViewById(R.id.user_perfect_sex_tv);
		tvIllhistory = (TextView) findViewById(R.id.tvIllhistory);
		tvAllergy = (TextView) findViewById(R.id.tvAllergy);
		perfect_case_history_rl = (RelativeLayout) findViewById(R.id.user_perfect_case_history_rl);
		perfect_drug_rl = (RelativeLayout) findViewById(R.id.user_perfect_drug_rl);
		
		
	}
	
	public void listeren() {
		head_navigation.getBack().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP acts. Returning true consumes every event, including ACTION_DOWN,
				// so the view keeps receiving the rest of the gesture.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					finish();
					break;
				}
				return true;
			}
		});
		head_navigation.getRightText().setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())
				{
				case MotionEvent.ACTION_UP:
					// 跳过，直接进入主页
					setResult(1);
					intent = new Intent();
					// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainActivity in
					// the task instead of stacking a new copy on top of them.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(UserInfoPerfectActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
					break;
				}
				return true;
			}
			
		});
		
		
		perfect_sex.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// Tag 3 is the picker mode used for sex; showPopwindow writes the confirmed
					// text into perfect_sex.
					showPopwindow(3,perfect_sex);
					break;
				}
				return true;
			}
		});
		perfect_nickname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// perfect_nickname holds the birth date; its text is sent as born_time on submit.
				showPopwindow(0,perfect_nickname);
			}

			

		});
		
		perfect_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name = perfect_name.getText().toString().trim();
				String born_time = perfect_nickname.getText().toString().trim();
				String sex = perfect_sex.getText().toString().trim();
				String illhistory = tvIllhistory.getText().toString().trim();
				String allergy = tvAllergy.getText().toString().trim();
				
				String url = Constant.url + "/patient/submitPerInfo";
				// Only name and sex are required; born_time, illhistory and allergy may be sent as
				// empty strings.
				if(name != null && !name.equals("") && sex != null && !sex.equals("")) {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					SharedPreferences sharedPreferences = getSharedPreferences("user_info",Context.MODE_PRIVATE);
					// uid and token come from the "user_info" preferences and are null when
					// absent; they are added to the request as they are.
					String uid = sharedPreferences.getString("uid", null);
					String token = sharedPreferences.getString("token", null);
					
					params.add(new BasicNameValuePair("uid", uid));
					params.add(new BasicNameValuePair("token", token));
					params.add(new BasicNameValuePair("born_time", born_time));
					params.add(new BasicNameValuePair("real_name", name));
					params.add(new BasicNameValuePair("sex", sex));
					params.add(new BasicNameValuePair("illhistory", illhistory));
					params.add(new BasicNameValuePair("allergy", allergy));
					
					// The type "setInfo" comes back as the second argument of serverResult.
					BasicAsyncTask  asyTask = new BasicAsyncTask(context , url, params, listeren,"setInfo");
					asyTask.execute();
				} else {
					Toast.makeText(UserInfoPerfectActivity.this, "请完善所有信息", 500).show();
				}
			}
		});
		
		perfect_case_history_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent(UserInfoPerfectActivity.this,CaseHistoryActivity.class);
				intent.putExtra("illhistory", tvIllhistory.getText().toString().trim());
				// Request code 1 is matched in onActivityResult to refill tvIllhistory; the
				// current text is passed along so the child screen can start from it.
				startActivityForResult(intent, 1);
			}
		});
		
		perfect_drug_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent(UserInfoPerfectActivity.this,DrugHistoryActivity.class);
				intent.putExtra("allergy", tvAllergy.getText().toString().trim());
				// Request code 2 is matched in onActivityResult to refill tvAllergy from the
				// "allergy" extra.
				startActivityForResult(intent, 2);
			}
		});
	}
	
	BasicTaskListeren listeren = new BasicTaskListeren(){

		@Override
		public void serverResult(String result, String type) {
			System.out.println("result-222--"+result);
			// The reply is handed over through fields rather than in the message; myHandler reads
			// result when message 1 arrives.
			UserInfoPerfectActivity.this.result = result;
			UserInfoPerfectActivity.this.type = type;
			myHandler.sendEmptyMessage(1);
		}
		
	};
	
	SingleListeren sinListeren = new SingleListeren()
	{

		@Override
		public void selectResult(String con, String ind) {
			System.out.println("str----"+ind +"  content"+con);
			// A null index means no selection was made, so nothing is posted and the sex field
			// stays as it is.
			if(ind != null){
				content = con;
				index = ind;
				myHandler.sendEmptyMessage(2);
			}
		}
		
	};
	
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler(){
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 1:
				try {
					JSONObject jo = new JSONObject(result);
					String msgg = jo.getString("msg");
					// "2" is the success code. Every other value, known or not, only shows a toast
					// and leaves the screen open. A reply without a "msg" key throws
					// JSONException, which is printed and produces no toast.
					if(msgg.equals("2")) {
						Toast.makeText(UserInfoPerfectActivity.this, "完善信息成功", 500).show();
						setResult(1);
						intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(UserInfoPerfectActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					} else if(msgg.equals("0")){
						Toast.makeText(UserInfoPerfectActivity.this, "完善信息失败", 500).show();
					}  else if(msgg.equals("101")){
						Toast.makeText(UserInfoPerfectActivity.this, "参数不完整", 500).show();
					}else if(msgg.equals("104")){
						Toast.makeText(UserInfoPerfectActivity.this, "用户尚未注册", 500).show();
					}else if(msgg.equals("1011")){
						Toast.makeText(UserInfoPerfectActivity.this, "当前无网络", 500).show();
					}else if(msgg.equals("4044")){
						Toast.makeText(UserInfoPerfectActivity.this, "服务器异常", 500).show();
					}else{
						Toast.makeText(UserInfoPerfectActivity.this, "完善信息失败", 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			case 2:
				// Message 2 copies the text chosen through sinListeren into the sex field.
				perfect_sex.setText(content);
			}
		}
	};
	
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@SuppressLint("SimpleDateFormat")
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero-based like Calendar.MONTH, so year 1990, monthOfYear 4 and
			// dayOfMonth 7 format as "1990-05-07".
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			perfect_nickname.setText(new StringBuilder().append(simpleDateFormat.format(cal.getTime())).toString());
		}
	};
	private void showPopwindow(final int tag, final TextView view) {
		// A new pop-up is built on each call; tag picks its mode, and view is the field that
		// receives the confirmed value.
		datePop = new DateAndTimePopWindow(UserInfoPerfectActivity.this, tag);
		datePop.setOnPopWindowChangeListener(new DateAndTimePopWindow.PopWindowChangeListener() {

			@Override
			public void OnSure(String date, int sex, int consultOrderId) {
			}

			@Override
			public void OnSure(String date) {
				// An empty confirmation leaves the field unchanged; the three-argument OnSure
				// variant does nothing here.
				if (!TextUtils.isEmpty(date)) {
					view.setText(date);
					if (tag != 3) {
						
					}
				}
			}
		});
		// Shown over the header's parent view, centred horizontally with no offset.
		datePop.showAtLocation((View) head_navigation.getParent(), Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled child screens leave both fields unchanged. On RESULT_OK the value is read from
		// the extra named after the field for that request code.
		if (resultCode == RESULT_OK){
			
			if (requestCode == 1){
				tvIllhistory.setText((String)data.getExtras().getString("illhistory"));
			}else if(requestCode == 2){
				tvAllergy.setText((String)data.getExtras().getString("allergy"));
			}
		}
	}
	
}
