/*
 * Shows one bidder's reply to the patient's tender and lets the patient call the bidder, view
 * their rating and pictures, contact them in a group chat, confirm payment or rate them. onCreate
 * reads the tender's state from Intent extras, builds the views, wires the listeners, sets the
 * status labels and then sends the bidContent request. Each request built here goes through
 * BasicAsyncTask with the shared listener `listeren`, which branches on the type tag given to the
 * task and hands view work to myHandler as message codes. userId, nicknamee, list and the other
 * reply fields stay unset until the getTender reply arrives, so actions that send or show them
 * depend on that reply having come back first.
 */
package com.obnovan.wzt.patient.main.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.example.model.Appraise;
import com.obnovan.wzt.patient.main.example.model.TenderDetailInfo;
import com.obnovan.wzt.patient.main.example.model.YingbiaoInfo;
import com.obnovan.wzt.patient.main.example.model.YingbiaoResInfo;
import com.obnovan.wzt.patient.main.me.adapter.ImageAdapter;
import com.obnovan.wzt.patient.main.me.introduce.Time;
import com.obnovan.wzt.patient.map.util.ToastUtil;
import com.obnovan.wzt.patient.newest.ConversationActivity;
import com.obnovan.wzt.patient.newest.RongIMManager;
import com.obnovan.wzt.patient.newest.model.NoticeInfo;
import com.obnovan.wzt.patient.newest.model.NoticeParam;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;
import com.obnovan.wzt.patient.tool.ImgHelper;
import com.obnovan.wzt.patient.tool.cache.ImageCache;
import com.obnovan.wzt.patient.tool.cache.ImageCallbackListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectDetailActivity extends BaseActivity {

	/**
	 * These strings come straight from the launching Intent's extras, except nicknamee, phone,
	 * content, time and userId, which the getTender reply fills.
	 */
	private String endTime;
	private String bid;
	private String order;
	private String orderId;
	private String money;
	private String depoSite;
	private String isPay;
	private String doctor_phone;
	private String isAppraise;
	private String nicknamee;
	private String phone;
	private String content;
	private String time;
	private String userId;
	protected String avg;

	private AlertDialog dialog;

	private Activity activity = this;
	protected String userHeadUrl;
	private RelativeLayout avg_rl;

	/**
	 * Star rating sent with an appraisal, as a whole-number string; it stays "5" if the user never
	 * moves the rating bar.
	 */
	private String r = "5";
	private String bidStatueId;
	private boolean flag = true;
	private Context mContext;

	/**
	 * Picture URLs for the grid and the picture viewer; empty until the getTender reply replaces
	 * this list.
	 */
	private ArrayList<String> list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject_detail);
		mContext = this;

		// Later code calls equals on isPay, bidStatueId and isAppraise, and length on
		// doctor_phone, so the launcher must supply these extras.
		endTime = getIntent().getStringExtra("endTime");
		bid = getIntent().getStringExtra("bid");
		order = getIntent().getStringExtra("order");
		orderId = getIntent().getStringExtra("orderId");
		money = getIntent().getStringExtra("money");
		depoSite = getIntent().getStringExtra("depoSite");
		isPay = getIntent().getStringExtra("isPay");
		doctor_phone = getIntent().getStringExtra("mobile");
		bidStatueId = getIntent().getStringExtra("bidStatueId");
		isAppraise = getIntent().getStringExtra("isAppraise");

		// money must parse as a double. Math.floor drops the fraction, so "120.80" becomes 120 and
		// then "120"; it rounds toward negative, so "-0.5" becomes "-1". The result is the amount
		// sent by affirm_payment.
		double x = Double.parseDouble(money);
		int i = (int) Math.floor(x);
		_money = String.valueOf(i);
		// Views are looked up before setListener and initData use them, and the request goes out
		// last so the handler finds every view ready.
		initView();
		setListener();
		initData();
		sendRequest();

	}

	private void initView() {
		head_navigation = (HeadNavigation) findViewById(R.id.subject_detail_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		avatar = (ImageView) findViewById(R.id.subject_detail_user_img);
		ivAvg = (ImageView) findViewById(R.id.ivAvg);
		mobile = (TextView) findViewById(R.id.subject_detail_telphone);
		nickname = (TextView) findViewById(R.id.subject_detail_username);
		remark = (TextView) findViewById(R.id.subject_detail_des);
		gridview = (GridView) findViewById(R.id.subject_detail_gridview);
		btn1 = (ImageButton) findViewById(R.id.subject_detail_cancel_but1);
		btn2 = (ImageButton) findViewById(R.id.subject_detail_cancel_but2);
		tv_time = (TextView) findViewById(R.id.subject_detail_time);
		head_navigation.setText("回复详情");
		tvSta = (TextView) findViewById(R.id.subject_detail_contact_1);
		avg_rl = (RelativeLayout) findViewById(R.id.avg_rl);
	}

	private void initData() {

		// Paid with status "5" invites a rating and leaves btn2 usable; paid with any other status
		// shows the paid label and disables btn2. When isPay is not "1", the label keeps its
		// layout text.
		if (isPay.equals("1")) {
			if (bidStatueId.equals("5")) {
				tvSta.setText("我要评价");
			} else {
				tvSta.setText("已付款");
				btn2.setEnabled(false);
			}

		}
		// Any letter hides the call icon: "138a" and "a138" both hide it. An empty number leaves
		// the icon as the layout set it.
		for (int i = 0; i < doctor_phone.length(); i++) {
			char c = doctor_phone.charAt(i);
			if (Character.isLetter(c)) {
				head_navigation.getRightIv().setVisibility(View.GONE);
				break;
			} else {
				head_navigation.getRightIv().setVisibility(View.VISIBLE);
			}
		}

		// Status "6" hides the whole contact area.
		if (bidStatueId.equals("6")) {
			findViewById(R.id.subject_detail_contact_ly).setVisibility(
					View.GONE);
		}

		// Runs after the isPay block, so an existing rating overrides the paid or rate label.
		if (isAppraise.equals("1")) {
			tvSta.setText("已评价");
		}

		// The avatar comes only from the in-memory image cache, keyed by the "avatar" extra; a
		// null round bitmap leaves the layout's image in place.
		Bitmap bm = ImageCache.getInstance().get(
				getIntent().getStringExtra("avatar"));
		Bitmap toBm = ImgHelper.toRoundBitmap(bm);
		if (toBm != null) {
			avatar.setImageBitmap(toBm);
		}
	}

	private void setListener() {
		head_navigation.getBack().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		head_navigation.getRightIv().setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_DIAL opens the dialer with the number filled in and does not
						// place the call itself.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:" + doctor_phone));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});

		avg_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SubjectDetailActivity.this,
						DoctorAvgActivity.class);
				// userId is the bidder from the getTender reply, so a tap before that reply passes
				// null.
				intent.putExtra("doctorId", userId);
				startActivity(intent);
			}
		});

		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Intent intent = new Intent(SubjectDetailActivity.this,
						MyPic_Activity.class);
				// Hands the viewer the current picture list and the tapped index.
				intent.putStringArrayListExtra("imageList", list);
				intent.putExtra("current", pos);
				startActivity(intent);
			}
		});

		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// btn1 always sends the contact request; its outcome is handled in the listener's
				// "contact" branch.
				SubjectDetailActivity.this.sendRequest2();
			}
		});

		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unpaid ("0") asks to confirm payment. Any other isPay value with status "5"
				// opens the rating dialog if not yet rated ("0") and otherwise disables the
				// button. Status "6" hides the contact area, and other statuses do nothing.
				if (isPay.equals("0")) {
					affirm_payment_Dialog();
				} else {
					if (bidStatueId.equals("5")) {
						if (isAppraise.equals("0")) {
							makeDialog();
						} else {
							btn2.setEnabled(false);
						}
					} else if (bidStatueId.equals("6")) {
						findViewById(R.id.subject_detail_contact_ly)
								.setVisibility(View.GONE);
					}
				}
			}

			private void affirm_payment_Dialog() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				// Kept in a field because handler cases 99 and 100 dismiss this dialog after the
				// payment reply.
				dialog = builder.create();
				View view = View.inflate(mContext, R.layout.subject, null);
				TextView tDoctorName = (TextView) view
						.findViewById(R.id.tv_xuanze);
				TextView tv_orderId = (TextView) view
						.findViewById(R.id.tv_queding);
				tv_orderId.setVisibility(View.GONE);
				tDoctorName.setText("您确认给中标者支付酬金?");

				view.findViewById(R.id.education_bottom_cancle1)
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				view.findViewById(R.id.education_bottom_confirm1)
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Confirm only sends the request; the dialog stays open until
								// handler case 99 or 100 closes it.
								affirm_payment();
							}
						});

				dialog.setView(view, 0, 0, 0, 0);
				dialog.show();
				// 设置dialog 在屏幕上的显示大小
				LayoutParams lp = dialog.getWindow().getAttributes();
				Display display = getWindowManager().getDefaultDisplay();
				// The dialog takes 90% of the display width, e.g. 1080 px gives 972 px.
				lp.width = (int) (display.getWidth() * 0.9);
				dialog.getWindow().setAttributes(lp);
			}
		});
	}

	/**
	 * amount is the floored _money from onCreate, and tenderId carries the order extra; the reply
	 * is handled in the "payTenderConfirm" branch.
	 */
	protected void affirm_payment() {
		String url = Constant.url + "/Pay/payTenderConfirm";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("doctorId", userId));
		params.add(new BasicNameValuePair("amount", _money));
		params.add(new BasicNameValuePair("orderId", orderId));
		params.add(new BasicNameValuePair("tenderId", order));
		System.out.println("确认付款参数: " + params);
		BasicAsyncTask asyTask = new BasicAsyncTask(mContext, url, params,
				listeren, "payTenderConfirm");
		asyTask.execute();
	}

	private AlertDialog _dialog;
	private CustomEditText etContent;
	private ImageButton box;
	private HeadNavigation head_navigation;
	private ImageView avatar;
	private TextView mobile;
	private ImageView ivAvg;
	private TextView nickname;
	private TextView remark;
	private ImageButton btn2;
	private GridView gridview;
	private ImageButton btn1;
	public ImageAdapter adapter;
	private TextView tv_time;
	private TextView tvSta;
	private String _money;
	private String info_order;
	private YingbiaoInfo info;

	/**
	 * Builds and shows the rating dialog. Confirm checks the text, queues handler message 2 or 3
	 * by the anonymity box, and closes the dialog; messages 2 and 3 then call sendRequest1.
	 */
	private void makeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		_dialog = builder.create();
		View view = View.inflate(mContext, R.layout.evaluation_dialog, null);
		etContent = (CustomEditText) view.findViewById(R.id.evaluation_content);
		etContent.setCursorVisible(true);
		box = (ImageButton) view.findViewById(R.id.checkBox1);
		RatingBar rb = (RatingBar) view.findViewById(R.id.rating);
		rb.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// The rating is truncated, so 3.5 stars are sent as "3".
				float ratingbar = ratingBar.getRating();
				int starValue = (int) ratingbar;
				r = String.valueOf(starValue);
			}
		});
		box.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// ischeck flips on each finger lift and swaps the box image; returning false
					// lets the button still handle the touch.
					if (ischeck == false) {
						box.setBackgroundResource(R.drawable.check);
						ischeck = true;
					} else {
						box.setBackgroundResource(R.drawable.nocheck);
						ischeck = false;
					}
				}

				return false;
			}
		});
		view.findViewById(R.id.education_bottom_cancle).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						_dialog.dismiss();
					}
				});
		view.findViewById(R.id.education_bottom_confirm).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Trimmed empty text shows a toast and keeps the dialog open; sendRequest1
						// later reads the field again without trimming.
						String str = etContent.getText().toString().trim();
						if (!str.equals("")) {
							// An unchecked box leads to message 3 and anonymous "1"; a checked box
							// leads to message 2 and anonymous "2".
							if (!ischeck) {
								myHandler.sendEmptyMessage(3);
							} else {
								Calendar instance = Calendar.getInstance();
								int day = instance.get(Calendar.DATE);
								if (day == 16) {
									takeTime();
								}
								myHandler.sendEmptyMessage(2);
							}
							// The dialog closes as soon as the request is queued; handler cases 4,
							// 5 and 33109 call dismiss on it again.
							_dialog.dismiss();

						} else {
							Toast.makeText(mContext, "请输入评价内容", 500).show();
						}

					}
				});

		_dialog.setView(view, 0, 0, 0, 0);
		_dialog.show();
		// 设置dialog 在屏幕上的显示大小
		LayoutParams lp = _dialog.getWindow().getAttributes();
		Display display = getWindowManager().getDefaultDisplay();
		lp.width = (int) (display.getWidth() * 0.9);
		_dialog.getWindow().setAttributes(lp);

	}

	private void takeTime() {
		Intent intent = new Intent(getApplicationContext(), Time.class);
		startActivity(intent);
	}

	/**
	 * Receives every reply from this screen's tasks and branches on the type tag given to each
	 * task. A null result is ignored for every type.
	 */
	BasicTaskListeren listeren = new BasicTaskListeren() {
		@Override
		public void serverResult(String result, String type) {
			if (result != null) {
				if (type.equals("getTender")) {// 招标竞标详情
					System.out.println("SubjectDetailRESULT:--------" + result);
					YingbiaoResInfo Infos = DataHelper.getInstance()
							.parserJsonToObj(result, YingbiaoResInfo.class);
					// With no data object, nothing is shown and the reply fields keep their
					// earlier values.
					info = Infos.getData();
					if (info != null) {
						userId = info.getUserId();
						userHeadUrl = info.getAvatar();
						avg = info.getAvg();
						time = info.getTmTime();
						content = info.getRemark();
						nicknamee = info.getNickname();
						phone = info.getMobile();
						info_order = info.getOrder();
						// The field is replaced, not filled, so the adapter built in handler case
						// 1 gets the reply's list while an earlier viewer intent kept the old one.
						list = (ArrayList<String>) info.getMid_pic();
						// View updates are handed to myHandler as message 1 rather than done here.
						myHandler.sendEmptyMessage(1);
					}

				} else if (type.equals("appraise")) {
					System.out.println("appraise================" + result);
					Appraise AInfo = DataHelper.getInstance().parserJsonToObj(
							result, Appraise.class);
					String Rstatus = AInfo.getStatus();
					String msgg = AInfo.getMsg();
					// Status "1" shows success and sets RESULT_OK for the caller. Otherwise only
					// the msg codes "33109" and "33102" produce a message, and any other failure
					// shows nothing.
					if ("1".equals(Rstatus)) {
						myHandler.sendEmptyMessage(4);
						setResult(RESULT_OK);
					} else if (msgg.equals("33109")) {
						myHandler.sendEmptyMessage(33109);
					} else if (msgg.equals("33102")) {
						myHandler.sendEmptyMessage(5);
					}
				} else if (type.equals("contact")) {
					Appraise CInfo = DataHelper.getInstance().parserJsonToObj(
							result, Appraise.class);
					String Rstatus = CInfo.getStatus();
					if ("1".equals(Rstatus)) {
						TenderDetailInfo tenderDetailInfo = (TenderDetailInfo) getIntent()
								.getSerializableExtra("tenderDetailInfo");
						final String order_id = getIntent().getStringExtra(
								"order_id");

						// The group chat is opened only when the current uid differs from the
						// bid's userId. Otherwise a successful contact reply does nothing visible.
						if (!uid.equals(userId)) {
							// order_id is passed twice with the bidder's userId. On success,
							// ConversationActivity opens with a category "3" notice whose doctorId
							// and userId are both the bidder and whose patientId is the current
							// uid.
							RongIMManager.get().createGroup(
									SubjectDetailActivity.this,
									order_id,
									order_id,
									userId,
									new RongIMManager.OnCreateGroupListener() {
										public void onSuccess(String groupId,
												String isFirstAnswer) {
											Intent intent = new Intent(
													mContext,
													ConversationActivity.class);
											NoticeInfo entry = new NoticeInfo();
											entry.cate = "3";
											entry.senderName = nicknamee;
											NoticeParam p = new NoticeParam();
											p.groupId = groupId;
											p.doctorId = userId;
											p.userId = userId;
											p.info_id = order_id;
											p.id = order_id;
											p.patientId = uid;
											entry.param = p;
											intent.putExtra("conversation",
													entry);
											startActivity(intent);
										}

										public void onFailed() {
											ToastUtil
													.showShort(
															SubjectDetailActivity.this,
															"请求失败,请稍后重试!");
										}
									});

						}
					} else {
						ToastUtil.showShort(SubjectDetailActivity.this,
								"请求失败,请稍后重试!");
					}
				} else if (type.equals("payTenderConfirm")) {

					try {
						JSONObject jsonObject = new JSONObject(result);
						// A "msg" of "2" counts as paid, and any other value as failed. A reply
						// without "msg" throws JSONException and is treated as failed.
						if (jsonObject.getString("msg").equals("2")) {
							myHandler.sendEmptyMessage(99);
						} else {
							myHandler.sendEmptyMessage(100);

						}
					} catch (JSONException e) {
						e.printStackTrace();
						myHandler.sendEmptyMessage(100);
					}

				}
			}
		}
	};

	/**
	 * Created during the activity's construction, so it runs on the main thread and can touch
	 * views. Codes: 1 fills the reply, 2 and 3 send the appraisal, 4 and 5 report it, 99 and 100
	 * report payment, and 33109 reports a finished selection.
	 */
	Handler myHandler = new Handler() {

		public void handleMessage(android.os.Message mssg) {
			switch (mssg.what) {
			case 1:
				tv_time.setText(avg);
				// avg must be numeric text: "4.0" shows the low icon and "4.1" the high one.
				if (Double.parseDouble(avg) > 4.0) {
					ivAvg.setImageResource(R.drawable.gao);
				} else {
					ivAvg.setImageResource(R.drawable.di);
				}
				nickname.setText(nicknamee);
				// Masks the middle of the number, e.g. "13812345678" becomes "138******78".
				// Shorter numbers leave the layout's text unchanged.
				if (phone.length() >= 11) {
					phone = phone.substring(0, 3)
							+ "******"
							+ phone.substring(9, 11);
					mobile.setText(phone);
				}

				if (content != null) {
					remark.setText(content);
				}

				// A new adapter is made for each reply. The load callback finds the target cell by
				// tag and skips it when that cell is no longer in the grid.
				adapter = new ImageAdapter(activity, list,
						new ImageCallbackListener() {

							public void imageLoaded(Bitmap bitmap, Object tag) {

								ImageView iv = (ImageView) gridview
										.findViewWithTag(tag);

								if (iv != null) {
									iv.setImageBitmap(bitmap);
								}
							}

						});

				gridview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;

			case 2: {
				sendRequest1("2");
			}
				break;

			case 3: {
				sendRequest1("1");
			}
				break;

			case 4: {

				// Case 4 closes the screen after the listener has set RESULT_OK.
				Toast.makeText(mContext, "评价成功", Toast.LENGTH_LONG).show();
				_dialog.dismiss();
				finish();
				flag = false;
			}
				break;

			case 5: {
				Toast.makeText(mContext, "你已经评价过", Toast.LENGTH_LONG).show();
				_dialog.dismiss();
			}
				break;
			case 99: {
				Toast.makeText(mContext, "付款成功", Toast.LENGTH_LONG).show();
				// Cases 99 and 100 close the payment dialog made in affirm_payment_Dialog; only
				// success also closes the screen.
				dialog.dismiss();
				finish();
			}
				break;
			case 100: {
				Toast.makeText(mContext, "支付失败,请重试", Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}
				break;

			case 33109: {
				Toast.makeText(mContext, "该订单已完成选标", Toast.LENGTH_LONG).show();
				_dialog.dismiss();
			}
			default:
				break;
			}
		}

	};
	private boolean ischeck = false;

	/**
	 * Loads the reply for this bid and order; the result comes back as type "getTender".
	 */
	public void sendRequest() {
		String url = Constant.url + "/tender/bidContent";

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("bid", bid));
		params.add(new BasicNameValuePair("order", order));

		BasicAsyncTask asyTask = new BasicAsyncTask(mContext, url, params,
				listeren, "getTender");
		asyTask.execute();
	}

	/**
	 * Sends the rating with the star value r, the bidder's userId from the reply, and the raw
	 * dialog text; the reply comes back as type "appraise".
	 */
	public void sendRequest1(String anonymous) {

		String url = Constant.url + "/tender/appraise";

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("star", r));
		params.add(new BasicNameValuePair("content", etContent.getText()
				.toString()));
		params.add(new BasicNameValuePair("type", "1"));
		params.add(new BasicNameValuePair("anonymous", anonymous));
		params.add(new BasicNameValuePair("order", order));

		BasicAsyncTask asyTask = new BasicAsyncTask(mContext, url, params,
				listeren, "appraise");
		asyTask.execute();

	}

	/**
	 * Needs only the order and the caller's credentials; the bidder chosen for the chat comes from
	 * the getTender reply, not from this request.
	 */
	private void sendRequest2() {
		String url = Constant.url + "/tender/tenderContact";

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("type", "1"));
		params.add(new BasicNameValuePair("order", order));

		BasicAsyncTask asyTask = new BasicAsyncTask(mContext, url, params,
				listeren, "contact");
		asyTask.execute();
	}

}
