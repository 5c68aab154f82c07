/*
 * Shows the conversation between a patient and one doctor for the info_id passed in the launching
 * intent, and lets the patient send a text or picture reply. The sendType field decides both what
 * sendRequest builds and how onGetResult reads the answer: 1 fetches a page of contact records and
 * 2 posts a text reply through NetWorkTask. Pictures take a separate path. The camera or gallery
 * result sets picPath, and myHandler message 1 starts sendPicRequest, whose multipart POST reports
 * back through myHandler messages 2 to 5. After a successful send, sendType is set back to 1,
 * currentPage to 1 and isClear to true, and the records are requested again.
 */
package com.obnovan.wzt.patient.main.example;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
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
import com.obnovan.wzt.patient.custom.view.LoadingProgressDialog;
import com.obnovan.wzt.patient.custom.view.PicPopupWindow;
import com.obnovan.wzt.patient.custom.view.listview.XListView;
import com.obnovan.wzt.patient.getui.DBHepler;
import com.obnovan.wzt.patient.getui.bean.RedPointMessageEvent;
import com.obnovan.wzt.patient.http.NetWorkTask;
import com.obnovan.wzt.patient.http.bean.Params;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.BaseInterface;
import com.obnovan.wzt.patient.main.example.adapter.ConnectionAdapter;
import com.obnovan.wzt.patient.main.example.model.ConnectionResInfo;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;
import com.obnovan.wzt.patient.tool.ImgHelper;
import com.obnovan.wzt.patient.tool.Util;
import com.obnovan.wzt.patient.tool.cache.ImageCallbackListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已废弃
 */
@Deprecated
public class ConnectionActivity extends BaseActivity implements
		BaseInterface {
	/**
	 * Created in onCreate before cacelRedPoint runs, which passes it to DBHepler.
	 */
	private DbUtils db;
	private static final String TAG = "ConnectionActivity";
	private ImageView addPic;
	/**
	 * Page number sent with record requests. Each successful send sets it back to 1, and onLoad
	 * raises it.
	 */
	private int currentPage = 1;
	/**
	 * Copied from each record response. onLoad asks for another page only while it equals
	 * Constant.NOT_LAST_PAGE.
	 */
	private String lastPage = "0";
	private LoadingProgressDialog dialog;
	private Intent intent;
	/**
	 * Local path of the picture taken or chosen. sendPicRequest uploads only when it is not blank,
	 * and handler message 2 clears it.
	 */
	private String picPath;
	private String patientId;
	private String doctorId;
	private String info_id;
	private String doctor_phone;
	private String nicknamee;
	private HeadNavigation head_navigation;
	private CustomEditText mEditText;
	private TextView send;
	/**
	 * Handles the picture menu choices. Request codes 1 (camera) and 2 (gallery) are matched again
	 * in onActivityResult.
	 */
	PicPopListeren listeren = new PicPopListeren() {

		@Override
		public void takePic() {

			// The camera opens only when Util.isEnvironment returns true; otherwise the tap starts
			// nothing.
			if (Util.isEnvironment(ConnectionActivity.this)) {
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, 1);
			}
		}

		@Override
		public void selectPic() {
			// 相册选图

			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			startActivityForResult(intent, 2);

		}

	};
	/**
	 * Turns upload outcomes into UI work: 1 starts the picture upload, 2 is success and reloads
	 * page 1, and 3 to 5 each show a toast for one failure case.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				sendType = 2;
				sendPicRequest();
				break;

			case 2:
				// Same reset as a text reply in onGetResult: record mode, page 1, and isClear set
				// so the adapter is emptied when that response is handled.
				Toast.makeText(ConnectionActivity.this, "发送成功", 500).show();
				picPath = null;
				sendType = 1;
				currentPage = 1;
				sendRequest();
				isClear = true;
				break;

			case 3:
				Toast.makeText(ConnectionActivity.this, "发送失败", 500).show();
				break;
				
			case 4:
				Toast.makeText(ConnectionActivity.this, "发送成功,但图片发表失败", 500)
				.show();
				break;
				
				case 5:
					Toast.makeText(ConnectionActivity.this, "数据不完整发送失败", 500)
					.show();
					break;
			default:
				break;
			}

		}

	};
	private ConnectionAdapter adapter;
	private XListView mListView;
	/**
	 * 1 means load contact records and 2 means post a text reply. Both sendRequest and onGetResult
	 * read it, so it must still hold the request's mode when the result is handled.
	 */
	private int sendType = 1;
	/**
	 * When true, the next record response empties the adapter before its data is added. onLoad
	 * sets it back to false.
	 */
	private boolean isClear = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tender_connection);
		mContext = this;
		if(db==null){
			db = DbUtils.create(this);
		}
		// initView must run first: it reads doctorId, info_id and the other extras and finds the
		// views that the list setup, the listeners, the first request and cacelRedPoint use.
		initView();
		initListView(false);
		setListener();
		// sendType is still 1 here, so this loads page 1 of the contact records.
		sendRequest();
		cacelRedPoint();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Repeats the read marking when the screen is left.
		cacelRedPoint();
	};
	/** 取消消息 */
	private void cacelRedPoint() {
		// Marks this doctor's messages for info_id as read in the local database, then posts
		// RedPointMessageEvent(true) on the default EventBus.
		DBHepler.setMesIsReadForDoctor(info_id,doctorId,db);
		EventBus.getDefault().post(new RedPointMessageEvent(true));
	}

	/**
	 * 图片发送
	 */
	private void sendPicRequest() {
		// The dialog is shown before the path check and is cancelled in each branch: on a server
		// reply, on HTTP failure and when picPath is blank.
		dialog = new LoadingProgressDialog(mContext);
		dialog.show();
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("token", token);
		params.addBodyParameter("reply_uid", doctorId);
		params.addBodyParameter("info_id", info_id);
		
		if (Util.isNotBlank(picPath)) {
			params.addBodyParameter("pic", new File(picPath));
			HttpUtils http = new HttpUtils();
			http.send(
					HttpRequest.HttpMethod.POST,
					Constant.url + Constant.replay,
					params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if(dialog!=null){
								dialog.cancel();
							}
							// 解析Json
							JSONObject json;
							try {
								json = new JSONObject(responseInfo.result
										.toString());
								String msg = json.getString("msg");
								// 成功
								if (msg.equals("2")) {
									myHandler.sendEmptyMessage(2);
								}
								// 失败提示
								else if (msg.equals("103")) {
									myHandler.sendEmptyMessage(3);
								}
								//数据不完整
								else if(msg.equals("101")){
									myHandler.sendEmptyMessage(5);
								}
								//文字发送成功但图片发送失败
								else if(msg.equals("117")){
									myHandler.sendEmptyMessage(4);
								}
								// 其它操作失败
								else {
									myHandler.sendEmptyMessage(3);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								myHandler.sendEmptyMessage(3);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							dialog.cancel();
							myHandler.sendEmptyMessage(3);
						}
					});
		} else {
			dialog.cancel();
			Toast.makeText(mContext, "图片获取失败", Toast.LENGTH_SHORT).show();
		}

	}

	private void initView() {
		// 接受信息

		patientId = getIntent().getStringExtra("patientId");
		// The info id is read under the key info_Id, with a capital I.
		info_id = getIntent().getStringExtra("info_Id");
		doctorId = getIntent().getStringExtra("doctorId");
		nicknamee = getIntent().getStringExtra("nickname");
		doctor_phone = getIntent().getStringExtra("doctor_phone");

		head_navigation = (HeadNavigation) findViewById(R.id.tender_connection_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		// 设置拨打电话的图标
		head_navigation.setRightImageResource(R.drawable.ico_phone);
		head_navigation.setText("联系TA");

		mEditText = (CustomEditText) findViewById(R.id.tender_connection_edit);
		send = (TextView) findViewById(R.id.tender_connection_send);
		addPic = (ImageView) findViewById(R.id.tender_connection_add_pic);

	}

	private void setListener() {
		// 打电话监听
		head_navigation.getRightIv().setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// ACTION_DIAL opens the dialer with the doctor's number filled in; the
						// call itself is not placed.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:" + doctor_phone));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});

		// 返回键监听
		head_navigation.setOnClickListener(new View.OnClickListener() {

			// This listener is set on the whole navigation bar: a tap hides the keyboard and
			// closes the screen.
			@Override
			public void onClick(View v) {
				Util.hideSoftInputFromWindow(ConnectionActivity.this);
				finish();
			}
		});
		// 照片上传
		addPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.hideSoftInputFromWindow(ConnectionActivity.this);
				PicPopupWindow menuWindow = new PicPopupWindow(
						ConnectionActivity.this, null, listeren);
				menuWindow.showAtLocation((View) findViewById(R.id.tender_connection_layout),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		// 文字上传
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 判断上传的信息是否存在
				if (Util.isNotBlank(mEditText.getEditableText().toString())) {
					// sendRequest reads the edit text while it builds its parameters, so the field
					// is cleared only after that call.
					sendType = 2;
					sendRequest();
					mEditText.setText("");
					}
				 else {
					Toast.makeText(mContext, "发送消息不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void initListView(boolean isUpPull) {
		mListView = (XListView) findViewById(R.id.tender_connection_listview);
		mListView.setXListViewListener(this);
		// onCreate passes false, so load-more starts disabled.
		mListView.setPullLoadEnable(isUpPull);
		adapter = new ConnectionAdapter(uid, this.mContext,
				new ImageCallbackListener() {

					@Override
					public void imageLoaded(Bitmap bitmap, Object tag) {
						// findViewWithTag returns null when no view in the list carries the tag,
						// hence the check. Both branches below set the same rounded bitmap.
						if (tag != null) {
							ImageView imageView = (ImageView) mListView
									.findViewWithTag(tag);
							if (tag != null && imageView != null) {
								if (Util.isNumeric(tag.toString().substring(0, 1))) {
									imageView.setImageBitmap(ImgHelper
											.toRoundBitmap(bitmap));
								} else {
									imageView.setImageBitmap(ImgHelper
											.toRoundBitmap(bitmap));
								}
							}
						}
					}
				});
		mListView.setAdapter(adapter);
	}

	@Override
	public void sendRequest() {
		// Stays null if sendType is neither 1 nor 2.
		String url = null;
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("uid", uid);
		requestParams.put("token", token);
		requestParams.put("info_id", info_id);

		switch (sendType) {
		case 1:
			// Record mode sends both party ids and the page number to the contactRecord endpoint.
			requestParams.put("patientId", patientId);
			requestParams.put("doctorId", doctorId);
			requestParams.put("currentPage", currentPage + "");
			url = Constant.url + Constant.contactRecord;
			break;

		case 2:
			// Text mode posts the edit text as message, with the doctor as reply_uid, to the same
			// replay endpoint the picture upload uses.
			requestParams.put("reply_uid", doctorId);
			requestParams.put("message", mEditText.getText().toString());
			url = Constant.url + Constant.replay;
			break;

		default:
			break;
		}

		Params params = new Params();
		params.isShowProgress = true;
		// The listener is this activity, whose onGetResult below handles the response.
		params.listener = this;
		params.url = url;
		params.params = requestParams;
		new NetWorkTask().executeProxy(params);

	}

	@Override
	public void onGetResult(Object result, int iError) {
		super.onGetResult(result, iError);
		// Null results are ignored. For other results, sendType chooses between parsing records
		// and treating the result as a sent reply.
		if (result != null) {
			switch (sendType) {
			case 1:
				ConnectionResInfo resInfo = DataHelper.getInstance()
						.parserJsonToObj(result, ConnectionResInfo.class);
				if (resInfo != null && resInfo.getData() != null) {
					lastPage = resInfo.getLastPage();
					if (isClear) {
						adapter.clearData();
					}
					adapter.setList(resInfo.getData());
					adapter.notifyDataSetChanged();
					// Jumps to the end of the list after new data is set.
					mListView.setSelection(adapter.getCount());
				}

				break;

			case 2:
				// 初始化参数，刷新
				sendType = 1;
				currentPage = 1;
				sendRequest();
				isClear = true;
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		Log.i(TAG, "刷新最新");
		// Both pull directions run the same onLoad after a one-second delay posted on mHandler.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		super.onLoadMore();
		Log.i(TAG, "加载更多");
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 1000);
	}

	private void onLoad() {
		isClear = false;
		sendType = 1;
		// Example: after a record response sets lastPage to NOT_LAST_PAGE on page 1, a pull raises
		// currentPage to 2 and requests it, with isClear false so the adapter is not cleared
		// first. Any other lastPage only shows a toast.
		if (Constant.NOT_LAST_PAGE.equals(lastPage)) {
			currentPage += 1;
			sendRequest();
		} else {
			Toast.makeText(mContext, "已是最新内容", Toast.LENGTH_SHORT).show();
		}
		// Both pull indicators are stopped, whichever direction started the load.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(new Date());
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK change nothing. Request code 1 (camera) and code 2
		// (gallery) each resolve a file path into picPath and queue handler message 1, which
		// starts the upload.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {

				Bundle bundle = data.getExtras();
				picPath = Util.getTaskPictrue(this, bundle);
				myHandler.sendEmptyMessage(1);
			} else if (requestCode == 2) {
				Uri selectedImage = data.getData();
				picPath = Util.getSelectPictrue(
						mContext, selectedImage);
				myHandler.sendEmptyMessage(1);
			}

		}
	}
}
