package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ShareSDK's entry (cn.sharesdk.framework.ShareSDK), the third-party sign-in
 * service. The service is not rebuilt: each platform answers with the account this device is
 * signed in to (see {@link Platform}).
 */
public class ShareSDK {
	private static final String[] NAMES = { SinaWeibo.NAME, QQ.NAME, Wechat.NAME };
	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
	}

	/**
	 * One platform object per name; null for a name the SDK does not know.
	 */
	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			if (SinaWeibo.NAME.equals(name)) {
				platform = new SinaWeibo();
			} else if (QQ.NAME.equals(name)) {
				platform = new QQ();
			} else if (Wechat.NAME.equals(name)) {
				platform = new Wechat();
			} else {
				return null;
			}
			platforms.put(name, platform);
		}
		return platform;
	}

	/**
	 * The platform's id (1, 2, 3 in the order Weibo, QQ, WeChat), or -1 for an unknown name.
	 */
	public static int platformNameToId(String name) {
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equals(name)) {
				return i + 1;
			}
		}
		return -1;
	}
}
