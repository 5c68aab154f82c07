package io.rong.imkit;

import android.content.Context;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

/**
 * Stand-in for the RongIM IM kit entry (io.rong.imkit.RongIM). The IM service is not rebuilt:
 * init, connect and the user info provider go to the RongIMClient stand-in, which keeps this
 * device's side of each conversation.
 */
public class RongIM {
	private static UserInfoProvider userInfoProvider;

	public static void init(Context context) {
		RongIMClient.init(context);
	}

	public static void connect(String token, RongIMClient.ConnectCallback callback) {
		RongIMClient.connect(token, callback);
	}

	/**
	 * Kept for the chat views of the real kit, which the app does not use.
	 */
	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		userInfoProvider = provider;
	}

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}
}
