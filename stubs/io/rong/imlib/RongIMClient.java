package io.rong.imlib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the RongIM IM SDK client (io.rong.imlib.RongIMClient). The IM service is not
 * rebuilt: this keeps this device's side of each conversation in memory.
 * <ul>
 * <li>connect accepts a token issued by {@link #tokenFor(String)} (what the app's server gets from
 * the IM service for a user) and connects as that user: the status becomes CONNECTED.</li>
 * <li>A message sent is stored in its conversation with the connected user as sender and the
 * time it was sent; a picture is first copied to a file of this stand-in, so the sender may delete
 * its own file.</li>
 * <li>getLatestMessages returns the newest messages of a conversation, oldest first.</li>
 * <li>{@link #deliver(Message)} hands a message received for this user to the stand-in: it is
 * stored in its conversation and given to the receive listener.</li>
 * </ul>
 * Callbacks come on the main thread.
 */
public class RongIMClient {
	private static final String TOKEN_PREFIX = "rongim-token:";

	private static RongIMClient instance;
	private static OnReceiveMessageListener receiveListener;
	private static final Map<String, List<Message>> conversations = new HashMap<String, List<Message>>();
	private static int lastMessageId = 0;

	private Context context;
	private volatile ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
	private volatile String currentUserId;

	private RongIMClient(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		if (instance == null) {
			instance = new RongIMClient(context.getApplicationContext());
		}
	}

	/**
	 * Null until init.
	 */
	public static RongIMClient getInstance() {
		return instance;
	}

	/**
	 * The token the IM service issues for a user: what the app's server hands out from /Im/getToken.
	 */
	public static String tokenFor(String userId) {
		return TOKEN_PREFIX + userId;
	}

	/**
	 * A token not issued by tokenFor is refused with onTokenIncorrect.
	 */
	public static void connect(final String token, final ConnectCallback callback) {
		final RongIMClient client = instance;
		post(new Runnable() {

			@Override
			public void run() {
				if (token == null || !token.startsWith(TOKEN_PREFIX) || token.length() == TOKEN_PREFIX.length()) {
					callback.onTokenIncorrect();
					return;
				}
				client.currentUserId = token.substring(TOKEN_PREFIX.length());
				client.status = ConnectionStatusListener.ConnectionStatus.CONNECTED;
				callback.onSuccess(client.currentUserId);
			}
		});
	}

	public void disconnect() {
		status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
	}

	public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
		return status;
	}

	public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		receiveListener = listener;
	}

	/**
	 * Groups live on the IM service; this device has nothing to keep for them.
	 */
	public void syncGroup(List<Group> groups, final OperationCallback callback) {
		post(new Runnable() {

			@Override
			public void run() {
				if (status == ConnectionStatusListener.ConnectionStatus.CONNECTED) {
					callback.onSuccess();
				} else {
					callback.onError(ErrorCode.IPC_DISCONNECT);
				}
			}
		});
	}

	public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
			String pushContent, final SendMessageCallback callback) {
		if (status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
			post(new Runnable() {

				@Override
				public void run() {
					callback.onError(-1, ErrorCode.IPC_DISCONNECT);
				}
			});
			return null;
		}
		final Message message = store(type, targetId, currentUserId, content);
		post(new Runnable() {

			@Override
			public void run() {
				callback.onSuccess(message.getMessageId());
			}
		});
		return message;
	}

	/**
	 * The picture at the content's local Uri is copied to this stand-in's own file, which becomes
	 * the stored message's local and remote address.
	 */
	public void sendImageMessage(Conversation.ConversationType type, String targetId, MessageContent content,
			String pushContent, final SendImageMessageCallback callback) {
		final Message failed = new Message();
		failed.setConversationType(type);
		failed.setTargetId(targetId);
		failed.setSenderUserId(currentUserId);
		failed.setContent(content);
		if (status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
			post(new Runnable() {

				@Override
				public void run() {
					callback.onError(failed, ErrorCode.IPC_DISCONNECT);
				}
			});
			return;
		}
		Uri copyUri;
		try {
			File source = new File(((ImageMessage) content).getLocalUri().getPath());
			File dir = new File(context.getFilesDir(), "rongim");
			dir.mkdirs();
			File copy = new File(dir, System.currentTimeMillis() + "_" + source.getName());
			Files.copy(source.toPath(), copy.toPath());
			copyUri = Uri.fromFile(copy);
		} catch (IOException e) {
			e.printStackTrace();
			post(new Runnable() {

				@Override
				public void run() {
					callback.onError(failed, ErrorCode.UNKNOWN);
				}
			});
			return;
		}
		ImageMessage image = ImageMessage.obtain(copyUri, copyUri);
		image.setRemoteUri(copyUri);
		final Message message = store(type, targetId, currentUserId, image);
		post(new Runnable() {

			@Override
			public void run() {
				callback.onAttached(message);
				callback.onProgress(message, 100);
				callback.onSuccess(message);
			}
		});
	}

	/**
	 * At most count messages, the newest ones, oldest first; empty for an unknown conversation.
	 */
	public List<Message> getLatestMessages(Conversation.ConversationType type, String targetId, int count) {
		synchronized (conversations) {
			List<Message> list = conversations.get(key(type, targetId));
			if (list == null) {
				return new ArrayList<Message>();
			}
			return new ArrayList<Message>(list.subList(Math.max(0, list.size() - count), list.size()));
		}
	}

	/**
	 * Hands a message received for this user (as the IM service would push it) to the stand-in.
	 * The message names its conversation (conversation type and target id) and sender; a sent time
	 * of 0 becomes now. It is stored in its conversation, then the receive listener gets it on the
	 * main thread.
	 */
	public static void deliver(final Message message) {
		synchronized (conversations) {
			message.setMessageId(++lastMessageId);
			if (message.getSentTime() == 0) {
				message.setSentTime(System.currentTimeMillis());
			}
			List<Message> list = conversations.get(key(message.getConversationType(), message.getTargetId()));
			if (list == null) {
				list = new ArrayList<Message>();
				conversations.put(key(message.getConversationType(), message.getTargetId()), list);
			}
			list.add(message);
		}
		post(new Runnable() {

			@Override
			public void run() {
				if (receiveListener != null) {
					receiveListener.onReceived(message, 0);
				}
			}
		});
	}

	private static Message store(Conversation.ConversationType type, String targetId, String senderUserId,
			MessageContent content) {
		Message message = new Message();
		message.setConversationType(type);
		message.setTargetId(targetId);
		message.setSenderUserId(senderUserId);
		message.setContent(content);
		synchronized (conversations) {
			message.setMessageId(++lastMessageId);
			message.setSentTime(System.currentTimeMillis());
			List<Message> list = conversations.get(key(type, targetId));
			if (list == null) {
				list = new ArrayList<Message>();
				conversations.put(key(type, targetId), list);
			}
			list.add(message);
		}
		return message;
	}

	private static String key(Conversation.ConversationType type, String targetId) {
		return type + "/" + targetId;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public interface OnReceiveMessageListener {
		/**
		 * left is the number of messages still to come in this batch; 0 for the last.
		 */
		boolean onReceived(Message message, int left);
	}

	public interface ConnectionStatusListener {

		enum ConnectionStatus {
			CONNECTED, DISCONNECTED
		}
	}

	public enum ErrorCode {
		/** Not connected to the IM service. */
		IPC_DISCONNECT,
		/** The message could not be sent (e.g. its picture could not be read). */
		UNKNOWN
	}

	public abstract static class ConnectCallback {
		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);

		public abstract void onTokenIncorrect();
	}

	public abstract static class OperationCallback {
		public abstract void onSuccess();

		public abstract void onError(ErrorCode errorCode);
	}

	public abstract static class SendMessageCallback {
		public abstract void onSuccess(Integer messageId);

		public abstract void onError(Integer messageId, ErrorCode errorCode);
	}

	public abstract static class SendImageMessageCallback {
		public abstract void onAttached(Message message);

		public abstract void onError(Message message, ErrorCode errorCode);

		public abstract void onSuccess(Message message);

		public abstract void onProgress(Message message, int progress);
	}
}
