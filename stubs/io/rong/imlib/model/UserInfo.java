package io.rong.imlib.model;

import android.net.Uri;

/**
 * Stand-in for the RongIM IM SDK's user model (io.rong.imlib.model.UserInfo): what a user info
 * provider answers for a user id.
 */
public class UserInfo {
	private String userId;
	private String name;
	private Uri portraitUri;

	public UserInfo(String userId, String name, Uri portraitUri) {
		this.userId = userId;
		this.name = name;
		this.portraitUri = portraitUri;
	}
}
