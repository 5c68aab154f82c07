package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for a ShareSDK platform (cn.sharesdk.framework.Platform). The sign-in service is not
 * rebuilt: the platform plays the account this device is signed in to, taken from the system
 * property "sharesdk.account.NAME" (NAME as the platform's NAME, e.g. "sharesdk.account.Wechat")
 * in the form "userId,userName,iconUrl". With no such account, showUser reports an error.
 * Listeners are called on a worker thread, as the SDK does.
 */
public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	public abstract String getName();

	public PlatformDb getDb() {
		return db;
	}

	public void removeAccount() {
		db.put(null, null, null);
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * true: sign in through the web page rather than the platform's client; both end the same here.
	 */
	public void SSOSetting(boolean disable) {
	}

	/**
	 * Gets the signed-in account's profile (account is null for the signed-in user itself) into
	 * getDb and reports it to the listener as ACTION_USER_INFOR.
	 */
	public void showUser(String account) {
		final PlatformActionListener l = listener;
		new Thread(new Runnable() {

			@Override
			public void run() {
				String setting = System.getProperty("sharesdk.account." + getName());
				String[] parts = setting != null ? setting.split(",", 3) : new String[0];
				if (parts.length < 3 || parts[0].trim().isEmpty()) {
					if (l != null) {
						l.onError(Platform.this, ACTION_USER_INFOR,
								new Throwable("no " + getName() + " account signed in on this device"));
					}
					return;
				}
				db.put(parts[0].trim(), parts[1].trim(), parts[2].trim());
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("id", db.getUserId());
				res.put("nickname", db.getUserName());
				res.put("icon", db.getUserIcon());
				if (l != null) {
					l.onComplete(Platform.this, ACTION_USER_INFOR, res);
				}
			}
		}).start();
	}
}
