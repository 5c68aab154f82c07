/*
 * Shows the patient's own profile page. On each resume, action() posts uid and token to the
 * perInfo endpoint, and the reply goes back through myHandler (message 4) to fill in name, sex,
 * nickname, age, balance, coupon count and a rounded avatar. myHandler is also the hub of the
 * update path: UPDATA_APP compares versions, DOWNLOAD_APP opens a progress dialog and starts
 * DownLoadApp, and that background loop posts DOWNLOAD, DOWNLOAD_FINISH and DOWNLOAD_STOP back to
 * it. A red dot mirrors unread PointMessage rows in the local database and is rechecked when an
 * EventBus event asks for it.
 */
package com.obnovan.wzt.patient.main.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.obnovan.wzt.patient.Logg;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.callback.DialogListeren;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;
import com.obnovan.wzt.patient.getui.bean.PointMessage;
import com.obnovan.wzt.patient.getui.bean.RedPointMessageEvent;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.login.LoginActivity;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.me.about.AboutActivity;
import com.obnovan.wzt.patient.main.me.account.DaiJQActivity;
import com.obnovan.wzt.patient.main.me.account.Me_Account_Activity;
import com.obnovan.wzt.patient.main.me.account.model.DaiJQResInfo;
import com.obnovan.wzt.patient.main.me.adapter.NoUpdateDialog;
import com.obnovan.wzt.patient.main.me.adapter.UpdateDialog;
import com.obnovan.wzt.patient.main.me.info.UserInfoActivity;
import com.obnovan.wzt.patient.main.me.model.PerInfo;
import com.obnovan.wzt.patient.main.me.model.PerInfoRes;
import com.obnovan.wzt.patient.main.tabhost.MainActivity;
import com.obnovan.wzt.patient.newest.RongIMManager;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;
import com.obnovan.wzt.patient.tool.ImgHelper;
import com.obnovan.wzt.patient.tool.SysApplication;
import com.obnovan.wzt.patient.tool.Util;
import com.obnovan.wzt.patient.tool.cache.ImageCache;
import com.obnovan.wzt.patient.tool.cache.ImageCallbackListener;
import com.obnovan.wzt.patient.tool.cache.ImageDownload;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 
 * @Description: 我
 * 
 */
public class MeActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = "MeActivity";
	private HeadNavigation head_navigation;
	private Context context = this;
	private Activity activity = this;

	private String uid;
	private String token;
	private BasicAsyncTask asyTask;
	private DaiJQResInfo daiJQResInfo;
	/**
	 * Holds the last reply body from action(). Both the UPDATA_APP case (through updateVersion)
	 * and case 4 read it, and each new reply overwrites it.
	 */
	private String result;

	private RelativeLayout head_rl;
	private RelativeLayout soft_update;
	private RelativeLayout community;
	private RelativeLayout report_rl;
	private RelativeLayout recommend;
	private RelativeLayout me_Account_rl;
	/**
	 * Set only when a perInfo reply carries a cash coupon, then passed to the account screen, so
	 * it is null until such a reply arrives.
	 */
	private String cashAmount;
	private RelativeLayout me_daijinquan_rl;
	private TextView quit;
	private TextView me_name,me_nickname, me_sex,me_age;
	private ImageView head_iv;
	private Bitmap headBitmap;
	private Intent intent;
	private TextView tvDaiJinQuanSum;
	private TextView tvAccount;
	private String type;
	/**
	 * Message codes for myHandler. They must stay distinct from each other and from the literal 4
	 * that handleMessage uses for the profile reply.
	 */
	private final int UPDATA_APP = 1;
	private final int DOWNLOAD_APP = 2;
	private static final int DOWNLOAD = 11;
	private static final int DOWNLOAD_FINISH = 12;
	private static final int DOWNLOAD_STOP = 3;
	private ProgressBar mProgress;			// 进度条
	private TextView redPointView;
	private Dialog mDownloadDialog;
	private UpdateDialog dialog;
	/**
	 * Written by updateVersion from the server reply and read by DownLoadApp, so a download
	 * depends on updateVersion having parsed a link first.
	 */
	private String link;					// 下载的链接	
	/**
	 * Set by DownLoadApp before writing and read again by installApk to find the same APK file.
	 */
	private String mSavePath;
	/**
	 * Written on the main thread by the dialog's cancel button and read by the download loop on a
	 * background thread. showDownloadDialog resets it to false before each download.
	 */
	private boolean cancelUpdate = false;
	/**
	 * Written by the background download loop and read in the DOWNLOAD case to move the progress
	 * bar.
	 */
	private int progress;			// 进度
	private final int DOWNLOAD_IMAGE=9;
	private Boolean isTourist = true;  //判断是否是游客的状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.me);
		// db is inherited from BaseActivity. It is created only when null, so an existing instance
		// is reused.
		if (db == null) {
			db = DbUtils.create(this);
		}
		// Registration is paired with the unregister in onDestroy. onEventMainThread only receives
		// events while registered.
		EventBus.getDefault().register(this);
		SysApplication.getInstance().addActivity(this);
		SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Both values are null when absent, and they are sent with every perInfo request that
		// action() makes.
		uid = sharedPreferences.getString("uid", null);
		token = sharedPreferences.getString("token", null);
		// initView must run first because listeren and cheakRedPoint both use the views it looks
		// up.
		initView();
		listeren();

		cheakRedPoint();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus delivers each RedPointMessageEvent on the main thread, and the dot is rechecked
	 * only when getCheckPoint() is true.
	 */
	public void onEventMainThread(RedPointMessageEvent event) {
		if (event.getCheckPoint()) {
			cheakRedPoint();
		}
	}

	private void cheakRedPoint() {
		try {
			// The dot is shown when at least one PointMessage row has isRead = 0. On a DbException
			// the dot keeps its current visibility.
			List<PointMessage> dbList = db.findAll(Selector.from(PointMessage.class)
					.where("isRead", "=", 0));
			if (dbList != null && !dbList.isEmpty()) {
				redPointView.setVisibility(View.VISIBLE);
			} else {
				redPointView.setVisibility(View.GONE);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		head_navigation = (HeadNavigation) findViewById(R.id.me_head_navigation);
		head_navigation.setText("我");
		head_rl = (RelativeLayout) findViewById(R.id.me_head_rl);	
		soft_update = (RelativeLayout) findViewById(R.id.me_update_rl);
		me_Account_rl = (RelativeLayout) findViewById(R.id.me_Account_rl);
		me_daijinquan_rl = (RelativeLayout) findViewById(R.id.me_daijinquan_rl);
		recommend = (RelativeLayout) findViewById(R.id.me_app_recommend_rl);
		community = (RelativeLayout) findViewById(R.id.me_community_rl);
		report_rl = (RelativeLayout) findViewById(R.id.me_report_rl);
		quit = (TextView) findViewById(R.id.me_quit);
		me_name = (TextView) findViewById(R.id.me_name);
		me_nickname = (TextView) findViewById(R.id.me_nickname);
		me_sex = (TextView) findViewById(R.id.me_sex);
		me_age = (TextView) findViewById(R.id.me_age);
		head_iv = (ImageView) findViewById(R.id.me_head_iv);
		tvDaiJinQuanSum = (TextView) findViewById(R.id.tvDaiJinQuanSum);
		tvAccount = (TextView) findViewById(R.id.tvAccount);

		redPointView = (TextView) findViewById(R.id.tv_red_point);
	}

	private void listeren() {
		head_rl.setOnClickListener(this);
		quit.setOnClickListener(this);	
		soft_update.setOnClickListener(this);
		community.setOnClickListener(this);
		report_rl.setOnClickListener(this);
		me_Account_rl.setOnClickListener(this);
		me_daijinquan_rl.setOnClickListener(this);
        recommend.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_head_rl:
			intent = new Intent(MeActivity.this, UserInfoActivity.class);
			// Request code 1 makes onActivityResult reload the profile when the info screen
			// returns RESULT_OK.
			startActivityForResult(intent, 1);
			break;
		case R.id.me_Account_rl: // 我的账户
			
				intent=new Intent(MeActivity.this,Me_Account_Activity.class);
				// cashAmount is still null here if no coupon data has arrived yet.
				intent.putExtra("cashAmount", this.cashAmount);
				startActivity(intent);
		
			break;
		case R.id.me_daijinquan_rl:  // 我的代金券
			 
				intent = new Intent(MeActivity.this, DaiJQActivity.class);
				startActivity(intent);
			break;		
			
	
		case R.id.me_report_rl: //我相关的预约
			
				intent = new Intent();
				intent.setClass(MeActivity.this, MyActivity.class);
				startActivity(intent);
		
			break;
		case R.id.me_update_rl: //关于微诊堂
			
				intent = new Intent(this, AboutActivity.class);
				startActivity(intent);
		
			break;
			
		case R.id.me_community_rl:	
		        intent = new Intent(MeActivity.this, CommunityListActivity.class);
			    startActivity(intent);
			break;
			
		case R.id.me_quit:

			quit.setBackgroundResource(R.drawable.exit_no);
			// Logout: uid becomes an empty string, and putting null removes isReLogin and
			// rongToken. commit() writes synchronously, so the change is stored before the
			// app-wide exit below.
			SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("uid", "");
			editor.putString("isReLogin", null);	// 退出登录后置空登录信息
			editor.putString("rongToken", null);
			editor.commit();

			// Disconnects the chat session through RongIMManager before leaving the logged-in
			// screens.
			RongIMManager.get().disConnect(true);

			// The login screen is started before SysApplication's exit() and finish(), and it
			// carries the extra activity=me.
			intent = new Intent(MeActivity.this, LoginActivity.class);
			intent.putExtra("activity", "me");
			startActivity(intent);
			SysApplication.getInstance().exit();
			finish();
			break;
		default:
			break;
		}
	}

	//判断是否更新
   protected void updateVersion() {
	   // Versions are compared part by part (Util.compareVersion). For example, "1.3.0" is after
	   // "1.2.3", so the update is offered. A value that fails to read stays "0", and if both
	   // stay "0" the no-update dialog appears.
	   String localVersion="0";
       String serverVersion="0";
       String vs = null;
       try {
           InputStream inpuStream  = getResources().getAssets().open("version.txt");
           vs = Util.readTextFile(inpuStream);
       } catch (IOException e) {
           e.printStackTrace();
       }
       vs.split("=");
       //获取本地apk版本
       try {
      	 	 // Any exception from Util.getVersionName leaves localVersion at "0".
      	 	 localVersion=Util.getVersionName(getApplicationContext());
      } catch (NumberFormatException e1) {
       	e1.printStackTrace();
      } catch (Exception e1) {
       	e1.printStackTrace();
     }
       
      try {
    	// The reply must hold a "data" field that is itself JSON with "version" and "link". On a
    	// JSONException, serverVersion stays "0" and link keeps whatever value it had before.
    	JSONObject json = new JSONObject(result);    	
    	String data=json.getString("data");
    	JSONObject json2= new JSONObject(data);
    	serverVersion=json2.getString("version");
    	link=json2.getString("link");
    	
	   } catch (JSONException e) {
			e.printStackTrace();
	   }
     if(Util.compareVersion(localVersion, serverVersion)<0){   /*新旧更新*/
    	    // The dialog is given diListeren, so its result is what starts the download.
    	    dialog = new UpdateDialog (activity,diListeren);
    	    dialog.show();   //有更新时
       }else{    //无更新
   			NoUpdateDialog dialog = new NoUpdateDialog(activity);
	   		dialog.show();
       }
     
   }
   
   DialogListeren diListeren=new DialogListeren() {
	
	@Override
	public void dialogResult(String text) {
         // The dialog's text is ignored. Posting DOWNLOAD_APP means showDownloadDialog runs from
         // myHandler rather than inside the dialog callback.
         myHandler.sendEmptyMessage(DOWNLOAD_APP);
	}
  };
	
 /**
  * Builds a dialog with a progress bar and starts a new DownLoadApp each time. The cancel button
  * only sets cancelUpdate, so the loop stops at its next chunk.
  */
 protected void showDownloadDialog() {
       AlertDialog.Builder builder = new AlertDialog.Builder(context);
	   builder.setTitle("正在更新");
    	// 给下载对话框增加进度条
	   final LayoutInflater inflater = LayoutInflater.from(context);
	   View v = inflater.inflate(R.layout.softupdate_progress, null);
	   mProgress = (ProgressBar) v.findViewById(R.id.update_progress);	 	
	   builder.setView(v);
	   // 取消更新
	   builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {	 
	        @Override
		    public void onClick(DialogInterface dialog, int which) {
		    // 设置取消状态
		      cancelUpdate = true;
		    }
		 });
	   mDownloadDialog = builder.create();
	   mDownloadDialog.show();
	   // Touches outside the dialog don't dismiss it; only the cancel button or DOWNLOAD_STOP
	   // closes it.
	   mDownloadDialog.setCanceledOnTouchOutside(false);
	 	// 下载文件
	   cancelUpdate = false;
	   DownLoadApp downLoadApp = new DownLoadApp();
	   downLoadApp.execute();
	    	
 }
	     
    /**
     * Downloads link into wztdownload/微诊堂.apk under external storage, and only while that storage
     * is mounted. Otherwise nothing is written, but DOWNLOAD_STOP is still posted.
     */
    class DownLoadApp extends AsyncTask<String, String, String>{

    	@Override
		protected String doInBackground(String... params) {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
		        // 判断SD卡是否存在，并且是否具有读写权限
		            if (Environment.getExternalStorageState().equals(
		                    Environment.MEDIA_MOUNTED)) {
		                // 获得存储卡的路径
		                String sdpath = Environment.getExternalStorageDirectory() + "/";
		                mSavePath=sdpath + "wztdownload";
		                URL url = new URL(link);
		                // 创建连接
		                conn = (HttpURLConnection) url.openConnection();
		                conn.connect();
		                // 获取文件大小
		                int length = conn.getContentLength();
		                // 创建输入流
		                is = conn.getInputStream();
		                File file = new File(mSavePath);
		                // 判断文件目录是否存在
		                if (!file.exists()) {
		                      file.mkdir();
		                }
		                File apkFile = new File(mSavePath,"微诊堂.apk");
		                fos = new FileOutputStream(apkFile);
		                int count = 0;
		                // 缓存
		                byte buf[] = new byte[1024];
		                // 写入到文件中
		                do {
		                     // Each read adds numread to count, and progress is count/length ×
		                     // 100; for example, 512000 of 1024000 bytes gives 50. A read of 0 or
		                     // less ends the loop with DOWNLOAD_FINISH, while a cancel ends it
		                     // without that message, so no install follows.
		                     int numread = is.read(buf);
		                     count += numread;
		                     // 计算进度条位置
		                     progress = (int) (((float) count / length) * 100);
		                     myHandler.sendEmptyMessage(DOWNLOAD);
		                     if (numread <= 0) {
		                    	 // 下载完成
		                    	 myHandler.sendEmptyMessage(DOWNLOAD_FINISH);
		                    	 break;
		                     }
		             	     // 写入文件
		                     fos.write(buf, 0, numread);
		                 } while (!cancelUpdate);// 点击取消就停止下载.
		            }
		            } catch (MalformedURLException e) {
		            		e.printStackTrace();
		            } catch (IOException e) {
		            	e.printStackTrace();
		            } finally {
		            	// Closes the file, the stream and the connection on every path, including
		            	// when an exception was caught above.
		            	if (fos != null) {
		            		try {
		            			fos.close();
		            		} catch (IOException e) {
		            			e.printStackTrace();
		            		}
		            	}
		            	if (is != null) {
		            		try {
		            			is.close();
		            		} catch (IOException e) {
		            			e.printStackTrace();
		            		}
		            	}
		            	if (conn != null) {
		            		conn.disconnect();
		            	}
		            }
		            // 取消下载对话框显示
		            myHandler.sendEmptyMessage(DOWNLOAD_STOP);
				return null;
		}
		    }
   
    /**
     * Installs only if the file exists and hasSameSignature passes; a file that fails the check is
     * deleted.
     */
    private void installApk() {
          File apkfile = new File(mSavePath, "微诊堂.apk");
          if (!apkfile.exists()) {
             return;
        }
        if (!hasSameSignature(apkfile)) {
            apkfile.delete();
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
        "application/vnd.android.package-archive");
        context.startActivity(i);
   }

    /**
     * Returns true only when the archive can be read and has signatures, its package name equals
     * this app's, and its signature array equals the installed one element by element in the same
     * order. A NameNotFoundException gives false.
     */
    private boolean hasSameSignature(File apkFile) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            if (!getPackageName().equals(archive.packageName)) {
                return false;
            }
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
   
 
	private void action() {
		// The uid is sent twice, as both uid and id, along with token and cashCoupon=1.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("id", uid));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("cashCoupon", "1"));
		String url = Constant.url + "/patient/perInfo";
		BasicAsyncTask asyTask = new BasicAsyncTask(context, url, params,
				new BasicTaskListeren() {

					@Override
					public void serverResult(String content, String ty) {
						if(ty.equals("updateApp")){
							result = content;
							myHandler.sendEmptyMessage(UPDATA_APP);
						}else if(ty.equals("perInfo")){
							Logg.i("action(): "  + content);
							result = content;
							myHandler.sendEmptyMessage(4);
						}
					}
		}, "perInfo");
		asyTask.execute();
	}
	
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {

		@SuppressLint("SimpleDateFormat")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATA_APP:
	            updateVersion();

				break;
			case DOWNLOAD_APP:
				showDownloadDialog();

				break;
			case DOWNLOAD_STOP:
				 mDownloadDialog.dismiss();
				 
				break;
			 case DOWNLOAD:
				 mProgress.setProgress(progress);
				 
				 break;
			 case DOWNLOAD_FINISH:
			     installApk();
			     
				 break;
			case 4:
				try {
					// A blank reply is skipped, and only msg "2" counts as success. Any exception
					// in this block is caught, so views set before the failure keep their new
					// values.
					if (Util.isNotBlank(result)) {
						PerInfoRes resInfo = DataHelper.getInstance().parserJsonToObj(result, PerInfoRes.class);
						if ("2".equals(resInfo.getMsg())) {
							PerInfo data = resInfo.getData();
							if (data != null) {
								me_name.setText(data.getReal_name());
								me_sex.setText(data.getSex());
								me_nickname.setText(data.getNickname());
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
								// born_time is in seconds, hence the * 1000 for Date. Age is the
								// difference of calendar years only, so it reads one higher before
								// this year's birthday. A blank value (no birth date yet) shows no age.
								if (Util.isNotBlank(data.getBorn_time())) {
								int bron_time=Integer.parseInt(sdf.format(new Date(Integer.valueOf(data.getBorn_time()) * 1000L)));	
								int curr_time=Integer.parseInt(sdf.format(new Date()));
								me_age.setText(String.valueOf(curr_time-bron_time)+"岁");
								}
								PerInfo.CashCoupon cashCoupon = data.getCashCoupon();
								if (cashCoupon != null) {
									cashAmount = String.valueOf(cashCoupon.getCashAmount());
									tvAccount.setText(cashCoupon.getCashAmount() + "元");
									tvDaiJinQuanSum.setText(cashCoupon.getCouponCount());
								}
								String avatar = data.getAvatar();
//								头像写入到SharedPreferences
								SharedPreferences sharedPreferences = getSharedPreferences("user_info",
										Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPreferences.edit();
								// The avatar is saved under both userIcon and avatar even when it
								// is blank.
								editor.putString("userIcon", avatar);
								editor.putString("avatar", avatar);
								editor.commit();
								if (Util.isNotBlank(avatar)) {
									// On a cache hit the image is shown at once. Otherwise
									// ImageDownload fetches it with the "LRU" argument, and the
									// callback sets the rounded bitmap.
									headBitmap = ImageCache.getInstance().get(avatar);
									if (headBitmap == null) {
										new ImageDownload(new ImageCallbackListener() {
											
											@Override
											public void imageLoaded(Bitmap headBmp, Object path) {
												head_iv.setImageBitmap(ImgHelper.toRoundBitmap(headBmp));
											}
										}).execute(avatar, avatar, "LRU");
									} else {
										 head_iv.setImageBitmap(ImgHelper.toRoundBitmap(headBitmap));
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the profile on every resume, including the first one after onCreate.
		action();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				action();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		 // Back is handed to the parent, which is cast to MainActivity, so this screen is expected
		 // to run hosted inside it.
		 MainActivity parent = (MainActivity) getParent();
		    parent.onBackPressed();
	};
}
