/*
 * Shows a community page from bundled HTML assets in a WebView, with a native reply bar under it.
 * The page calls the JavaScript interface registered as "android" to hand over a thread id and
 * parent id, and this reveals the reply bar. Tapping send posts the text, together with the stored
 * uid and token, to the comment endpoint, and reloads the page on success. After the first asset
 * page finishes loading, the activity pushes login and network state into the page through
 * isNetWork and reloads it; later page loads cancel the loading dialog. onResume runs initView,
 * listeren and action in that order, because the listeners and the WebView setup use views found
 * in initView.
 */
package com.obnovan.wzt.patient.main.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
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

public class CommunityActivity extends Activity
{

	private WebView webView;
	private HeadNavigation head_navigation;
	private PullToRefreshWebView mPullRefreshWebView;

	private Intent intent;
	private CustomEditText community_reply_et;
	private TextView community_reply_tv;
	private RelativeLayout community_reply_rl;
	/**
	 * Set only by the page's JavaScript callback. While tid is null, the send button refuses to
	 * post, and pid is sent as it stands, even if null.
	 */
	private String pid;
	private String tid;
	private String message;
	private LoadingProgressDialog dialog;
	/**
	 * Counts how many times state has been pushed into the page. While it is 0, the next finished
	 * asset load pushes the state; otherwise that load cancels the dialog.
	 */
	private int numb = 0;
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.community);
		((HeadNavigation) findViewById(R.id.community_head_navigation))
				.getText().setFocusableInTouchMode(true);
		((HeadNavigation) findViewById(R.id.community_head_navigation))
				.getText().requestFocus();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// This chain runs on every resume, not only on create. Each return to the foreground
		// re-registers the listeners and the JavaScript interface and loads the list page again.
		initView();
		listeren();
		action();
	}

	@SuppressLint(
	{ "JavascriptInterface", "NewApi" })
	private void action()
	{
		// Reset so that the fresh load started below pushes state into the page again.
		numb = 0;
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		webView.getSettings().setDomStorageEnabled(true);
		// 1024 * 1024 * 8 gives an 8,388,608-byte (8 MB) application cache limit.
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		// This later call replaces the LOAD_NO_CACHE mode set a few lines above, so LOAD_DEFAULT
		// is the mode in effect.
		webView.getSettings().setCacheMode(
				WebSettings.LOAD_DEFAULT);
		webView.getSettings().setAppCachePath(appCachePath);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setBlockNetworkImage(false);
		String dir = getApplicationContext().getDir("database", 0).getPath();
		settings.setDatabasePath(dir);
		// This replaces the path set on the line above, so the fixed app_database path under the
		// package directory is the one in effect.
		settings.setDatabasePath("/data/data/" + getPackageName() + "/app_database/");
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		
		dialog = new LoadingProgressDialog(context);
		dialog.show();

		// JavaScript bridge callbacks can arrive off the main thread, so the reply bar's
		// visibility change is posted to the WebView rather than done directly.
		webView.addJavascriptInterface(new JavaScriptInterface(this,
				new WebListeren()
				{

					@Override
					public void realy(final String tid, final String pid)
					{
						CommunityActivity.this.tid = tid;
						CommunityActivity.this.pid = pid;
						webView.post(new Runnable()
						{

							@Override
							public void run()
							{
								community_reply_rl.setVisibility(View.VISIBLE);

							}
						});
					}
				}), "android");
		webView.loadUrl("file:///android_asset/ProductsList.html");
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Any URL that isn't a bundled asset is handed to another app through ACTION_VIEW,
				// and true is returned so the WebView doesn't load it. If no app can open it, the
				// exception is only printed, and true is still returned.
				if (url != null && !isAssetPage(url))
				{
					try
					{
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (android.content.ActivityNotFoundException e)
					{
						e.printStackTrace();
					}
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(final WebView view, String url)
			{
				super.onPageFinished(view, url);
				
				// The detail page hides the compose icon and the reply bar, and the list page
				// shows the compose icon again. The bar stays as it was on the list page until the
				// page's callback opens it.
				if (view.getUrl() != null && view.getUrl().contains(
						"ProductsPage.html"))
				{
					head_navigation.getRightIv().setVisibility(View.GONE);
					community_reply_rl.setVisibility(View.GONE);
				} else if (view.getUrl() != null && view.getUrl().contains("ProductsList.html"))
				{
					head_navigation.getRightIv().setVisibility(View.VISIBLE);
				}
				// On the first finished asset load, a one-element array is built, such as
				// [{"token":…,"uid":…,"host":…,"net":"1"}] when the device is online, or "net":"0"
				// when it is offline. It is passed to the page's isNetWork and the page is
				// reloaded. numb then becomes 1, so the reload's finish goes to the else branch
				// and cancels the dialog.
				if (numb == 0 && isAssetPage(url))
				{
					JSONArray jsonArray = null;
					try
					{
						SharedPreferences sharedPreferences = getSharedPreferences(
								"user_info", Context.MODE_PRIVATE);
						String uid = sharedPreferences.getString("uid", null);
						String token = sharedPreferences.getString("token",
								null);
						if (Util.isNetworkConnected(context))
						{
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("token", token);
							jsonObject.put("uid", uid);
							jsonObject.put("host", Constant.url);
							jsonObject.put("net", "1");
							jsonArray = new JSONArray();
							jsonArray.put(jsonObject);
						} else
						{
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("token", token);
							jsonObject.put("uid", uid);
							jsonObject.put("host", Constant.url);
							jsonObject.put("net", "0");
							jsonArray = new JSONArray();
							jsonArray.put(jsonObject);
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
					// The JSON text is placed inside single quotes to form a JavaScript string
					// literal for the call.
					webView.loadUrl("javascript:isNetWork('"
							+ jsonArray.toString() + "')");
					webView.reload();
					numb++;
				} else
				{
					if (dialog != null)
					{
						dialog.cancel();
					}

				}

			}

		});

	}

	private static boolean isAssetPage(String url)
	{
		return url != null && url.startsWith("file:///android_asset/")
				&& !url.contains("..");
	}

	private void initView()
	{
		head_navigation = (HeadNavigation) findViewById(R.id.community_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("产品社区");
		head_navigation.setRightImageResource(R.drawable.edit);
		mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.community_webView);
		webView = mPullRefreshWebView.getRefreshableView();
		community_reply_rl = (RelativeLayout) findViewById(R.id.community_reply_rl);
		community_reply_et = (CustomEditText) findViewById(R.id.community_reply_et);
		community_reply_tv = (TextView) findViewById(R.id.community_reply_tv);
	}

	private void listeren()
	{
		head_navigation.getBack().setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The header's back button steps back through the WebView's history first, and
				// closes the activity only when there is no history left.
				if (!webView.canGoBack())
				{
					finish();
				} else
				{
					webView.goBack();
				}
			}
		});

		head_navigation.getRightIv().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				intent = new Intent(CommunityActivity.this, SpeechActivity.class);
				startActivity(intent);
			}
		});

		community_reply_tv.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				message = community_reply_et.getText().toString().trim();
				// The text is trimmed before the check, so input made only of spaces counts as
				// empty.
				if (tid != null && message != null && message.length() > 0)
				{
					String url = Constant.url + "/Comment/Comment";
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
					new BasicAsyncTask(CommunityActivity.this, url, params,
							new BasicTaskListeren()
							{
								@Override
								public void serverResult(String result,
										String type)
								{
									try
									{
										JSONObject jsonObject = new JSONObject(
												result);
										String msg = jsonObject
												.getString("msg");
										// The server reports success with msg "2". On success the
										// input is cleared, the bar is hidden and the page is
										// reloaded to show the new reply.
										if (msg.equals("2"))
										{
											Toast.makeText(CommunityActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
											community_reply_et.setText("");
											community_reply_rl
													.setVisibility(View.GONE);
											webView.reload();
										} else
										{
											Toast.makeText(CommunityActivity.this, "回复失败请重试", Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e)
									{
										e.printStackTrace();
									}
								}
							}, "comment").execute();
				} else
				{
					Toast.makeText(CommunityActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// On the hardware back key, with history, the WebView goes back, hides the reply bar
			// and consumes the key. Otherwise the activity finishes and false lets the key
			// through.
			if (webView.canGoBack())
			{
				webView.goBack();
				community_reply_rl.setVisibility(View.GONE);
				return true;
			} else
			{
				this.finish();
			}

			break;
		}

		return false;
	}
}
