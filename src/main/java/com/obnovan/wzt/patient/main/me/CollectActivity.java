/*
 * Shows the signed-in user's saved entries, fetched from the server, and lets the user select and
 * delete some of them. onCreate binds the views, attaches the touch listeners, then requests page
 * 1 using the uid and token from the "user_info" preferences. Each server reply reaches listeren,
 * which stores the raw text and a type tag in fields and posts message 1 to myHandler. The handler
 * parses the reply by its tag; for a list reply it posts message 2, which builds the adapter.
 * Manage mode is switched through the static CollectListAdapter.SELECT_STATE, and each item's
 * selection is kept on its model as the string "true" or "false".
 */
package com.obnovan.wzt.patient.main.me;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.main.me.adapter.CollectListAdapter;
import com.obnovan.wzt.patient.main.me.model.CollectModel;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.cache.ImageCallbackListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen holding the saved list, its manage-mode bottom bar and the request and reply handling for
 * listing and deleting.
 */
@Deprecated
public class CollectActivity extends Activity {
	private Context context=this;
	private HeadNavigation head_navigation;
	private ListView collect_list;
	/**
	 * Stays null until the first list reply is parsed; the manage toggle does nothing while it is
	 * null.
	 */
	private CollectListAdapter adapter=null;
	private TextView bottom_select;
	private TextView bottom_delete;
	private LinearLayout bottom_ll;
	/**
	 * Replaced wholesale by each list reply and shrunk in place after a successful delete.
	 */
	private List<CollectModel> list;
	/**
	 * Items marked "true" when delete was released; submitReport sends their mc values and the
	 * delete reply removes them from list.
	 */
	private List<CollectModel> subList;
	/**
	 * Last raw reply and its request tag, written by listeren and read later by myHandler, so a
	 * newer reply overwrites an unhandled one.
	 */
	private String result;
	private String typeBack;
	/**
	 * True while select-all is on; the select button's label and action follow it.
	 */
	private boolean flag=false;
	/**
	 * Set to false when a delete leaves the list empty.
	 */
	private boolean manageFlag=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.collect);
		 initView();
		 listeren();
		 action();
	}
	private void initView(){
		head_navigation=(HeadNavigation) findViewById(R.id.collect_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("我的收藏");
		head_navigation.setRightText("管理");
		collect_list=(ListView) findViewById(R.id.collect_list);
		bottom_ll=(LinearLayout) findViewById(R.id.collect_bottom_ll);
		bottom_select=(TextView) findViewById(R.id.collect_bottom_select);
		bottom_delete=(TextView) findViewById(R.id.collect_bottom_delete);
	}
	private void listeren(){
		//返回
		head_navigation.getBack().setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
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
		//管理
		head_navigation.getRightText().setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if(adapter==null){
						break;
					}
					// The current mode is read from the right-hand label, so that label doubles as
					// the mode state.
					if(head_navigation.getRightText().getText().toString().equals("管理")){
						head_navigation.setRightText("取消");
						// Entering manage mode clears every selection and resets select-all, so
						// each session starts with nothing chosen.
						CollectListAdapter.SELECT_STATE=400;
						for (int i = 0; i < list.size(); i++) {
							list.get(i).setIsSelect("false");
						}
						flag=false;
						bottom_select.setText("全选");
						adapter.notifyDataSetChanged();
						bottom_ll.setVisibility(View.VISIBLE);
					}else{
						// Leaving manage mode keeps the models' selection values, but the next
						// entry clears them again.
						CollectListAdapter.SELECT_STATE=404;
						head_navigation.setRightText("管理");
						adapter.notifyDataSetChanged();
						bottom_ll.setVisibility(View.GONE);
					}
					break;

				default:
					break;
				}
				return true;
			}
		});
		
		bottom_select.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The pressed background shows on touch down and the normal one returns on
					// release.
					bottom_select.setBackgroundDrawable(setTvBackground(R.drawable.bottom_cancl_pess));
					break;
				case MotionEvent.ACTION_UP:
					bottom_select.setBackgroundDrawable(setTvBackground(R.drawable.bottom_cancl));
					//全选
					if(!flag){
						for (int i = 0; i < list.size(); i++) {
							list.get(i).setIsSelect("true");
							System.out.println(list.get(i).getIsSelect());
						}
						flag=true;
						bottom_select.setText("取消全选");
					}else{
						for (int i = 0; i < list.size(); i++) {
							list.get(i).setIsSelect("false");
							System.out.println(list.get(i).getIsSelect());
						}
						flag=false;
						bottom_select.setText("全选");
					}
					adapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
				return true;
			}
		});
		bottom_delete.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					bottom_delete.setBackgroundDrawable(setTvBackground(R.drawable.bottom_delete_press));
					break;
				case MotionEvent.ACTION_UP:
					bottom_delete.setBackgroundDrawable(setTvBackground(R.drawable.bottom_delete));
					// Built fresh on each release, so it holds only the current selection.
					subList=new ArrayList<CollectModel>();
					for (int i = 0; i < list.size(); i++) {
						CollectModel model=list.get(i);
						String seleString=model.getIsSelect();
						System.out.println(seleString);
						if(seleString.equals("true")){
							subList.add(list.get(i));
						}
					}
					// Nothing is sent if no item was selected; see submitReport.
					submitReport();
					
					break;

				default:
					break;
				}
				return true;
			}
		});
	}
	private void action(){
		SharedPreferences preferences=getSharedPreferences("user_info", MODE_PRIVATE);
		// Both values are null if the preferences lack them, and are sent as they are.
		String uid=preferences.getString("uid", null);
		String token=preferences.getString("token", null);
		String url = Constant.url + "/patient/getcolllistNew";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("p", "1"));

		// The last argument is the tag that comes back as type in serverResult and picks the
		// handler branch.
		BasicAsyncTask asyTask = new BasicAsyncTask(context, url, params, listeren ,"getcolllistNew");
		asyTask.execute();
	}
	
	BasicTaskListeren listeren = new BasicTaskListeren() {

		@Override
		public void serverResult(String result, String type) {
			CollectActivity.this.result=result;
			typeBack=type;
			// myHandler is created with the activity, so parsing and view changes run on that
			// thread.
			myHandler.sendEmptyMessage(1);
		}
	};
	
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//列表
				if(typeBack.equals("getcolllistNew")){
					try {
						JSONObject object=new JSONObject(result);
						
						// Only msg "2" is treated as success; any other value leaves the screen
						// unchanged.
						if(object.getString("msg").equals("2")){
							String data=object.getString("data");
							// The data field is read as text and then parsed as an array.
							JSONArray array=new JSONArray(data);
							list=new ArrayList<CollectModel>();
							for (int i = 0; i < array.length(); i++) {
								// If any entry lacks one of these keys, getString throws and the
								// whole list is dropped in the catch below.
								JSONObject tempObject=(JSONObject) array.get(i);
								CollectModel model=new CollectModel();
								model.setUid(tempObject.getString("uid"));
								model.setMe_avatar(tempObject.getString("me_avatar"));
								model.setMe_thumb_avatar(tempObject.getString("me_thumb_avatar"));
								model.setDo_hospital(tempObject.getString("do_hospital"));
								model.setDo_major(tempObject.getString("do_major"));
								model.setDo_mobile(tempObject.getString("do_mobile"));
								model.setVisit_place(tempObject.getString("visit_place"));
								model.setMp_real_name(tempObject.getString("mp_real_name"));
								model.setMc(tempObject.getString("mc"));
								model.setAddtime(tempObject.getString("addtime"));
								model.setResid(tempObject.getString("resid"));
								model.setTy(tempObject.getString("ty"));
								list.add(model);
							}
							// The adapter is built in a second message, after list is complete.
							myHandler.sendEmptyMessage(2);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				//删除	
				}else if(typeBack.equals("delCollection")){
					// Stays null if the reply does not parse, and the "2" test then takes the
					// failure branch.
					String msgString=null;
					try {
						JSONObject object=new JSONObject(result);
						msgString=object.getString("msg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if("2".equals(msgString)){
						// Removes the same model objects that subList collected from list.
						list.removeAll(subList);
						if(list.size()==0){
							manageFlag=false;	
						}
						// The adapter is rebuilt with manage mode off and an image callback that
						// ignores loaded bitmaps.
						CollectListAdapter.SELECT_STATE=404;
						adapter=new CollectListAdapter(context,list,new ImageCallbackListener() {
							
							@Override
							public void imageLoaded(Bitmap bitmap, Object tag) {
								
							}
						});
						collect_list.setAdapter(adapter);
						Toast.makeText(CollectActivity.this, "提交成功", 500).show();
						head_navigation.setRightText("管理");
						bottom_ll.setVisibility(View.GONE);
					}else{
						Toast.makeText(CollectActivity.this, "删除失败", 500).show();
					}
				}
				
				break;

			case 2:
				// Loaded images are matched to rows by tag; a row that has no view with that tag
				// is skipped.
				adapter=new CollectListAdapter(context,list,new ImageCallbackListener() {
					
					@Override
					public void imageLoaded(Bitmap bitmap, Object tag) {
						ImageView view=(ImageView) collect_list.findViewWithTag(tag);
						if(view!=null){
							view.setImageBitmap(bitmap);
						}
					}
				});
				collect_list.setAdapter(adapter);
				break;
			default:
				break;
			}
		}
	};
	/** 
	 * 获得不同分辨率的Drawable
	 */
	public Drawable setTvBackground(int Drawable) {
		// Looks the drawable up by resource id in the base context's resources.
		Resources resources = this.getBaseContext().getResources();
		Drawable drawableNomal = resources.getDrawable(Drawable);
		return drawableNomal;
	}
	private void submitReport(){
		SharedPreferences preferences=getSharedPreferences("user_info", MODE_PRIVATE);
		String uid=preferences.getString("uid", null);
		String token=preferences.getString("token", null);
		
		String url = Constant.url + "/patient/delCollection";
		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("token", token));
		
		// Joins the mc of each selected item with commas; for mc values 12 and 15 this builds
		// "12,15," and the trim below leaves "12,15".
		String mc="";
		for (int i = 0; i < subList.size(); i++) {
			 mc=mc+subList.get(i).getMc()+",";
		}
		
		// With an empty selection no request is sent, so the list and the bottom bar stay as they
		// are.
		if(!subList.isEmpty()){
			//去掉末尾的逗号
			mc=mc.substring(0, mc.length()-1);
			params.add(new BasicNameValuePair("id", mc));
			
			
			BasicAsyncTask asyTask = new BasicAsyncTask(context, url, params, listeren ,"delCollection");
			asyTask.execute();
		}
	}
}
