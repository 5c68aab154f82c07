/*
 * Shows the free-consultation home tab: a banner carousel plus a department grid and a symptom
 * grid, each opening ConsulationActivity with a filter. Both grids are first filled from the local
 * xUtils database, then replaced by a POST to showAttention, whose results are written back to the
 * database on a worker thread. Banner pictures come from a second POST: initData builds one
 * ImageView per picture, and initViewPager starts a thread that moves the pager about once a
 * second, sharing the counter `what` with onPageSelected. Each onResume requests update info
 * through NetWorkTask; onGetResult may show an update dialog whose confirmation runs DownLoadApp,
 * which saves the APK and then launches the installer. Dialogs and back navigation go through the
 * hosting parent activity.
 */
package com.obnovan.wzt.patient.newest;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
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
import com.obnovan.wzt.patient.callback.DialogListeren;
import com.obnovan.wzt.patient.custom.view.CustomGridView;
import com.obnovan.wzt.patient.custom.view.CustomViewPager;
import com.obnovan.wzt.patient.custom.view.TipDialog;
import com.obnovan.wzt.patient.http.NetWorkTask;
import com.obnovan.wzt.patient.http.bean.Params;
import com.obnovan.wzt.patient.http.listener.OnResultListener;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.example.model.UpdateAppInfo;
import com.obnovan.wzt.patient.main.example.model.UpdateAppResInfo;
import com.obnovan.wzt.patient.main.example.tabhost.ConsulationActivity;
import com.obnovan.wzt.patient.main.me.adapter.MyUpdateDialog;
import com.obnovan.wzt.patient.main.setattention.model.AttentionDataMajorInfo;
import com.obnovan.wzt.patient.main.setattention.model.AttentionDataSymptomInfo;
import com.obnovan.wzt.patient.main.setattention.model.AttentionResultInfo;
import com.obnovan.wzt.patient.main.tabhost.MainActivity;
import com.obnovan.wzt.patient.newest.adapter.MajorAdapter;
import com.obnovan.wzt.patient.newest.adapter.SymptomAdapter;
import com.obnovan.wzt.patient.newest.adapter.ViewPagerAdapter;
import com.obnovan.wzt.patient.newest.model.ActivePicInfo;
import com.obnovan.wzt.patient.newest.model.ActivePicResInfo;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;
import com.obnovan.wzt.patient.tool.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class Free_Consultaion_Activity extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener,OnResultListener{

	private HttpUtils httpUtils;
	private BitmapUtils bitmapUtils;
	private CustomViewPager mVp;
	private TextView disAll_major,disAll_sytom;
	private GridView majorView,symptomView;
	/**
	 * Written by the pager's touch listener on the UI thread and read by the loop thread; false
	 * while a finger is down or moving, so auto-advance pauses during a drag.
	 */
	private boolean isContinue = true;
	/**
	 * Index of the next page to show. The loop thread increments it, and onPageSelected overwrites
	 * it after a manual swipe.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	private SymptomAdapter symptomAdapter;
	private MajorAdapter majorAdapter;
	private Intent intent;
	private ArrayList<View> views;
	private ViewPagerAdapter vpAdapter;
	private List<String> list = new ArrayList<String>();
	/**
	 * Replaced wholesale by the database query and by the server response. Item clicks index into
	 * whatever list is held here, so it must be the same list last handed to the adapter.
	 */
	private List<AttentionDataMajorInfo> majorList = new CopyOnWriteArrayList<AttentionDataMajorInfo>();
	private List<AttentionDataSymptomInfo> symptomList = new CopyOnWriteArrayList<AttentionDataSymptomInfo>();
	@SuppressLint("HandlerLeak")
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mVp.setCurrentItem(msg.what);
			super.handleMessage(msg);
		};
	};
	private Thread loop;
	MyUpdateDialog updateDialog = null;
	/** 下载路径 */
	private String mSavePath;
	private String link;
	/** 取消更新 */
	private boolean cancelUpdate = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_consultation);
		httpUtils = new HttpUtils();
		bitmapUtils = new BitmapUtils(this);;
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.free_banner);
		db = DbUtils.create(this);
		// initView must run first: initUI fills the adapters it creates, and initEvent attaches
		// listeners to its grids.
		initView();
		initUI();
		initEvent();
		LoadImage();
	}
	
	private void initView() {
		mVp = (CustomViewPager) findViewById(R.id.viewpager);
		disAll_major = (TextView) findViewById(R.id.disAll_major);
		disAll_sytom = (TextView) findViewById(R.id.disAll_sytom);
		majorView = (CustomGridView) findViewById(R.id.gv_major);
		symptomView = (CustomGridView) findViewById(R.id.gv_symptom);
		majorAdapter = new MajorAdapter(this, bitmapUtils, 1);;
		majorView.setAdapter(majorAdapter);

		symptomAdapter = new SymptomAdapter(this, 1);
		symptomView.setAdapter(symptomAdapter);
		disAll_major.setOnClickListener(this);
		disAll_sytom.setOnClickListener(this);
	}
	
	private void initUI() {
		try {
			// Cached rows are shown immediately, so the grids have content while the network
			// request is pending.
			majorList = db.findAll(Selector.from(AttentionDataMajorInfo.class));
			symptomList = db.findAll(Selector.from(AttentionDataSymptomInfo.class));
			if (majorList == null || majorList.isEmpty()) {
			}else {
				majorAdapter.setList(majorList);
				majorAdapter.notifyDataSetChanged();
			}
			if (symptomList == null || symptomList.isEmpty()) {
			}else {
				symptomAdapter.setList(symptomList);
				symptomAdapter.notifyDataSetChanged();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		String url = Constant.url+"/ConsultationAttention/showAttention";
		RequestParams params = new RequestParams();
		params.addBodyParameter("role", "1");;
		// A successful response replaces the cached lists; a failure leaves the database contents
		// on screen.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params , new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo.result!=null) {
					AttentionResultInfo resInfo = DataHelper.getInstance().parserJsonToObj(responseInfo.result, AttentionResultInfo.class);
					if (resInfo!=null) {
						majorList = resInfo.getData().getMajor();
						symptomList = resInfo.getData().getSymptom();
						majorAdapter.setList(majorList);
						majorAdapter.notifyDataSetChanged();
						symptomAdapter.setList(symptomList);
						symptomAdapter.notifyDataSetChanged();
						// Writes run off the UI thread; saveOrUpdate lets a repeated response
						// update existing rows by id instead of inserting duplicates.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									for(AttentionDataMajorInfo entity : majorList){
										db.saveOrUpdate(entity);
									}
									
									for(AttentionDataSymptomInfo entity : symptomList){
										db.saveOrUpdate(entity);
									}
									
								} catch (DbException e) {
									e.printStackTrace();
								}
								
							}
						}).start();
					}
				}
			}
		});
	}
	
	private void initEvent() {
		majorView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position maps directly into majorList, the list the adapter displays.
				AttentionDataMajorInfo entry = majorList.get(position);
				Intent intent = new Intent(Free_Consultaion_Activity.this, ConsulationActivity.class);
				intent.putExtra("majorId", entry.getId());
				// An empty symptomId with a department id makes the consultation list filter by
				// department only; the symptom handler below does the reverse.
				intent.putExtra("symptomId", "");
				intent.putExtra("filterName", entry.getName());
				startActivity(intent);
			}
		});
		
		symptomView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AttentionDataSymptomInfo entry = symptomList.get(position);
				Intent intent = new Intent(Free_Consultaion_Activity.this, ConsulationActivity.class);
				intent.putExtra("majorId", "");
				intent.putExtra("symptomId", entry.getId());
				intent.putExtra("filterName", entry.getName());
				startActivity(intent);
			}
		});
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this tab checks for updates again.
		sendRequest(Constant.UPDATE_APP);
	}
	
	/**
	 * 加载图片信息
	 */
	private void LoadImage() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("place", "1");
		// The raw callback makes result an Object, hence the toString calls; parsing proceeds only
		// when msg equals "2" and data is present.
		utils.send(HttpRequest.HttpMethod.POST, Constant.url+Constant.INDEX_IMAGE, params , new RequestCallBack() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Logg.e("image load failed...");
			}

			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result.toString())) {
					ActivePicResInfo resInfo = DataHelper.getInstance().parserJsonToObj(responseInfo.result.toString(), ActivePicResInfo.class);
					if (resInfo!=null && "2".equals(resInfo.getMsg())) {
						List<ActivePicInfo> data = resInfo.getData();
						if (data!=null) {
							initData(data);
						}
					}
				}
	
			}
		});
	}
	
	private void initData(List<ActivePicInfo> infos) {
		for (ActivePicInfo activePicInfo : infos) {
			// Entries with an empty pic are skipped. For example, three entries with one empty pic
			// give two pages, and the loop starts.
			if (!TextUtils.isEmpty(activePicInfo.getPic())) {
				list.add(activePicInfo.getPic());
			}
		}
		this.views = new ArrayList<View>();
		final LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// With no pictures, one empty entry is added, so the pager gets a single placeholder page
		// and paging is disabled in initViewPager.
		if (list.isEmpty()) {
			list.add("");
		}
		for (int i = 0; i < list.size(); i++) {
			final ImageView iv = new ImageView(this);
			iv.setLayoutParams(mParams);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			// Every page starts with the default banner; the pictures themselves are handed to
			// ViewPagerAdapter together with infos.
			iv.setImageResource(R.drawable.free_banner);
			views.add(iv);
		}
		initViewPager(infos); 
	}
	
	private void initViewPager(List<ActivePicInfo> infos) {
		this.vpAdapter = new ViewPagerAdapter(this, bitmapUtils, views, infos);
		mVp.setAdapter(vpAdapter);
		mVp.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the pager still receive the event and handle the swipe
				// itself.
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_DOWN:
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
		mVp.setOnPageChangeListener(this);
		// views was built one-to-one from list, so both size checks agree; the carousel runs only
		// with more than one page.
		if (views.size()>1) {
			loop = new Thread(new Runnable() {
				@Override
				public void run() {
					// While isContinue is true, each pass shows page `what`, then whatOption
					// increments it and sleeps one second. For example, `what` of 0 shows page 0
					// and becomes 1, then page 1 shows a second later.
					while (true) {
						if (isContinue) {
							viewHandler.sendEmptyMessage(what.get());
							whatOption();
						}
					}
				}
			});
			if (list.size()>1) {
				loop.start();
			}
		}else {
			mVp.setPagingEnabled(false);
		}
	}
	
	/**
	 * 网络请求
	 * 
	 * @param url 请求接口
	 * 
	 * */
	private void sendRequest(String url) {
		Map<String, String> requestParams = new HashMap<String, String>();
		// Only the update check adds role and type; the INDEX_IMAGE branch sends an empty map.
		if (Constant.UPDATE_APP.equals(url)) {
			requestParams.put("role", Constant.ROLE);
			requestParams.put("type", Constant.DEVICE_TYPE);
		}else if (Constant.INDEX_IMAGE.equals(url)) {
		}
		
		Params params = new Params();
		// No progress dialog is shown; the response is delivered to onGetResult because this
		// activity is the listener.
		params.isShowProgress = false;
		params.listener = this;
		params.url = Constant.url+url;
		params.params = requestParams;
		new NetWorkTask().executeProxy(params);
	}
	
	private void whatOption() {
		what.incrementAndGet();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.disAll_major:
    		intent = new Intent(Free_Consultaion_Activity.this, MajorActivity.class);
    		intent.putExtra("majorList",(ArrayList<AttentionDataMajorInfo>)majorList);
    		startActivity(intent);
    		break;
		case R.id.disAll_sytom:
			intent = new Intent(Free_Consultaion_Activity.this, SymptomActivity.class);
			intent.putExtra("symptomList", (ArrayList<AttentionDataSymptomInfo>)symptomList);
			startActivity(intent);
			break;
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	
	@Override
	public void onPageSelected(int position) {
		// Resyncs the counter after a manual swipe: landing on page 2 makes the next automatic
		// step show page 2 and then page 3.
		what.getAndSet(position);
	}
	
	/**
	 * 安装APK文件
	 */
	protected void installApk() {
		// The name must match the one DownLoadApp writes; a missing file simply ends the install.
		File apkfile = new File(mSavePath, "微诊堂.apk");
		if (!apkfile.exists()) {
			return;
		}
		// 通过Intent安装APK文件
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The file URI combined with the package-archive MIME type hands the APK to the system
		// installer.
		intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),"application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	@Override
	public void onGetResult(Object result, int iError) {
		if (result != null) {
			UpdateAppResInfo _resInfo = DataHelper.getInstance().parserJsonToObj(result, UpdateAppResInfo.class);
			if (_resInfo != null) {
				UpdateAppInfo _info = _resInfo.getData();
				if (_info != null) {
					String version = _info.getVersion();
					link = _info.getLink();
					String updateType = _info.getUpdateType();
					// An update is offered only for a non-blank version containing a dot, with
					// updateType "1", and only when the installed version compares lower, for
					// example 1.2 installed against 1.3 from the server.
					if (Util.isNotBlank(version) && "1".equals(updateType) && version.indexOf(".") != -1) {
						try {
							if (Util.compareVersion(Util.getVersionName(this), version) < 0) {
								// getParent() supplies the dialog context because this activity
								// runs inside a host activity.
								updateDialog = new MyUpdateDialog(getParent(), diListeren);
								updateDialog.show();
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	DialogListeren diListeren = new DialogListeren() {
		@Override
		public void dialogResult(String result) {
			// Any result from the dialog starts the download; the string itself is not inspected.
			updateDialog.dismiss();
			DownLoadApp downLoadApp = new DownLoadApp();
			downLoadApp.execute();
		}
	};
	
	/**
	 * onPreExecute shows a wait dialog on the UI thread, and doInBackground streams link into
	 * wztdownload/微诊堂.apk. onPostExecute then dismisses the dialog and calls installApk, whose
	 * existence check is what stops an install after a failed download.
	 */
	class DownLoadApp extends AsyncTask<String, Integer, String> {

		TipDialog dialog = null;
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			installApk();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new TipDialog(getParent());
			dialog.setTitleStr("提示");
			dialog.setContentStr("正在更新，请稍等...");
			dialog.show();
		};
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		};

		@Override
		protected String doInBackground(String... urls) {

			try {
				// 判断SD卡是否存在
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// 获得存储卡的路径
					String sdpath = Environment.getExternalStorageDirectory() + "/";
					// Sets mSavePath here, where installApk will read it after the task finishes.
					mSavePath = sdpath + "wztdownload";
					URL url = new URL(link);
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// 获取文件大小
					conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();

					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						// mkdir creates only this last directory level, under the external storage
						// root.
						file.mkdir();
					}
					File apkFile = new File(mSavePath, "微诊堂.apk");
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						// read returns -1 at the end of the stream, so the numread <= 0 check ends
						// the loop; otherwise only the bytes actually read are written.
						int numread = is.read(buf);
						count += numread;

						if (numread <= 0) {
							// 下载完成
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// 取消更新时停止下载
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The return value is unused: onPostExecute ignores its argument.
			return null;
		}
	}
	
	/**
	 * 后退
	 * */
	@Override
	public void onBackPressed() {
		// Back is delegated to the host; the cast requires the parent to be a MainActivity,
		// otherwise a ClassCastException is thrown.
		MainActivity mainActivity = (MainActivity) getParent();
		mainActivity.onBackPressed();
	}
}
