/*
 * Collects a consultation question (detail text, age, sex, department, symptom and attached
 * pictures) and posts it as a multipart request to the server's publishConsultation endpoint. On
 * start it first restores a saved draft from a local xUtils database table. Only when that draft
 * yields neither sex nor age does it ask the server for the user's profile to fill those in.
 * Department and symptom ids pass through the static Constant.TYPEID and Constant.SYMPTOMTYPEID
 * fields, which the draft or the picker screens set and which submit and draft saving read.
 * Network results reach the UI as message codes on mHandler, and a successful post deletes the
 * draft.
 */
package com.obnovan.wzt.patient.main.example;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnovan.wzt.patient.Logg;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.callback.PicPopListeren;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.custom.view.LoadingProgressDialog;
import com.obnovan.wzt.patient.custom.view.PicPopupWindow;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.main.example.dialog.SubmitDialog;
import com.obnovan.wzt.patient.main.example.model.ConsulationInfoCache;
import com.obnovan.wzt.patient.main.me.model.PerInfo;
import com.obnovan.wzt.patient.main.me.model.PerInfoRes;
import com.obnovan.wzt.patient.main.tabhost.MainActivity;
import com.obnovan.wzt.patient.map.util.ToastUtil;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;
import com.obnovan.wzt.patient.tool.Util;
import com.obnovan.wzt.patient.tool.cache.ImageCache;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddConsulation extends Activity implements View.OnClickListener {
	/**
	 * uid and token come from the "user_info" preferences and go with both the profile and publish
	 * requests; isTourist comes from the launching intent, and the value "y_tourist" makes leaving
	 * return to MainActivity instead of just finishing.
	 */
	private String uid, token, isTourist;
	private TextView navi_title, navi_right_tv, tvZz, tvSymptom,
			tvDepartments;
	private ImageView navi_back, add_pic, ivBoy, ivGril;
	private LinearLayout center_hl, consult_departments, consult_symptom;
	private CustomEditText etContent, etAge;
	private String typeStr, symptomTStr;
	private String picPath;
	Intent intent;
	/**
	 * sex is the code sent to the server and stored in the draft, "1" or "2", starting at "1"
	 * until a draft, the profile or a tap changes it; gender and age hold restored values, and
	 * whether both are empty decides if the profile request runs.
	 */
	private String sex = "1", gender, age;
	private String deId = null;
	/**
	 * File paths of attached pictures in the order they were added; each becomes one file part at
	 * submit.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * Opened in syncPersonInfo during onCreate, before any click or key can reach cache_db or the
	 * success handler that use it.
	 */
	private DbUtils db;
	private RadioGroup group;
	private LoadingProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_consult);

		SharedPreferences sharedPreferences = AddConsulation.this
				.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		uid = sharedPreferences.getString("uid", null);
		token = sharedPreferences.getString("token", null);

		if (getIntent() != null) {
			isTourist = getIntent().getExtras().getString("isTourist");
		}

		// Order matters: initView must find the views before syncPersonInfo writes draft values
		// into them, and initEvent creates the loading dialog that submit shows.
		initView();
		syncPersonInfo();
		initEvent();
	}

	/**
	 * Saves the draft on the down event of the back key, then lets the default handling run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			cache_db();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initEvent() {
		navi_back.setOnClickListener(this);
		navi_right_tv.setOnClickListener(this);
		consult_departments.setOnClickListener(this);
		consult_symptom.setOnClickListener(this);
		add_pic.setOnClickListener(this);
		ivBoy.setOnClickListener(this);
		ivGril.setOnClickListener(this);

		// Shown when a submit starts and dismissed by every handler case that reports an outcome.
		dialog = new LoadingProgressDialog(this);

		navi_title.setText("我要提问");
		navi_right_tv.setText("提交");
		navi_back.setImageResource(R.drawable.back);

	}

	/**
	 * Restores the first draft row into the form and the static ids, then falls back to the
	 * profile request for sex and age.
	 */
	private void syncPersonInfo() {
		db = DbUtils.create(this, "AddConsulationDb");
		ConsulationInfoCache cache = null;
		if (db != null) {
			try {
				cache = db.findFirst(Selector.from(ConsulationInfoCache.class));
			} catch (DbException e) {
				e.printStackTrace();
			}
			if (cache != null) {
				// Draft ids overwrite whatever the static fields held, so a restored draft submits
				// with the department and symptom it was saved with.
				Constant.TYPEID = cache.getMajorId();
				Constant.SYMPTOMTYPEID = cache.getSymptomId();
				gender = cache.getSex();
				age = cache.getAge();

				// Only the codes "1" and "2" change the selection; any other stored value leaves
				// the default "1" in place.
				if (gender.equals("1")) {
					ivBoy.setImageResource(R.drawable.sel_sex);
					ivGril.setImageResource(R.drawable.sex);
					sex = "1";
				} else if (gender.equals("2")) {
					ivBoy.setImageResource(R.drawable.sex);
					ivGril.setImageResource(R.drawable.sel_sex);
					sex = "2";
				}
				etAge.setText(age);
				tvDepartments.setText(cache.getMajor());
				etContent.setText(cache.getDetails());
				tvSymptom.setText(cache.getSymptom());
			}
		}
		// Both must be empty; a draft with an age but no sex, for example, skips the request and
		// keeps the default sex.
		if (TextUtils.isEmpty(gender) && TextUtils.isEmpty(age)) {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("uid", uid));
			// The profile request passes uid twice, once as uid and once as the id of the profile
			// to fetch.
			params.add(new BasicNameValuePair("id", uid));
			params.add(new BasicNameValuePair("token", token));
			String url = Constant.url + "/patient/perInfo";
			BasicAsyncTask asyTask = new BasicAsyncTask(AddConsulation.this,
					url, params, new BasicTaskListeren() {

						@Override
						public void serverResult(String result, String type) {
							Logg.i("syncPersonInfo: "+result);
							try {
								PerInfoRes resInfo = DataHelper.getInstance().parserJsonToObj(
												result,PerInfoRes.class);
								PerInfo info = resInfo.getData();
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy");
								// Age is a difference of calendar years only: born_time is in
								// seconds, and multiplying by 1000L makes it a long millisecond
								// value for Date. A birth year two years before the current year
								// gives "2" whatever the month.
								int bron_time = Integer.parseInt(sdf
										.format(new Date(Integer.valueOf(info
												.getBorn_time()) * 1000L)));
								int curr_time = Integer.parseInt(sdf
										.format(new Date()));
								age = curr_time - bron_time + "";

								gender = info.getSex();

								if (null != age && !age.equals("")) {
									etAge.setText(age);
								}
								if (null != gender && !gender.equals("")) {
									// Maps the profile's sex text onto the same "1"/"2" codes used
									// by the tap handlers, the draft and the submit form.
									if (gender.equals("男")) {
										ivBoy.setImageResource(R.drawable.sel_sex);
										ivGril.setImageResource(R.drawable.sex);
										sex = "1";
									} else if (gender.equals("女")) {
										ivGril.setImageResource(R.drawable.sel_sex);
										ivBoy.setImageResource(R.drawable.sex);
										sex = "2";
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, "perInfo");
			asyTask.execute();
		}
	}

	private void initView() {
		navi_title = (TextView) findViewById(R.id.navi_title);
		navi_right_tv = (TextView) findViewById(R.id.navi_right_tv);

		navi_back = (ImageView) findViewById(R.id.navi_back);

		center_hl = (LinearLayout) findViewById(R.id.center_hl);

		tvZz = (TextView) findViewById(R.id.tvZz);
		consult_symptom = (LinearLayout) findViewById(R.id.consult_symptom);
		tvSymptom = (TextView) findViewById(R.id.tvSymptom);
		consult_departments = (LinearLayout) findViewById(R.id.consult_departments);
		tvDepartments = (TextView) findViewById(R.id.tvDepartments);
		etContent = (CustomEditText) findViewById(R.id.etContent);

		etAge = (CustomEditText) findViewById(R.id.etAge);

		add_pic = (ImageView) findViewById(R.id.add_pic);

		ivBoy = (ImageView) findViewById(R.id.ivBoy);
		ivGril = (ImageView) findViewById(R.id.ivGril);

		// Giving focus to the title keeps the edit fields from taking focus and raising the
		// keyboard when the screen opens.
		navi_title.setFocusableInTouchMode(true);
		navi_title.requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBoy: {
			ivBoy.setImageResource(R.drawable.sel_sex);
			ivGril.setImageResource(R.drawable.sex);
			sex = "1";
		}
			break;
		case R.id.ivGril: {
			ivGril.setImageResource(R.drawable.sel_sex);
			ivBoy.setImageResource(R.drawable.sex);
			sex = "2";
		}
			break;

		// Request codes 3 and 4 bring the chosen department or symptom id and label back to
		// onActivityResult; 1 and 2 are used for pictures.
		case R.id.consult_departments:
			intent = new Intent(this, MajorTypeActivity.class);
			startActivityForResult(intent, 3);
			break;
		case R.id.consult_symptom:
			intent = new Intent(this, SymptomTypeActivity.class);
			startActivityForResult(intent, 4);
			break;
		case R.id.add_pic:
			Util.hideSoftInputFromWindow(AddConsulation.this);

			// The popup calls listerenPic, which starts the camera or the gallery.
			PicPopupWindow menuWindow = new PicPopupWindow(this, null,
					listerenPic);
			menuWindow.showAtLocation((View) findViewById(R.id.add_consulation),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		// Saves the draft before closing so the next visit restores it.
		case R.id.navi_back: {
			Util.hideSoftInputFromWindow(AddConsulation.this);
			cache_db();
			finish();
		}
			break;
		case R.id.navi_right_tv: {
			Util.hideSoftInputFromWindow(AddConsulation.this);

			String content = etContent.getText().toString().trim();
			String age = etAge.getText().toString().trim();
			String departments = tvDepartments.getText().toString().trim();
			String symptom = tvSymptom.getText().toString().trim();
			// The length check runs first, so content under 10 characters shows its toast and
			// returns before the emptiness check, with no dialog shown yet.
			if (content.length() < 10) {
				ToastUtil.showShort(this, "详细描述不能少于10个字");
				return;
			}
			if (content.equals("") || age.equals("") || departments.equals("")
					|| symptom.equals("")) {
				Toast.makeText(this, "请将信息填写完整", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				return;
			}
			dialog.show();
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", token);
			params.addBodyParameter("uid", uid);
			// Ids come from the static fields set by the pickers or the draft, not from the
			// visible labels.
			params.addBodyParameter("majorId", Constant.TYPEID);
			params.addBodyParameter("symptom", Constant.SYMPTOMTYPEID);
			params.addBodyParameter("content", content);
			params.addBodyParameter("old", age);
			params.addBodyParameter("sex", sex);
			params.addBodyParameter("deviceId", Util.getDeviceID(this));

			// Each picture gets its own key built from its index, so two pictures are sent as
			// pic+0[] and pic+1[].
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					params.addBodyParameter("pic+" + i + "[]", new File(
							list.get(i)));
				}
			}

			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, Constant.url
					+ "/Consultation/publishConsultation", params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result.toString());
								// The response's msg field "2" means success; 34101 to 34104 each
								// map to a handler case with its own toast; any other value, a
								// JSON error or a transport failure all go to case 2.
								String msg = jsonObject.getString("msg");
								if (msg.equals("2")) {
									// RESULT_OK is set before the success flow finishes the
									// activity, so the caller can tell that a question was
									// published.
									AddConsulation.this.setResult(Activity.RESULT_OK);
									mHandler.sendEmptyMessage(1);
								} else if(msg.equals("34101")) {
									mHandler.sendEmptyMessage(34101);
								} else if(msg.equals("34102")) {
									mHandler.sendEmptyMessage(34102);
								} else if(msg.equals("34103")) {
									mHandler.sendEmptyMessage(34103);
								} else if(msg.equals("34104")) {
									mHandler.sendEmptyMessage(34104);
								} else {
									mHandler.sendEmptyMessage(2);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								mHandler.sendEmptyMessage(2);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							mHandler.sendEmptyMessage(2);
						}
					});
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps exactly one draft row: it updates the first row when one exists and inserts a new one
	 * otherwise, storing the field text, the current sex code and the static ids.
	 */
	private void cache_db() {
		String cache_content = etContent.getText().toString().trim();
		String cache_age = etAge.getText().toString().trim();
		String cache_departments = tvDepartments.getText().toString().trim();
		String cache_symptom = tvSymptom.getText().toString().trim();

		try {
			ConsulationInfoCache cacheInfo = db
					.findFirst(Selector.from(ConsulationInfoCache.class));
			if (cacheInfo != null) {
				cacheInfo.setAge(cache_age);
				cacheInfo.setDetails(cache_content);
				cacheInfo.setMajor(cache_departments);
				cacheInfo.setSex(sex);
				cacheInfo.setSymptom(cache_symptom);
				cacheInfo.setMajorId(Constant.TYPEID);
				cacheInfo.setSymptomId(Constant.SYMPTOMTYPEID);
				db.update(cacheInfo);
			} else {
				ConsulationInfoCache cache = new ConsulationInfoCache();
				cache.setAge(cache_age);
				cache.setDetails(cache_content);
				cache.setMajor(cache_departments);
				cache.setSex(sex);
				cache.setSymptom(cache_symptom);
				cache.setMajorId(Constant.TYPEID);
				cache.setSymptomId(Constant.SYMPTOMTYPEID);
				db.save(cache);
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
		// Tourists are sent to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, and this screen
		// finishes, after the draft is saved.
		if (isTourist.equals("y_tourist")) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * takePic opens the camera only when Util.isEnvironment returns true; the camera uses request
	 * code 1 and the gallery uses 2.
	 */
	PicPopListeren listerenPic = new PicPopListeren() {

		@Override
		public void takePic() {
			if (Util.isEnvironment(AddConsulation.this)) {
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, 1);
			}
		}

		@Override
		public void selectPic() {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, 2);
		}
	};

	/**
	 * Message codes: 1 success, 2 generic failure, 3 show the newest picture, and 34101 to 34104
	 * server rejections with their own toasts.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
					dialog.dismiss();
					final SubmitDialog submit = new SubmitDialog(
										AddConsulation.this);
									submit.getWindow().setBackgroundDrawableResource(
										android.R.color.transparent);
									submit.show();
									submit.setCanceledOnTouchOutside(false);
									
									// A background thread waits 1000 ms so the submit dialog stays
									// visible, deletes every draft row so the next visit starts
									// empty, and then leaves the screen.
									new Thread(){
										public void run() {
											try {
												sleep(1000);
												db.deleteAll(ConsulationInfoCache.class);
												submit.dismiss();
												if (isTourist.equals("y_tourist")) {
													Intent intent = new Intent(
															AddConsulation.this,
															MainActivity.class);
													intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													startActivity(intent);
													finish();
												} else {
													AddConsulation.this.finish();
												}
											} catch (InterruptedException e) {
												e.printStackTrace();
											} catch (DbException e) {
												e.printStackTrace();
											}
										};
									}.start();
				}
				break;
			case 2:
				Toast.makeText(AddConsulation.this, "发布失败，请重试",
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				break;
			// Reads the picPath field, so it shows the picture whose path was set most recently,
			// loaded through ImageCache with 200 as its size argument, and appends it as a new
			// thumbnail view.
			case 3: {
				Bitmap bmm = ImageCache.loadImage(AddConsulation.this,
						new File(picPath), 200);
				View view = LayoutInflater.from(AddConsulation.this).inflate(
						R.layout.personal_uphead_item, null);
				ImageView imag = (ImageView) view.findViewById(R.id.item_img);
				imag.setImageDrawable(new BitmapDrawable(bmm));
				center_hl.addView(view);
			}
				break;
			case 34101: {
				Toast.makeText(AddConsulation.this, "咨询内容不能全为英文", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
				break;
			case 34102: {
				Toast.makeText(AddConsulation.this, "两小时内不能发布内容相同的咨询", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
				break;
				
			case 34103: {
				Toast.makeText(AddConsulation.this, "同用户连续两条咨询的相似度不能大于60%", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
				break;
			case 34104: {
				Toast.makeText(AddConsulation.this, "此内容已被屏蔽，请等待系统审核", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Results other than RESULT_OK, such as a cancelled pick, are ignored and leave the form
	 * unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			// Camera and gallery results each add one path to list and queue message 3 to draw its
			// thumbnail.
			if (requestCode == 1) {
				Bundle bundle = data.getExtras();
				picPath = Util.getTaskPictrue(this, bundle);
				list.add(picPath);
				mHandler.sendEmptyMessage(3);
			} else if (requestCode == 2) {
				Uri selectedImage = data.getData();
				picPath = Util.getSelectPictrue(this, selectedImage);
				list.add(picPath);
				mHandler.sendEmptyMessage(3);
			} else if (requestCode == 3) {
				// The picker's id goes into the static field read at submit and draft save; its
				// label goes on screen and is what the completeness check and the draft read.
				Constant.TYPEID = data.getExtras().getString("typeId");
				typeStr = data.getExtras().getString("typeStr");
				tvDepartments.setText(typeStr);
			} else if (requestCode == 4) {
				Constant.SYMPTOMTYPEID = data.getExtras().getString(
						"symptomTypeId");
				symptomTStr = data.getExtras().getString("symptomTStr");
				tvSymptom.setText(symptomTStr);
			}
		}
	}

}
