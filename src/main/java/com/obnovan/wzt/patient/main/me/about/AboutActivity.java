/*
 * Shows the installed version and routes taps to the introduction screen, the notification screen
 * or an update check. The update check posts role and type to the server, and the listener stores
 * the reply and posts message 1. The handler then compares the local version name with the
 * server's. Accepting the update dialog posts message 2, which opens a progress dialog and starts
 * DownLoadApp; the task streams the APK from the server's link into external storage and posts
 * progress as it goes. When the download completes, the handler installs the file only if its
 * package name and signatures match the running app, and the task then posts a message that
 * dismisses the dialog.
 */
package com.obnovan.wzt.patient.main.me.about;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.callback.DialogListeren;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.main.me.adapter.NoUpdateDialog;
import com.obnovan.wzt.patient.main.me.adapter.UpdateDialog;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends Activity implements View.OnClickListener {
	private ImageView navi_back;
	private TextView navi_title;
	private RelativeLayout updata_rl, intro_rl, system_notify_rl;
	private TextView tvVersions;
	private Intent intent;
	private BasicAsyncTask asyTask;
	private String result;
	/**
	 * Handler codes for the download. mHandler also uses the bare codes 1 (server reply ready) and
	 * 2 (user accepted the update), so these values must stay distinct from 1 and 2.
	 */
	private static final int DOWNLOAD = 11;
	private static final int DOWNLOAD_FINISH = 12;
	private static final int DOWNLOAD_STOP = 3;
	/**
	 * Set by DownLoadApp on its background thread before it writes, then read by installApk to
	 * find the APK again.
	 */
	private String mSavePath;// 保存路径
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	/**
	 * Percentage written by the download thread and read by the handler each time it receives
	 * DOWNLOAD.
	 */
	private int progress;
	/**
	 * Raised by the dialog's cancel button. The download loop checks it after each chunk is
	 * written and stops when it is set.
	 */
	private boolean cancelUpdate = false;
	/**
	 * APK address taken from the server reply in updateVersion. DownLoadApp opens it, so it is
	 * only filled in after a server reply has been parsed.
	 */
	private String link;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		initView();
		initData();
		initEvent();
	}

	/**
	 * Any failure reading the version name is printed and ignored, which leaves the version text
	 * as the layout defines it.
	 */
	private void initData() {
		try {
			tvVersions.setText(Util.getVersionName(AboutActivity.this));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private void initView() {
		navi_title = (TextView) findViewById(R.id.navi_title);
		navi_back = (ImageView) findViewById(R.id.navi_back);
		navi_back.setImageResource(R.drawable.back);
		navi_title.setText("关于");
		updata_rl = (RelativeLayout) findViewById(R.id.updata_rl);
		intro_rl = (RelativeLayout) findViewById(R.id.intro_rl);
		system_notify_rl = (RelativeLayout) findViewById(R.id.system_notify_rl);
		tvVersions = (TextView) findViewById(R.id.tvVersions);

	}

	private void initEvent() {
		navi_back.setOnClickListener(this);
		updata_rl.setOnClickListener(this);
		intro_rl.setOnClickListener(this);
		system_notify_rl.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_back:
			finish();
			break;
		case R.id.updata_rl:
			// The reply comes back through listeren with the tag "updateApp", which is how
			// serverResult tells it apart from other requests.
			String url = Constant.url + "/privilege/updateApp";
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("role", "1"));

			params.add(new BasicNameValuePair("type", "2"));

			asyTask = new BasicAsyncTask(this, url, params, listeren,
					"updateApp");
			// 获得返回的结果
			asyTask.execute();

			break;
		case R.id.intro_rl:
			intent = new Intent(AboutActivity.this,
					About_Introduction_Activity.class);
			startActivity(intent);
			break;
		case R.id.system_notify_rl:
			intent = new Intent(AboutActivity.this,
					About_System_Notify_Activity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps the raw reply in result and hands off to mHandler. As a result, updateVersion runs on
	 * the activity's main thread, where the handler was created, rather than on whatever thread
	 * the task calls back on.
	 */
	BasicTaskListeren listeren = new BasicTaskListeren() {
		@Override
		public void serverResult(String str, String ty) {
			if (ty.equals("updateApp")) {
				result = str;
				mHandler.sendEmptyMessage(1);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		// Single dispatcher for the whole flow: 1 checks versions, 2 opens the progress dialog and
		// starts the download, DOWNLOAD refreshes the bar, DOWNLOAD_FINISH installs and
		// DOWNLOAD_STOP closes the dialog. All of these are posted to this one handler, so they
		// are handled in the order they are sent.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				updateVersion();
				break;
			case 2:
				System.out.println("下载");
				showDownloadDialog();
				break;
			case DOWNLOAD_STOP:
				mDownloadDialog.dismiss();
				break;
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				installApk();// 安装APK文件
				break;
			default:
				break;
			}

		}

	};

	protected void updateVersion() {
		/***************** 判断版本 ************/
		String localVersion = "0";
		String severVersion = "0";
		String vs = null;
		try {
			InputStream inpuStream = getResources().getAssets()
					.open("version.txt");
			vs = Util.readTextFile(inpuStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String version[] = vs.split("=");
		// 获取手机本地版本
		try {
			// Local and server versions are compared part by part (Util.compareVersion).
			localVersion = Util.getVersionName(AboutActivity.this.getApplicationContext());
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// 获取服务器版本
		try {
			JSONObject json = null;
			// The data field is read as text and parsed again, so this works whether data holds a
			// nested object or a JSON string, e.g. {"data":{"version":"1.2","link":"..."}}. A
			// parse failure leaves severVersion at "0" and link unchanged.
			String data = new JSONObject(result).getString("data");
			json = new JSONObject(data);
			severVersion = json.getString("version");
			link = json.getString("link");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A version that failed to read stays "0". So a failed server read shows the no-update
		// dialog.
		if (Util.compareVersion(localVersion, severVersion) < 0) {
			// The update dialog reports the user's acceptance through diListeren, which starts the
			// download.
			UpdateDialog dialog = new UpdateDialog(AboutActivity.this,
					diListeren);
			dialog.show();
		} else {
			NoUpdateDialog dialog = new NoUpdateDialog(AboutActivity.this);
			dialog.show();
		}
	}

	// 进行下一步操作的回调接口
	DialogListeren diListeren = new DialogListeren() {

		// The string passed in is ignored. Any result posts message 2, so the download dialog is
		// built on the handler's thread.
		@Override
		public void dialogResult(String str) {
			mHandler.sendEmptyMessage(2);
		}
	};

	/**
	 * Called after the download loop reaches end of stream. Returns quietly if the file is
	 * missing, and deletes a file whose identity doesn't match the installed app instead of
	 * offering it.
	 */
	protected void installApk() {
		File apkfile = new File(mSavePath, "微诊堂.apk");
		if (!apkfile.exists()) {
			return;
		}
		// 校验安装包的包名和签名与当前应用一致
		if (!isSignedAsInstalledApp(apkfile)) {
			apkfile.delete();
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		startActivity(i);

	}

	/**
	 * Compares the downloaded archive's package name and signatures with those of the installed
	 * package. Returns false if the archive can't be parsed, has no signatures or names another
	 * package, or if the installed info is missing or has no signatures. Otherwise it returns true
	 * only when both signature arrays are equal element by element, in the same order.
	 */
	private boolean isSignedAsInstalledApp(File apkfile) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getPath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	protected void showDownloadDialog() {
		// 构造软件下载对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("正在更新");
		// 给下载对话框增加进度条
		final View v = LayoutInflater.from(this).inflate(
				R.layout.softupdate_progress, null);
		// mProgress is replaced on each call, so DOWNLOAD messages update the bar in the dialog
		// that is currently showing.
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		// 取消更新
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Only raises the flag; the button also closes the dialog. The loop stops after
				// its current chunk without posting DOWNLOAD_FINISH, so this run installs nothing.
				cancelUpdate = true;
			}
		});

		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// Touches outside the dialog are ignored, so a stray tap can't hide the progress.
		mDownloadDialog.setCanceledOnTouchOutside(false);//禁止点击外部取消更新
		// 下载最新的版本

		cancelUpdate = false;
		// cancelUpdate was reset just above, so a cancel from an earlier run doesn't stop this
		// download at its first chunk.
		DownLoadApp downLoadApp = new DownLoadApp();
		downLoadApp.execute();
	}

	// 下载APK类
	class DownLoadApp extends AsyncTask<String, String, String> {
		/**
		 * Streams the APK at link into wztdownload/微诊堂.apk on external storage in 1 KB chunks.
		 * Nothing is downloaded when storage isn't mounted. The finally block closes the streams
		 * and the connection whatever the outcome.
		 */
		@Override
		protected String doInBackground(String... arg0) {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					mSavePath = sdpath + "wztdownload";
					URL url = new URL(link);
					conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					int length = conn.getContentLength();

					is = conn.getInputStream();
					File file = new File(mSavePath);
					if (!file.exists()) {
						// mkdir creates only the last folder; its parent is the external storage
						// root.
						file.mkdir();
					}
					File apkFile = new File(mSavePath, "微诊堂.apk");
					// Opening the stream truncates any APK left over from an earlier download.
					fos = new FileOutputStream(apkFile);
					int count = 0;
					byte buf[] = new byte[1024];
					do {
						// read returns -1 at end of stream. The end check comes after the progress
						// update, so the bar gets one last refresh.
						int numread = is.read(buf);
						count += numread;
						// 更新进度
						progress = (int) (((float) count / length) * 100);
						// Progress is the percentage of the content length, e.g. 512000 of 1024000
						// bytes gives (512000/1024000)*100 = 50. One message is posted per chunk.
						mHandler.sendEmptyMessage(DOWNLOAD);
						if (numread <= 0) {
							// 下载完成通知安装
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							// DOWNLOAD_FINISH is queued before DOWNLOAD_STOP, so the installer
							// starts first and the progress dialog is dismissed afterwards.
							break;
						}
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// 点击取消停止下载.
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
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
			// Posted after a download that finished, was cancelled, failed with an IOException or
			// was skipped, and in each case it closes the progress dialog.
			mHandler.sendEmptyMessage(DOWNLOAD_STOP);
			return null;
		}
	}
}
