/*
 * Shows the full text and publication time of one system notice. onCreate binds the views, reads
 * the notice id and title from the intent extras and posts the getNotice request through
 * BasicAsyncTask. The listener stores the raw reply in the result field and sends message 1 to
 * mHandler. The handler parses the JSON and fills the two text views, but only when msg is "2".
 * The back arrow finishes the activity.
 */
package com.obnovan.wzt.patient.main.me.about;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.me.account.model.SystemNoticeResInfo;
import com.obnovan.wzt.patient.tool.Constant;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息详情
 */
public class About_System_Notify_Details_Activity extends BaseActivity {
	private ImageView navi_back;
	private TextView navi_title;
	private TextView tvContent,tvPubTime;
	private BasicAsyncTask asyTask;
	/**
	 * Notice id taken from the "id" extra and sent as the id parameter of getNotice.
	 */
	private String id;
	/**
	 * Hands the raw reply from the listener to mHandler. The listener assigns it before sending
	 * message 1, so the handler always reads the current reply.
	 */
	protected String result ;
	protected SystemNoticeResInfo systemNoticeResInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_system_notify_details);
		initView();
		initData();
		initEvent();
	}
	
	private void initView() {
		navi_title = (TextView) findViewById(R.id.navi_title);
		navi_back = (ImageView) findViewById(R.id.navi_back);
		navi_back.setImageResource(R.drawable.back);
		tvContent=(TextView) findViewById(R.id.tvContent);
		tvPubTime=(TextView) findViewById(R.id.tvPubTime);
	}

	private void initData() {
		// The starting intent must carry extras holding both "id" and "title".
		id=getIntent().getExtras().getString("id");
		String title = getIntent().getExtras().getString("title");
		getIntent().getExtras().getString("name");
		navi_title.setText(title);
		// The request is built only after id has been read, because id is one of its parameters.
		system_notify_details();
	}
	
	/*** 系统消息详情接口****/
	private void system_notify_details() {
		String url = Constant.url+"/apibase/getNotice";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("token",token));
		params.add(new BasicNameValuePair("id", id));
		// The last argument, "getNotice", comes back as notifyType in serverResult, which filters
		// on it.
		asyTask=new BasicAsyncTask(About_System_Notify_Details_Activity.this, url, params, listeren, "getNotice");
		System.out.println("参数: uid=" + uid + ", id=" + id);
		asyTask.execute();
	}
	
	BasicTaskListeren listeren = new BasicTaskListeren(){
		@Override
		public void serverResult(String result, String notifyType) {
			System.out.println("getNotice---" + result);
			// Replies with any other tag are ignored, and the views keep their layout text.
			if(notifyType.equals("getNotice")){
				About_System_Notify_Details_Activity.this.result =result;
				mHandler.sendEmptyMessage(1);
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//系统信息详情接口
				try{
					JSONObject jsonObject = new JSONObject(result);
					// "2" is the success code. For any other code the content and time stay unset.
					if(jsonObject.getString("msg").equals("2")){
						// data is read as a string and parsed again. This accepts both a nested
						// object and a JSON-encoded string.
						JSONObject dataObject = new JSONObject(jsonObject.getString("data")); 
						String content=dataObject.getString("content");
						String pubtime=dataObject.getString("pubtime");
						tvContent.setText(content);
						tvPubTime.setText(pubtime);
					}
				}catch(JSONException e){
						// Malformed replies are only logged, and the screen stays as it was.
						e.printStackTrace();
					}
			}
		}
	};
	
	private void initEvent() {
		navi_back.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				About_System_Notify_Details_Activity.this.finish();
			}
		});
	}
	
}
