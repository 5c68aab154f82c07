/*
 * Shows a banner carousel and three tiles, each opening TenderActivity with a different
 * searchType. onCreate builds the views and sends a POST for banner pictures. A successful reply
 * becomes one placeholder ImageView per picture, and these are handed to the pager adapter with
 * the parsed records. With more than one picture, a background thread sends the current page index
 * to viewHandler once a second, and the handler moves the pager on the main thread. Touching the
 * pager pauses that loop, and onDestroy interrupts it.
 */
package com.obnovan.wzt.patient.newest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.CustomViewPager;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.http.listener.OnResultListener;
import com.obnovan.wzt.patient.main.example.tabhost.TenderActivity;
import com.obnovan.wzt.patient.main.tabhost.MainActivity;
import com.obnovan.wzt.patient.newest.adapter.ViewPagerAdapter;
import com.obnovan.wzt.patient.newest.model.ActivePicInfo;
import com.obnovan.wzt.patient.newest.model.ActivePicResInfo;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.message.BasicNameValuePair;

public class Charging_For_Activity extends Activity implements
		View.OnClickListener, ViewPager.OnPageChangeListener, OnResultListener {

	private Intent intent;
	private LinearLayout haoyuan_ly, chuangwei_ly, wenyisheng_ly, wait_ly;

	private CustomViewPager mVp;
	/** * ViewPagerAdapter */
	private ViewPagerAdapter vpAdapter;
	/** * ViewPager pages */
	private ArrayList<View> views;
	/**
	 * Next page index to show; both the auto-scroll thread and onPageSelected on the main thread
	 * write it, hence the atomic type.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * Auto-scroll pause switch, set by the touch listener on the main thread and read by the loop
	 * thread, so it is volatile.
	 */
	private volatile boolean isContinue = true;
	/**
	 * Set in onDestroy so that a banner reply arriving later does not start a loop that nothing
	 * would interrupt.
	 */
	private boolean destroyed = false;
	/**
	 * Picture values taken from the server reply; initData appends to it, and an empty reply
	 * leaves a single "" entry.
	 */
	private List<String> list = new ArrayList<String>();
	 private BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charging_for);
		 // Failed loads fall back to the same charge_banner drawable that initData uses as the
		 // placeholder.
		 bitmapUtils = new BitmapUtils(this);
		 bitmapUtils.configDefaultLoadFailedImage(R.drawable.charge_banner);
		initView();
		initEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// Interrupting ends the while loop built in initViewPager; if the loop was never started,
		// it is null or not alive and nothing happens.
		if (loop != null && loop.isAlive()) {
			loop.interrupt();
		}
	}

	/**
	 * Advances the counter before the one-second pause, so the next message targets the following
	 * page: counter 0 shows page 0, becomes 1, sleeps, then page 1 is shown.
	 */
	private void whatOption() {
		what.incrementAndGet();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			// keep the interrupt so the auto-scroll loop can stop
			Thread.currentThread().interrupt();
		}
	}

	private void initEvent() {
		haoyuan_ly.setOnClickListener(this);
		chuangwei_ly.setOnClickListener(this);
		wenyisheng_ly.setOnClickListener(this);
		wait_ly.setOnClickListener(this);
	}

	/**
	 * 
	 * <p>
	 * Title: initView
	 * </p>
	 * <p>
	 * Description: 初始化控件
	 * </p>
	 */
	private void initView() {
		haoyuan_ly = (LinearLayout) findViewById(R.id.haoyuan_ly);
		chuangwei_ly = (LinearLayout) findViewById(R.id.chuangwei_ly);
		wenyisheng_ly = (LinearLayout) findViewById(R.id.wenyisheng_ly);
		wait_ly = (LinearLayout) findViewById(R.id.wait_ly);
		mVp = (CustomViewPager) findViewById(R.id.viewpager);
		// Loading starts here, but the pager gets its adapter only when the asynchronous reply
		// arrives.
		LoadImage();
	}


	/**
	 * Created with the activity on the main thread, so setCurrentItem runs on the UI thread;
	 * msg.what carries the page index sent by the loop.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mVp.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};
	private Thread loop;
	BasicTaskListeren listener = new BasicTaskListeren() {

		@Override
		public void serverResult(String result, String tag) {
			if (result == null) {// 网络错误的处理
			} else if (tag.equals("getAppPic")) {
				System.out.println("=====getAppPic===="+result);
			}
		}
	};
	private void sendquest() {
		String url = Constant.url + "/Public/getAppPic";
		List<BasicNameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("role", "1"));
		BasicAsyncTask asyTask = new BasicAsyncTask(this, url, params,
				listener, "getAppPic");
		asyTask.execute();

	}
	@Override
	public void onClick(View v) {
		// wait_ly is registered in initEvent but has no case here, so its click falls to default
		// and does nothing.
		switch (v.getId()) {
		case R.id.haoyuan_ly:
			intent = new Intent(Charging_For_Activity.this,
					TenderActivity.class);
			intent.putExtra("searchType", "1");
			startActivity(intent);
			break;
		case R.id.chuangwei_ly:
			intent = new Intent(Charging_For_Activity.this,
					TenderActivity.class);
			intent.putExtra("searchType", "2");
			startActivity(intent);
			break;
		case R.id.wenyisheng_ly:
			intent = new Intent(Charging_For_Activity.this,
					TenderActivity.class);
			intent.putExtra("searchType", "3");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}


	@Override
	public void onPageSelected(int arg0) {
		// Syncs the counter with a manual swipe so auto-scroll continues from there: swipe to page
		// 3 and the next tick sends 3, then 4.
		what.getAndSet(arg0);
	}

	/**
	 * 数据回调接口
	 */
	@Override
	public void onGetResult(Object result, int iError) {

	}

	/**
	 * Loads the banner pictures from the server.
	 */
	private void LoadImage() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("place", "2");
		utils.send(HttpRequest.HttpMethod.POST, Constant.url
				+ Constant.INDEX_IMAGE, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// Parsing runs only for a non-empty body, and records are used only when msg
				// equals "2" and data is non-null; any other outcome leaves the pager without an
				// adapter.
				if (arg0 != null && !TextUtils.isEmpty(arg0.result.toString())) {
					ActivePicResInfo resInfo = DataHelper.getInstance()
							.parserJsonToObj(arg0.result.toString(),
									ActivePicResInfo.class);
					if (resInfo != null && "2".equals(resInfo.getMsg())) {
						List<ActivePicInfo> data = resInfo.getData();
						if (data != null) {
							initData(data);
						}
					}
				}
			}
		});
	}

	/**
	 * 显示viewpager图片
	 */
	private void initData(List<ActivePicInfo> infos) {
		// Each record adds its pic to list; every ImageView starts with charge_banner, and the
		// adapter receives both the views and the records.
		for (ActivePicInfo activePicInfo : infos) {
			list.add(activePicInfo.getPic());
		}
		views = new ArrayList<View>();
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Guarantees at least one page; with one page, initViewPager disables paging and starts no
		// loop.
		if (list.isEmpty()) {
			list.add("");
		}
		for (int i = 0; i < list.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(mParams);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(R.drawable.charge_banner);
			views.add(iv);
		}
		initViewPager(infos);
	}

	private void initViewPager(List<ActivePicInfo> infos) {
		vpAdapter = new ViewPagerAdapter(this, bitmapUtils, views, infos);
		mVp.setAdapter(vpAdapter);
		mVp.setOnPageChangeListener(this);
		mVp.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN and MOVE pause auto-scroll; UP and every other action, such as cancel,
				// resume it. Returning false leaves the gesture to the pager itself.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				default:
					isContinue = true;
					break;
				}
				return false;
			}
		});
		// The thread is created only for two or more pages, and it is started only if the activity
		// has not been destroyed yet.
		if (views.size() > 1) {
			// auto-scroll the banner once per second while not touched
			loop = new Thread(new Runnable() {
				@Override
				public void run() {
					// The loop exits once onDestroy interrupts it, either here or during the sleep
					// in whatOption.
					while (!Thread.currentThread().isInterrupted()) {
						if (isContinue) {
							viewHandler.sendEmptyMessage(what.get());
							whatOption();
						}
					}
				}
			});
			if (list.size() > 1 && !destroyed) {
				loop.start();
			}
		}else{
			mVp.setPagingEnabled(false);
		}
	}
	
	/**
	 * Back presses are forwarded to the hosting parent activity, which must be a MainActivity or
	 * the cast fails.
	 */
	@Override
	public void onBackPressed() {
		((MainActivity)getParent()).onBackPressed();
	}
}
