/*
 * Edits a tender's title, tag, deadline, description and money, prefilled from the launching
 * intent, then checks the fields and forwards them to PublishTenderPayActivity. While the screen
 * opens it asks the server for the user's coupon account in the background. Each network reply
 * reaches listeren, which stores the body and type tag in fields and posts message 1, and
 * myHandler then picks a branch by that tag on the main thread. The description is edited in
 * TenderDescriptionActivity through startActivityForResult. The deadline comes from a
 * DatePickerDialog that shares the cal field with dateListener.
 */
package com.obnovan.wzt.patient.main.example;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.callback.SingleListeren;
import com.obnovan.wzt.patient.callback.TagPopListeren;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.main.example.widget.TagPopWindow;
import com.obnovan.wzt.patient.main.me.account.PublishTenderPayActivity;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @ClassName: TenderBaseMessageActivity1 
 * @Description:我要招标Activity
 *
 *
 */
public class TenderBaseMessageActivity1 extends Activity {

	private HeadNavigation head_navigation;
	private CustomEditText  title_et, money_et;
	private Button btn_publish;
	private TextView tag_tv, time_tv, description_tv;

	/**
	 * Shared by the picker's starting values and dateListener, so reopening the picker starts at
	 * the date chosen last.
	 */
	private Calendar cal = Calendar.getInstance();
	private Context context = this;

	/**
	 * Stays null until the tag popup returns non-empty content; saveInfo then falls back to
	 * tagNum.
	 */
	private String _tagType; //标签类型
	/**
	 * _endTime and _cutTime are written only in saveInfo, just before the deadline check.
	 */
	private Date _endTime; //截止时间
	private Date _cutTime; //当前时间
	private String content,index;
	private String _title, _tag, _endtime, _remark, _money,order_id,tagNum;
	/**
	 * Filled only by the couponAccount reply; if that has not arrived yet, saveInfo passes null
	 * on.
	 */
	protected String _amount; // 实质的抵消金额
	private TextView tvCoupon_name;
	private TextView voucher;// 抵消余额
	private TextView amount;// 抵消金额
	/**
	 * Static reference to the live screen, set in onCreate and cleared in onDestroy.
	 */
	public static TenderBaseMessageActivity1 instance = null;

	/**
	 * Written by listeren and read by myHandler, because message 1 carries no payload; each reply
	 * overwrites both.
	 */
	private String result, typeBack; // 返回结果及返回值的类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tender_basic_info);
		instance = this;
		// Must run before initView, which copies these intent values into the views. The coupon
		// reply is handled by myHandler on the main thread only after onCreate returns, so the
		// views looked up in initView exist by then.
		initData();
		initView();
		listeren();
	}

	private void initData() {
		_title = this.getIntent().getStringExtra("title");
		_tag = this.getIntent().getStringExtra("tag");
		_endtime = this.getIntent().getStringExtra("endtime");
		_remark = this.getIntent().getStringExtra("remark");
		_money = this.getIntent().getStringExtra("money");
		tagNum = getIntent().getStringExtra("tagNum"); //标号
		order_id = getIntent().getStringExtra("order_id");
		// Missing keys give null uid or token, and these are sent as they are.
		SharedPreferences preferences = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		String uid = preferences.getString("uid", null);
		String token = preferences.getString("token", null);
		String url = Constant.url + "/Coupon/couponAccount";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("token", token));

		// The "couponAccount" tag comes back as the type in serverResult and selects the matching
		// branch in myHandler.
		BasicAsyncTask asyTask = new BasicAsyncTask(this, url, params,
				listeren, "couponAccount");

		asyTask.execute();
	}

	public void initView() {
		head_navigation = (HeadNavigation) findViewById(R.id.tender_basic_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("我要招标");

		title_et = (CustomEditText) findViewById(R.id.tender_basic_title_et);
		tag_tv = (TextView) findViewById(R.id.tender_basic_tag_tv);
		time_tv = (TextView) findViewById(R.id.tender_basic_time_tv);
		description_tv = (TextView) findViewById(R.id.tender_basic_description_et);
		money_et = (CustomEditText) findViewById(R.id.tender_basic_money_et);

		btn_publish = (Button) findViewById(R.id.bt_publish);

		// Extras missing from the intent arrive as null, and TextView shows null as empty text.
		title_et.setText(_title);
		tag_tv.setText(_tag);
		time_tv.setText(_endtime);
		description_tv.setText(_remark);
		money_et.setText(_money);

		tvCoupon_name = (TextView) findViewById(R.id.tvCoupon_name);//接受抵用券的名称
		voucher = (TextView) findViewById(R.id.tender_basic_voucher_et); //余额
		amount = (TextView) findViewById(R.id.tender_basic_amount_et); //可抵消的金额

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Clears the reference only if it still points here, so a newer instance is not cleared
		// when an older one is destroyed.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void listeren() {
		// 退出界面
		head_navigation.getBack().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the release finishes the screen; returning true for every action also
				// consumes ACTION_DOWN, which is needed for ACTION_UP to be delivered.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					finish();
					break;

				default:
					break;
				}
				return true;
			}
		});

		// 日期选择监听器
		time_tv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// Calendar.MONTH is zero-based, the same as DatePickerDialog expects, so the
					// month passes through unchanged.
					DatePickerDialog dl = new DatePickerDialog(TenderBaseMessageActivity1.this,
							dateListener, cal.get(Calendar.YEAR), cal
									.get(Calendar.MONTH), cal
									.get(Calendar.DAY_OF_MONTH));
					dl.show();
					break;
				}
				return true;
			}
		});

		// 保存发布信息
		btn_publish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveInfo();
			}
		});

		// 标签
		tag_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏键盘
				Util.hideSoftInputFromWindow(TenderBaseMessageActivity1.this);
                TagPopWindow menuWindow = new TagPopWindow(
                    		 TenderBaseMessageActivity1.this,null,
                		 new TagPopListeren() {
							@Override
							public void getTag(String tagType,  String tagContent) {
								// Null or empty content leaves both the shown tag and _tagType
								// unchanged.
								if (!("".equals(tagContent) || null == tagContent)) {
										_tagType = tagType; //将列别接收
										tag_tv.setText(tagContent);
								}
								
							}
						} );
				menuWindow.showAtLocation(
						(View) findViewById(R.id.tender_base_info),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			}
		});

		// 描述
		description_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TenderBaseMessageActivity1.this,
						TenderDescriptionActivity.class);
                if(description_tv.getText().toString()!=null){
                	intent.putExtra("desc", description_tv.getText().toString());
                }
				// The current text goes along as "desc" and comes back through onActivityResult as
				// the "result" extra.
				startActivityForResult(intent,
						Constant.TENDER_DESCRIPTION_RESULT);

			}
		});
		

	}

	// 设置日期
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero-based like Calendar.MONTH. The text uses the same yyyy-MM-dd
			// pattern that saveInfo parses, so the two must stay in step.
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			time_tv.setText(new StringBuilder().append(
					simpleDateFormat.format(cal.getTime())).toString());

		}

	};

	BasicTaskListeren listeren = new BasicTaskListeren() {

		@Override
		public void serverResult(String result1, String type) {
			result = result1;
			typeBack = type;
			System.out.println("result----" + result);
			// A null body posts nothing, so the screen stays as it was.
			if (result != null) {
				myHandler.sendEmptyMessage(1);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The edited text from TenderDescriptionActivity replaces the description; that screen
		// always sets the "result" extra before finishing.
		switch (requestCode) {
		case 1:
			description_tv.setText(data.getStringExtra("result"));
			break;
		}
	}

	SingleListeren sinListeren = new SingleListeren() {

		@Override
		public void selectResult(String buttonName, String title) {
			if(title!=null){
				content = buttonName;
				index = title;
				myHandler.sendEmptyMessage(2);
			}
		}
	};

	/**
	 * Created on the main thread, so handleMessage runs there and may update views posted from
	 * background callbacks.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Here a "msg" value of "2" counts as success. A missing key or bad JSON throws
				// JSONException, which is printed and leaves the fields as they were.
				if (typeBack.equals("getinfo")) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("msg").equals("2")) {
							String data = jsonObject.getString("data");
							JSONObject jsonData = new JSONObject(data);
							String title = jsonData.getString("real_name");
							String tag = jsonData.getString("sex");
							String time = jsonData.getString("born_time");
							String description = jsonData.getString("mobile");
							String money = jsonData.getString("region");
							title_et.setText(title);
							tag_tv.setText(tag);
							time_tv.setText(time);
							description_tv.setText(description);
							money_et.setText(money);
						} else {
							Toast.makeText(TenderBaseMessageActivity1.this,
									"获取个人信息失败", 500).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else if (typeBack.equals("updateInfo")) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("msg").equals("2")) {
							Toast.makeText(TenderBaseMessageActivity1.this,
									"保存成功", 500).show();
						} else {
							Toast.makeText(TenderBaseMessageActivity1.this,
									"保存失败请重试", 500).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if(typeBack.equals("couponAccount")) { //抵消金额
					try {
						JSONObject jsonObject = new JSONObject(result);
						JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
						_amount = jsonData.getString("amount");
						String coupon = jsonData.getString("coupon");
						String coupon_name = jsonData.getString("activity_name");
						System.out.println(_amount+","+coupon+","+coupon_name);
						tvCoupon_name.setText(coupon_name);
						voucher.setText(coupon);
						amount.setText(_amount);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				break;
			}
		};
	};

	/**
	 * Reads the trimmed field texts, checks them in one combined condition, and on success starts
	 * the payment screen with every value as an extra.
	 */
	protected void saveInfo() {
		String title = title_et.getText().toString().trim();
		String tag = tag_tv.getText().toString().trim();
		String time = time_tv.getText().toString().trim();
		String description = description_tv.getText().toString().trim();
		String money = money_et.getText().toString().trim();

		Intent intent = null;
		try {
			Calendar c = Calendar.getInstance();
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			
			_endTime = df.parse(time);
			// Today is formatted and parsed back to drop the time of day, so both dates are at
			// midnight. A deadline equal to today gives equal milliseconds and is rejected, so the
			// earliest deadline accepted is tomorrow.
			_cutTime = df.parse(df.format(c.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Passes only if the title has at least 4 characters, tag and time are non-empty, the
		// deadline is after today, the description has at least 20 characters, and money is
		// neither empty nor "0".
		if (!(title.equals("") || title.length() < 4 || tag.equals("")
				|| time.equals("") || _endTime.getTime() <= _cutTime.getTime()
				|| description.equals("") || description.length() < 20
				|| money.equals("") || money.equals("0"))) {
			intent = new Intent(this, PublishTenderPayActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("tag", tag);
			intent.putExtra("time", time);
			intent.putExtra("description", description);
			intent.putExtra("money", money);
			intent.putExtra("_amount", _amount);
			// This extra is the tag picked in the popup, else tagNum of the launching intent.
			intent.putExtra("_tagType", _tagType != null ? _tagType : tagNum);
			// Marks this as a republish, alongside the order_id taken from the launching intent.
			intent.putExtra("isRe", "rePublish");
			intent.putExtra("order_id", order_id);
			startActivity(intent);
		} else if (title.length() < 4) {
			Toast.makeText(this, "标题不能少于4个字", Toast.LENGTH_SHORT).show();
		} else if (description.length() < 20) {
			Toast.makeText(this, "描述不能少于20个字", Toast.LENGTH_SHORT).show();
		} else if (!(time.equals("")) && _endTime.getTime() <= _cutTime.getTime()) {
			Toast.makeText(this, "需求截止时间应大于发布时间", Toast.LENGTH_SHORT).show();
		} else if (money.equals("0")){
			Toast.makeText(this, "金额不能是0", Toast.LENGTH_SHORT).show();
		}
		else {
			// Reached for an empty tag, an empty time, or empty money.
			Toast.makeText(this, "请将信息填写完整", Toast.LENGTH_SHORT).show();
		}
	}


}
