/*
 * Lets the user write a suggestion, attach photos from the camera or the gallery, and post
 * everything as one multipart request to the community publish endpoint. The path list backs the
 * grid adapter and ends with an "add" sentinel. Tapping that last cell opens a picker popup whose
 * callbacks start the camera (request 1) or the gallery (request 2), and onActivityResult inserts
 * the returned path before the sentinel. saveDate reads uid and token from the user_info
 * preferences and uploads every entry except the sentinel with xUtils HttpUtils. It turns the
 * server's msg code into a handler message that shows a toast and, on success, closes the screen.
 */
package com.obnovan.wzt.patient.main.me.introduce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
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
import com.obnovan.wzt.patient.custom.view.LoadingProgressDialog;
import com.obnovan.wzt.patient.custom.view.PicPopupWindow;
import com.obnovan.wzt.patient.main.me.adapter.NoHttpImageAdapter;
import com.obnovan.wzt.patient.map.util.ToastUtil;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.Util;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechActivity extends Activity
{
	/**
	 * Both fields hold this activity so the anonymous callbacks below can pass it without
	 * qualifying this.
	 */
	private Activity activity=this;
	private Context context=this;
	private String picPath;
	private HeadNavigation head_navigation;
	private GridView gridview;
	private NoHttpImageAdapter adapter;
	/**
	 * Image file paths in the order added, always followed by the "add" entry once action has run.
	 */
	private ArrayList<String> list=new ArrayList<String>();
	private LoadingProgressDialog dialog;
	
	private Intent intent;
	private CustomEditText add_content;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any result other than RESULT_OK, such as a cancelled pick, leaves the list untouched.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == 1)
			{
				System.out.println("成功");
				Bundle bundle = data.getExtras();
				// The camera result arrives as an extras bundle, which Util.getTaskPictrue turns
				// into a path string.
				String picPath = Util.getTaskPictrue(this, bundle);
				System.out.println("picPath----" + picPath);
				if (list.size() > 0)
				{
					// The sentinel is taken off, the new path appended, and the sentinel put back,
					// so ["a","add"] becomes ["a","b","add"].
					list.remove(list.size() - 1);
					list.add(picPath);
					list.add("add");
				}
				myHandler.sendEmptyMessage(1);
				
			} else if (requestCode == 2)
			{
				// The gallery returns a content Uri, which Util.getSelectPictrue resolves into a
				// path string.
				Uri selectedImage = data.getData();
				String picPath = Util.getSelectPictrue(context, selectedImage);
				System.out.println("picPath----" + picPath);
				if (list.size() > 0)
				{
					list.remove(list.size() - 1);
					list.add(picPath);
					list.add("add");
				}
				myHandler.sendEmptyMessage(1);					
				
			}
		}
	}
	/**
	 * Created while the activity is constructed on the main thread, so messages sent from the
	 * upload callbacks are handled there and may touch views.
	 */
	Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				// Message 1 builds a new adapter over the same list so the grid shows the updated
				// paths.
				adapter = new NoHttpImageAdapter(activity, list);
				gridview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
				
			// Codes 2 to 5 each show a toast: 2 is success and also closes the screen, 3 is
			// failure, 4 means the text was sent but the pictures failed, and 5 means the data was
			// incomplete.
			case 2:
				Toast.makeText(SpeechActivity.this, "保存成功", 500).show();
				finish();
				break;
			case 3:
				Toast.makeText(SpeechActivity.this, "保存失败", 500).show();
				break;
			case 4:
				Toast.makeText(SpeechActivity.this, "发送成功,但图片发表失败", 500).show();
				break;
			case 5:
				Toast.makeText(SpeechActivity.this, "数据不完整发送失败", 500).show();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.speech);
		intent = getIntent();
		picPath=intent.getStringExtra("picPath");
		System.out.println("图片地址:"+picPath);	
		initView();
		listeren();
		// action needs gridview, so it must run after initView.
		action();
		// Giving the header title focus keeps the edit field from starting with focus.
		head_navigation.getText().setFocusableInTouchMode(true);
		head_navigation.getText().requestFocus();		

	}
	private void initView()
	{	
		head_navigation=(HeadNavigation)findViewById(R.id.speech_head_navigation);		
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("发表意见");
		head_navigation.setRightText("发表");
		gridview=(GridView)findViewById(R.id.speech_add_pic);
		add_content=(CustomEditText)findViewById(R.id.speech_add_content);
		add_content.setHint("请输入您对我们的建议");
	}
	
	private void listeren()
	{
		head_navigation.getBack().setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Util.hideSoftInputFromWindow(SpeechActivity.this);				
				finish();
			}
		});
		
		head_navigation.getRightText().setOnTouchListener(new OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
					switch (event.getAction())
					{
					case MotionEvent.ACTION_UP:
						// Saving happens on finger-up; returning true below keeps the gesture on
						// this view so that event arrives.
						saveDate();
						break;
					}
					return true;
			}
		});		
	}
	protected void saveDate()
	{	
		String content=add_content.getText().toString().trim();
		// Empty or whitespace-only text, which trim reduces to "", shows the hint as a toast and
		// sends nothing.
		if(TextUtils.isEmpty(content))
		{
			ToastUtil.show(this, "请输入您对我们的建议");			
		}
		else
		{
			dialog = new LoadingProgressDialog(context);
			dialog.show();
			SharedPreferences sharedPreferences = this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
			// Missing preference values come back as null and are added to the body as they are.
			final String uid=sharedPreferences.getString("uid", null);
			final String token=sharedPreferences.getString("token", null);
			
			RequestParams params = new RequestParams();
		    params.addBodyParameter("uid", uid);	        
	        params.addBodyParameter("content", content);
	        params.addBodyParameter("token", token);
	        
	        // 最后一项是"添加"占位,不上传
	        if(list!=null)
	        {
		        // The bound size()-1 skips the trailing sentinel: with ["a","b","add"] only
		        // indices 0 and 1 are attached.
		        for(int i=0;i<list.size()-1;i++)
		        {
		     		   params.addBodyParameter("pic+"+i+"[]",new File(list.get(i)));
		     		   System.out.println(list.get(i));
		        } 
	        }
	                      	      
	        HttpUtils http = new HttpUtils();
	        // The POST is asynchronous; the progress dialog stays up until one of the two
	        // callbacks cancels it.
	        http.send(HttpRequest.HttpMethod.POST,
	        		Constant.url+"/Community/publish",
	        		params,
	                new RequestCallBack<String>() 
	                {	                
		                    @Override
		                    public void onSuccess(ResponseInfo<String> responseInfo) 
		                    {	
		                    	if(dialog !=null){
			            			dialog.cancel();
			            		}
		                         System.out.println("responseInfo    "+responseInfo.result);
			     		         try {
									JSONObject jsonObject=new JSONObject(responseInfo.result.toString());
									   String msg=jsonObject.getString("msg");
									   // The msg field picks the message: "2" gives success, "101"
									   // incomplete data, "117" text sent without pictures, and
									   // "103" or any other value a failure.
									   if(msg.equals("2"))
									   {
										   myHandler.sendEmptyMessage(2);
									   }
									   else if(msg.equals("103"))
									   {
										   myHandler.sendEmptyMessage(3);
									   }
									   else if(msg.equals("101"))
									   {
										   myHandler.sendEmptyMessage(5);
									   }
									   else if(msg.equals("117"))
									   {
										   myHandler.sendEmptyMessage(4);
									   }
									   else
									   {
										   myHandler.sendEmptyMessage(3);
									   }
								} catch (JSONException e) {
									// A reply that is not JSON is logged and reported as a failure.
									e.printStackTrace();
									myHandler.sendEmptyMessage(3);
								}
		                    }
		                    @Override
		                    public void onFailure(HttpException error, String msg) 
		                    {			                    	 
		                    	if(dialog !=null){
			            			dialog.cancel();
			            		}
		                    	// A transport failure shows the same failure toast as a rejected
		                    	// post.
		                    	myHandler.sendEmptyMessage(3);
		                    }
	                }
	        );
		}		
	}
	/**
	 * Handed to PicPopupWindow, whose two buttons call these methods.
	 */
	PicPopListeren listeren=new PicPopListeren()
	{
		@Override
		public void takePic() {
			// The camera is opened only when Util.isEnvironment returns true; otherwise the tap
			// does nothing.
			if (Util.isEnvironment(context)) {
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, 1);
			}
		}
		@Override
		public void selectPic() {
			intent = new Intent(
					Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// Request code 2 selects the gallery branch of onActivityResult.
			startActivityForResult(intent,2);
		}
	};
	private void action()
	{
		 // A picPath extra, when given, is added before the placeholder, then the adapter is set up.
		 if(picPath!=null)
		 {
			 list.add(picPath);
		 }
		 list.add("add");
		 adapter = new NoHttpImageAdapter(activity, list);
		 gridview.setAdapter(adapter);
		 gridview.setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id)
				{
					// Only the last cell, which holds the sentinel, opens the picker; tapping an
					// attached image does nothing.
					if(position==list.size()-1)
					{
						// The keyboard is hidden first so it does not cover the bottom popup.
						Util.hideSoftInputFromWindow(SpeechActivity.this);						
						PicPopupWindow menuWindow = new PicPopupWindow(SpeechActivity.this, null, listeren);
						menuWindow.showAtLocation((View) findViewById(R.id.speech_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);							
					}						
				}
			 });
	}	
}
