/*
 * Keeps one shared chat connection for the signed-in user through the RongIM SDK, and wraps the
 * app server calls that go with it. connect reads the user's id, session token and chat token from
 * the "user_info" preferences. With a stored chat token it connects at once; otherwise getToken
 * fetches one from the server, stores it and then connects. Failures go through doReconnct, which
 * schedules ReConnectTask on mHandler to call connect again, up to three times. A successful
 * connection installs a GloableMessagelistener, which hands incoming messages to registered
 * listeners or else posts a notification, and then syncs the user's groups.
 */
package com.obnovan.wzt.patient.newest;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnovan.wzt.patient.Logg;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.LoadingProgressDialog;
import com.obnovan.wzt.patient.main.tabhost.MainActivity;
import com.obnovan.wzt.patient.map.util.ToastUtil;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;
import com.obnovan.wzt.patient.tool.Util;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 融云管理类
 * 
 */
public class RongIMManager {

	/**
	 * The four conversation types private, customer service, system and group, in that order.
	 */
	public static final Conversation.ConversationType[] ConverTypes = { Conversation.ConversationType.PRIVATE,
			Conversation.ConversationType.CUSTOMER_SERVICE, Conversation.ConversationType.SYSTEM,
			Conversation.ConversationType.GROUP };

	/**
	 * Set on every connect call, even one that then returns early; later used to read preferences,
	 * show toasts and build the message listener.
	 */
	private Context context;
	/**
	 * Saved by connect once its checks pass, and sent as uid with the server requests below.
	 */
	private String uid;
	/**
	 * Session token saved alongside uid by connect and sent as token with each server request.
	 */
	private String token;
	/**
	 * Chat token shared across calls: reloaded from the "rongToken" preference in connect and
	 * replaced by getToken when a fetch returns one.
	 */
	private static String RongToken = null;
	/**
	 * Null and duplicates are never added; while the list is non-empty, incoming messages go to it
	 * instead of a notification.
	 */
	private List<OnMessageRecivedListener> msgListenerList = new ArrayList<RongIMManager.OnMessageRecivedListener>();// 全局监听类集合
	/**
	 * Replaced with a new instance after each successful connection.
	 */
	private static GloableMessagelistener gloableMessagelistener;
	private static RongIMManager instance;
	/**
	 * Kept so that retries started by ReConnectTask report to the same callback.
	 */
	private ConnectCallBack connectCallBack;

	/**
	 * Lazily creates the shared instance on the first call and returns that same one afterwards.
	 */
	public static RongIMManager get() {
		if (instance == null) {
			instance = new RongIMManager();
		}
		return instance;
	}

	/**
	 * Does nothing when there is no stored uid, no network, or the client already reports
	 * CONNECTED. Otherwise it drops any current connection and pending retry, then either connects
	 * with the stored chat token or requests a new one after 500 ms.
	 */
	public void connect(Context context, ConnectCallBack cb) {
		this.context = context;
		connectCallBack = cb;
		SharedPreferences spf = context.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
		// This local uid shadows the field; the field is only updated once the checks below pass.
		final String uid = spf.getString("uid", null);
		String token = spf.getString("token", null);
		final String name = spf.getString("username", "");
		final String portraitUri = spf.getString("avatar", "");

		if (uid == null || "".equals(uid) || !Util.isNetworkConnected(context)
				|| getConnectStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
			return;
		}
		this.uid = uid;
		this.token = token;
		RongToken = spf.getString("rongToken", null);
		Logg.i("rongToken present: " + (RongToken != null));
		isConnect = false;
		// Disconnects without clearing the stored token; this also removes any pending
		// ReConnectTask, so an earlier retry does not fire on top of this call.
		disConnect(false);
		if (RongToken != null) {
			rongConnect();
		}else {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					getToken(name, portraitUri, uid);
				}
			}, 500);
		}

	}

	/**
	 * Connects with RongToken. With no token it shows an error toast and stops without scheduling
	 * a retry; an error from the client schedules one.
	 */
	private void rongConnect() {
		Logg.w("连接融云服务器.............");
		if (RongToken == null) {
			ToastUtil.show(context, "服务器错误，可能无法使用聊天功能，请稍后重试!");
			return;
		}
		RongIM.connect(RongToken, new RongIMClient.ConnectCallback() {

			@Override
			public void onSuccess(String userId) {
				Logg.i("融云连接成功+++++++++++++++++++++++++");
				// Resetting the counter here means a later failure starts again with three fresh
				// attempts.
				isConnect = true;
				cancelReconnect();
				gloableMessagelistener = new GloableMessagelistener(context);
				RongIMClient.setOnReceiveMessageListener(gloableMessagelistener);
				if (connectCallBack != null) {
					connectCallBack.onConnect();
				}
				// Uses the uid and token fields saved by connect.
				getUserGroups(uid, token);
			}

			@Override
			public void onError(RongIMClient.ErrorCode error) {
				Logg.e("融云连接失败-----");
				doReconnct();
			}

			@Override
			public void onTokenIncorrect() {
				Logg.e(	"融云token无效-----");
				// A rejected token is removed from storage, so the retry asks the server for a
				// new one.
				disConnect(true);
				doReconnct();
			}
		});
	}

	/**
	 * Replaces any pending retry with one 3 s from now, so repeated failures leave at most one
	 * scheduled.
	 */
	private void doReconnct() {
		mHandler.removeCallbacks(reConnectTask);
		mHandler.postDelayed(reConnectTask, 3 * 1000);
	}

	/**
	 * Called on success and after the last allowed attempt.
	 */
	private void cancelReconnect() {
		reConnectTimes = 0;
		mHandler.removeCallbacks(reConnectTask);
	}

	/**
	 * On failure it logs and schedules a reconnect attempt.
	 */
	private void getToken(final String name, final String portraitUri, final String uid) {
		// Posts the user id, session token, name and portrait to /Im/getToken; the chat token is
		// read from data.ry_token in the JSON reply.
		Logg.i("getToken from server... ");
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("token", token);
		params.addBodyParameter("userId", uid);
		params.addBodyParameter("name", name);
		// Only a literal "http:" or "https:" prefix counts as absolute. For example, "/img/a.png" is sent as
		// Constant.url + "/img/a.png".
		params.addBodyParameter("portraitUri", portraitUri.startsWith("http:") || portraitUri.startsWith("https:") ? portraitUri
				: Constant.url + portraitUri);
		String url = Constant.url + "/Im/getToken";
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Logg.e("getToken() failed: " + msg);
				doReconnct();
			}

			@Override
			public void onSuccess(ResponseInfo<String> res) {
				// A reply that fails to parse or has no data leaves RongToken unchanged;
				// rongConnect still runs, and if the token is still null it shows a toast and
				// stops.
				String result = res.result;
				Logg.i("getToken() success");
				TokenResultInfo resInfo = DataHelper.getInstance().parserJsonToObj(result, TokenResultInfo.class);
				if (resInfo != null) {
					TokenInfo entry = resInfo.data;
					if (entry != null) {
						RongToken = entry.ry_token;
						SharedPreferences spf = context.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
						SharedPreferences.Editor e = spf.edit();
						e.putString("rongToken", RongToken);
						e.commit();
					}
				}
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						rongConnect();
					}
				});
			}
		});
	}

	/**
	 * Asks the server to create a group while a loading dialog covers ac. The dialog is dismissed
	 * in both outcomes, and l may be null.
	 */
	public void createGroup(final Activity ac, String id, String groupName, String userId,
			final OnCreateGroupListener l) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("token", token);
		params.addBodyParameter("id", id);
		params.addBodyParameter("groupName", groupName);
		params.addBodyParameter("userId", userId);

		String url = Constant.url + "/Im/createGroup";
		final LoadingProgressDialog loading = new LoadingProgressDialog(ac);
		loading.show();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Logg.i("createGroup() faild: " + msg);
				loading.dismiss();
				if (l != null) {
					l.onFailed();
				}

			}

			@Override
			public void onSuccess(ResponseInfo<String> res) {
				loading.dismiss();
				String result = res.result;
				Logg.i("createGroup() : " + result);
				CreateGroupInfo info = DataHelper.getInstance().parserJsonToObj(result, CreateGroupInfo.class);
				if (info != null && "1".equals(info.status) && "2".equals(info.msg)) {
					if (l != null) {
						l.onSuccess(info.data, info.isFirstAnswer);
					}
				} else {
					if (l != null) {
						l.onFailed();
					}
				}
			}
		});
	}

	/**
	 * Fetches the user's group ids and syncs them to the chat client. A failed request is silently
	 * ignored.
	 */
	public void getUserGroups(String uid, String token) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("token", token);
		String url = Constant.url + "/Im/getUserGroups";
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> res) {
				String result = res.result;
				Logg.i("getUserGroups() : " + result);
				UserGroupsResultInfo resInfo = DataHelper.getInstance().parserJsonToObj(result,
						UserGroupsResultInfo.class);
				if (resInfo != null) {
					List<String> idList = resInfo.data;
					List<Group> groups = new ArrayList<Group>();
					if (idList != null) {
						for (String id : idList) {
							if (!TextUtils.isEmpty(id)) {
								// Each group is sent with the fixed name "groupName" and no
								// portrait; only the id comes from the reply.
								Group g = new Group(id, "groupName", null);
								// 同步群组
								groups.add(g);
							}
						}
					}

					// No sync call is made when the reply had no usable ids.
					if (!groups.isEmpty()) {
						RongIMClient.getInstance().syncGroup(groups, new RongIMClient.OperationCallback() {

							@Override
							public void onSuccess() {
								Logg.d("同步融云群信息成功...");
							}

							@Override
							public void onError(RongIMClient.ErrorCode errorCode) {
								Logg.e("同步融云群信息失败...");
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Sends text through sendMessage and images through sendImageMessage, to the conversation
	 * whose target id is groupId. Null content or any other message type sends nothing and never
	 * calls cb; cb may be null.
	 */
	public void sendMessage(Conversation.ConversationType conversationType, MessageContent mc, String groupId,
			final SendMessageCallBack cb) {

		if (mc != null) {

			if (mc instanceof TextMessage) {
				RongIMClient.getInstance().sendMessage(conversationType, groupId, mc, null,
						new RongIMClient.SendMessageCallback() {
							@Override
							public void onSuccess(Integer messageId) {
								if (cb != null) {
									cb.onSuccess();
								}
							}

							@Override
							public void onError(Integer messageId, RongIMClient.ErrorCode e) {
								if (cb != null) {
									cb.onFailed();
								}
							}
						});
			} else if (mc instanceof ImageMessage) {
				RongIMClient.getInstance().sendImageMessage(conversationType, groupId, mc, null,
						new RongIMClient.SendImageMessageCallback() {
							// Only the final success or error reaches cb; attach and upload
							// progress are not passed on.
							@Override
							public void onAttached(Message message) {
							}

							@Override
							public void onError(Message message, RongIMClient.ErrorCode e) {
								if (cb != null) {
									cb.onFailed();
								}
							};

							@Override
							public void onSuccess(Message message) {
								if (cb != null) {
									cb.onSuccess();
								}
							}

							@Override
							public void onProgress(Message message, int progress) {

							}
						});
			}
		}
	}

	/**
	 * Posts a message record to /Sysnotice/ResponseIm with the saved uid and token; the reply is
	 * only logged, and the caller gets no result.
	 */
	public void syncMessage(String type, String content, String userId, String groupId, String id) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("token", token);
		params.addBodyParameter("type", type);
		params.addBodyParameter("content", content);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("groupId", groupId);
		params.addBodyParameter("id", id);
		String url = Constant.url + "/Sysnotice/ResponseIm";
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Logg.e("syncMessage failed: " + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> res) {
				String result = res.result;
				Logg.i("syncMessage() : " + result);
			}
		});
	}

	/**
	 * Disconnects the client if an instance exists, clears the connected flag and drops any
	 * pending retry. With clearToken true it also deletes the stored "rongToken", so the next
	 * connect fetches a new one; that path reads the context saved by connect.
	 */
	public void disConnect(boolean clearToken) {
		if (RongIMClient.getInstance() != null) {
			RongIMClient.getInstance().disconnect();
		}
		isConnect = false;
		mHandler.removeCallbacks(reConnectTask);
		if (clearToken) {
			SharedPreferences spf = context.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
			SharedPreferences.Editor edit = spf.edit();
			edit.remove("rongToken");
			edit.commit();
		}

	}

	public interface OnConnectListener {
		void onSuccess();

		void onFailed();
	}

	public interface OnMessageRecivedListener {
		/*
		 * message参数为具体的消息
		 * 
		 * left参数为剩余消息数，如果为 0 ，表示这是最后一条消息
		 */
		void onReceived(Message message, int left);
	}

	public interface OnCreateGroupListener {
		void onSuccess(String id, String isFirstAnswer);

		void onFailed();
	}

	public interface SendMessageCallBack {
		void onSuccess();

		void onFailed();
	}

	public interface ConnectCallBack {
		void onConnect();
	}

	/**
	 * Common status and msg fields of the server's JSON replies, filled by
	 * DataHelper.parserJsonToObj.
	 */
	class Basic implements Serializable {
		private static final long serialVersionUID = 1L;
		String status;
		String msg;
	}

	/**
	 * The data object of the /Im/getToken reply; only ry_token is read here.
	 */
	class TokenInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		String code;
		String userId;
		String ry_token;
	}

	class TokenResultInfo extends Basic {
		private static final long serialVersionUID = 1L;
		TokenInfo data;
	}

	/**
	 * Reply of /Im/createGroup; data and isFirstAnswer go to OnCreateGroupListener.onSuccess.
	 */
	class CreateGroupInfo extends Basic {
		private static final long serialVersionUID = 1L;
		String data;
		String isFirstAnswer;
	}

	class SyncMessageInfo extends Basic {
		private static final long serialVersionUID = 1L;
		String data;
	}

	/**
	 * Reply of /Im/getUserGroups, whose data is a list of group ids.
	 */
	class UserGroupsResultInfo extends Basic {
		private static final long serialVersionUID = 1L;
		List<String> data;
	}

	/**
	 * Adds l once; null or a listener already in the list is ignored. Listeners stay until
	 * removed.
	 */
	public void setOnMessageRecivedListener(OnMessageRecivedListener l) {
		if (l != null && !msgListenerList.contains(l)) {
			msgListenerList.add(l);
		}

	}

	public void removeOnMessageRecivedListener(OnMessageRecivedListener l) {
		if (l != null && msgListenerList.contains(l)) {
			msgListenerList.remove(l);
		}
	}

	/**
	 * Finds the running process whose pid matches this one and returns its name, or null when none
	 * matches.
	 */
	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {

			if (appProcess.pid == pid) {

				return appProcess.processName;
			}
		}
		return null;
	}

	/**
	 * Installed as the client's receive listener after each successful connection.
	 */
	final class GloableMessagelistener implements RongIMClient.OnReceiveMessageListener {
		Context context;

		public GloableMessagelistener(Context context) {
			this.context = context;
		}

		@Override
		public boolean onReceived(Message message, int left) {
			Logg.d("Application message coming...");
			// 有页面监听时交给监听者处理，否则发通知
			if (!msgListenerList.isEmpty()) {
				// Every registered listener gets each message, in the order they were added.
				for (OnMessageRecivedListener l : msgListenerList) {
					l.onReceived(message, left);
				}
			} else {
				NotificationManager nm = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification n = new Notification();
				n.icon = R.drawable.wzt_logo;
				// The ticker is the text for text messages and a fixed image label for images;
				// other types leave it unset.
				if (message.getContent() instanceof TextMessage) {
					n.tickerText = ((TextMessage) message.getContent()).getContent();
				} else if (message.getContent() instanceof ImageMessage) {
					n.tickerText = "[图片]";
				}
				n.when = System.currentTimeMillis();
				n.flags |= Notification.FLAG_AUTO_CANCEL;
				n.defaults |= Notification.DEFAULT_SOUND;

				Intent intent = new Intent(context, MainActivity.class);
				intent.putExtra("tab", "消息中心");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its
				// extras each time.
				PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				n.setLatestEventInfo(context, "新消息~", n.tickerText, pIntent);
				// With the fixed id 0, each new notification replaces the previous one instead of
				// stacking.
				nm.notify(0, n);
			}

			return false;
		}
	}

	/**
	 * Bound to the looper of the thread that builds the manager, so delayed token requests and
	 * retries run on that thread.
	 */
	Handler mHandler = new Handler();
	/**
	 * True only between a successful connection and the next connect, disconnect or retry.
	 */
	private boolean isConnect = false;

	// 重连任务
	final ReConnectTask reConnectTask = new ReConnectTask();
	/**
	 * Counts retries since the last reset; ReConnectTask allows three before giving up.
	 */
	private int reConnectTimes = 0;

	class ReConnectTask implements Runnable {

		@Override
		public void run() {
			isConnect = false;
			reConnectTimes++;
			Logg.e("融云重连中-----reConnectTimes: " + reConnectTimes);
			// For example, after three failed attempts the fourth run raises the count to 4, skips
			// connect and resets it to 0, so retries stop until something calls connect again.
			if (reConnectTimes < 4) {
				connect(context, connectCallBack);
			} else {
				cancelReconnect();
			}
		}

	}

	/**
	 * Falls back to DISCONNECTED when the client has no instance.
	 */
	public RongIMClient.ConnectionStatusListener.ConnectionStatus getConnectStatus() {
		return RongIMClient.getInstance() != null ? RongIMClient.getInstance().getCurrentConnectionStatus()
				: RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
	}

	/**
	 * Reports the flag kept by this class, not the client's own status; see getConnectStatus.
	 */
	public boolean isConnect() {
		return isConnect;
	}
}
