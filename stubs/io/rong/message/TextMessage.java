package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the RongIM IM SDK's text message body (io.rong.message.TextMessage).
 */
public class TextMessage extends MessageContent {
	private String content;

	private TextMessage(String content) {
		this.content = content;
	}

	public static TextMessage obtain(String text) {
		return new TextMessage(text);
	}

	public String getContent() {
		return content;
	}
}
