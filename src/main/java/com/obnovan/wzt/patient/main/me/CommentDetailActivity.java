/*
 * Shows one community topic as the list header with its replies below, and lets the user answer
 * either the topic or a single reply. onCreate reads the topic and picture host from the Intent,
 * builds the header and adapter, wires the clicks, then requests the reply list; the result
 * arrives in onGetResult. pid is shared state: the header's comment icon sets it to "0", a reply's
 * icon sets it to that reply's pk_cr, and the send button posts whatever pid holds, then reloads
 * the list on success.
 */
package com.obnovan.wzt.patient.main.me;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.http.NetWorkTask;
import com.obnovan.wzt.patient.http.bean.Params;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.example.widget.CircleImageView;
import com.obnovan.wzt.patient.main.me.adapter.CommunityCommentListAdapter;
import com.obnovan.wzt.patient.main.me.model.CommunityCommentDetailInfo;
import com.obnovan.wzt.patient.main.me.model.CommunityCommentResInfo;
import com.obnovan.wzt.patient.main.me.model.CommunityResInfo.CommunityListInfo.CommunityListItemInfo;
import com.obnovan.wzt.patient.main.me.model.CommunityResInfo.CommunityListInfo.CommunityListItemInfo.CommunityListItemPicInfo;
import com.obnovan.wzt.patient.newest.popwindow.ImagePopWindow;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;
import com.obnovan.wzt.patient.tool.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题详情: one community post (extra "info", a CommunityListItemInfo, with "host" for its
 * pictures) above its replies. The post's comment icon replies to the post (pid "0"); a reply's
 * comment icon answers that reply (pid = its pk_cr).
 */
public class CommentDetailActivity extends BaseActivity {
	private HeadNavigation head_navigation;
	private CustomEditText community_reply_et;
	private TextView community_reply_tv;
	private RelativeLayout community_reply_rl;
	private ListView mListView;
	/**
	 * Built over the comments list below, so the adapter and this activity hold the same list
	 * object.
	 */
	private CommunityCommentListAdapter adapter;
	/**
	 * Handed to the adapter in initView; onGetResult reads its size for the header counter.
	 */
	private List<CommunityCommentDetailInfo> comments = new ArrayList<CommunityCommentDetailInfo>();

	/**
	 * Read from the Intent and used at once without a null check, so callers must always pass
	 * "info".
	 */
	private CommunityListItemInfo info;
	private String host;
	//回复的对象,"0"为回复话题本身
	private String pid = "0";
	/**
	 * Header reply counter: first set from the topic's stored number, later from the loaded list
	 * size.
	 */
	private TextView comment_tv;
	/**
	 * Avatar loader with the no_net_head placeholder and the 54, 54 size arguments.
	 */
	private BitmapUtils bitmapUtils;
	/**
	 * Plain loader for topic pictures and for the full-size popup.
	 */
	private BitmapUtils bitmap_Utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_detail);
		info = (CommunityListItemInfo) getIntent().getSerializableExtra("info");
		host = getIntent().getStringExtra("host");
		// Order matters: initView creates the views and adapter that listeren and onGetResult use,
		// so it runs first.
		initView();
		listeren();
		// Loads the replies at once; the response returns through onGetResult because
		// params.listener is this activity.
		sendRequest();
	}

	private void initView() {
		head_navigation = (HeadNavigation) findViewById(R.id.comment_detail_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("话题详情");

		community_reply_rl = (RelativeLayout) findViewById(R.id.community_reply_rl);
		community_reply_et = (CustomEditText) findViewById(R.id.community_reply_et);
		community_reply_tv = (TextView) findViewById(R.id.community_reply_tv);
		mListView = (ListView) findViewById(R.id.comment_detail_listview);

		bitmapUtils = Util.getBitmapUtil(this, R.drawable.no_net_head, 54, 54);
		bitmap_Utils = new BitmapUtils(this);

		//话题本身作为列表头
		View header = LayoutInflater.from(this).inflate(R.layout.activity_community_list_item, null);
		CircleImageView icon = (CircleImageView) header.findViewById(R.id.com_icon);
		TextView name = (TextView) header.findViewById(R.id.com_name);
		TextView content = (TextView) header.findViewById(R.id.com_content);
		TextView time = (TextView) header.findViewById(R.id.com_time);
		ImageView ivComment = (ImageView) header.findViewById(R.id.com_iv_comment);
		comment_tv = (TextView) header.findViewById(R.id.com_tv_comment);
		// The list-item layout is reused for the topic with the praise icon and count hidden, so
		// only the comment action remains.
		header.findViewById(R.id.com_iv_praise).setVisibility(View.GONE);
		header.findViewById(R.id.com_tv_praise).setVisibility(View.GONE);
		LinearLayout imgArr = (LinearLayout) header.findViewById(R.id.com_img_arr_ll);

		// When getMe() is null, the avatar and name keep whatever the layout shows.
		if (info.getMe() != null) {
			bitmapUtils.display(icon, info.getMe().getMe_thumb_avatar());
			name.setText(info.getMe().getMe_nickname());
		}
		// Shows the content, or the title when the content is null or empty, since
		// TextUtils.isEmpty covers both.
		content.setText(TextUtils.isEmpty(info.getCt_content()) ? info.getCt_title() : info.getCt_content());
		time.setText(info.getCt_send_time());
		comment_tv.setText(info.getCt_reply_num());

		// With no pictures the image row is hidden rather than left as an empty strip.
		if (info.getPic() != null && info.getPic().size() > 0) {
			for (CommunityListItemPicInfo item : info.getPic()) {
				// Declared final so each click listener captures its own picture's URL.
				final String url = "http://" + host + item.getPic_thumb_path();
				ImageView iv = new ImageView(this);
				// 180 by 180 raw pixels, not dp, so thumbnails look smaller on denser screens.
				iv.setLayoutParams(new LinearLayout.LayoutParams(180, 180));
				iv.setPadding(5, 5, 5, 5);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the full picture in a popup centred over the list, using the plain
						// loader.
						ImagePopWindow imagePop = new ImagePopWindow(CommentDetailActivity.this, bitmap_Utils, url);
						imagePop.showAtLocation(mListView, Gravity.CENTER, 0, 0);
					}
				});
				bitmap_Utils.display(iv, url);
				imgArr.addView(iv);
			}
		} else {
			imgArr.setVisibility(View.GONE);
		}
		ivComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resetting pid to "0" switches the target back to the topic even after a reply
				// was chosen.
				pid = "0";
				community_reply_et.setHint("回复话题");
				community_reply_rl.setVisibility(View.VISIBLE);
			}
		});
		// Added before setAdapter: on older Android versions addHeaderView after setAdapter throws
		// IllegalStateException.
		mListView.addHeaderView(header);

		adapter = new CommunityCommentListAdapter(comments, this);
		adapter.setHost(host);
		adapter.setListener(new CommunityCommentListAdapter.OnCommentAndPraiseClickListener() {
			@Override
			public void OnCommentClick(TextView tv, CommunityCommentDetailInfo comment) {
				// The reply's pk_cr becomes the parent id, so the next post answers that reply;
				// the hint names the person answered.
				pid = comment.getPk_cr();
				community_reply_et.setHint("回复" + comment.getMe_nickname());
				community_reply_rl.setVisibility(View.VISIBLE);
			}

			// Praising a reply does nothing on this screen.
			@Override
			public void OnPraiseClick(TextView tv, CommunityCommentDetailInfo comment) {
			}
		});
		mListView.setAdapter(adapter);
		// The input bar stays hidden until a comment icon is tapped, so a target is chosen before
		// the user can send.
		community_reply_rl.setVisibility(View.GONE);
	}

	private void listeren() {
		head_navigation.getBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//回复点击
		community_reply_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden first, so it closes whether the post is sent or refused.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(community_reply_et.getWindowToken(), 0);

				// Trimmed, so a message of only spaces counts as empty and is refused.
				String message = community_reply_et.getText().toString().trim();
				if (message.length() > 0) {
					String url = Constant.url + "/Comment/Comment";
					// Credentials for the post come from the "user_info" preferences; a missing
					// key yields null, which is added to the params unchanged.
					SharedPreferences sharedPreferences = getSharedPreferences(
							"user_info", Context.MODE_PRIVATE);
					String token = sharedPreferences.getString("token", null);
					String uid = sharedPreferences.getString("uid", null);
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("content", message));
					params.add(new BasicNameValuePair("token", token));
					params.add(new BasicNameValuePair("uid", uid));
					// tid is the topic id; pid is the current target, "0" for the topic or a
					// reply's pk_cr.
					params.add(new BasicNameValuePair("tid", info.getPk_ct()));
					params.add(new BasicNameValuePair("pid", pid));
					new BasicAsyncTask(CommentDetailActivity.this, url, params,
							new BasicTaskListeren() {
								@Override
								public void serverResult(String result, String type) {
									try {
										JSONObject jsonObject = new JSONObject(result);
										// getString throws JSONException when msg is missing,
										// which falls into the catch and shows the retry toast.
										String msg = jsonObject.getString("msg");
										// Only msg "2" counts as success here; any other value
										// shows the retry toast.
										if (msg.equals("2")) {
											Toast.makeText(CommentDetailActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
											// On success the input is cleared, the bar hidden and
											// the replies reloaded so the new one appears. pid
											// keeps its last value until a comment icon is tapped
											// again.
											community_reply_et.setText("");
											community_reply_rl.setVisibility(View.GONE);
											sendRequest();
										} else {
											Toast.makeText(CommentDetailActivity.this, "回复失败请重试", Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										Toast.makeText(CommentDetailActivity.this, "回复失败请重试", Toast.LENGTH_SHORT).show();
									}
								}
							}, "comment").execute();
				} else {
					Toast.makeText(CommentDetailActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 话题的回复列表
	 */
	private void sendRequest() {
		Map<String, String> requestParams = new HashMap<String, String>();
		// uid and token are not declared in this class, so they are inherited members; the post
		// above reads its own values from preferences.
		requestParams.put("uid", uid);
		requestParams.put("token", token);
		requestParams.put("tid", info.getPk_ct());
		Params params = new Params();
		// Shows progress while loading; params.listener = this routes the reply to onGetResult.
		params.isShowProgress = true;
		params.listener = this;
		params.url = Constant.url + "/Comment/index";
		params.params = requestParams;
		// Both the first load and each reload after a successful post go through this request.
		new NetWorkTask().executeProxy(params);
	}

	@Override
	public void onGetResult(Object result, int iError) {
		super.onGetResult(result, iError);
		// When parsing gives null or msg is not Constant.SUCCESS, nothing changes and the old list
		// and count stay.
		CommunityCommentResInfo resInfo = DataHelper.getInstance().parserJsonToObj(result, CommunityCommentResInfo.class);
		if (resInfo != null && Constant.SUCCESS.equals(resInfo.getMsg())) {
			// Passes the new rows to the adapter; the second argument is false on every load here.
			adapter.reflash(resInfo.getData(), false);
			// The header count comes from the size of the list shared with the adapter, not from
			// the topic's stored reply number.
			comment_tv.setText(String.valueOf(comments.size()));
		}
	}

}
