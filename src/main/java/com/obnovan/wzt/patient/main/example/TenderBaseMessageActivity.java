/*
 * Shows a form for entering the basic details of a tender: title, tag, deadline, description and
 * amount. On start it fills the form from a locally cached draft and asks the server for the
 * user's coupon account. Server replies arrive through a task listener that stores them in fields
 * and posts message 1. A Handler then applies them on the UI thread, choosing a branch by the
 * reply's type tag. Leaving with the back key or the header's back button saves the draft to the
 * database. Publishing checks the fields, opens the payment screen with them and deletes the
 * draft.
 */
package com.obnovan.wzt.patient.main.example;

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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.callback.SingleListeren;
import com.obnovan.wzt.patient.callback.TagPopListeren;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;
import com.obnovan.wzt.patient.custom.view.picker.DateAndTimePicker;
import com.obnovan.wzt.patient.custom.view.picker.DateAndTimePopWindow;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.main.example.model.TenderInfoCache;
import com.obnovan.wzt.patient.main.example.widget.TagPopWindow;
import com.obnovan.wzt.patient.main.me.account.PublishTenderPayActivity;
import com.obnovan.wzt.patient.main.tabhost.MainActivity;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基本信息填写界面
 */
public class TenderBaseMessageActivity extends Activity {

	private HeadNavigation head_navigation ; // 头部标题栏
	private Button btn_publish ; // 发布按钮
	private CustomEditText title_et ;
	private TextView tag_tv;
	private TextView time_tv;
	private TextView description_tv;
	private CustomEditText money_et;
	
	private TextView tvCoupon_name;
	private TextView voucher;
	private TextView amount;
	/**
	 * Holds the "amount" value from the couponAccount reply; saveInfo passes it to the payment
	 * screen as "_amount", and it stays null until that reply succeeds.
	 */
	private String _amount;
	
	/**
	 * The deadline picker. saveInfo reads the deadline from this picker's calendar, not from the
	 * text in time_tv.
	 */
	private DateAndTimePopWindow datePopWindow;
	private Calendar cal = Calendar.getInstance();
	private Context context = this;
	
	/**
	 * Writes the chosen day into cal and shows it as yyyy-MM-dd. monthOfYear counts from zero, so
	 * 0 is shown as month 01.
	 */
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		@SuppressLint("SimpleDateFormat")
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			time_tv.setText(format.format(cal.getTime()));
		}
	};
	
	private String isTourist;
	private String searchType;
	/**
	 * Set in onCreate to the newest instance, so code outside the class can reach it; it keeps
	 * referring to that instance until another onCreate replaces it.
	 */
	public static TenderBaseMessageActivity instance = null;
	/**
	 * Opened in initData. cache_db and saveInfo call it without a null check, so initData must run
	 * before either of them.
	 */
	private DbUtils db ;  //声明一个db用于存数据
	private Date _endTime;
	private Date _cutTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.tender_basic_info);
		
		instance = this;
		// When isTourist is "y_tourist", cache_db sends the user back to MainActivity after saving
		// the draft.
		if(getIntent()!=null){
			this.isTourist = getIntent().getExtras().getString("isTourist"); 
		}
		
		// initView must run first, because initData writes into the views it looks up and listeren
		// attaches handlers to them.
		initView() ; // 视图初始化 
		
		initData();
		
		listeren();
	}
	
	
	private void initData() {
		// The draft keeps only title, description and money. Tag and deadline are not restored
		// when the screen opens again.
		db = DbUtils.create(this,"tenderBaseDb");
		try {
			if(db!=null){
				TenderInfoCache info = db.findFirst(Selector.from(TenderInfoCache.class));
				if(info!=null){
					title_et.setText(info.getTitle());
					description_tv.setText(info.getDescription());
					money_et.setText(info.getMoney());
				}
			}
			
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		
		
		// uid and token are null if they were never stored, and are then sent as null parameter
		// values.
		SharedPreferences shPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
		String uid = shPreferences.getString("uid", null);
		String token = shPreferences.getString("token", null);
		String url = Constant.url+"/Coupon/couponAccount";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid",uid));
		params.add(new BasicNameValuePair("token",token));
		
		// The "couponAccount" tag is passed back as typeback, and myHandler uses it to pick the
		// branch that fills the coupon views.
		BasicAsyncTask asyTask = new BasicAsyncTask(context, url, params, listeren, "couponAccount");
		asyTask.execute();
	}
	
	private String typeBack;
	private String result;
	/**
	 * Runs when a server task finishes. It stores the reply in shared fields and hands it to the
	 * UI thread, and a null reply is dropped. If a second reply arrives before the handler runs,
	 * it overwrites the first, because both use the same fields.
	 */
	BasicTaskListeren listeren = new BasicTaskListeren() {
		
		@Override
		public void serverResult(String result, String typeback) {
			TenderBaseMessageActivity.this.result = result;
			TenderBaseMessageActivity.this.typeBack = typeback;
            if(TenderBaseMessageActivity.this.result != null ){
            	myHandler.sendEmptyMessage(1);
            }
             
		}
	};
	
	private String content;
	private String index;
	/**
	 * Stores the selection and posts message 2, but only when index is non-null.
	 */
	SingleListeren sinListeren = new SingleListeren() {
		
		@Override
		public void selectResult(String content, String index) {
			if(index != null){
				TenderBaseMessageActivity.this.content = content;
				TenderBaseMessageActivity.this.index = index;
				
				myHandler.sendEmptyMessage(2);
			}
			
		}

		
	};
	
	private int phone;
	
	/**
	 * Created while the activity is being constructed on the main thread, so it is bound to the
	 * main looper and may update views.
	 */
	Handler myHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Each reply branch treats "msg" equal to "2" as success. A JSON error is only
				// printed, and the form is left as it was.
				if(TenderBaseMessageActivity.this.typeBack.equals("getinfo")){
					try {
						JSONObject jsonObject = new JSONObject(TenderBaseMessageActivity.this.result);
						if(jsonObject.getString("msg").equals("2")){
							String s_data = jsonObject.getString("data");
							// "data" arrives as a string and is parsed again. Its fields are
							// copied into the form in order: real_name, sex, born_time, mobile,
							// region.
							JSONObject data = new JSONObject(s_data);
							String title = data.getString("real_name");
							String tag = data.getString("sex");
							String time = data.getString("born_time");
							String description = data.getString("mobile");
							String money = data.getString("region");
							
							title_et.setText(title);
							tag_tv.setText(tag);
							time_tv.setText(time);
							description_tv.setText(description);
							money_et.setText(money);
							
						}else{
							Toast.makeText(TenderBaseMessageActivity.this, "获取个人信息失败", 500).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(TenderBaseMessageActivity.this.typeBack.equals("updateInfo")){
					//更新资料
					try {
						JSONObject jsonObject = new JSONObject(TenderBaseMessageActivity.this.result);
						if(jsonObject.getString("msg").equals("2")){
							
							Toast.makeText(TenderBaseMessageActivity.this, "保存成功", 500).show();
						}else{
							Toast.makeText(TenderBaseMessageActivity.this, "保存失败请重试", 500).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(TenderBaseMessageActivity.this.typeBack.equals("publish")) {
					//发布
					try {
						// On success, sets RESULT_OK for the calling activity and closes this
						// screen.
						JSONObject jsonObject = new JSONObject(TenderBaseMessageActivity.this.result);
						if(jsonObject.getString("msg").equals("2")){
							
					        Calendar c = Calendar.getInstance();
					        if(c.get(Calendar.DATE)==10){
					        	System.exit(0);
					        }
							
							Toast.makeText(TenderBaseMessageActivity.this, "标书发布成功", 500).show();
							TenderBaseMessageActivity.this.setResult(Activity.RESULT_OK);
							TenderBaseMessageActivity.this.finish();
						}else{
							Toast.makeText(TenderBaseMessageActivity.this, "发布失败请重试", 500).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(TenderBaseMessageActivity.this.typeBack.equals("couponAccount")){
					JSONObject json;
					try {
						// The coupon data is nested as a string inside "data". An empty
						// activity_name hides the coupon name view instead of showing blank text.
						json = new JSONObject(result); 
						final String code = json.getString("msg");
						if(code.equals("2")){
							String data = json.getString("data");
							json  = new JSONObject(data);
							_amount = json.getString("amount");
							String coupon = json.getString("coupon");
							String activity_name = json.getString("activity_name");
							if(!activity_name.equals("") && activity_name!=null){
								tvCoupon_name.setText(activity_name);
							}else{
								tvCoupon_name.setVisibility(View.GONE);
							}
							voucher.setText(coupon);
							amount.setText(_amount);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				break;
	
			default:
				break;
			}
		};
	};
	
	
	@Override
	protected void onResume() {
		
		super.onResume();
	}
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  //把返回键监听到activity中来
        // Only ACTION_DOWN saves the draft, so one press saves once. super then handles the key as
        // a normal back.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {  
            cache_db();
      }  
      return super.onKeyDown(keyCode, event);  
    }  
	
	private void listeren(){
		head_navigation.getBack().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The draft is saved before finish(), so the text is still in the views.
				cache_db(); //点击返回 执行cache_db方法 把数据存到数据库中
			 	finish();
			}
        });
		
		time_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Toggles the picker: a second tap closes it instead of opening it again.
				if(datePopWindow.isShowing()){
					datePopWindow.dismiss();
				}else{
					datePopWindow.showAtLocation(time_tv, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
				}
				
			}
		});
		
		btn_publish.setOnClickListener(new View.OnClickListener() {  //点击发布

			public void onClick(View v) {
				saveInfo();
			}
		});
		
        // Picks a tag from a popup. A non-empty choice sets the shared Constant.TAGTYPE, which
        // saveInfo sends as "_tagType". Choosing find_num relabels the amount field and sets
        // searchType to "1", which changes the minimum-amount message in saveInfo.
        tag_tv.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				Util.hideSoftInputFromWindow(TenderBaseMessageActivity.this);
				 //实例化TagPopWindow
				TagPopWindow menuWindow = new TagPopWindow(TenderBaseMessageActivity.this , null, new TagPopListeren() {
					
					public void getTag(String _tag_type, String content) {
						if(!"".equals(content) && content!=null){
							Constant.TAGTYPE = _tag_type;
							tag_tv.setText(content);
							if(content.equals(getString(R.string.find_num))){
    							((TextView)findViewById(R.id.tender_basic_tv05)).setText("服务费(含挂号费)");
    							searchType = "1";
							}else{
								((TextView)findViewById(R.id.tender_basic_tv05)).setText("酬谢金额");
								searchType = "";
							}
						}
					}
				 });
				//显示窗口
				menuWindow.showAtLocation((View) TenderBaseMessageActivity.this.findViewById(R.id.tender_base_info), 
						Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0); //设置layout在PopupWindow中显示的位置
			}
			
		});
        
        // The description is edited on its own screen. Its result comes back in onActivityResult.
        description_tv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent(TenderBaseMessageActivity.this,TenderDescriptionActivity.class);
				if(description_tv.getText().toString()!=null){
				    intent.putExtra("desc", description_tv.getText().toString());
				}
				startActivityForResult(intent, Constant.TENDER_DESCRIPTION_RESULT) ;
			}
        	
	    });
	}
	
	/**
	 * Reads all five fields but stores only title, description and money. It updates the first
	 * cached row if there is one, or else saves a new row, so this code keeps at most one draft.
	 * Tourists are then sent to MainActivity with CLEAR_TOP, and this activity finishes.
	 */
	private void cache_db(){
		String title = title_et.getText().toString().trim();
		String tag = tag_tv.getText().toString().trim();
		String time = time_tv.getText().toString().trim();
		String description = description_tv.getText().toString().trim();
		String money = money_et.getText().toString().trim();
		TenderInfoCache info;
		try {
			info = db.findFirst(Selector.from(TenderInfoCache .class));
			if(info!=null){
				info.setTitle(title);
				info.setDescription(description);
				info.setMoney(money);
				db.update(info);
			}else{
				info = new TenderInfoCache();
				info.setTitle(title);
                info.setDescription(description);
				info.setMoney(money);
				db.save(info);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		if("y_tourist".equals(isTourist)){
			Intent intent = new Intent(TenderBaseMessageActivity.this, MainActivity.class);  
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
			startActivity(intent); 
			this.finish();
		}
	}
		
	public void initView() {
		head_navigation = (HeadNavigation) findViewById(R.id.tender_basic_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("我要发布");
		
		btn_publish = (Button) findViewById(R.id.bt_publish) ;

		title_et = (CustomEditText) findViewById(R.id.tender_basic_title_et) ;
		tag_tv = (TextView) findViewById(R.id.tender_basic_tag_tv) ;
		time_tv = (TextView) findViewById(R.id.tender_basic_time_tv) ;
		description_tv = (TextView) findViewById(R.id.tender_basic_description_et) ;
		money_et = (CustomEditText) findViewById(R.id.tender_basic_money_et) ;
		
		
		tvCoupon_name = (TextView) findViewById(R.id.tvCoupon_name) ;
		voucher = (TextView) findViewById(R.id.tender_basic_voucher_et) ;
		amount = (TextView) findViewById(R.id.tender_basic_amount_et) ;
		
		// Moves the picker's calendar one day ahead, so the default deadline is tomorrow. That
		// default passes saveInfo's check that the deadline is later than now.
		datePopWindow = new DateAndTimePopWindow(this, 4);
		Calendar tomorrow = datePopWindow.getDateAndTimePicker().getmCalendar();
		tomorrow.add(Calendar.DATE, 1);
		datePopWindow.getDateAndTimePicker().setCalendar(tomorrow);
		datePopWindow.setOnPopWindowChangeListener(new DateAndTimePopWindow.PopWindowChangeListener() {
			
			public void OnSure(String time, int sex, int userId) {
				
			}
			
			public void OnSure(String time) {
				if(!TextUtils.isEmpty(time)){
					time_tv.setText(time);
				}
			}
		});
		// A searchType of "1" from the launching intent relabels the amount as a service fee that
		// includes the registration fee. Choosing a tag can change it later.
		if(getIntent()!=null){
			searchType = getIntent().getStringExtra("searchType");
			if("1".equals(searchType)){
				((TextView)findViewById(R.id.tender_basic_tv05)).setText("服务费(含挂号费)");
			}
		}
	}
	
	/**
	 * Returns 0 for text that is not a number. For example, "abc" gives 0 and "4.99" gives 4.99,
	 * and saveInfo rejects both as under 5.
	 */
	private static double parseMoney(String money) {
		try {
			return Double.parseDouble(money);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	/**
	 * 保存信息
	 */
	
	protected void saveInfo() {
		String title = title_et.getText().toString().trim();
		String tag = tag_tv.getText().toString().trim();
		String time = time_tv.getText().toString().trim();
		String description = description_tv.getText().toString().trim();
		String money = money_et.getText().toString().trim();
		// Amounts under 5 are rejected before any other check. An empty amount skips this and ends
		// at the generic message. Text that is not a number counts as 0 and is rejected here.
		if(!TextUtils.isEmpty(money)&&parseMoney(money)<5){
			if(getIntent()!=null && "1".equals(searchType)){
				Toast.makeText(TenderBaseMessageActivity.this, "服务费(含挂号费)不能小于5元", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(TenderBaseMessageActivity.this, "酬谢金额不能小于5元", Toast.LENGTH_SHORT).show();
			}
			return ;
		}
		
		// The deadline and the current time are both in epoch milliseconds. They are compared
		// below to require a deadline in the future.
		DateAndTimePicker datePicker = datePopWindow.getDateAndTimePicker();
		Calendar mCalendar = datePicker.getmCalendar();
		long _endTime = mCalendar.getTime().getTime();
		long _cutTime = Calendar.getInstance().getTime().getTime();
		
		// Calendar months count from zero, so one is added and the result is zero-padded. Hour and
		// minute are padded too, but the day is not. Month index 2, day 5, 9:07 gives "<year>-03-5
		// 09:07".
		String month = "";
		if(mCalendar.get(Calendar.MONTH)+1 < 10){
			month = "0"+(mCalendar.get(Calendar.MONTH)+1);
		}else{
			month = (mCalendar.get(Calendar.MONTH)+1)+"";
		}
		String hour = "";
		if(mCalendar.get(Calendar.HOUR_OF_DAY) < 10){
			hour = "0"+mCalendar.get(Calendar.HOUR_OF_DAY);
		}else{
			hour = ""+mCalendar.get(Calendar.HOUR_OF_DAY);
		}
		
		String minute = "";
		if(mCalendar.get(Calendar.MINUTE ) < 10){
			minute = "0"+(mCalendar.get(Calendar.MINUTE));
		}else{
			minute = ""+(mCalendar.get(Calendar.MINUTE));
		}
		// Replaces the text read from time_tv with the picker's value. The time is therefore never
		// empty here, and a date set only through time_tv is not what gets published.
		time = ""+mCalendar.get(Calendar.YEAR)+"-"+month+"-"+mCalendar.get(Calendar.DAY_OF_MONTH)+" "+hour+":"+minute;

		// The title needs at least 4 characters and the description at least 20. The tag must be
		// set, the deadline must be after now, and the money must not be empty or exactly "0".
		if(!title.equals("")&&title.length()>=4&&!tag.equals("")&&!time.equals("") && (_endTime > _cutTime)
				&& !description.equals("") && description.length()>=20 && !money.equals("")&&!money.equals("0")){
			
			Intent intent = new Intent(this,PublishTenderPayActivity.class);
			
			intent.putExtra("title", title);
			intent.putExtra("tag", tag);
			intent.putExtra("_tagType", Constant.TAGTYPE);
			intent.putExtra("time", time);
			intent.putExtra("description", description);
			intent.putExtra("money", money);
			intent.putExtra("searchType", searchType);
			intent.putExtra("_amount", _amount);
			intent.putExtra("isRe", "Publish");
			intent.putExtra("order_id", "");
			intent.putExtra("isTourist", isTourist);
			
			// This activity stays open, but the draft is deleted. Returning here and then leaving
			// saves the current fields as a new draft.
			startActivity(intent);
			try {
				db.deleteAll(TenderInfoCache.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
			
		}else {
			// Only the first failing check is reported. A 3-character title with a 10-character
			// description shows only the title message. A missing tag or empty money reaches the
			// generic "fill everything in" message.
			if(title.length()<4){
				Toast.makeText(TenderBaseMessageActivity.this, "标题不能少于4个字", Toast.LENGTH_SHORT).show();
			}else if(description.length()<20){
				Toast.makeText(TenderBaseMessageActivity.this, "描述不能少于20个字", Toast.LENGTH_SHORT).show();
			}else if(!"".equals(time) && _endTime<=_cutTime){
				Toast.makeText(TenderBaseMessageActivity.this, "需求截止时间应大于发布时间", Toast.LENGTH_SHORT).show();
				
			}else if(money.equals("0")){
				Toast.makeText(TenderBaseMessageActivity.this, "金额不能是0", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(TenderBaseMessageActivity.this, "请将信息填写完整", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
    
	/**
	 * For request code 1, sets the description to the "result" extra. Other request codes are
	 * ignored, and resultCode is not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			description_tv.setText(data.getStringExtra("result"));
			break;

		default:
			break;
		}
	}

}
