package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's per-platform account store (cn.sharesdk.framework.PlatformDb): the
 * signed-in user's id, name and icon, empty until a platform action fills it.
 */
public class PlatformDb {
	private String userId;
	private String userName;
	private String userIcon;

	void put(String userId, String userName, String userIcon) {
		this.userId = userId;
		this.userName = userName;
		this.userIcon = userIcon;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}
}
