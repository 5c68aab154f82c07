/*
 * Static helpers that show the app's network and login dialogs and check connectivity. Each dialog
 * method builds a dialog with a TagDialogListeren callback, sets its texts and shows it. The
 * callback then opens system settings or LoginActivity, and may first edit the "user_info"
 * preferences by clearing "uid" or setting "isReLogin". checkNetType combines the Wi-Fi and mobile
 * checks from ConnectivityManager into one availability flag.
 */
package com.obnovan.wzt.patient.tool;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import com.obnovan.wzt.patient.callback.TagDialogListeren;
import com.obnovan.wzt.patient.custom.view.ReLoginDialog;
import com.obnovan.wzt.patient.custom.view.TagDialog;
import com.obnovan.wzt.patient.custom.view.VisitorLoginDialog;
import com.obnovan.wzt.patient.login.LoginActivity;

public class NetUtil {
	private static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

	public static void showNoNetWork(final Activity context) {
		ReLoginDialog reDialog = new ReLoginDialog(context, new TagDialogListeren() {
			@Override
			public void dialogResult(boolean isSure, Object obj) {
				if(isSure) {
					Intent intent = null;  
					// API levels above 10 open the general settings screen. Older releases target
					// the wireless settings activity directly by component name.
					if(Build.VERSION.SDK_INT > 10 ) {
						intent = new Intent(android.provider.Settings.ACTION_SETTINGS);  
					} else {  
						intent = new Intent();  
						ComponentName component = new ComponentName(  
								"com.android.settings",  
								"com.android.settings.WirelessSettings");  
						intent.setComponent(component);  
						intent.setAction("android.intent.action.VIEW");  
					}  
					context.startActivity(intent);  
				}
			}
		});
		reDialog.setTitleStr("网络设置");
		reDialog.setContentStr("无法连接网络，点击重新加载");
		reDialog.setCancelStr("取消");
		reDialog.setSureStr("设置");
		reDialog.show();
	}
	
	/**
	 * Either answer leads to LoginActivity. Confirming marks the next login as a re-login, while
	 * quitting clears the stored uid.
	 */
	public static void showLoginMes(final Activity context) {
		// Nothing is shown when no activity is given.
		if(context != null) {
			TagDialog dialog = new TagDialog(
					context,new TagDialogListeren() {
						@Override
						public void dialogResult(boolean isSure, Object obj) {
							SharedPreferences sp = context.getSharedPreferences(
									"user_info", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							if(isSure) {
								editor.putString("isReLogin", "yes");
							}else {
								editor.putString("uid", "");
							}
							// commit writes synchronously, so the preference change is persisted
							// before LoginActivity is started.
							editor.commit();
							Intent intent = new Intent(context,LoginActivity.class);
							context.startActivity(intent);
						}
					});
			dialog.setTitleStr("登录提示");
			dialog.setContentStr("您的账号已在其他设备登录，是否重新登录？");
			dialog.setCancelStr("退出");
			dialog.setSureStr("重新登录");
			dialog.show();
		}
	}

	/**
	 * Confirming clears uid, starts LoginActivity with activityName in the "activity" extra, then
	 * calls SysApplication exit. Declining finishes the calling activity only when flag is "1";
	 * otherwise nothing happens.
	 */
	public static void visitorLogin(final Activity context, final String flag, final String activityName) {
		VisitorLoginDialog dialog =  new VisitorLoginDialog(context, new TagDialogListeren() {
			@Override
			public void dialogResult(boolean isSure, Object obj) {
				SharedPreferences sp = context.getSharedPreferences(
						"user_info", Context.MODE_PRIVATE);
				if(isSure) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("uid", "");
					editor.commit();
					Intent intent = new Intent(context,LoginActivity.class);
					intent.putExtra("activity", activityName);
					context.startActivity(intent);
					SysApplication.getInstance().exit();
				}else if(!isSure){
					if(flag.equals("1")) {
						context.finish();
					}
				}
			}
		},false);
		dialog.setContentStr("请先登录");
		dialog.setCancelStr("取消");
		dialog.setSureStr("确定");
		dialog.show();
		// Touches outside the dialog do not dismiss it, so the user has to choose one of its two
		// buttons.
		dialog.setCanceledOnTouchOutside(false);
	}
	
	/**
     * 检测3G是否连接
     * @param context
     * @return
     */
    private static boolean isMobileConnectivity(Context context) {
		boolean isMobileConn = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo returns null when the device lacks that network type, for example a
		// device without a mobile radio. In that case the check reports false.
		NetworkInfo networkMobile = cm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (networkMobile != null) {
			isMobileConn = networkMobile.isConnected();
		}
		return isMobileConn;
	}
	 
	/**
	 * 检测Wifi是否连接
	 * @param context
	 * @return
	 */
	private static boolean isWIFIConnectivity(Context context) {
		boolean isWifiConn = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The same null handling as the mobile check applies, so a device without Wi-Fi reports
		// false.
		NetworkInfo networkWIFI = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkWIFI != null) {
			isWifiConn = networkWIFI.isConnected();
		}
		return isWifiConn;
	}
	 
	/**
	 * 检测网络是否可用(wifi or mobile)
	 * @param context
	 * @return
	 */
	public static boolean checkNetType(Context context) {
		boolean hasConnectivity = false;
		boolean isWifi = false;
		boolean is3G = false;
		isWifi = isWIFIConnectivity(context);
		is3G = isMobileConnectivity(context);
		// no connectivity
		if (!isWifi && !is3G) {
			hasConnectivity = false;
		} else {
			// has existing connectivity
			hasConnectivity = true;
		}
		if (is3G) {
			readAPN(context);
		}
		return hasConnectivity;
	}
 
	  private static void readAPN(Context context) {
	    }
}
