/*
 * Shows and edits the signed-in account's basic profile: name, sex, birthday, phone, region,
 * hospital, major and title. onCreate builds the views, wires the touch listeners and then calls
 * action(), which asks the server for the stored profile. Both the load and the save go through
 * BasicAsyncTask with the same callback, tagged "getinfo" or "updateInfo". The callback parks the
 * reply in the result and typeBack fields and posts message 1, and myHandler reads them back to
 * fill the fields or show a toast. The sex dialog follows the same route through the content field
 * and message 2.
 */
package com.obnovan.wzt.patient.main.me.introduce;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.callback.SingleListeren;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;
import com.obnovan.wzt.patient.custom.view.SingleDialog;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.tool.Constant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * @基本信息
 */
public class BasicInfoActivity extends Activity {
	private HeadNavigation head_navigation;
	/**
	 * Starts at the current date, so the first picker opens on today. Later pickers open on the
	 * last date chosen, even after the server fills the birthday text.
	 */
	private Calendar cal = Calendar.getInstance();
	private Context context = this;
	private TextView basic_info_birthday;
	/* 个人信息 */
	private CustomEditText   real_name_et,mobile_et,
	region_et,hospital_et,major_et,title_et;
	private TextView sex_tv;//性别选择
	
	private String result;//从服务器返回的信息
	private String typeBack;
	private String content;
	/**
	 * Stored by the sex dialog callback but never read by the handler, which uses only content.
	 */
	private String index;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.basic_info);
		initView();
		listeren();
		action();
		// Focus goes to the title text instead of the first edit field.
		head_navigation.getText().setFocusableInTouchMode(true);
		head_navigation.getText().requestFocus();
	}
	/* 初始化获取个人信息:请求服务器获取个人信息  */
	private void action(){
		//获取用户信息
		String url = Constant.url + "/doctor/getinfo";
		SharedPreferences sharedPreferences = getSharedPreferences("user_info",
				MODE_PRIVATE);
		// Both values are null if nothing was saved under "user_info". They are passed on as they
		// are.
		final String uid = sharedPreferences.getString("uid", null);
		final String token = sharedPreferences.getString("token", null);

		List<BasicNameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("token", token));
		// The same uid goes out as "id", so the profile requested is the caller's own.
		params.add(new BasicNameValuePair("id", uid));
		BasicAsyncTask asyTask = new BasicAsyncTask(context, url, params,
				listeren,"getinfo");
		asyTask.execute();
	}
	public void initView() {
		// ----------------------------标题
		head_navigation = (HeadNavigation) findViewById(R.id.basic_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("基本信息");
		
		basic_info_birthday = (TextView)findViewById(R.id.basic_info_born_time_tv);
		head_navigation.setRightText("保存");
		/*基本信息*/
		real_name_et = (CustomEditText)findViewById(R.id.basic_info_real_name_et);//真实姓名
		sex_tv = (TextView)findViewById(R.id.basic_info_sex_tv);//性别
		
		mobile_et = (CustomEditText)findViewById(R.id.basic_info_mobile_et);//电话号码
		region_et = (CustomEditText)findViewById(R.id.basic_info_region_et);//地区
		
		hospital_et = (CustomEditText)findViewById(R.id.basic_info_hospital_et);//所在医院
		major_et = (CustomEditText)findViewById(R.id.basic_info_major_et);//专业
		title_et = (CustomEditText)findViewById(R.id.basic_info_title_et);//职称
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Each listener returns true to take the whole touch sequence and acts only on ACTION_UP, so
	 * one tap fires one action.
	 */
	private void listeren() {
		// 返回
		head_navigation.getBack().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					BasicInfoActivity.this.finish();
					break;
				}
				return true;
			}
		});
		//date
		basic_info_birthday.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view,MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					DatePickerDialog dl = new DatePickerDialog(BasicInfoActivity.this, dateListener,  
		                    cal.get(Calendar.YEAR), 
		                    cal.get(Calendar.MONTH), 
		                    cal.get(Calendar.DAY_OF_MONTH));
					dl.show(); 
					break;
				}
				return true;
			}
		});
		// 保存
		head_navigation.getRightText().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					saveInfo();
					break;
				}
				return true;
			}
		});
		//性别选择
		sex_tv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// The dialog reports its choice through sinListeren. The "sex" argument is
					// passed straight through to SingleDialog.
					new SingleDialog(context,sinListeren,"sex");
					break;
				}
				return true;
			}
		});
	}
	/**********
	 * 生日监听器
	 */
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() 
    {  
        @Override  
        public void onDateSet(DatePicker datepicker, int year, int monthOfYear,int dayOfMonth)  
        {  
        	
            cal.set(Calendar.YEAR, year);  
            // monthOfYear is zero-based, the same as Calendar.MONTH, so it is stored unchanged.
            // The formatter's MM adds one back: picking year 1990, month 4, day 9 shows
            // "1990-05-09".
            cal.set(Calendar.MONTH, monthOfYear);  
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            System.out.println(year+","+monthOfYear+","+dayOfMonth);
            SimpleDateFormat birthdayformat =new SimpleDateFormat("yyyy-MM-dd");
            basic_info_birthday.setText(birthdayformat.format(cal.getTime())+"");
        }  
    };

	/*************保存个人信息
	 *  */
	protected void saveInfo() {
		// Values are read from the views as displayed. Sex is sent as its label text, and the
		// birthday as whatever text the picker or the server last put there.
		String real_name = real_name_et.getText().toString().trim();//	        string	        真实姓名
		String sex = sex_tv.getText().toString().trim();//	        string	        性别
		String birthday = basic_info_birthday.getText().toString().trim();//	        string	        生日
		String mobile = mobile_et.getText().toString().trim();//	        string	        手机号码
		String region = region_et.getText().toString().trim();
		String hospital = hospital_et.getText().toString().trim();
		String major = major_et.getText().toString().trim();
		String title = title_et.getText().toString().trim();
		//获取用户信息
				SharedPreferences sharedPreferences = getSharedPreferences("user_info",
						MODE_PRIVATE);
				final String uid = sharedPreferences.getString("uid", null);
				final String token = sharedPreferences.getString("token", null);
				//修改医生信息
				String url = Constant.url + "/doctor/updateInfo";
				
				List<BasicNameValuePair> params = new ArrayList<>();
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("real_name", real_name));
				params.add(new BasicNameValuePair("mobile", mobile));
				params.add(new BasicNameValuePair("region", region));
				params.add(new BasicNameValuePair("hospital", hospital));
				params.add(new BasicNameValuePair("major", major));
				params.add(new BasicNameValuePair("title", title));
				params.add(new BasicNameValuePair("born_time", birthday));
				params.add(new BasicNameValuePair("sex", sex));
				params.add(new BasicNameValuePair("token", token));
				
				// The reply comes back through the same callback as the load. The "updateInfo" tag
				// selects the save-result branch.
				BasicAsyncTask asyTask = new BasicAsyncTask(context, url, params,
						listeren,"updateInfo");
				asyTask.execute();
				
	}
	/***********
	 * 网络请求回调
	 */
	BasicTaskListeren listeren = new BasicTaskListeren() {
		@Override
		public void serverResult(String _result,String type) {
			// Both fields are overwritten on every reply. The handler reads whatever they hold
			// when message 1 is processed.
			result = _result;
			typeBack = type;
			// Posting to myHandler moves the view updates onto the thread the handler was created
			// on, which is the thread that built the activity.
			myHandler.sendEmptyMessage(1);
		}
	};
	/**********
	 * 性别选择回调
	 */
	SingleListeren sinListeren = new SingleListeren() {
		
		@Override
		public void selectResult(String _content,String _index) {
			// Calls with a null index are dropped, leaving the current sex text in place.
			if (_index != null) {
				content = _content;
				index = _index;
				myHandler.sendEmptyMessage(2);
			}
		}
	};
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler(){
		public void handleMessage(Message msgg) {
			switch (msgg.what) {
			//请求服务器回调
			case 1:
				// A typeBack other than "getinfo" or "updateInfo" matches neither branch and does
				// nothing.
				if (typeBack.equals("getinfo")) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String msg = jsonObject.getString("msg");
						// A "msg" of "2" is the only value treated as success. Any other value
						// shows the failure toast.
						if (msg.equals("2")) {
							
							String data = jsonObject.getString("data");//	        object	        数据体
							JSONObject jsonData = new JSONObject(data);
							// getString throws on any missing key, so one absent field skips
							// filling every view, and the failure toast is shown.
							String real_name = jsonData.getString("real_name");//	        string	        真实姓名
							String sex = jsonData.getString("sex");//	        string	        性别
							String born_time = jsonData.getString("born_time");//	        string	        生日
							String mobile = jsonData.getString("mobile");//	        string	        手机号码
							String region = jsonData.getString("region");
							String hospital = jsonData.getString("hospital");
							String major = jsonData.getString("major");
							String title = jsonData.getString("title");
							//设置值
							real_name_et.setText(real_name);
							sex_tv.setText(sex);
							basic_info_birthday.setText(born_time);
							mobile_et.setText(mobile);
							region_et.setText(region);
							hospital_et.setText(hospital);
							major_et.setText(major);
							title_et.setText(title);
						}else {
							Toast.makeText(BasicInfoActivity.this, "获取个人信息失败", 500).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(BasicInfoActivity.this, "获取个人信息失败", 500).show();
					}
				}
				if (typeBack.equals("updateInfo")) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String msg = jsonObject.getString("msg");
						if (msg.equals("2")) {

							Toast.makeText(BasicInfoActivity.this, "保存成功", 500).show();
						}else {
							Toast.makeText(BasicInfoActivity.this, "保存失败请重试", 500).show();
						}
					} catch (JSONException e) {
						// A reply that cannot be parsed only logs here. No toast is shown, unlike
						// the load branch.
						e.printStackTrace();
					}
				}
				break;
			case 2:
				// Only the label text changes. The saved value is whatever this text shows when
				// save is tapped.
				sex_tv.setText(content);
			default:
				break;
			}
		};
	};
}
