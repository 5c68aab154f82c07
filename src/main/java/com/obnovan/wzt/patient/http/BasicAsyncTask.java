/*
 * Posts form parameters to a URL on a background thread and passes the response text to a
 * BasicTaskListeren together with the caller's type tag. A loading dialog is shown when the task
 * is constructed and cancelled once the request finishes or fails. doInBackground turns offline
 * and non-200 outcomes into small JSON bodies with a msg code, so onPostExecute can treat them
 * like server replies. onPostExecute intercepts two msg values and passes the rest to the
 * listener.
 */
package com.obnovan.wzt.patient.http;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.obnovan.wzt.patient.custom.view.LoadingProgressDialog;
import com.obnovan.wzt.patient.custom.view.TipDialog;
import com.obnovan.wzt.patient.tool.NetUtil;
import com.obnovan.wzt.patient.tool.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BasicAsyncTask extends AsyncTask<String, String, String> {

	private String url = "";
	private List<BasicNameValuePair> params;
	private BasicTaskListeren listeren;
	private LoadingProgressDialog dialog;
	private Context context;
	private String type;

	/**
	 * The context is cast to Activity in both task methods, so it must be an Activity; the dialog
	 * appears here, before execute is called.
	 */
	public BasicAsyncTask(Context context, String url, List<BasicNameValuePair> params,
			BasicTaskListeren listeren, String type) {
		this.context = context;
		this.url = url;
		this.params = params;
		this.listeren = listeren;
		this.type = type;
		dialog = new LoadingProgressDialog(context);
		dialog.show();
	}

	@Override
	protected void onPostExecute(String result) {
		if (dialog != null)
			dialog.cancel();
		if (listeren != null) {
			// Strips empty data entries and HTML line breaks, e.g. {"msg":"0","data":"","n":1}
			// becomes {"msg":"0","n":1}.
			if(result!=null&&!"".equals(result)){
				result=result.toString().replace("\"data\":\"\",","")
						 .replace("<br />","");
			}
			// Only text containing msg can reach the listener; anything else, null included, ends
			// with no callback, and JSON that fails to parse is only logged.
			if (result != null && result.toString().contains("msg")) {
				try {
					JSONObject object = null;
					object = new JSONObject(result);
					String msg = object.getString("msg");
					// 129 goes to the login prompt on the parent activity, and -2 shows the
					// maintenance dialog for 3000 ms; neither is passed on.
					if ("129".equals(msg)) {
						NetUtil.showLoginMes(((Activity) context).getParent());
					} else if ("-2".equals(msg)) {
						final TipDialog tipDialog = new TipDialog((Activity) context);
						tipDialog.setTitleStr("提示");
						tipDialog.setContentStr("抱歉，系统升级维护中...");
						tipDialog.show();
						new Handler().postDelayed(new Runnable() {
							public void run() {
								tipDialog.cancel();
							}
						}, 3000);
					} else {
						listeren.serverResult(result, type);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected String doInBackground(String... args) {
		HttpResponse httpResponse = null;
		String result = null;
		boolean isNetOn = Util.isNetworkConnected(context);
		// Offline requests are never sent: the result becomes {"msg":"1011"}, which onPostExecute
		// forwards to the listener.
		if (!isNetOn) {
			JSONObject object = new JSONObject();
			try {
				object.put("msg", "1011");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (dialog != null)
				dialog.cancel();
			result = object.toString();
		} else {
			HttpPost httpRequest = new HttpPost(url);
			try {
				HttpEntity httpEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				httpRequest.setEntity(httpEntity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {

				httpResponse = httpClient.execute(httpRequest);
			} catch (ClientProtocolException e) {
				if (dialog != null)
					dialog.cancel();
				((Activity) context).runOnUiThread(new Runnable() {// 更新界面的线程
							public void run() {
								Toast.makeText(context, "无法连接网络，点击重新加载", Toast.LENGTH_SHORT).show();
							}
						});
				e.printStackTrace();
			} catch (IOException e) {
				if (dialog != null)
					dialog.cancel();
				((Activity) context).runOnUiThread(new Runnable() {// 更新界面的线程
							public void run() {
								Toast.makeText(context, "无法连接网络，点击重新加载", Toast.LENGTH_SHORT).show();
							}
						});
				e.printStackTrace();
			}
			// A failed execute leaves httpResponse null, so after the toast it also lands in the
			// else branch below and yields {"msg":"4044"}.
			if (httpResponse != null
					&& httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				try {
					result = EntityUtils.toString(httpResponse.getEntity());
					if (dialog != null)
						dialog.cancel();
					return result;
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// The connection manager is shut down whether or not reading the body
					// succeeded; a read failure makes the task return null.
					httpClient.getConnectionManager().shutdown();
				}
			} else {
				httpClient.getConnectionManager().shutdown();
				JSONObject object = new JSONObject();
				try {
					object.put("msg", "4044");
					result = object.toString();
					if (dialog != null)
						dialog.cancel();
					return result;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
