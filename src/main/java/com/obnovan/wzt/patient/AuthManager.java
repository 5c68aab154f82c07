package com.obnovan.wzt.patient;

import android.content.Context;

/**
 * Keeps the sign-up listener for third-party (ShareSDK) sign-in.
 */
public class AuthManager {
	private static SignupListener signupListener;

	public static void setSignupListener(SignupListener listener) {
		signupListener = listener;
	}

	/**
	 * Would show the sign-up page for the platform with this id. The app signs a third-party user
	 * up through its own server, so there is no such page to show.
	 */
	public static void showDetailPage(Context context, int platformId) {
	}
}
