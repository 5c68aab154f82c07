/*
 * Sends each request on one of three shared pool threads over HttpURLConnection, as a UTF-8 form
 * or, when any parameter is a File, as multipart, then posts onSuccess with the body as a String,
 * or onFailure, to the main thread.
 */
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Stand-in for xUtils 2's HttpUtils (not served): sends a request on a background thread
 * (form-urlencoded UTF-8, or multipart when a parameter is a File) and calls the callback on the
 * main thread with the response body, or with the failure, unless the returned handler was
 * cancelled by then.
 */
public class HttpUtils {

	private static final String CHARSET = "UTF-8";
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	private final int timeout;

	public HttpUtils() {
		this(15 * 1000);
	}

	/** @param connTimeout connect and read timeout in milliseconds */
	public HttpUtils(int connTimeout) {
		this.timeout = connTimeout;
	}

	public <T> HttpHandler<T> send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		final HttpHandler<T> task = new HttpHandler<T>();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					@SuppressWarnings("unchecked")
					final T body = (T) request(method.name(), url, params);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Cancelling here only drops the callback, and the connection still
							// runs to its end, whereas xUtils' HttpHandler.cancel also aborts the
							// request.
							if (!task.isCancelled()) {
								callBack.onSuccess(new ResponseInfo<T>(body));
							}
						}
					});
				} catch (final HttpException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (!task.isCancelled()) {
								callBack.onFailure(e, e.getMessage());
							}
						}
					});
				}
			}
		});
		return task;
	}

	private String request(String method, String url, RequestParams params) throws HttpException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method);
			conn.setDoOutput(true);
			if (params.hasFile()) {
				MultipartEntityBuilder builder = MultipartEntityBuilder.create()
						.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(Consts.UTF_8);
				ContentType text = ContentType.create("text/plain", Consts.UTF_8);
				for (Map.Entry<String, Object> p : params.getBodyParams()) {
					if (p.getValue() instanceof File) {
						builder.addBinaryBody(p.getKey(), (File) p.getValue());
					} else {
						builder.addTextBody(p.getKey(), p.getValue() == null ? "" : (String) p.getValue(), text);
					}
				}
				HttpEntity entity = builder.build();
				conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
				OutputStream out = conn.getOutputStream();
				entity.writeTo(out);
				out.close();
			} else {
				StringBuilder form = new StringBuilder();
				for (Map.Entry<String, Object> p : params.getBodyParams()) {
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(URLEncoder.encode(p.getKey(), CHARSET)).append('=');
					if (p.getValue() != null) {
						form.append(URLEncoder.encode((String) p.getValue(), CHARSET));
					}
				}
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes(CHARSET));
				out.close();
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new HttpException("HTTP " + code + " " + conn.getResponseMessage());
			}
			return read(conn.getInputStream());
		} catch (IOException e) {
			throw new HttpException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1;) {
				buf.write(b, 0, n);
			}
			return buf.toString(CHARSET);
		} finally {
			in.close();
		}
	}
}
