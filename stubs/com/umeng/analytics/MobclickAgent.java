package com.umeng.analytics;

import java.util.Map;

import android.content.Context;

/**
 * Stand-in for Umeng analytics' MobclickAgent (the Umeng service is not rebuilt): page and event
 * statistics are not collected, so every call does nothing.
 */
public class MobclickAgent {

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> map, int du) {
	}
}
