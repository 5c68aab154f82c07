/*
 * Shows system notifications as a bundled HTML page inside a pull-to-refresh WebView and lets the
 * user reply to an item. Each onResume rebuilds the WebView settings, registers a JavaScript
 * bridge named "android" and loads the page. On the first page finish it passes the login token,
 * uid, server host and a network flag to the page's isNetWork function. When page script calls the
 * bridge with a tid and pid, they are stored and the reply bar is shown. The reply button posts
 * the text to the comment endpoint, and the handler reads the response; on success it clears the
 * input, hides the bar and reloads the page.
 */
package com.obnovan.wzt.patient.main.me.about;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;
import com.obnovan.wzt.patient.custom.view.LoadingProgressDialog;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.listeren.JavaScriptInterface;
import com.obnovan.wzt.patient.listeren.WebListeren;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.me.introduce.SpeechActivity;
import com.obnovan.wzt.patient.pull.lib.PullToRefreshWebView;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class About_System_Notify_Activity extends BaseActivity implements
		View.OnClickListener {
	private HeadNavigation head_navigation;
	private PullToRefreshWebView mPullRefreshWebView;
	private WebView webView;
	private RelativeLayout community_reply_rl;
	private CustomEditText community_reply_et;
	private TextView community_reply_tv;
	/**
	 * Raw comment response, written by listeren and parsed by myHandler in message 2.
	 */
	private String result;
	private String message;
	/**
	 * Ids of the item being replied to, set only through the JavaScript bridge. While tid is null,
	 * sending is blocked.
	 */
	private String tid, pid;
	/**
	 * Counts page finishes since the last action(); only the first one passes user data to the
	 * page.
	 */
	private int numb = 0;
	private Context context = this;
	private Intent intent;
	/**
	 * Loading indicator for the current action(). It is set to null once cancelled, so later page
	 * finishes don't touch it.
	 */
	private LoadingProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.community);
		initView();
	}

	/**
	 * Running action() on every resume reloads the page and sends the user data again each time
	 * the screen returns to the foreground. Focus then moves to the title text.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		action();
		head_navigation.getText().setFocusableInTouchMode(true);
		head_navigation.getText().requestFocus();
	}

	@SuppressLint({ "JavascriptInterface", "NewApi", "SdCardPath" })
	private void action() {
		// Reset so that the next page finish sends the user data again.
		numb = 0;
		// 支持javascript
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setDomStorageEnabled(true);
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		// This overrides the LOAD_NO_CACHE set above, so LOAD_DEFAULT is the cache mode in effect.
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setAppCachePath(appCachePath);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		settings.setJavaScriptEnabled(true); // js本机交互
		settings.setBlockNetworkImage(false);
		String dir = this.getApplicationContext().getDir("database",
				Context.MODE_PRIVATE).getPath();
		settings.setDatabasePath(dir); // 数据库
		// This replaces the path from getDir just above. The database path ends up under the
		// app's data directory.
		settings.setDatabasePath("/data/data/" + getPackageName() + "/app_database/");
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		dialog = new LoadingProgressDialog(context);
		dialog.show();
		// Page script can call JavaScriptInterface's methods through the global name android, and
		// its WebListeren callback passes tid and pid into sendMessage.
		webView.addJavascriptInterface(new JavaScriptInterface(
				About_System_Notify_Activity.this, webListeren), "android");
		webView.loadUrl("file:///android_asset/Message.html");
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					super.onPageFinished(view, url);
					// The reload below fires onPageFinished again, but numb is 1 by then, so the
					// data is sent only once per action().
					if (numb == 0) {
						try {
							JSONArray jsonArray;
							JSONObject json1 = null;
							// Both branches build the same single-object array and differ only in
							// net: "1" when a network is connected and "0" otherwise, e.g.
							// [{"token":"…","uid":"…","host":"…","net":"1"}]. token and uid aren't
							// declared in this class, so they resolve to fields inherited from
							// BaseActivity.
							if (Util.isNetworkConnected(context)) {
								json1 = new JSONObject();
								json1.put("token", token);
								json1.put("uid", uid);
								json1.put("host", Constant.url);
								json1.put("net", "1");
								jsonArray = new JSONArray();
								jsonArray.put(json1);
							} else {
								json1 = new JSONObject();
								json1.put("token", token);
								json1.put("uid", uid);
								json1.put("host", Constant.url);
								json1.put("net", "0");
								jsonArray = new JSONArray();
								jsonArray.put(json1);
							}
							// 将用户信息和网络状态传给页面，只在首次加载时执行
							webView.loadUrl("javascript:isNetWork('"
									+ jsonArray.toString() + "')");
							webView.reload();
							numb++;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} finally {
					// The loading dialog closes on the first page finish even if building the data
					// throws.
					if (dialog != null) {
						dialog.cancel();
						dialog = null;
					}
				}
			}
		});
	}

	private void initView() {
		head_navigation = (HeadNavigation) findViewById(R.id.community_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("系统通知");

		// 获取下拉刷新控件中的WebView
		mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.community_webView);
		// The inner WebView of the pull-to-refresh view is the one that action() configures and
		// loads.
		webView = mPullRefreshWebView.getRefreshableView();

		community_reply_rl = (RelativeLayout) findViewById(R.id.community_reply_rl);
		community_reply_et = (CustomEditText) findViewById(R.id.community_reply_et);
		community_reply_tv = (TextView) findViewById(R.id.community_reply_tv);

		head_navigation.getBack().setOnClickListener(this);
		head_navigation.getRightIv().setOnClickListener(this);
		community_reply_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// Back first steps through the WebView's history and leaves the screen only when there is
		// no history left.
		case R.id.navi_back:
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.navi_right_iv:
			intent = new Intent(About_System_Notify_Activity.this,
					SpeechActivity.class);
			startActivity(intent);
			break;

		case R.id.community_reply_tv:
			// 回复评论
			message = community_reply_et.getText().toString().trim();
			// A reply needs a tid from the page and non-empty text; otherwise a toast asks for
			// content.
			if (tid != null && message != null && message.length() > 0) {
				// 接口提交回复的内容
				String url;
				url = Constant.url + "/Comment/Comment";
				// Token and uid are read fresh from the user_info preferences and are null if
				// absent. pid is sent exactly as the page passed it.
				SharedPreferences sharedPreferences = getSharedPreferences(
						"user_info", Context.MODE_PRIVATE);
				String token = sharedPreferences.getString("token", null);
				String uid = sharedPreferences.getString("uid", null);
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("content", message));
				params.add(new BasicNameValuePair("token", token));
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("tid", tid));
				params.add(new BasicNameValuePair("pid", pid));
				BasicAsyncTask asyTask = new BasicAsyncTask(context, url,
						params, listeren, "comment");
				asyTask.execute();
			} else {
				Toast.makeText(About_System_Notify_Activity.this, "内容不能为空", 500)
						.show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Every response is handed to message 2 as the comment result, whatever its type tag.
	 */
	BasicTaskListeren listeren = new BasicTaskListeren() {
		@Override
		public void serverResult(String str, String type) {
			result = str;
			myHandler.sendEmptyMessage(2);
		}
	};

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msgg) {
			switch (msgg.what) {

			// Posted by sendMessage when the page picks an item to reply to.
			case 1:
				community_reply_rl.setVisibility(View.VISIBLE);
				break;
			case 2:
				try {
					JSONObject json = new JSONObject(result);
					String msg = json.getString("msg");
					// A msg value of "2" means success. Any other value, or a response with no
					// msg, counts as failure and keeps the typed text.
					if (msg.equals("2")) {
						Toast.makeText(About_System_Notify_Activity.this,
								"回复成功", Toast.LENGTH_SHORT).show();
						community_reply_et.setText("");
						community_reply_rl.setVisibility(View.GONE);
						// The reload fires onPageFinished again, but numb is already above 0, so
						// the user data isn't sent again.
						webView.reload();
					} else {
						Toast.makeText(About_System_Notify_Activity.this,
								"回复失败请重试", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(About_System_Notify_Activity.this,
							"回复失败请重试", Toast.LENGTH_SHORT).show();
				}

				break;
			default:
				break;
			}

		}
	};

	/**
	 * Bridge callback from page script, passing along the chosen item's tid and pid.
	 */
	WebListeren webListeren = new WebListeren() {

		@Override
		public void realy(String tid, String pid) {
			sendMessage(tid, pid);
		}
	};

	// 接收回调传递过来的tid 和pid
	protected void sendMessage(String tid, String pid) {
		// Stores the ids for the next reply and posts message 1, so the reply bar is shown on the
		// handler's thread rather than on the background thread that JavaScript bridge calls run
		// on.
		this.tid = tid;
		this.pid = pid;
		System.out.println("tid----" + tid + "    " + "pid" + pid);
		myHandler.sendEmptyMessage(1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the WebView history, hides the reply bar and returns true. With no
		// history left it finishes the activity and returns false, as it does for every other key.
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (webView.canGoBack()) {
				webView.goBack();
				community_reply_rl.setVisibility(View.GONE);
				handled = true;
			} else {
				finish();
			}
			break;
		}
		return handled;
	}
}
