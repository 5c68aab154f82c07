package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the RongIM IM SDK's picture message body (io.rong.message.ImageMessage): the
 * local file of a picture (the thumbnail is not kept), and the remote address it has once sent (or that a
 * received picture comes with).
 */
public class ImageMessage extends MessageContent {
	private Uri localUri;
	private Uri remoteUri;

	private ImageMessage(Uri localUri) {
		this.localUri = localUri;
	}

	public static ImageMessage obtain(Uri thumUri, Uri localUri) {
		return new ImageMessage(localUri);
	}

	public Uri getLocalUri() {
		return localUri;
	}

	public Uri getRemoteUri() {
		return remoteUri;
	}

	public void setRemoteUri(Uri remoteUri) {
		this.remoteUri = remoteUri;
	}
}
