/*
 * Shows a one-to-one chat in one of two modes, chosen by the showInput extra: a live chat through
 * the RongIM client, or a read-only history loaded page by page from the server. onCreate reads
 * the NoticeInfo conversation, works out the peer id from cate, and calls updateThemeView, which
 * fills a header describing the consultation or tender behind the chat. updateMessageList is the
 * single refresh path. In live mode it pulls up to 100 latest messages from RongIM; in history
 * mode it posts the page number and turns each MessageEntry into a Message. Both modes replace or
 * extend msgList and post notifyDataSetChanged through mHandler, and ChatAdapter draws msgList as
 * right and left bubbles. Sending runs on a background thread through RongIMManager, and the
 * activity listens for incoming messages only between onResume and onPause.
 */
package com.obnovan.wzt.patient.newest;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.obnovan.wzt.patient.Logg;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.callback.PicPopListeren;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.custom.view.LoadingProgressDialog;
import com.obnovan.wzt.patient.custom.view.PicPopupWindow;
import com.obnovan.wzt.patient.custom.view.listview.XListView;
import com.obnovan.wzt.patient.custom.view.listview.XListView.IXListViewListener;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.example.ConsulationDetailActivity;
import com.obnovan.wzt.patient.main.example.model.ConsultationDetailResInfo;
import com.obnovan.wzt.patient.main.example.model.TenderDetailInfo;
import com.obnovan.wzt.patient.main.example.widget.CircleImageView;
import com.obnovan.wzt.patient.map.util.ToastUtil;
import com.obnovan.wzt.patient.newest.model.MessageEntry;
import com.obnovan.wzt.patient.newest.model.MessageListInfo;
import com.obnovan.wzt.patient.newest.model.NoticeInfo;
import com.obnovan.wzt.patient.newest.model.PicResInfo;
import com.obnovan.wzt.patient.newest.popwindow.ImagePopWindow;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;
import com.obnovan.wzt.patient.tool.Util;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ConversationActivity extends BaseActivity implements
		RongIMManager.OnMessageRecivedListener {

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int REQUEST_CAMERA = 0;
	private static final int REQUEST_GALLERY = 1;

	HttpUtils httpUtils;
	BitmapUtils imageLoader;
	Conversation.ConversationType converType;
	TextView titleView;
	Button sendBtn;
	CustomEditText input;

	XListView listView;
	View headerView;

	/**
	 * Backing list for ChatAdapter. A live reload or a page-1 history load replaces it, later
	 * history pages append to it, and text sent successfully is appended locally.
	 */
	List<Message> msgList = new ArrayList<Message>();

	ChatAdapter adapter;

	/**
	 * Holds the current uid first and the peer userId second, filled once in onCreate.
	 */
	List<String> converMembers = new ArrayList<String>();

	NoticeInfo conversation;

	/**
	 * Bubble timestamps show only hours and minutes, so a message from another day shows just its
	 * time of day.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

	/**
	 * updateMessageList clears this when the conversation has no group id; onClick then ignores
	 * taps on send and attach.
	 */
	boolean isEnableSendMessage = true;

	/**
	 * Comes from the showInput extra and defaults to true. True means a live chat with the input
	 * bar; false means a read-only history with pull to refresh and load more.
	 */
	boolean showInput = true;
	/**
	 * One-based page sent with the history request; pull to refresh resets it to 1 and load more
	 * increments it.
	 */
	int currentPage = 1;
	/**
	 * Set from each history response as "1".equals(lastPage); load more stops requesting once it
	 * is false.
	 */
	boolean hasMorePage = true;

	String userId;
	String cate;
	/**
	 * Set by updateThemeView from cate: "2" for consultation chats and "3" for tender chats.
	 */
	String msgType;
	/**
	 * Peer avatar URL from getUserHeadImage, used for left bubbles in live chats whose cate is not
	 * "-1". It stays null if that request fails, and those icons are then left unset.
	 */
	String doctorAvatar;

	/**
	 * Shared dialog for sendMessage. It is created lazily once and shown only for image sends;
	 * postImage uses its own local dialog.
	 */
	LoadingProgressDialog loading = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation);

		httpUtils = new HttpUtils();
		imageLoader = new BitmapUtils(this);

		titleView = (TextView) findViewById(R.id.navi_title);
		sendBtn = (Button) findViewById(R.id.send);
		input = (CustomEditText) findViewById(R.id.input);
		listView = (XListView) findViewById(R.id.listview);
		headerView = getLayoutInflater().inflate(
				R.layout.list_header_conversation, null);

		// The "conversation" extra must be present, because cate is read from it on the next line.
		showInput = getIntent().getBooleanExtra("showInput", true);
		conversation = (NoticeInfo) getIntent().getSerializableExtra(
				"conversation");
		cate = conversation.cate;
		// Cate "-1" is the customer-service chat with a fixed peer id; every other cate takes the
		// peer from the group id.
		if (cate.equals("-1")) {
			userId = "KEFU1431938532705";
		} else {
			// The group id must split on underscores into at least three parts, and the peer is
			// whichever of parts 1 and 2 is not the current uid. For example, "g_100_200" with uid
			// "100" gives userId "200", and with uid "200" it gives "100".
			String[] ids = conversation.param.groupId.split("_");
			userId = ids[1].equals(uid) ? ids[2] : ids[1];
		}
		converMembers.add(uid);
		converMembers.add(userId);

		// Must run after cate and conversation are set and after headerView is inflated, since it
		// writes into the header.
		updateThemeView();

		// Only live chats with a real peer need a fetched avatar; history mode takes each sender's
		// avatar from the message extra.
		if (!cate.equals("-1") && showInput) {
			getUserHeadImage(userId);
		}

		// Pull gestures exist only in history mode; live mode reloads from RongIM instead.
		listView.setPullRefreshEnable(showInput ? false : true);
		listView.setPullLoadEnable(showInput ? false : true);

		if (showInput) {
			// ALWAYS_SCROLL keeps the newest message visible each time the adapter reports a
			// change.
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		}
		listView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				currentPage = 1;
				updateMessageList();
			}

			@Override
			public void onLoadMore() {
				// Once the server reports no further page, load more shows a toast, stops the
				// footer and disables itself instead of sending a request.
				if (hasMorePage) {
					currentPage++;
					updateMessageList();
				} else {
					ToastUtil.showShort(ConversationActivity.this, "已经没有更多消息!");
					listView.stopLoadMore();
					listView.setPullLoadEnable(false);
				}
			}
		});

		// On platform versions before KitKat, ListView only accepts headers added before
		// setAdapter, so this order matters.
		listView.addHeaderView(headerView);

		listView.setAdapter(adapter = new ChatAdapter());

		// Putting focus on the title keeps it off the input field when the screen opens.
		titleView.setFocusableInTouchMode(true);
		titleView.requestFocus();
	}

	@Override
	public void onReceived(Message message, int left) {
		Logg.i("ConversationActivity->message coming...");
		updateMessageList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		RongIMManager.get().setOnMessageRecivedListener(this);
		// Live mode reloads on every resume to pick up messages that arrived while paused. History
		// mode fetches only when nothing is loaded yet, so pages already loaded survive a return.
		if (showInput || msgList.isEmpty()) {
			updateMessageList();
		}
	}

	/**
	 * Compares two string arrays without regard to order. Both arguments are sorted in place, so
	 * the caller's arrays come back reordered, and null arrays or null elements throw.
	 */
	public static boolean arrayEquals(String[] array1, String[] array2) {
		if (array1.length != array2.length)
			return false;
		else {
			Arrays.sort(array1);
			Arrays.sort(array2);
			return Arrays.equals(array1, array2);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so a paused activity does not reload on
		// incoming messages.
		RongIMManager.get().removeOnMessageRecivedListener(this);
	}

	/**
	 * Picks the header and the labels from cate. The consultation and tender sections appear only
	 * after their detail request succeeds.
	 */
	private void updateThemeView() {
		findViewById(R.id.input_layout).setVisibility(
				showInput ? View.VISIBLE : View.GONE);
		// The header is hidden again only in the customer-service branch below.
		headerView.findViewById(R.id.chat_theme).setVisibility(View.VISIBLE);
		// 设置标题栏显示
		if (cate.equals("2") || cate.equals("21")) {// 问诊列表
			// Both "2" and "21" are consultation chats; "21" also reopens the consultation detail
			// screen on back (see doBack).
			msgType = "2";
			String url = Constant.url + "/Consultation/getConsultationDetail";
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", token);
			params.addBodyParameter("uid", uid);
			params.addBodyParameter("id", conversation.param.id);
			httpUtils.send(HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						// Failures are silent: the theme section stays hidden and the title stays
						// unset.
						@Override
						public void onFailure(HttpException arg0, String msg) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String result = arg0.result;
							if (!TextUtils.isEmpty(result)) {
								ConsultationDetailResInfo info = null;
								try {
									String data = new JSONObject(result)
											.optString("data").trim();
									// Removes "pic" entries whose value is empty, "0" or null
									// before parsing. Only entries followed by a comma match, so a
									// "pic" entry that comes last in its object is kept.
									data = data
											.toString()
											.replaceAll("\"pic\":\"\",", "")
											.replaceAll("\"pic\":\"0\",", "")
											.replaceAll("\"pic\":null,", "");
									info = DataHelper.getInstance()
											.parserJsonToObj(
													data,
													ConsultationDetailResInfo.class);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Any parse exception leaves info null, and the header then stays
								// as it was.
								if (info != null) {
									// Sex code "1" shows male and any other value female; the
									// consultation content is rendered as HTML.
									findViewById(R.id.theme_consultation)
											.setVisibility(View.VISIBLE);

									((TextView) headerView
											.findViewById(R.id.consultation_sex))
											.setText("1".equals(info.getSex()) ? "男"
													: "女");
									((TextView) headerView
											.findViewById(R.id.consultation_age))
											.setText(info.getOld() + "岁");
									((TextView) headerView
											.findViewById(R.id.consultation_major))
											.setText("科室:" + info.getMajName());
									((TextView) headerView
											.findViewById(R.id.consultation_symptom))
											.setText("症状:" + info.getSymptom());
									((TextView) headerView
											.findViewById(R.id.consultation_content))
											.setText(Html.fromHtml(info
													.getContent()));

									// The title falls back to "TA" when senderName is empty, and
									// the send button is relabelled as a follow-up question.
									String who = conversation.senderName;
									if (TextUtils.isEmpty(who)) {
										who = "TA";
									}
									titleView.setText(who + "的回答");
									sendBtn.setText("追问");
								}
							}
						}
					});

		} else if (cate.equals("3") || cate.equals("31")) {// 招标
			// The tender branch sends the conversation id under the key "order" rather than "id".
			msgType = "3";
			String url = Constant.url + "/tender/getTender";
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", token);
			params.addBodyParameter("uid", uid);
			params.addBodyParameter("order", conversation.param.id);
			httpUtils.send(HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String msg) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String result = arg0.result;
							Logg.i("获取招标详情: " + result);
							if (!TextUtils.isEmpty(result)) {
								TenderDetailInfo info = null;
								try {
									String data = new JSONObject(result)
											.optString("data");
									info = DataHelper.getInstance()
											.parserJsonToObj(data,
													TenderDetailInfo.class);
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (info != null) {
									findViewById(R.id.theme_tender)
											.setVisibility(View.VISIBLE);
									if (info != null) {
										((TextView) headerView
												.findViewById(R.id.tender_title))
												.setText(info.getTitle());
										((TextView) headerView
												.findViewById(R.id.tender_tag))
												.setText("分类:" + info.getTag());
										((TextView) headerView
												.findViewById(R.id.tender_price))
												.setText("酬金:"
														+ info.getMoney());
										((TextView) headerView
												.findViewById(R.id.tender_content))
												.setText(Html.fromHtml(info
														.getRemark()));
										titleView.setText("联系TA");
										sendBtn.setText("发送");
									}
								}
							}
						}
					});
		} else {
			// Every cate other than the consultation and tender codes, including "-1", gets the
			// customer-service layout with no theme header.
			headerView.findViewById(R.id.chat_theme).setVisibility(View.GONE);
			sendBtn.setText("发送");
			titleView.setText("安康在线客服");
			// The provider ignores the requested id and always returns the current user's uid,
			// name and avatar. Each call rewrites the shared avatar field, prefixing Constant.url
			// when it does not start with "http:".
			RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

				@Override
				public io.rong.imlib.model.UserInfo getUserInfo(String arg0) {
					avatar = avatar.startsWith("http:") ? avatar : Constant.url
							+ avatar;
					return new io.rong.imlib.model.UserInfo(uid, username,
							Uri.parse(avatar));
				}

			}, true);
		}
	}

	/**
	 * Reloads msgList in the mode chosen by showInput. Live mode reads RongIM synchronously;
	 * history mode is asynchronous over HTTP. Both end by posting a redraw.
	 */
	private void updateMessageList() {
		if (showInput) {
			List<Message> tempList = null;
			// converType is set only here, and sendMessage reads it, so a live refresh (done from
			// onResume) must run before any send.
			if (cate.equals("-1")) {
				converType = ConversationType.CUSTOMER_SERVICE;
			} else {
				converType = ConversationType.GROUP;
			}
			// Without a group id there is nothing to fetch or send to, so sending is disabled.
			if (conversation.param != null
					&& !TextUtils.isEmpty(conversation.param.groupId)) {
				isEnableSendMessage = true;
				// Messages are read only while connected. Otherwise tempList stays null and the
				// current list is kept untouched.
				if (RongIMManager.get().getConnectStatus() == ConnectionStatus.CONNECTED) {
					tempList = RongIMClient.getInstance().getLatestMessages(
							converType, conversation.param.groupId, 100);
				}
			} else {
				isEnableSendMessage = false;
			}
			if (tempList != null && !tempList.isEmpty()) {
				// With more than five messages the list stacks from the bottom so the newest sit
				// at the lower edge; shorter chats start at the top.
				listView.setStackFromBottom(tempList.size() > 5);
				msgList.clear();
				msgList.addAll(tempList);
				// The redraw goes through mHandler because this method is also reached from
				// onReceived and from delayed send callbacks.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
		} else {
			// History request: the server returns one page of messages for the consultation
			// between the patient and the doctor.
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", token);
			params.addBodyParameter("uid", uid);
			params.addBodyParameter("info_id", conversation.param.id);
			params.addBodyParameter("patientId", conversation.param.patientId);
			params.addBodyParameter("doctorId", conversation.param.doctorId);
			params.addBodyParameter("currentPage", currentPage + "");
			String url = Constant.url + "/ConsultationMessage/askAgain";
			httpUtils.send(HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String msg) {
							// Both stop calls run so that the header or the footer, whichever
							// gesture started the load, is reset.
							listView.stopLoadMore();
							listView.stopRefresh();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							listView.stopLoadMore();
							listView.stopRefresh();
							String result = arg0.result;
							Logg.i("onSuccess: " + result);
							MessageListInfo resultInfo = DataHelper
									.getInstance().parserJsonToObj(result,
											MessageListInfo.class);
							if (resultInfo == null)
								return;
							// Parsing failure or missing data returns early and leaves msgList and
							// hasMorePage as they were.
							hasMorePage = "1".equals(resultInfo.lastPage);
							List<MessageEntry> tempList = resultInfo.data;
							if (tempList == null)
								return;
							// Page 1 replaces the list, and each later page is appended after the
							// messages already shown.
							if (currentPage == 1) {
								msgList.clear();
							}
							for (MessageEntry entry : tempList) {
								// Each entry becomes a locally built Message. A non-numeric time
								// makes Long.parseLong throw, which aborts the remaining entries;
								// a time of 90 becomes 90000 ms.
								Message msg = new Message();
								// server time is in seconds
								msg.setSentTime(Long.parseLong(entry.time) * 1000);
								msg.setSenderUserId(entry.uid);
								MessageContent mc = null;
								// An entry whose text is exactly "[图片]" is an image placeholder
								// and becomes an ImageMessage, with pic_url used as both URIs;
								// anything else becomes text.
								if (!"[图片]".equals(entry.message)) {
									mc = TextMessage.obtain(entry.message);
								} else {
									mc = ImageMessage.obtain(
											Uri.parse(entry.pic_url),
											Uri.parse(entry.pic_url));
								}
								// The sender's avatar URL rides in the message extra, and
								// ChatAdapter reads it back in history mode.
								msg.setExtra(entry.avatar);
								msg.setContent(mc);
								msgList.add(msg);
							}
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									adapter.notifyDataSetChanged();
								}
							});
						}
					});
		}
	}

	/**
	 * Fetches the peer's avatar once for live chats and stores it in doctorAvatar for the adapter.
	 */
	private void getUserHeadImage(String userId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("userId", userId);
		String url = Constant.url + "/Im/getUserHead";

		httpUtils.send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						UserResult res = DataHelper.getInstance()
								.parserJsonToObj(result, UserResult.class);
						// The response is accepted only when status is "1" and msg is "2"; the
						// list is then redrawn so existing left bubbles pick up the avatar.
						if (res != null && "1".equals(res.status)
								&& "2".equals(res.msg)) {
							UserInfo info = res.data;
							doctorAvatar = info.head;
							// The request starts before setAdapter in onCreate, so this check
							// covers a response that arrives before the adapter exists.
							if (adapter != null) {
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										adapter.notifyDataSetChanged();
									}
								});
							}
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Dispatches taps by view id. Send and attach do nothing while isEnableSendMessage is false.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_left:
			Util.hideSoftInputFromWindow(this);
			doBack();
			break;
		case R.id.add_attatch:
			if (isEnableSendMessage) {
				Util.hideSoftInputFromWindow(this);
				PicPopupWindow pop = new PicPopupWindow(this, null,
						new PicPopListeren() {

							@Override
							public void takePic() {
								if (Util.isEnvironment(ConversationActivity.this)) {
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									startActivityForResult(intent,
											REQUEST_CAMERA);
								}
							}

							@Override
							public void selectPic() {
								Intent intent = new Intent(
										Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(intent, REQUEST_GALLERY);
							}
						});
				// The picker popup is anchored at the bottom of the input bar.
				pop.showAtLocation((View) findViewById(R.id.input_layout),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.send:
			if (isEnableSendMessage) {
				String content = input.getText().toString();
				// Empty text shakes the input's parent instead of sending; text made only of
				// spaces is not empty and is sent.
				if (!TextUtils.isEmpty(content)) {
					Util.hideSoftInputFromWindow(this);
					// The input is cleared before sending, so a failed send does not put the text
					// back.
					input.setText("");
					sendMessage(content, null);
				} else {
					((ViewGroup) input.getParent()).startAnimation(AnimationUtils
							.loadAnimation(this, R.anim.shake));
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks are ignored, and data is assumed non-null when the result is RESULT_OK.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CAMERA:
				final Bundle bundle = data.getExtras();
				// Util turns the camera result extras into a file path, and that file is sent
				// straight away as an image message.
				String path = Util.getTaskPictrue(this, bundle);
				if (!TextUtils.isEmpty(path)) {
					sendMessage(null, new File(path));
				} else {
					ToastUtil.show(this, "选择图片失败");
				}
				break;
			case REQUEST_GALLERY:
				Uri imageUri = data.getData();
				String selectedPath = Util.getSelectPictrue(this, imageUri);
				if (!TextUtils.isEmpty(selectedPath)) {
					File compresedFile = new File(selectedPath);
					sendMessage(null, compresedFile);
				} else {
					ToastUtil.show(this, "选择图片失败");
				}
				break;
			}
		}
	}

	/**
	 * Uploads the file as "pic" with its own progress dialog. On success it sends the same local
	 * file as an image message whatever the response holds; on failure nothing is sent.
	 */
	private void postImage(final File file) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("pic", file);
		String url = Constant.url + "/Im/ImUpFile";
		final LoadingProgressDialog loading = new LoadingProgressDialog(this);
		loading.show();
		httpUtils.send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Logg.e("postImage failed: " + arg1);
						loading.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						loading.dismiss();
						String result = arg0.result;
						Logg.d("postImage success: " + result);
						PicResInfo resInfo = DataHelper.getInstance()
								.parserJsonToObj(result, PicResInfo.class);
						if (resInfo != null) {
							resInfo.getData();
						}
						sendMessage(null, file);
					}
				});
	}

	/**
	 * Exactly one of msg or imageFile is expected: a non-null msg sends text, otherwise imageFile
	 * is sent as an image.
	 */
	private void sendMessage(final String msg, final File imageFile) {
		ConnectionStatus status = RongIMManager.get().getConnectStatus();
		// Only DISCONNECTED blocks here; other states that are not connected still attempt the
		// send and may end in onFailed.
		if (status == ConnectionStatus.DISCONNECTED) {
			ToastUtil.showShort(this, "您已处于离线状态，请稍后重试或重新登录");
		} else {
			if (loading == null) {
				loading = new LoadingProgressDialog(this);
			}
			// The dialog appears only for images; text sends run without it.
			if (msg == null) {
				loading.show();
			}
			// Each send gets a new thread. Every UI change in the callbacks goes back through
			// mHandler.
			new Thread(new Runnable() {

				@Override
				public void run() {
					MessageContent mc = null;
					if (msg != null) {
						mc = TextMessage.obtain(msg);
					} else {
						mc = ImageMessage.obtain(Uri.fromFile(imageFile),
								Uri.fromFile(imageFile));
					}
					final MessageContent content = mc;
					RongIMManager.get().sendMessage(converType, mc,
							conversation.param.groupId,
							new RongIMManager.SendMessageCallBack() {
								@Override
								public void onSuccess() {
									Logg.d("新消息发送成功...");
									// Text sent successfully is appended locally with the current
									// time rather than reloaded. An image instead triggers a
									// reload from RongIM 500 ms later, and its local file is
									// deleted at once.
									if (content instanceof TextMessage) {
										Message m = new Message();
										m.setSenderUserId(uid);
										m.setContent(content);
										m.setSentTime(System.currentTimeMillis());
										msgList.add(m);
										mHandler.post(new Runnable() {

											@Override
											public void run() {
												if (loading != null) {
													loading.dismiss();
												}
												adapter.notifyDataSetChanged();
											}
										});
									} else {
										mHandler.postDelayed(new Runnable() {

											@Override
											public void run() {
												if (loading != null) {
													loading.dismiss();
												}
												updateMessageList();
											}
										}, 500);
										if (imageFile != null
												&& imageFile.exists()) {
											imageFile.delete();
										}
									}
								}

								@Override
								public void onFailed() {
									// On failure the dialog is dismissed and a toast is shown; the
									// input was already cleared by onClick.
									mHandler.post(new Runnable() {

										@Override
										public void run() {
											if (loading != null) {
												loading.dismiss();
											}
											ToastUtil
													.showShort(
															ConversationActivity.this,
															"发送失败,请稍后重试!");
										}
									});
								}
							});
				}
			}).start();
		}
	}

	/**
	 * While posted, reloads the list every second. removeCallbacks first ensures only one copy of
	 * this runnable is queued on mHandler.
	 */
	class HeartTasK implements Runnable {

		@Override
		public void run() {
			mHandler.removeCallbacks(this);
			updateMessageList();
			mHandler.postDelayed(this, 1000);
		}

	}

	HeartTasK hearTask = new HeartTasK();

	/**
	 * Shape of the getUserHead response for DataHelper; field names must match the JSON keys.
	 */
	class UserResult implements Serializable {
		private static final long serialVersionUID = 1L;
		String status;
		String msg;
		UserInfo data;
	}

	class UserInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		String name;
		String head;
	}

	/**
	 * Renders msgList, with the right layout for the user's own messages and the left layout for
	 * the other side.
	 */
	class ChatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the message, so callers must index msgList
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types mean a recycled row never mixes the right and left layouts.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			Message entry = msgList.get(position);
			int type = 0;
			if (showInput) {
				if (!uid.equals(entry.getSenderUserId())) {
					type = 1;
				}
			} else {
				if (!conversation.param.patientId.equals(entry
						.getSenderUserId())) {
					type = 1;
				}
			}
			return type;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflating only when convertView is null is enough, because recycled views always
			// come back with the same view type.
			if (convertView == null) {
				if (getItemViewType(position) == 0) {
					convertView = getLayoutInflater().inflate(
							R.layout.list_item_chat_right, null);
				} else {
					convertView = getLayoutInflater().inflate(
							R.layout.list_item_chat_left, null);
				}
				holder = new ViewHolder();
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.icon = (CircleImageView) convertView
						.findViewById(R.id.icon);
				holder.imagelayout = convertView
						.findViewById(R.id.image_layout);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.msg = (TextView) convertView.findViewById(R.id.msg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Message entry = msgList.get(position);
			MessageContent mc = entry.getContent();
			if (getItemViewType(position) == 0) {
				if (showInput) {
					if (!TextUtils.isEmpty(avatar)) {
						if (avatar.startsWith("http://"))
							imageLoader.display(holder.icon, avatar);
						else
							imageLoader.display(holder.icon, Constant.url
									+ avatar);
					}
				} else {
					imageLoader.display(holder.icon, entry.getExtra());
				}
			} else {
				if (showInput) {
					if (cate.equals("-1")) {
						holder.icon.setImageResource(R.drawable.wzt_logo);
					} else {
						if (!TextUtils.isEmpty(doctorAvatar)) {
							imageLoader.display(holder.icon, doctorAvatar);
						}
					}
				} else {
					imageLoader.display(holder.icon, entry.getExtra());
				}
			}
			// Both the text and image views are set on every call because rows are recycled
			// between message kinds.
			if (mc instanceof TextMessage) {
				holder.msg.setVisibility(View.VISIBLE);
				holder.imagelayout.setVisibility(View.GONE);
				String content = ((TextMessage) mc).getContent();
				holder.msg.setText(content);
			} else if (mc instanceof ImageMessage) {
				holder.msg.setVisibility(View.GONE);
				holder.imagelayout.setVisibility(View.VISIBLE);
				// History mode never loads the image itself and shows a default picture instead.
				if (showInput) {
					holder.image.setScaleType(ScaleType.CENTER_CROP);
					final String imagePath = getImageMsgPath(
							(ImageMessage) mc, getItemViewType(position));
					if (!TextUtils.isEmpty(imagePath)) {
						imageLoader.display(holder.image, imagePath);
						holder.imagelayout
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										ImagePopWindow imagePop = new ImagePopWindow(
												ConversationActivity.this,
												imageLoader, imagePath);
										imagePop.showAtLocation(
												(View) findViewById(R.id.nav_left),
												Gravity.CENTER, 0, 0);
									}
								});
					}
				} else {
					holder.image.setImageResource(R.drawable.default_pic);
					holder.image.setScaleType(ScaleType.CENTER_INSIDE);
				}
			}
			// The time shows only when the sender differs from the previous row. The size check
			// always holds for a valid position, so only position != 0 decides; senders A, A, B
			// show, hide, then show the time.
			holder.time.setText(sdf.format(new Date(entry.getSentTime())));
			if (msgList.size() > (position - 1) && position != 0) {
				Message last = msgList.get(position - 1);
				if (entry.getSenderUserId().equals(last.getSenderUserId())) {
					holder.time.setVisibility(View.GONE);
				} else {
					holder.time.setVisibility(View.VISIBLE);
				}
			} else {
				holder.time.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView time;
			ImageView image;
			View imagelayout;
			CircleImageView icon;
			TextView msg;
		}

		/**
		 * Own messages (type 0) prefer the local file path and fall back to the remote URI; other
		 * messages use the remote URI only. The remote text is read by reflection from the private
		 * "uriString" field of the Uri's runtime class. If that field is missing, the exception is
		 * caught and null is returned, so no image is shown.
		 */
		private String getImageMsgPath(ImageMessage msg, int type) {
			String imagePath = null;
			if (msg != null) {
				if (type == 0) {
					Uri uri = msg.getLocalUri();
					if (uri != null) {
						imagePath = msg.getLocalUri().getPath();
					} else {
						uri = msg.getRemoteUri();
						if (uri != null) {
							try {
								Field f = uri.getClass().getDeclaredField(
										"uriString");
								if (f != null) {
									f.setAccessible(true);
									imagePath = f.get(uri).toString();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					Uri uri = msg.getRemoteUri();
					if (uri != null) {
						try {
							Field f = uri.getClass().getDeclaredField(
									"uriString");
							if (f != null) {
								f.setAccessible(true);
								imagePath = f.get(uri).toString();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			return imagePath;
		}
	}

	/**
	 * JSON shape with a status, a message and a nested object holding an id.
	 */
	class MyResult implements Serializable {
		private static final long serialVersionUID = 1L;
		String status;
		String msg;
		Result data;
	}

	class Result implements Serializable {
		private static final long serialVersionUID = 1L;
		String id;
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	/**
	 * Both onBackPressed and the nav_left button come here. Cate "21" first opens the consultation
	 * detail screen with the conversation id; every case then finishes.
	 */
	private void doBack() {
		if (conversation != null && "21".equals(cate)) {
			Intent intent = new Intent(this, ConsulationDetailActivity.class);
			intent.putExtra("consulationId", conversation.param.id);
			startActivity(intent);
		}
		finish();
	}
}
