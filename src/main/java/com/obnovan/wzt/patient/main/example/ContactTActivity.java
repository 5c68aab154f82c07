/*
 * Shows a paged message thread for one info_id between the signed-in user and a doctor, and lets
 * the user post text or picture replies to it. onResume resets to page 1 and calls sendRequest;
 * the reply arrives in onGetResult, is parsed into ContactMessage beans and passed to mHandler as
 * message 1, which rebuilds the adapter. Text replies go through sendMessage and the listener
 * callback, which posts message 2 (clear the input and reload) or message 3 (failure toast).
 * Picture picks return in onActivityResult, which stores picPath and posts message 4 to upload the
 * file to the same reply endpoint. Paging relies on the lastpage value kept from the latest
 * response.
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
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
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;
import com.obnovan.wzt.patient.custom.view.PicPopupWindow;
import com.obnovan.wzt.patient.custom.view.listview.XListView;
import com.obnovan.wzt.patient.custom.view.listview.XListView.IXListViewListener;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.http.NetWorkTask;
import com.obnovan.wzt.patient.http.bean.Params;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.example.adapter.ConsultationMessageAdapter1;
import com.obnovan.wzt.patient.main.example.model.ContactMessage;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.Util;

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
 * 查看《我的回答》
 * 
 * */
@Deprecated
public class ContactTActivity extends BaseActivity implements
		IXListViewListener {
	int i = 1;
	private TextView sendBut;
	private Context mContext;
	private CustomEditText sendContent;
	/**
	 * uid and token come from the "user_info" preferences, and info_id, patientId and doctorId
	 * come from the launching intent; every request below sends them.
	 */
	private String info_id, uid, token, patientId, doctorId, doctorName,
			picPath, question, id, message;
	private LinkedList<String> data;
	private ConsultationMessageAdapter1 mAdapter;
	Handler handler = new Handler();
	private XListView mListView;
	private ImageView addImg, navi_back;
	private HeadNavigation head_navigation;
	/**
	 * After the first load this refers to the same list object as beans, because message 1 carries
	 * beans itself, so clearing it in onResume also empties beans before the page-1 reload appends
	 * to it.
	 */
	private ArrayList<ContactMessage> mDatas;
	private int currentPage = 1;
	/**
	 * The "lastPage" string from the latest contactRecord response; null until one is parsed, and
	 * "0" makes onLoadMore stop paging.
	 */
	private String lastpage;
	private int flag = 1;
	private TextView navi_title, navi_right_tv;
	/**
	 * Collects the parsed messages of every page fetched; each response appends to it and the
	 * whole list is handed to the adapter.
	 */
	private List<ContactMessage> beans = new ArrayList<ContactMessage>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consulation_question);
		mContext = getApplicationContext();
		
		// Views must be looked up first, because setListener and initData both use the view
		// fields.
		initView();
		setListener();
		initData();
	}

	private void initView() {
		navi_title = (TextView) findViewById(R.id.navi_title);
		navi_right_tv = (TextView) findViewById(R.id.navi_right_tv);
		navi_back = (ImageView) findViewById(R.id.navi_back);
		navi_back.setImageResource(R.drawable.back);
		mListView = (XListView) findViewById(R.id.consult_question_listview);
		sendBut = (TextView) findViewById(R.id.consult_question_send);
		addImg = (ImageView) findViewById(R.id.consult_question_add_img);
		sendContent = (CustomEditText) findViewById(R.id.consult_question_content);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
	}

	private void initData() {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"user_info", MODE_PRIVATE);
		// Both values are null when nothing was stored under these keys.
		uid = sharedPreferences.getString("uid", null);
		token = sharedPreferences.getString("token", null);
		if (getIntent() != null) {
			info_id = getIntent().getStringExtra("info_Id");
			patientId = getIntent().getStringExtra("patientId");
			doctorId = getIntent().getStringExtra("doctorId");
			getIntent().getStringExtra("doctorId");
		}
		
		navi_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		navi_right_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		navi_title.setText("我的回答");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mDatas != null) {
			mDatas.clear();
		}
		currentPage = 1;
		// The page number is reset with the list, so the reload starts from the first page.
		sendRequest();
	}

	private void setListener() {
		navi_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sendBut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The text is trimmed, so input of only spaces counts as empty and shows the toast
				// instead of sending.
				message = sendContent.getText().toString().trim();
				if (!message.equals("")) {
					sendMessage(message);
				} else {
					Toast.makeText(ContactTActivity.this, "请输入信息!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		addImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup calls back into listerenPic, whose takePic and selectPic start
				// activities with request codes 1 and 2 that onActivityResult handles.
				PicPopupWindow menuWindow = new PicPopupWindow(
						ContactTActivity.this, null, listerenPic);
				menuWindow.showAtLocation(
						(View) ContactTActivity.this.findViewById(R.id.add_consulation),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}

		});
		navi_right_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Code 1 is the camera capture from takePic and code 2 the gallery pick from
			// selectPic; both paths end by posting message 4 to upload picPath.
			if (requestCode == 1) {
				Bundle bundle = data.getExtras();
				picPath = Util.getTaskPictrue(this, bundle);
				mHandler.sendEmptyMessage(4);
			} else if (requestCode == 2) {
				// 照片的原始资源地址
				Uri originalUri = data.getData();
				picPath = Util.getSelectPictrue(this, originalUri);
				System.out.println("成功1" + picPath);
				mHandler.sendEmptyMessage(4);
			}
		}
	}

	/**
	 * Posts a text-only reply with an empty "pic" field; the outcome arrives in
	 * listener.serverResult under the tag "reply".
	 */
	protected void sendMessage(String message) {

		// 向服务器发送请求
		String url = Constant.url + "/tenderMessage/replay";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("info_id", info_id));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("reply_uid", doctorId));
		params.add(new BasicNameValuePair("message", message));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("pic", ""));
		System.out.println("" + info_id + "  " + uid + "  " + doctorId + "  "
				+ message);
		BasicAsyncTask asyTask = new BasicAsyncTask(ContactTActivity.this, url,
				params, listener, "reply");
		asyTask.execute();
	}

	/**
	 * Dispatches on the tag passed to BasicAsyncTask; a null result posts nothing, so the input
	 * text stays in place.
	 */
	BasicTaskListeren listener = new BasicTaskListeren() {
		@Override
		public void serverResult(String result, String typeTag) {
			if (result != null) {
				if ("reply".equals(typeTag)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// The value is discarded, but a response without "data" throws here and
						// skips both handler messages.
						jsonObject.getString("data");
						// A "msg" of "2" counts as success and posts message 2; any other value
						// posts message 3.
						if (jsonObject.getString("msg").equals("2")) {
							// 更新UI成功发送,并刷新listview
							mHandler.sendEmptyMessage(2);
						} else {
							// 更新UI为发送失败
							mHandler.sendEmptyMessage(3);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if ("replyPic".equals(typeTag)) {
					System.out.println("replyPic----" + result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						jsonObject.getString("data");
						// For "replyPic" a "msg" of "2" posts message 1 with no list attached; any
						// other value posts message 2.
						if (jsonObject.getString("msg").equals("2")) {
							mHandler.sendEmptyMessage(1);
						} else {
							mHandler.sendEmptyMessage(2);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	PicPopListeren listerenPic = new PicPopListeren() {
		private Intent intent;

		@Override
		public void takePic() {
			// 拍照
			if (Util.isEnvironment(ContactTActivity.this)) {
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				ContactTActivity.this.startActivityForResult(intent, 1);
			}
		}

		@Override
		public void selectPic() {

			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			ContactTActivity.this.startActivityForResult(intent, 2);
		}

	};

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 加载聊天记录
			case 1:
				mDatas = (ArrayList<ContactMessage>) msg.obj;
				if (mDatas != null) {
					mAdapter = new ConsultationMessageAdapter1(ContactTActivity.this, mDatas, uid);
					mListView.setAdapter(mAdapter);
					// Selecting the position after the last item scrolls the list to its newest
					// message.
					mListView.setSelection(mDatas.size());
				}
				mAdapter.notifyDataSetChanged();
				mListView.stopLoadMore();
				break;
			// 发送信息
			case 2:
				sendContent.setText("");
				message = null;
				// Calls onResume directly, which clears the list, resets to page 1 and fetches the
				// thread again.
				ContactTActivity.this.onResume();
				break;
			case 3:
				Toast.makeText(ContactTActivity.this, "发送失败,请重试!", Toast.LENGTH_SHORT).show();
				break;
			// 获取图片 路径并发送
			case 4:
				// The upload goes out as a multipart POST with the file as "pic"; both callbacks
				// only print, so the list is not reloaded after an upload.
				if (picPath != null) {
					System.out.println("添加图片---info_id---" + info_id
							+ ",---uid----" + uid
							+ ",--reply_uid---" + doctorId + "---,pic---"
							+ picPath);
					String url = Constant.url + "/tenderMessage/replay";
					RequestParams params = new RequestParams();
					params.addBodyParameter("uid", uid);
					params.addBodyParameter("info_id", info_id);
					// message holds the last text taken from the send button. It is null if no
					// text is pending, i.e. none was ever sent or the last one was sent successfully.
					params.addBodyParameter("message", message);
					params.addBodyParameter("token", token);
					params.addBodyParameter("reply_uid", doctorId);
					params.addBodyParameter("pic", new File(picPath));
					HttpUtils http = new HttpUtils();
					http.send(
							HttpRequest.HttpMethod.POST,
							url,
							params,
							new RequestCallBack<String>() {
								@Override
								public void onFailure(HttpException error,
										String msg) {
									System.out.println("链接失败！！！！！");
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									System.out.println("提交:    "
											+ responseInfo.result);
								}
							});
				}
				break;
			}

		}
	};

	/**
	 * 对话界面的网络请求，获取内容 sendRequest
	 */
	public void sendRequest() {
		// Fetches one page of the thread for currentPage; the result comes back through
		// onGetResult because this activity is passed as params.listener.
		String url = Constant.url + "/tenderMessage/contactRecord";
		Map<String, String> map = new HashMap<String, String>();
		map.put("info_id", info_id);
		map.put("uid", uid);
		map.put("patientId", patientId);
		map.put("doctorId", doctorId);
		map.put("currentPage", currentPage + "");
		map.put("token", token);
		System.out.println("info_id--"+info_id+"--uid--"+uid+"--patientId--"+patientId+"--doctorId--"+doctorId);
		Params params = new Params();
		params.isShowProgress = false;
		params.listener = this;
		params.url = url;
		params.params = map;
		NetWorkTask task = new NetWorkTask();
		task.executeProxy(params);
	}

	@Override
	public void onGetResult(Object obj, int iError) {
		super.onGetResult(obj, iError);
		System.out.println("回复内容列表json:" + obj);
		String _result = obj.toString();
		// The string "null" is treated like no result, so nothing is parsed or posted.
		if (_result != null && !(_result.equals("null"))) {
			try {
				JSONObject jsonObject = new JSONObject(_result);
				String data = jsonObject.getString("data");
				// lastPage is read before the array is parsed, so it is updated even when an
				// element fails to parse.
				lastpage = jsonObject.getString("lastPage");
				JSONArray jsonArray = new JSONArray(data);
				for (int i = 0; i < jsonArray.length(); i++) {
					// Each element needs all eight keys read below; a missing key throws and drops
					// the whole page, including elements already added to beans.
					JSONObject temp = (JSONObject) jsonArray.get(i);
					ContactMessage bean = new ContactMessage();
					bean.setAvatar(temp.getString("avatar"));
					bean.setNickname(temp.getString("nickname"));
					bean.setId(temp.getString("id"));
					bean.setFullpath(temp.getString("fullpath"));
					bean.setContent(temp.getString("content"));
					bean.setThumb_avatar(temp.getString("thumb_avatar"));
					bean.setTime(temp.getString("time"));
					bean.setUid(temp.getString("uid"));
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
		// Pull-to-refresh only stamps the refresh time and closes the header; it does not request
		// new data.
		mListView.setRefreshTime(new Date());
		mListView.stopRefresh();

	}

	@Override
	public void onLoadMore() {
		super.onLoadMore();
		// Example: after a response with lastPage "1", currentPage goes from 1 to 2 and page 2 is
		// fetched, appended to beans and shown with the earlier pages; with "0" the toast appears
		// and loading stops.
		if (lastpage == null) {
			mListView.stopLoadMore();
		} else if (!lastpage.equals("0")) {
			currentPage++;
			sendRequest();
		} else {
			Toast.makeText(ContactTActivity.this, "当前已是最后一页", Toast.LENGTH_SHORT).show();
			mListView.stopLoadMore();
			mListView.stopRefresh();
		}

	}
}
