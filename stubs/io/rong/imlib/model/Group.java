package io.rong.imlib.model;

import android.net.Uri;

/**
 * Stand-in for the RongIM IM SDK's group model (io.rong.imlib.model.Group): the id, name and
 * portrait a group is synced with.
 */
public class Group {
	private String id;
	private String name;
	private Uri portraitUri;

	public Group(String id, String name, Uri portraitUri) {
		this.id = id;
		this.name = name;
		this.portraitUri = portraitUri;
	}
}
