/*
 * Shows and edits the profile of the user whose uid and token are stored in the "user_info"
 * preferences: name, sex, birth date, case history, allergies and avatar. On create it posts those
 * credentials to the perInfo endpoint. The reply is kept in result and parsed in myHandler, which
 * fills the views. Sex and birth date come from pop-up pickers. The two history texts come from
 * CaseHistoryActivity and DrugHistoryActivity through request codes 3 and 4, and a new avatar
 * comes from the camera or gallery through codes 1 and 2. Saving posts the shown texts plus any
 * picked image file. On success myHandler writes gender, name and age to preferences and closes.
 */
package com.obnovan.wzt.patient.main.me.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.callback.PicPopListeren;
import com.obnovan.wzt.patient.callback.SingleListeren;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;
import com.obnovan.wzt.patient.custom.view.LoadingProgressDialog;
import com.obnovan.wzt.patient.custom.view.PicPopupWindow;
import com.obnovan.wzt.patient.custom.view.picker.DateAndTimePopWindow;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.main.example.widget.CircleImageView;
import com.obnovan.wzt.patient.main.me.model.PerInfo;
import com.obnovan.wzt.patient.main.me.model.PerInfoRes;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;
import com.obnovan.wzt.patient.tool.Util;
import com.obnovan.wzt.patient.tool.cache.ImageCache;
import com.obnovan.wzt.patient.tool.cache.ImageCallbackListener;
import com.obnovan.wzt.patient.tool.cache.ImageDownload;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:个人信息
 */
public class UserInfoActivity extends Activity{
	
	private HeadNavigation head_navigation;									//头部
	private CircleImageView head_iv;										//头像
	private RelativeLayout head_rl;
	private TextView sex_tv,age_et;												//性别 、年龄
	private TextView case_history_tv,drug_history_tv;						//患病史 、过敏药物
	private RelativeLayout case_history_rl,drug_history_rl, user_info_age_rl;
	
	private CustomEditText name_et,nickname_et;										//姓名 、昵称




	
	
	/** 照相 */
	private Intent intent;
	/**
	 * Path of the latest captured or picked image. It is set in onActivityResult before message 3
	 * is posted, and that message decodes the file.
	 */
	private String picPath = null;
	
	/** 病例内容 */
	private static final int ILLHISTORY_CODE = 3;
	/** 过敏原 */
	private static final int ALLERGY_CODE = 4;
	
	private String caseContent;
	private String drugContent;
	
	private final int DOWNLOAD_IMAGE = 9;
	
	/** 图片集合 */
	private ArrayList<String> list;
	/**
	 * Lets the anonymous listeners and tasks below reach the activity as a Context, where this
	 * would refer to the listener.
	 */
	private Context context = UserInfoActivity.this;

	/** 详情接口返回的数据 */
	private String result;
	/**
	 * Filled by sinListeren and read when message 5 is handled.
	 */
	private String content ;
	private String index;

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);   
		// 无标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to come before setContentView, or Android throws.
		this.setContentView(R.layout.user_info);
		
		initView();
		
		listeren();
		
		// Runs after initView and listeren because the profile reply writes into those views.
		action();
		
		// Focus goes to the header title so neither edit field starts focused.
		head_navigation.getText().setFocusableInTouchMode(true);
		head_navigation.getText().requestFocus();
		
	}
	
	private void initView() {
		head_navigation = (HeadNavigation) findViewById(R.id.user_info_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("个人信息");
		
		head_iv = (CircleImageView) findViewById(R.id.me_head_iv);
		head_rl = (RelativeLayout) findViewById(R.id.me_head_rl);
		
		head_navigation.setRightText("保存");
		
		name_et = (CustomEditText) findViewById(R.id.user_info_name_et);
		sex_tv = (TextView) findViewById(R.id.user_info_sex_tv);
		
		nickname_et = (CustomEditText) findViewById(R.id.user_info_nickname_et);
		age_et = (TextView) findViewById(R.id.user_info_age_et);
		case_history_tv = (TextView) findViewById(R.id.user_info_case_history);
		drug_history_tv = (TextView) findViewById(R.id.user_info_drug_history);
		
		case_history_rl = (RelativeLayout) findViewById(R.id.user_info_case_history_rl);
		drug_history_rl = (RelativeLayout) findViewById(R.id.user_info_drug_history_rl);
		user_info_age_rl = (RelativeLayout) findViewById(R.id.user_info_age_rl);		
		
		// The two pickers differ only in the mode number passed. Each updates its text view from
		// the single-argument OnSure, and an empty value leaves the old text in place.
		datePopWindow = new DateAndTimePopWindow(this, 0);
		datePopWindow.setOnPopWindowChangeListener(new DateAndTimePopWindow.PopWindowChangeListener() {	
			// The three-argument callback is left empty, so only the single-value callback affects
			// this screen.
			@Override
			public void OnSure(String value, int position, int tag) {
				
			}	
			@Override
			public void OnSure(String date) {
				if (!TextUtils.isEmpty(date)) {
					age_et.setText(date);
				}
			}
		});
		
		sexPopWindow = new DateAndTimePopWindow(this, 3);
		sexPopWindow.setOnPopWindowChangeListener(new DateAndTimePopWindow.PopWindowChangeListener() {	
			@Override
			public void OnSure(String value, int position, int tag) {
					
			}	
			@Override
			public void OnSure(String date) {
				if (!TextUtils.isEmpty(date)) {
					sex_tv.setText(date);
				}
			}
		});
		
	}

	/** 选择日期的popwindow */
	protected DateAndTimePopWindow datePopWindow;
	/** 选择性别的popwindow */
	protected DateAndTimePopWindow sexPopWindow;
	
	protected void action() {
		super.onResume();
		// Missing keys give null, and null is still added as the parameter value.
		SharedPreferences sPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
		String uid = sPreferences.getString("uid", null);
		String token = sPreferences.getString("token", null);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		// uid is sent as both uid and id, so the profile fetched is the stored user's own.
		params.add(new BasicNameValuePair("id", uid));
		params.add(new BasicNameValuePair("token", token));
		
		String url = Constant.url + "/patient/perInfo";
		// listeren receives the raw reply; "perInfo" is the task tag handed back in serverResult.
		BasicAsyncTask asyTask = new BasicAsyncTask(context, url, params, listeren, "perInfo");
		asyTask.execute();
	}


	BasicTaskListeren listeren = new BasicTaskListeren() {

		@Override
		public void serverResult(String string, String task) {
			// The raw reply is kept in a field and message 4 is posted, so parsing and view
			// updates run in myHandler rather than in this callback.
			result = string;
			myHandler.sendEmptyMessage(4);
		}
	};
	
	
	/** 相机和相册监听事件监听 */
	PicPopListeren listerenPic = new PicPopListeren() {

		@Override
		public void takePic() {
			// 照相
			if (Util.isEnvironment(context)) {
				// The camera is only started when Util.isEnvironment(context) returns true.
				// Request code 1 routes the photo to the camera branch of onActivityResult.
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, 1);
			}
		}

		@Override
		public void selectPic() {
			// 相册
			intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// Request code 2 routes the chosen image's Uri to the gallery branch of
			// onActivityResult.
			startActivityForResult(intent, 2);
		}
	};

	SingleListeren sinListeren = new SingleListeren() {

		@Override
		public void selectResult(String content, String index) {

			// A choice with a null index is ignored. Otherwise the text is stored in fields and
			// shown by message 5.
			if (index != null) {
				UserInfoActivity.this.content = content;
				UserInfoActivity.this.index = index;

				myHandler.sendEmptyMessage(5);
			}
		}
	};

	/**
	 * intent返回处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code, such as a cancel, leaves the screen unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				/** 照相 */
				Bundle bundle = data.getExtras();
				// Without an output Uri the camera returns its result in the extras. Util turns
				// that bundle into the file path kept in picPath.
				picPath = Util.getTaskPictrue(UserInfoActivity.this, bundle);
				// A fresh one-item list replaces any earlier pick, so submitReport uploads only
				// the latest image.
				list = new ArrayList<String>();
				list.add(picPath);

				myHandler.sendEmptyMessage(3);
				break;

			case 2:
				/** 相册 */
				Uri selectedImage = data.getData();
				// The gallery returns a content Uri; Util resolves it to a file path so the same
				// decode and upload code works for both sources.
				picPath = Util.getSelectPictrue(context, selectedImage);
				list = new ArrayList<String>();
				list.add(picPath);
				myHandler.sendEmptyMessage(3);
				break;
				
			case ILLHISTORY_CODE:
				/** 患病史 */
				case_history_tv.setText(data.getStringExtra("illhistory"));
				break;
				
			case ALLERGY_CODE:
				/** 过敏原 */
				drug_history_tv.setText(data.getStringExtra("allergy"));
				break;
			
			default:
				break;
			}
		}
	}
	
	private Bitmap headBitmap;
	@SuppressWarnings("static-access")
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		
		@SuppressLint("SimpleDateFormat")
		public void handleMessage(final android.os.Message msg) {
			switch (msg.what) {
			case 1:
				System.out.println("21");
				// Cases 1 and 3 both decode the file at picPath and show it in the round head
				// view; only the number given to loadImage differs.
				Bitmap bm = ImageCache.loadImage(UserInfoActivity.this, new File(picPath), 100);
				head_iv.setImageBitmap(bm);
				break;
				
			case 2:
				Toast.makeText(UserInfoActivity.this, "提交失败请重试", 500).show();
				break;
				
			case 3:
				System.out.println("111");
				bm = ImageCache.loadImage(UserInfoActivity.this, new File(picPath), 320);
				head_iv.setImageBitmap(bm);
				
				break;
				
			case 4:
				/**
				 * 获取详情
				 */
				try {
					// A blank reply is skipped. Any parse or format error below is caught at the
					// end, which can leave the views only partly filled.
					if (Util.isNotBlank(result)) {
						
						PerInfoRes perInRes = DataHelper.getInstance().parserJsonToObj(result, PerInfoRes.class);
						// A msg of "2" marks a successful reply, the same value submitReport
						// checks. Any other value leaves the views as laid out.
						if ("2".equals(perInRes.getMsg())) {
							PerInfo perInfo = perInRes.getData();
							if (perInfo != null) {
								name_et.setText(perInfo.getReal_name());
								sex_tv.setText(perInfo.getSex());
								
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
								// born_time is a string of whole seconds. 86400 becomes 86400000
								// ms; the 1000L keeps the product in long, because seconds times
								// int 1000 overflows int. A blank value (no birth date yet) leaves
								// the field empty.
								if (Util.isNotBlank(perInfo.getBorn_time())) {
								String date = sdf.format(new Date(Integer.valueOf(perInfo.getBorn_time()) * 1000L));
								age_et.setText(date);
								}
								// The server can send the literal text "null". It is shown as
								// empty, so that word is not sent back on save.
								case_history_tv.setText("null".equals(perInfo.getIllhistory()) ? "" : perInfo.getIllhistory());
								drug_history_tv.setText("null".equals(perInfo.getAllergy()) ? "" : perInfo.getAllergy());

								String avatar = perInfo.getAvatar();
								if (Util.isNotBlank(avatar)) {
									// A cached bitmap is shown at once. On a miss, ImageDownload
									// fetches the avatar URL and sets the bitmap in its callback.
									headBitmap = ImageCache.getInstance().get(avatar);
									if (headBitmap == null) {
										new ImageDownload(new ImageCallbackListener() {
											@Override
											public void imageLoaded(Bitmap bitmap, Object tag) {	
												head_iv.setImageBitmap(bitmap);
											}
										}).execute(avatar, avatar, "LRU");
									} else {
										head_iv.setImageBitmap(headBitmap);
									}
								}
							}							
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			case 5:
				// content was stored by sinListeren just before this message was posted.
				sex_tv.setText(content);
				break;
				
			case 6:
				Toast.makeText(UserInfoActivity.this, "保存成功", 500).show();
				// age_et holds the birth date text in yyyy-MM-dd form, not an age.
				String age = age_et.getText().toString().trim();
				String gender = sex_tv.getText().toString().trim();
				
				// The age counts whole calendar years only: the current year minus the first four
				// characters of the birth date. Month and day are ignored. If the text is shorter
				// than four characters, borTSec stays 0, and no age is stored. The
				// first four characters must be digits.
				int nowYear, borTSec = 0;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy"); 
				if (!TextUtils.isEmpty(age)) {
					if (age.length() >= 4) {
						borTSec = Integer.parseInt(age.substring(0, 4));
					}
				}
				// The current year comes from the device clock, formatted with the yyyy pattern.
				nowYear = Integer.parseInt(sdf.format(new Date()));
				int realAge = nowYear - borTSec;
				
				SharedPreferences sharedPreferences = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
				
				SharedPreferences.Editor edit = sharedPreferences.edit();
				edit.putString("gender", gender);
				edit.putString("real_name", name_et.getText().toString().trim());
				// When no birth year was read, the stored age is removed, so a value from an
				// earlier save does not remain.
				if (borTSec > 0) {
					edit.putString("age", realAge+"");
				} else {
					edit.remove("age");
				}
				// commit writes to disk synchronously, before finish closes the screen.
				edit.commit();
			
				Intent data = new Intent();
				// An empty intent with RESULT_OK tells the caller that the profile was saved.
				setResult(RESULT_OK, data);
				finish();

				break;
				
			case 7:
				Toast.makeText(UserInfoActivity.this, "保存失败请重试", 500).show();
			}
		}
	};
	
	
	/**
	 * 描述:下载头像图片
	 */
	class DownImageAsyncTask extends AsyncTask<String, String, String>{

		private String thumb_avatar;
		public DownImageAsyncTask(String thumb_avatar) {
			this.thumb_avatar = thumb_avatar;
		}

		@Override
		protected String doInBackground(String... params) {
			URL picurl;
			try {
				picurl = new URL(thumb_avatar);

				try {
					// 获得连接
					HttpURLConnection conn = (HttpURLConnection) picurl
							.openConnection();
					conn.setDoInput(true);// 设置输入流
					conn.connect();
					conn.getInputStream();// 获得图片返回流
				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			return null;
		}
		
	}
	
	/** 选择日期的listener */
	private DatePickerDialog.OnDateSetListener dateListener =
            new DatePickerDialog.OnDateSetListener() {
                @SuppressLint("SimpleDateFormat")
				@Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
			        // DatePicker months count from zero, as Calendar.MONTH does, so monthOfYear
			        // goes in unchanged. The text is written in the same yyyy-MM-dd form that
			        // message 6 reads.
			        cal.set(Calendar.YEAR, year);
			        cal.set(Calendar.MONTH, monthOfYear);
			        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			        
				    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				    age_et.setText(simpleDateFormat.format(cal.getTime())+"");
                }
            };
   
    /**
     * Shared by dateListener. Fields it does not set keep the values from the time the activity
     * was created.
     */
    private Calendar cal = Calendar.getInstance(); 


	/** 返回键按下时带结果关闭 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns RESULT_OK with an empty intent without calling submitReport, so unsaved
		// edits are not posted.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent data = new Intent();
			setResult(RESULT_OK, data);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	private void listeren() {

		// 头部返回监听
		head_navigation.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 隐藏软键盘
				Util.hideSoftInputFromWindow(UserInfoActivity.this);
								
				// Clicking the header closes the screen without setting a result, after the soft
				// keyboard is hidden.
				finish();
			}
		});
		
		// 头像点击监听
		head_rl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup sits at the bottom of the main layout. listerenPic receives the camera
				// or gallery choice.
				PicPopupWindow menuWindow = new PicPopupWindow(UserInfoActivity.this, null, listerenPic);
				menuWindow.showAtLocation((View) findViewById(R.id.user_info_main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
		// 头部右部保存监听
		head_navigation.getRightText().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 隐藏软键盘
				Util.hideSoftInputFromWindow(UserInfoActivity.this);
				
				// The keyboard is hidden first so the loading dialog and toasts are not covered.
				submitReport();
			
			}
		});
		
		sex_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A click while the picker is showing hides it, so the text view toggles the
				// picker.
				if (sexPopWindow.isShowing()) {
					sexPopWindow.dismiss();
				} else {
					sexPopWindow.showAtLocation(sex_tv, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});
		
		age_et.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (datePopWindow.isShowing()) {
					datePopWindow.dismiss();
				} else {
					datePopWindow.showAtLocation(sex_tv, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});

		case_history_rl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent(UserInfoActivity.this, CaseHistoryActivity.class);
				// The current text is passed so the child screen starts from it. ILLHISTORY_CODE
				// routes the edited text back to onActivityResult.
				intent.putExtra("illhistory", case_history_tv.getText().toString().trim());
				startActivityForResult(intent, ILLHISTORY_CODE);
			}
		});
		
		drug_history_rl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent(UserInfoActivity.this, DrugHistoryActivity.class);
				// ALLERGY_CODE routes the edited allergy text back to onActivityResult.
				intent.putExtra("allergy", drug_history_tv.getText().toString().trim());
				startActivityForResult(intent, ALLERGY_CODE);
			}
		});
	}
	
	
	/**
	 * 描述: 保存个人信息
	 */
	private void submitReport() {
		// Every value is read from what the views show now, so a field the server filled and the
		// user left alone is sent back unchanged.
		String name = name_et.getText().toString().trim();
		String sex = sex_tv.getText().toString().trim();
		String born_time = age_et.getText().toString().trim();
		String illhistory = case_history_tv.getText().toString().trim();
		String allergy = drug_history_tv.getText().toString().trim();
		
		SharedPreferences sPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
		String uid = sPreferences.getString("uid", null);
		String token = sPreferences.getString("token", null);
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("real_name", name);
		params.addBodyParameter("sex", sex);
		params.addBodyParameter("token", token);
		// born_time is sent as the shown yyyy-MM-dd text.
		params.addBodyParameter("born_time", born_time);
		params.addBodyParameter("illhistory", illhistory);
		params.addBodyParameter("allergy", allergy);
		
		// list stays null until an image is captured or picked, and then no file part is added.
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				// Each path becomes a file part whose name carries its index in the list.
				params.addBodyParameter("avatar+"+i+"[]", new File(list.get(i)));
				System.out.println(list.get(i));
			}	
		}
		
		@SuppressWarnings("static-access")
		HttpUtils http = new HttpUtils();
		// The dialog is dismissed in both callbacks. If the success body is not JSON with a msg
		// field, 7 is posted.
		final LoadingProgressDialog dlg = new LoadingProgressDialog(this);
		dlg.show();
		http.send(HttpRequest.HttpMethod.POST, Constant.url +
				"/patient/submitPerInfo", params, 
				new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dlg.dismiss();
				System.out.println("responseInfo    " + responseInfo.result);
				try {
					// A msg of "2" posts 6, which stores the values and closes the screen. Any
					// other msg posts 7, which shows a toast and leaves the screen open.
					if (new JSONObject(responseInfo.result.toString()).getString("msg").equals("2")) {
						myHandler.sendEmptyMessage(6);
					} else {
						myHandler.sendEmptyMessage(7);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(7);
				}				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				dlg.dismiss();
				// A network failure also posts 7, so the entered values stay on screen for another
				// try.
				myHandler.sendEmptyMessage(7);
			}
		});
	}
}
