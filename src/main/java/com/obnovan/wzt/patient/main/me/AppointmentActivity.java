/*
 * Shows the patient's appointments in a pull-to-refresh list loaded from the server's visit-list
 * endpoint, filtered by an optional name typed in the search box and by a status picked from a
 * drop-down popup. Resume, Enter in the search box, a popup choice, pull-down refresh and
 * load-more all go through sendRequest. sendRequest reads the shared currentPage, the search text
 * and the status label, then posts them. On success the response replaces dataList, which the
 * inner adapter renders, and the response's lastPage decides whether load-more sends another
 * request.
 */
package com.obnovan.wzt.patient.main.me;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.obnovan.wzt.patient.Logg;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.custom.view.LoadingProgressDialog;
import com.obnovan.wzt.patient.custom.view.listview.XListView;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.example.model.AppointmentInfo;
import com.obnovan.wzt.patient.main.example.model.AppointmentListResInfo;
import com.obnovan.wzt.patient.main.example.widget.CircleImageView;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;
import com.obnovan.wzt.patient.tool.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * @des
 *      我的预约----列表
 */
public class AppointmentActivity extends BaseActivity implements OnClickListener{

	private static final String TAG = "AppointmentActivity";
	/**
	 * Holds the chosen status label; its text is the filter state, compared by sendRequest against
	 * string resources and by updatePopupSelectStatus against the popup entries.
	 */
	TextView searchRengeTxt;
	CustomEditText searchEdit;
	XListView listView;
	PopupWindow rengePopop;
	BitmapUtils imageLoader;
	ViewGroup listLayout;
	/**
	 * The adapter reads dataList directly and is attached to the list on the first response that
	 * reaches the parsing step.
	 */
	AppointAdapter adapter=new AppointAdapter();
	List<AppointmentInfo> dataList=new ArrayList<AppointmentInfo>();
	HttpUtils httpUtils;
	/**
	 * Page number sent to the server; set to 1 by a new search, filter change or refresh, and
	 * incremented by load-more.
	 */
	int currentPage=1;
	/**
	 * Copied from each successful response; load-more requests another page only while it equals
	 * Constant.NOT_LAST_PAGE.
	 */
	String lastPage="0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_appointment);

		searchRengeTxt=(TextView)findViewById(R.id.search_renge);
		searchEdit=(CustomEditText)findViewById(R.id.search);
		listView=(XListView)findViewById(R.id.listview);
		// The activity is the list's listener, so pull gestures reach onRefresh and onLoadMore
		// below.
		listView.setXListViewListener(this);
		imageLoader=new BitmapUtils(this);
		// The same head image is used while loading and on failure, so an avatar slot is never
		// blank.
		imageLoader.configDefaultLoadingImage(R.drawable.no_net_head);
		imageLoader.configDefaultLoadFailedImage(R.drawable.no_net_head);
		httpUtils=new HttpUtils();

		initPopup();

		currentPage=1;

		searchEdit.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-up of Enter searches, so one press sends one request; returning
				// false still lets the edit text handle the key.
				if(keyCode==KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_UP){
					Util.hideSoftInputFromWindow(AppointmentActivity.this);
					currentPage=1;
					sendRequest(true);
				}
				return false;
			}
		});
		
		//默认焦点问题	
		findViewById(R.id.navi_title).setFocusableInTouchMode(true);
		findViewById(R.id.navi_title).requestFocus();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloads on every resume, including the first one after onCreate, using currentPage as it
		// stands, since it is not reset here.
		sendRequest(true);
	}

	void initPopup(){
		// Each TextView child of list_layout becomes a status option whose visible text is copied
		// into searchRengeTxt, the value sendRequest maps to a type.
		View view=(ViewGroup)getLayoutInflater().inflate(R.layout.popup_order_search_renge, null);
		listLayout=(ViewGroup)view.findViewById(R.id.list_layout);
		for (int i = 0; i < listLayout.getChildCount(); i++) {
			View v=listLayout.getChildAt(i);
			if (v instanceof TextView) {
				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(rengePopop!=null && rengePopop.isShowing()){
							rengePopop.dismiss();
						}
						String renge=((TextView)v).getText().toString();
						searchRengeTxt.setText(renge);
						currentPage=1;
						sendRequest(true);
					}
				});
			}
		}		

		// Focusable, outside-touchable and given a background drawable, so a touch outside the
		// popup or Back dismisses it.
		rengePopop=new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, false);
		rengePopop.setAnimationStyle(R.style.AnimPopwin);
		rengePopop.setBackgroundDrawable(new BitmapDrawable());
		rengePopop.setOutsideTouchable(true);
		rengePopop.setFocusable(true);
	}

	/**
	 * Selects only the popup option whose text equals the current label and clears every other
	 * one; called right after the popup is shown.
	 */
	private void updatePopupSelectStatus() {
		if (listLayout!=null) {
			String rengeText=searchRengeTxt.getText().toString();
			for (int i = 0; i < listLayout.getChildCount(); i++) {
				View v=listLayout.getChildAt(i);
				if (v instanceof TextView) {
					String txt=((TextView)v).getText().toString();
					v.setSelected(rengeText.equals(txt));
				}
			}
		}
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		Logg.d("onRefresh()...");
		currentPage=1;
		// Refresh restarts at page 1 without the loading dialog; the response handler stops the
		// refresh indicator.
		sendRequest(false);
	}

	@Override
	public void onLoadMore() {
		super.onLoadMore();
		Logg.d("onLoadMore()...");
		// Another page is requested only while the last response flagged more pages; otherwise no
		// request will stop the indicators, so they are stopped here.
		if(Constant.NOT_LAST_PAGE.equals(lastPage)){
			currentPage++;
			sendRequest(false);
		}else {
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_left:
			Util.hideSoftInputFromWindow(this);
			finish();
			break;
		case R.id.search_renge:
			if (rengePopop!=null) {
				if(rengePopop.isShowing()){
					rengePopop.dismiss();
				}else{
					// Drops down 20 pixels below the search box, then highlights the option
					// matching the current label.
					rengePopop.showAsDropDown(searchEdit,0,20);
					updatePopupSelectStatus();
				}
			}
			break;
		
		default:
			break;
		}
	}

	/**
	 * Posts uid, token, currentPage, an optional name and an optional type; showLoading is true
	 * for resume and user searches and false for refresh and load-more. requestedPage keeps the
	 * page this call asked for, so the failure handler can tell whether currentPage has moved on
	 * since.
	 */
	public void sendRequest(final boolean showLoading){
		final int requestedPage=currentPage;
		final RequestParams params = new RequestParams();  
		params.addBodyParameter("uid",uid);
		params.addBodyParameter("token", token);
		params.addBodyParameter("currentPage",String.valueOf(currentPage));
		String searchMix=searchEdit.getText().toString();
		// Blank search text adds no name parameter, so results are not filtered by name.
		if(!TextUtils.isEmpty(searchMix)){
			params.addBodyParameter("name", searchMix);
		}
		// The trimmed label is matched against three status strings; any other label adds no type
		// parameter.
		String rengeText=searchRengeTxt.getText().toString().trim();
		if(getString(R.string.appointment_status_success).equals(rengeText)){
			params.addBodyParameter("type", "1");//约诊预约
		}else if(getString(R.string.appointment_status_complete).equals(rengeText)){
			params.addBodyParameter("type", "2");//就诊完成
		}else if(getString(R.string.appointment_status_canceled).equals(rengeText)){
			params.addBodyParameter("type", "-1");//约诊取消
		}
		final String url = Constant.url+"/Patient/getMyVisitList";
		// A new dialog is made for each request; it is shown only when showLoading is true, and
		// both callbacks dismiss it.
		final LoadingProgressDialog loading=new LoadingProgressDialog(this);
		if(showLoading)loading.show();
		httpUtils.send(HttpMethod.POST,url,params,
			    new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String response) {
				// A failed load-more leaves the page number where it was, so the same page is asked for again.
				if(!showLoading && requestedPage>1 && currentPage==requestedPage){
					currentPage=requestedPage-1;
				}
				// Posted through the list so that the dialog, the list and the toast are all
				// updated together from the view's queue.
				listView.postDelayed(new Runnable() {

					@Override
					public void run() {
						loading.dismiss();
						adapter.notifyDataSetChanged();
						listView.stopRefresh();
						listView.stopLoadMore();
						Toast.makeText(AppointmentActivity.this, "无法连接网络，点击重新加载", Toast.LENGTH_SHORT).show();
					}
				}, 0);
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				loading.dismiss();
				String response=result.result;
				Logg.d("url:"+url+" "+params.toString());
				Logg.i("result: "+response.toString());
				// The indicators stop one second after the data update below.
				listView.postDelayed(new Runnable() {

					@Override
					public void run() {
						listView.stopRefresh();
						listView.stopLoadMore();
						listView.setRefreshTime(new Date());
					}
				}, 1000);
				try {
					AppointmentListResInfo resultInfo=DataHelper.getInstance().parserJsonToObj(response, AppointmentListResInfo.class);
					if(resultInfo!=null){
						// Only status "1" together with the success message updates lastPage and
						// the rows; any other reply keeps the old rows and just redraws them.
						if("1".equals(resultInfo.getStatus())&&Constant.SUCCESS.equals(resultInfo.getMsg())){
							lastPage=resultInfo.getLastPage();
							// Each successful response replaces the rows instead of appending to
							// them, so the list holds only the latest page's data.
							dataList.clear();
							dataList.addAll(resultInfo.getData());
							// Orders rows by getVisitData in ascending natural order.
							Collections.sort(dataList, new Comparator<AppointmentInfo>() {
								
								@Override
								public int compare(AppointmentInfo lhs, AppointmentInfo rhs) {
									return lhs.getVisitData().compareTo(rhs.getVisitData());
								}
							});
						}
					}					
					// Later responses only notify the adapter that is already attached.
					if(listView.getAdapter()==null){
						listView.setAdapter(adapter);
					}else {
						adapter.notifyDataSetChanged();
					}
					// Load-more is enabled only when rows exist and the server reported more
					// pages; an empty list disables it whatever lastPage says.
					listView.setPullLoadEnable(dataList.size()>0?Constant.NOT_LAST_PAGE.equals(lastPage):false);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(AppointmentActivity.this, "无法连接网络，点击重新加载", Toast.LENGTH_SHORT).show();
				}
			}
		
		});
	}
		
	/**
	 * Renders dataList; each row reuses its child views through a ViewHolder stored as the view's
	 * tag.
	 */
	class AppointAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.list_item_appointment, null);
				holder=new ViewHolder();
				holder.headImg=(CircleImageView)convertView.findViewById(R.id.icon);
				holder.orderNum=(TextView)convertView.findViewById(R.id.order_num);
				holder.orderStaus=(ImageView)convertView.findViewById(R.id.order_status);
				holder.name=(TextView)convertView.findViewById(R.id.name);
				holder.job_title=(TextView)convertView.findViewById(R.id.job_title);
				holder.hospital=(TextView)convertView.findViewById(R.id.hospital);
				holder.major=(TextView)convertView.findViewById(R.id.major);
				holder.time=(TextView)convertView.findViewById(R.id.time);
				holder.address=(TextView)convertView.findViewById(R.id.address);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder)convertView.getTag();
			}
			final AppointmentInfo data=dataList.get(position);
			if(data != null){
				holder.orderNum.setText("订单编号: "+data.getOrderid());
				holder.name.setText(data.getRealname());
				holder.job_title.setText(data.getTitle());
				holder.hospital.setText(data.getHospital());
				holder.major.setText(data.getMajor());
				holder.time.setText(data.getVisitData());
				holder.address.setText(data.getAddress());
				// These status codes match the type values that sendRequest sends for the three
				// filters.
				if("-1".equals(data.getStatus())){
					holder.orderStaus.setImageResource(R.drawable.ico_mark_canceled);
				}else if("2".equals(data.getStatus())){
					holder.orderStaus.setImageResource(R.drawable.ico_mark_see_doctor);
				}else if("1".equals(data.getStatus())){
					holder.orderStaus.setImageResource(R.drawable.ico_mark_success);
				}
				// An empty avatar URL sets the default head directly instead of calling the
				// loader.
				if(!TextUtils.isEmpty(data.getAvatar())){
					imageLoader.display(holder.headImg, data.getAvatar());
				}else {
					holder.headImg.setImageResource(R.drawable.no_net_head);
				}
				// The listener is set again on every bind, so a reused row opens the detail screen
				// for its current data, passed as the appointEntry extra.
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent=new Intent(AppointmentActivity.this,AppointmentDetailActivity.class);
						intent.putExtra("appointEntry", data);
						startActivity(intent);
					}
				});
			}
			
			return convertView;
		}
		class ViewHolder{
			CircleImageView headImg;
			ImageView orderStaus;
			TextView orderNum,name,job_title,hospital,major,time,address;
		}
	}
}
