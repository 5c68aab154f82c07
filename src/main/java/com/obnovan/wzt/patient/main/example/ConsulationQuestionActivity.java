/*
 * Shows the message thread of one consultation between a patient and a doctor, lets the patient
 * who owns it reply with text or a picture, and opens the dialog for accepting an answer. Ids and
 * display names come from the launching Intent, and the user id and token come from the
 * "user_info" preferences; initData must run before any request because every request reads them.
 * Messages are fetched page by page in sendRequest, parsed in onGetResult into the shared beans
 * list and handed to mHandler, which rebuilds the adapter. Text and picture sends report back to
 * mHandler with code 2 or 3, and a successful send reloads from page one.
 */
package com.obnovan.wzt.patient.main.example;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnovan.wzt.main.BaseModel;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.callback.PicPopListeren;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.custom.view.PicPopupWindow;
import com.obnovan.wzt.patient.custom.view.listview.XListView;
import com.obnovan.wzt.patient.getui.DBHepler;
import com.obnovan.wzt.patient.getui.bean.RedPointMessageEvent;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.http.NetWorkTask;
import com.obnovan.wzt.patient.http.bean.Params;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.example.adapter.ConsultationMessageAdapter;
import com.obnovan.wzt.patient.main.example.dialog.AcceptDialog;
import com.obnovan.wzt.patient.main.example.model.ConsultationMessage;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;
import com.obnovan.wzt.patient.tool.Util;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 咨询的问题
 */
public class ConsulationQuestionActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView mListView;
	private ImageView navi_back, addImg;// 返回
	private TextView navi_title, navi_right_tv;// 标题
	private TextView sendBut;// 发送
	private CustomEditText sendContent;// 内容
	private LinkedList<String> data;
	int i = 1;
	protected ArrayList<ConsultationMessage> mDatas;
	private ConsultationMessageAdapter mAdapter;
	private String uid, token, infoId, sta, deviceId, doctor_reply;// 用户Id,token,状态
	private String message, doctorId, patientId, doctorName;
	private String question, status, nickName, publish_uid;// 问题
	private String picPath, id;
	/**
	 * Points at the most recently created instance; it is set in onCreate and never cleared here.
	 */
	public static ConsulationQuestionActivity instance = null;
	private TextView consult_question_line;
	private LinearLayout consult_question_ly;
	private int flag = 1;
	/**
	 * Holds the "lastPage" string of the latest response; onLoadMore asks for another page only
	 * while it is non-null and not "0".
	 */
	private String lastpage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consulation_question);
		mContext = getApplicationContext();
		instance = this;
		deviceId = Util.getDeviceID(this);
		// The shared db handle is created only when not already set, so an existing handle is
		// reused.
		if (db == null)
			db = DbUtils.create(this);
		// Views are looked up first because setListener and initData both use them, and initData
		// must finish before cacelRedPoint, which reads infoId and doctorId.
		initView();
		setListener();
		initData();
		cacelRedPoint();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Repeats the read marking on pause, so the red point is cleared again when the screen is
		// left.
		cacelRedPoint();
	}

	/**
	 * Flags this doctor's messages for infoId as read in the local database, then posts a
	 * RedPointMessageEvent with true on the default EventBus for subscribers of the unread
	 * indicator.
	 */
	private void cacelRedPoint() {
		DBHepler.setMesIsReadForDoctor(infoId, doctorId, db);
		EventBus.getDefault().post(new RedPointMessageEvent(true));
	}

	private void initView() {
		navi_title = (TextView) findViewById(R.id.navi_title);
		navi_right_tv = (TextView) findViewById(R.id.navi_right_tv);
		navi_back = (ImageView) findViewById(R.id.navi_back);
		navi_back.setImageResource(R.drawable.back);
		navi_right_tv.setText("采纳回答");
		mListView = (XListView) findViewById(R.id.consult_question_listview);
		sendBut = (TextView) findViewById(R.id.consult_question_send);// 聊天内容发送
		addImg = (ImageView) findViewById(R.id.consult_question_add_img);// 添加图片
		sendContent = (CustomEditText) findViewById(R.id.consult_question_content);// 咨询内容
		consult_question_ly = (LinearLayout) findViewById(R.id.consult_question_ly);
		consult_question_line = (TextView) findViewById(R.id.consult_question_line);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
	}

	private void initData() {
		// Each value is null if it was never stored under that key.
		SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		uid = sharedPreferences.getString("uid", null);
		token = sharedPreferences.getString("token", null);
		sta = sharedPreferences.getString("status", null);
		if (getIntent() != null) {
			doctorId = getIntent().getStringExtra("doctorId");
			infoId = getIntent().getStringExtra("infoId");
			question = getIntent().getStringExtra("question");
			doctor_reply = getIntent().getStringExtra("doctor_reply");
			id = getIntent().getStringExtra("id");
			doctorName = getIntent().getStringExtra("doctorName");
			status = getIntent().getStringExtra("status");
			patientId = getIntent().getStringExtra("patientId");
			nickName = getIntent().getStringExtra("nickName");
			publish_uid = getIntent().getStringExtra("publish_uid");
		}
		navi_title.setText("联系TA");
		// Only the patient who owns the consultation gets the input bar and divider; for that
		// patient the accept button is also hidden once status is "1", and any other viewer sees
		// none of the three.
		if (patientId.equals(uid)) {
			consult_question_ly.setVisibility(View.VISIBLE);
			consult_question_line.setVisibility(View.VISIBLE);
			if (!"1".equals(status)) {
				navi_right_tv.setVisibility(View.VISIBLE);
			} else {
				navi_right_tv.setVisibility(View.GONE);
			}
		} else {
			consult_question_ly.setVisibility(View.GONE);
			consult_question_line.setVisibility(View.GONE);
			navi_right_tv.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After the first load mDatas is the same list object as beans, because onGetResult passes
		// beans as msg.obj, so clearing it also empties beans and the reload from page 1 does not
		// append to old pages. On the first resume mDatas is still null and beans is already
		// empty.
		if (mDatas != null) {
			mDatas.clear();
			currentPage = 1;
		}
		// Runs on every resume, including the first, so the initial load happens here rather than
		// in onCreate.
		sendRequest();
	}

	private void setListener() {
		navi_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		sendBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The text is trimmed, so input of only spaces counts as empty and shows the
				// prompt instead of being sent.
				message = sendContent.getText().toString().trim();
				if (!message.equals("")) {
					sendMessage(message);
				} else {
					Toast.makeText(ConsulationQuestionActivity.this, "请输入咨询信息", Toast.LENGTH_SHORT).show();
				}
			}
		});
		addImg.setOnClickListener(new View.OnClickListener() {// 添加图片

			@Override
			public void onClick(View view) {
				// 隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is closed before the picture popup is shown at the bottom centre of
				// the add_consulation view.
				imm.hideSoftInputFromWindow(addImg.getWindowToken(), 0);

				PicPopupWindow menuWindow = new PicPopupWindow(ConsulationQuestionActivity.this, null, listerenPic);
				// 显示窗口
				menuWindow.showAtLocation((View) ConsulationQuestionActivity.this.findViewById(R.id.add_consulation),
						Gravity.BOTTOM | Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
			}
		});
		navi_right_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes "2" as the flag to AcceptDialog together with the consultation ids and
				// credentials; the dialog handles the accept step itself.
				String fl = "2";
				AcceptDialog ad = new AcceptDialog(ConsulationQuestionActivity.this, infoId, doctorId, uid, token, id,
						fl);
				ad.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				ad.show();
			}
		});
	}

	/**
	 * Request code 1 means camera and 2 means gallery; onActivityResult uses these codes to choose
	 * how the image path is read. takePic starts the camera only when Util.isEnvironment allows
	 * it.
	 */
	PicPopListeren listerenPic = new PicPopListeren() {
		private Intent intent;

		@Override
		public void takePic() {
			if (Util.isEnvironment(ConsulationQuestionActivity.this)) {
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, 1);
			}
		}

		@Override
		public void selectPic() {
			intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, 2);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks are ignored; on success the resolved path is stored in picPath, and
		// message 4 starts the upload on the handler.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				Bundle bundle = data.getExtras();
				picPath = Util.getTaskPictrue(ConsulationQuestionActivity.this, bundle);
				mHandler.sendEmptyMessage(4);
			} else if (requestCode == 2) {
				Uri selectedImage = data.getData();
				picPath = Util.getSelectPictrue(ConsulationQuestionActivity.this, selectedImage);
				mHandler.sendEmptyMessage(4);
			}
		}
	}

	/**
	 * Text reply: posts to the replay endpoint with an empty pic field, and the outcome arrives in
	 * listener.
	 */
	protected void sendMessage(String message) {
		String url = Constant.url + "/ConsultationMessage/replay";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("info_id", infoId));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("reply_uid", doctorId));
		params.add(new BasicNameValuePair("message", message));
		params.add(new BasicNameValuePair("pic", ""));
		params.add(new BasicNameValuePair("deviceId", deviceId));
		BasicAsyncTask asyTask = new BasicAsyncTask(ConsulationQuestionActivity.this, url, params, listener,
				"consulationlist");
		asyTask.execute(new String[0]);
	}

	/**
	 * A response msg of "2" means the reply was accepted and triggers message 2, which clears the
	 * input and reloads; any other msg shows the failure toast, and a null result does nothing.
	 */
	BasicTaskListeren listener = new BasicTaskListeren() {
		@Override
		public void serverResult(String result, String state) {
			if (result != null) {
				BaseModel baseInfo = DataHelper.getInstance().parserJsonToObj(result, BaseModel.class);
				if (baseInfo.getMsg().equals("2")) {
					mHandler.sendEmptyMessage(2);
				} else {
					mHandler.sendEmptyMessage(3);
				}
			}
		}
	};

	/**
	 * Network callbacks post here, so views are changed only in handleMessage, on the thread that
	 * created the handler; this field is initialized with the activity on the main thread. Codes:
	 * 1 list loaded, 2 send succeeded, 3 send failed, 4 upload picPath.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// msg.obj is the accumulated beans list, so the adapter is rebuilt with every page
				// loaded so far; for example, after pages 1 and 2 with 10 messages each it holds
				// 20.
				mDatas = (ArrayList<ConsultationMessage>) msg.obj;
				for (int i = 0; i < mDatas.size(); i++) {
					if (mDatas.get(i).getUid().equals(uid)) {
						mDatas.get(i).getThumb_avatar();
					} else {
						mDatas.get(i).getThumb_avatar();
					}
				}

				if (mDatas != null) {
					mAdapter = new ConsultationMessageAdapter(ConsulationQuestionActivity.this, mDatas, uid,
							doctorName, nickName, token, publish_uid);
					mListView.setAdapter(mAdapter);

					// Selecting the position equal to the size scrolls the list to its end, where
					// the newest loaded items sit.
					mListView.setSelection(mDatas.size());
				}
				mAdapter.notifyDataSetChanged();
				mListView.stopLoadMore();
				break;
			case 2:
				sendContent.setText("");
				// Calling onResume directly clears the list and reloads from page 1, so the new
				// reply appears.
				onResume();
				break;
			case 3:
				Toast.makeText(ConsulationQuestionActivity.this, "发送失败,请重试", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				// The picture upload goes to the same replay endpoint as a multipart body with the
				// file and no message field. A response msg of "2" counts as success, and a JSON
				// parse error or an HTTP failure both post code 3.
				if (picPath != null) {
					RequestParams params = new RequestParams();
					params.addBodyParameter("id", id);
					params.addBodyParameter("info_id", infoId);
					params.addBodyParameter("token", token);
					params.addBodyParameter("uid", uid);
					params.addBodyParameter("reply_uid", doctorId);
					params.addBodyParameter("pic", new File(picPath));
					params.addBodyParameter("deviceId", deviceId);

					HttpUtils http = new HttpUtils();
					http.send(HttpRequest.HttpMethod.POST, Constant.url + "/ConsultationMessage/replay", params,
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									System.out.println("提交:    " + responseInfo.result.toString());
									JSONObject jsonobject;
									try {
										jsonobject = new JSONObject(responseInfo.result.toString());
										String msg = jsonobject.getString("msg");
										if (msg.equals("2")) {
											mHandler.sendEmptyMessage(2);
										} else {
											mHandler.sendEmptyMessage(3);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										mHandler.sendEmptyMessage(3);
									}
								}

								@Override
								public void onFailure(HttpException error, String msg) {
									mHandler.sendEmptyMessage(3);
								}
							});
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * beans collects parsed messages across pages, and currentPage is the page that sendRequest
	 * asks for next.
	 */
	private List<ConsultationMessage> beans = new ArrayList<ConsultationMessage>();
	private int currentPage = 1;

	/**
	 * Requests currentPage for this consultation with a progress indicator; the activity registers
	 * itself as the listener, and its onGetResult override parses the response.
	 */
	public void sendRequest() {
		String url = Constant.url + "/ConsultationMessage/askAgain";
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("info_id", infoId);
		requestParams.put("patientId", patientId);
		requestParams.put("doctorId", doctorId);
		requestParams.put("currentPage", currentPage + "");
		Params params = new Params();
		params.isShowProgress = true;
		params.listener = this;
		params.url = url;
		params.params = requestParams;
		new NetWorkTask().executeProxy(params);
	}

	@Override
	public void onGetResult(Object result, int iError) {
		super.onGetResult(result, iError);
		if (result != null) {
			String _result = result.toString();
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(_result);
				// "data" holds a JSON array string and "lastPage" is read as a string. Any missing
				// key throws JSONException, which is only printed, so no message 1 is posted for
				// that response.
				String data = jsonObject.getString("data");
				lastpage = jsonObject.getString("lastPage");
				JSONArray jsonArray = new JSONArray(data);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject temp = (JSONObject) jsonArray.get(i);
					ConsultationMessage bean = new ConsultationMessage();
					bean.setAvatar(temp.getString("avatar"));
					bean.setId(temp.getString("id"));
					bean.setMessage(temp.getString("message"));
					bean.setPic_url(temp.getString("pic_url"));
					bean.setThumb_avatar(temp.getString("thumb_avatar"));
					bean.setTime(temp.getString("time"));
					bean.setRole(temp.getString("role"));
					bean.setUid(temp.getString("uid"));
					bean.setTimeFormat(temp.getString("timeFormat"));
					// Each page is appended to beans, and the whole list, not just the new page,
					// is sent to the handler below.
					beans.add(bean);
				}
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = beans;
				mHandler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh only updates the refresh time and closes the header; it does not reload
		// messages.
		mListView.setRefreshTime(new Date());
		mListView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		super.onLoadMore();
		// Before the first response lastpage is null, so the "latest content" toast shows instead
		// of a request. For example, with lastPage "1" after page 1, currentPage becomes 2 and
		// page 2 is requested; with "0", loading stops.
		if (lastpage != null && !lastpage.equals("0")) {
			currentPage = currentPage + 1;
			sendRequest();
		} else {
			Toast.makeText(ConsulationQuestionActivity.this, "已是最新内容", Toast.LENGTH_SHORT).show();
			mListView.stopLoadMore();
			mListView.stopRefresh();
		}
	}

}
