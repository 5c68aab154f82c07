/*
 * Runs a POST through HttpClientUtil and hands the cleaned response to an OnResultListener, which
 * must be a BaseActivity. Callers go through executeProxy, which sets the listener, context and
 * optional loading dialog before starting the task; with plain execute onResultListener stays null
 * and no result is delivered. onPostExecute parses the reply as a BaseModel only to inspect msg,
 * intercepting two values and otherwise passing the text on.
 */
package com.obnovan.wzt.patient.http;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.obnovan.wzt.main.BaseModel;
import com.obnovan.wzt.patient.custom.view.LoadingProgressDialog;
import com.obnovan.wzt.patient.custom.view.TipDialog;
import com.obnovan.wzt.patient.http.bean.Params;
import com.obnovan.wzt.patient.http.listener.OnResultListener;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.newest.Free_Consultaion_Activity;
import com.obnovan.wzt.patient.tool.DataHelper;
import com.obnovan.wzt.patient.tool.NetUtil;
import com.obnovan.wzt.patient.tool.Util;
import com.obnovan.wzt.patient.tool.cache.HttpClientUtil;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class NetWorkTask extends AsyncTask<Params, Integer, Object> {

	private OnResultListener onResultListener;
	private Context mContext;
	private LoadingProgressDialog loadingDialog;
	
	@Override
	protected Object doInBackground(Params... params) {
		String result = null;
		HttpClientUtil clientUtil = new HttpClientUtil();
		try {
			// Only the first Params is used; on a connection failure the dialog is dismissed, a
			// toast is shown and null is returned, which onPostExecute ignores.
			result = clientUtil.sendPost(params[0].url, params[0].params);
		} catch (ClientProtocolException e) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mContext, "无法连接网络，点击重新加载", Toast.LENGTH_SHORT).show();
				}
			});
			e.printStackTrace();
		} catch (IOException e) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			((Activity) mContext).runOnUiThread(new Runnable() {// 更新界面的线程
				public void run() {
					Toast.makeText(mContext, "无法连接网络，点击重新加载", Toast.LENGTH_SHORT).show();
				}
			});
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (onResultListener != null) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			// errorCode is never changed from 0, so the listener always gets the rewritten text
			// with code 0.
			int errorCode = 0;
			if (result != null) {
				if(result!=null&&!"".equals(result)){
					result=result.toString().replace("\"data\":\"\",","")
							 .replace("<br />","");
				}
				BaseModel resInfo;
				try {
					// A parse failure shows a toast and returns without calling the listener.
					resInfo = DataHelper.getInstance().parserJsonToObj(result,
							BaseModel.class);
				} catch (Exception e) {
					Toast.makeText(mContext, "获取数据异常，请重试", Toast.LENGTH_SHORT).show();
					return;
				}
				if (resInfo != null) {
					String msg = "";
					if (resInfo != null) {
						msg = resInfo.getMsg();
					}
					// As in BasicAsyncTask, 129 opens the login prompt on the parent activity and
					// -2 shows the maintenance dialog for 3000 ms.
					if ("129".equals(msg)) {
						NetUtil.showLoginMes(((Activity) mContext).getParent());
					} else if ("-2".equals(msg)) {
						final TipDialog tipDialog = new TipDialog((Activity) mContext);
						tipDialog.setTitleStr("提示");
						tipDialog.setContentStr("抱歉，系统升级维护中...");
						tipDialog.show();
						new Handler().postDelayed(new Runnable() {
							public void run() {
								tipDialog.cancel();
							}
						}, 3000);
					} else {
						onResultListener.onGetResult(errorCode == 100 ? null : result, errorCode);
					}
				}
			}
		}
	}

	public final AsyncTask<Params, Integer, Object> executeProxy(Params... params) {
		// Listeners that are not BaseActivity instances get no request at all, and null is
		// returned.
		if (params[0].listener instanceof BaseActivity) {
			onResultListener = params[0].listener;
			mContext = (BaseActivity) params[0].listener;
			try {
				if (mContext != null) {
					// Adds the app version to the request parameters; a failure here is only
					// logged and the request still goes out.
					params[0].params.put("appVersion", Util.getVersionName(mContext));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Without a usable network the task is never executed, and null is returned after the
			// toast.
			if (!NetUtil.checkNetType(mContext)) {
				((BaseActivity) params[0].listener).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, "无法连接网络，点击重新加载", Toast.LENGTH_SHORT).show();
					}
				});
				return null;
			}

			if (Boolean.valueOf(params[0].isShowProgress)) {
				// mContext switches to the parent activity for the dialog and for the rest of the
				// task.
				if (params[0].listener instanceof Free_Consultaion_Activity) {
					mContext = ((Activity) params[0].listener).getParent();
				}
				loadingDialog = new LoadingProgressDialog(mContext);
				loadingDialog.show();
			}
			return super.execute(params);
		}
		return null;
	}
}
