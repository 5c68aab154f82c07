/*
 * Runs one HTTP request with retries and reports the outcome through an Android Handler. A
 * subclass sets the method, URL, body or multipart entity in buildParams(). perform() calls
 * buildParams() once, then calls executeTask() until it succeeds or the retries run out, then
 * calls upNotify(). executeTask() stores the status code and body in fields, and upNotify() reads
 * those fields to build the message.
 */
package com.obnovan.wzt.patient.main.me.account.airplay.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public abstract class InterfaceBase implements Runnable {
	public static final int HTTP_GET = 1;
	public static final int HTTP_POST = 2;
	public static final int HTTP_POST_STRING_FILE = 3;

	/**
	 * Timeouts are in milliseconds: 5 s to connect and 10 s to wait for data on the socket.
	 */
	protected static final int HTTP_TIME_OUT = 5000;
	protected static final int HTTP_SO_TIME_OUT = 10000;
	protected String TagReq = "lm";
	protected String TagRes = "lm";
	
	protected int cmdType;
	protected int HTTP_Method;
	protected String hostUrl;
	protected String postData;
	protected Handler notifyHandler;
	protected MultipartEntity entity;

	protected int httpResponseCode;
	protected String rawReq = "";
	protected String rawRes;

	protected File postFile_;
	protected String postFileContentType_;

	// 执行重试次数
	private int retryCount = 2;
	/**
	 * Milliseconds to sleep between attempts. With retryCount 2 there are at most three attempts,
	 * so up to 1000 ms of waiting in total.
	 */
	private long retryWaitTime = 500;

	public String getHostUrl_() {
		return hostUrl;
	}

	public void setHostUrl_(String hostUrl_) {
		this.hostUrl = hostUrl_;
	}
	public void buildParams() {

	}

	public Object parserResult() {
		return null;
	}

	/**
	 * Builds a fresh client on each call and shuts it down in finally, so no connection carries
	 * over between retries. Returns true only for a 200 status. Any exception is logged and turns
	 * into false.
	 */
	protected boolean executeTask() {
		boolean result = false;
		HttpClient client = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpProtocolParams.setVersion(httpParameters,
					HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					HTTP_TIME_OUT);
			HttpConnectionParams.setSoTimeout(httpParameters, HTTP_SO_TIME_OUT);
			client = new DefaultHttpClient(httpParameters);

			HttpGet requestGet;
			HttpPost requestPost;

			HttpResponse response = null; // Http请求响应结果
			// An HTTP_Method other than the three constants leaves response null, so the attempt
			// is logged as failed and returns false.
			switch (HTTP_Method) {
			case HTTP_GET:
				requestGet = new HttpGet(hostUrl + rawReq);
				Log.i(TagReq, "Get请求>>>" + Const.getCmdType(cmdType) + "请求地址>>>"
						+ hostUrl + rawReq);
				response = client.execute(requestGet);
				break;
			case HTTP_POST:
				requestPost = new HttpPost(hostUrl + rawReq);
				StringEntity stringEntity = new StringEntity(postData, "UTF-8");
				Log.i(TagReq, "Post请求>>>" + Const.getCmdType(cmdType) + "请求地址>>>"
						+ hostUrl + rawReq + "\n" + postData);
				stringEntity.setContentType("application/json");
				requestPost.setEntity(stringEntity);
				response = client.execute(requestPost);
				break;
			case HTTP_POST_STRING_FILE:
				// The multipart upload posts to hostUrl alone, without rawReq. entity must already
				// be set, normally in buildParams().
				requestPost = new HttpPost(hostUrl);
				requestPost.setEntity(entity);
				Log.i(TagReq, "Post请求>>>" + Const.getCmdType(cmdType) + "请求地址>>>"
						+ hostUrl);
				response = client.execute(requestPost);
				break;
			}
			if (response != null) {
				// If an attempt throws before this assignment, rawRes and httpResponseCode keep
				// their values from the previous attempt.
				rawRes = EntityUtils.toString(response.getEntity(), "UTF-8");
				Log.i(TagRes, "HTTP返回>>>" + Const.getCmdType(cmdType) + "返回\ufffd?>>"
						+ rawRes);
				httpResponseCode = response.getStatusLine().getStatusCode();
				result = isHttpSuccess();
			} else {
				Log.i(TagRes, "Reuqest faild!");
			}
		} catch (Exception e) {
			Log.i(TagRes, "Reuqest exception!" + e.getMessage());
			e.printStackTrace();
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return result;
	}

	public boolean isHttpSuccess() {
		return httpResponseCode == 200;
	}

	/**
	 * Retry trace: attempt 1 fails, count goes to 1 and it sleeps. Attempt 2 fails, count goes to
	 * 2 and it sleeps. Attempt 3 runs, and the loop exits whether or not it succeeded.
	 * Interruption skips the notification.
	 */
	public void perform() {
		try {
			buildParams();
			int count = 0;
			while (true) {
				boolean result = executeTask();
				if (result || count >= retryCount) {
					break;
				}
				count++;
				Thread.sleep(retryWaitTime);
				if (isHttpSuccess()) {
					break;
				}
			}
			upNotify();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * msg.what carries cmdType, arg1 the last status code and obj the raw body. The return value
	 * of parserResult() is ignored, so a subclass must keep anything it parses in its own fields.
	 */
	private void upNotify() {
		if (notifyHandler != null) {
			Message msg = notifyHandler.obtainMessage();
			msg.what = cmdType;
			msg.arg1 = httpResponseCode;
			parserResult();
			msg.obj = rawRes;
			Log.i(TagRes,
					"Response>>>" + Const.getCmdType(cmdType) + "Response>>>"
							+ rawRes);
			notifyHandler.sendMessage(msg);
		}
	}

	/**
	 * Lets an instance be handed to a Thread so the blocking request runs off the caller's thread.
	 */
	@Override
	public void run() {
		perform();
	}
}
