/*
 * Shows one bidder's offer on a tender and lets the publisher confirm that bidder as the winner.
 * onCreate reads the extras, binds views, fills what is known locally and wires clicks, then
 * requests the bid content. Both server calls share one listener, which tells them apart by the
 * key passed to BasicAsyncTask ("bidContent" or "selectBid"). The listener parses each reply and
 * posts a message code to myHandler, which fills the views, shows toasts and finishes with
 * RESULT_OK once the choice is accepted. The fields info and list are written by the listener and
 * read by the handler, the grid click and the confirm dialog.
 */
package com.obnovan.wzt.patient.main.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.example.model.YingbiaoInfo;
import com.obnovan.wzt.patient.main.example.model.YingbiaoResInfo;
import com.obnovan.wzt.patient.main.me.adapter.ImageAdapter;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;
import com.obnovan.wzt.patient.tool.ImgHelper;
import com.obnovan.wzt.patient.tool.cache.ImageCache;
import com.obnovan.wzt.patient.tool.cache.ImageCallbackListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选标: one bid of a tender that has no chosen bid yet. The publisher reads the bid and chooses
 * its bidder; on success the screen returns RESULT_OK to TenderDetailActivity (request 1).
 * Extras: bid, order, endTime, avatar, bidStatueId.
 */
public class SubjectActivity extends BaseActivity {

	/**
	 * Request identifiers from the intent; bid and order are sent unchanged in both server calls,
	 * and order is also shown in the confirm dialog.
	 */
	private String bid;
	private String order;
	private String endTime;
	/**
	 * Compared with Constant.BID_STATUE_STEP_TWO to decide whether the select button stays
	 * visible.
	 */
	private String bidStatueId;

	private Context mContext;
	private Activity activity = this;
	private HeadNavigation head_navigation;
	private ImageView avatar;
	private ImageView ivAvg;
	private TextView nickname;
	private TextView mobile;
	private TextView remark;
	private TextView tv_time;
	private TextView tv_endTime;
	private GridView gridview;
	private TextView btnSelect;
	private ImageAdapter adapter;
	/**
	 * A field because the handler dismisses it for codes 2, 3 and 33109; it is assigned only when
	 * the confirm dialog is opened.
	 */
	private AlertDialog dialog;

	/**
	 * Null until a bidContent reply with data has been parsed; the confirm dialog then falls back
	 * to an empty name.
	 */
	private YingbiaoInfo info;
	/**
	 * Replaced by the reply's mid_pic list, which feeds both the grid adapter and MyPic_Activity
	 * on a tap; the grid has no adapter, so no cells, until then.
	 */
	private ArrayList<String> list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject_select);
		mContext = this;

		bid = getIntent().getStringExtra("bid");
		order = getIntent().getStringExtra("order");
		endTime = getIntent().getStringExtra("endTime");
		bidStatueId = getIntent().getStringExtra("bidStatueId");

		// The request is sent last so that every view the handler touches is already bound when
		// the reply arrives.
		initView();
		initData();
		setListener();
		sendRequest();
	}

	private void initView() {
		head_navigation = (HeadNavigation) findViewById(R.id.subject_select_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("应标详情");
		avatar = (ImageView) findViewById(R.id.subject_select_user_img);
		ivAvg = (ImageView) findViewById(R.id.subject_select_avg_iv);
		nickname = (TextView) findViewById(R.id.subject_select_username);
		mobile = (TextView) findViewById(R.id.subject_select_telphone);
		remark = (TextView) findViewById(R.id.subject_select_des);
		tv_time = (TextView) findViewById(R.id.subject_select_time);
		tv_endTime = (TextView) findViewById(R.id.subject_select_endtime);
		gridview = (GridView) findViewById(R.id.subject_select_gridview);
		btnSelect = (TextView) findViewById(R.id.subject_select_but);
	}

	private void initData() {
		tv_endTime.setText("截止时间: " + endTime);
		// 只有招标中的悬赏可以选标
		if (!Constant.BID_STATUE_STEP_TWO.equals(bidStatueId)) {
			btnSelect.setVisibility(View.GONE);
		}
		// The avatar is looked up in the shared image cache by the "avatar" extra; it is set only
		// when toRoundBitmap returns a bitmap, otherwise the layout's image stays.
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

		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Intent intent = new Intent(SubjectActivity.this,
						MyPic_Activity.class);
				// The grid position becomes the viewer's starting page, since both use the same
				// list order.
				intent.putStringArrayListExtra("imageList", list);
				intent.putExtra("current", pos);
				startActivity(intent);
			}
		});

		btnSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				select_Dialog();
			}
		});
	}

	/**
	 * 确认选标对话框
	 */
	private void select_Dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// A new dialog is built on each tap and replaces the field, so the handler always
		// dismisses the most recent one.
		dialog = builder.create();
		View view = View.inflate(mContext, R.layout.subject, null);
		TextView tDoctorName = (TextView) view.findViewById(R.id.tv_xuanze);
		TextView tv_orderId = (TextView) view.findViewById(R.id.tv_queding);
		String name = info != null ? info.getNickname() : "";
		tDoctorName.setText("您确定选择" + name + "为中标者?");
		tv_orderId.setText("订单号: " + order);

		view.findViewById(R.id.education_bottom_cancle1).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		view.findViewById(R.id.education_bottom_confirm1).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog stays open while selectBid runs; the handler closes it on
						// each outcome it reports.
						sendRequest1();
					}
				});

		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
		// Width is changed after show(), once the dialog window exists, to 90% of the screen
		// width, e.g. 648 px on a 720 px wide display.
		LayoutParams lp = dialog.getWindow().getAttributes();
		Display display = getWindowManager().getDefaultDisplay();
		lp.width = (int) (display.getWidth() * 0.9);
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * 应标详情
	 */
	public void sendRequest() {
		String url = Constant.url + "/tender/bidContent";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("bid", bid));
		params.add(new BasicNameValuePair("order", order));
		// The last argument comes back to serverResult as type and decides how the reply is
		// handled.
		BasicAsyncTask asyTask = new BasicAsyncTask(mContext, url, params,
				listeren, "bidContent");
		asyTask.execute();
	}

	/**
	 * 选标
	 */
	public void sendRequest1() {
		String url = Constant.url + "/tender/selectBid";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("bid", bid));
		params.add(new BasicNameValuePair("order", order));
		BasicAsyncTask asyTask = new BasicAsyncTask(mContext, url, params,
				listeren, "selectBid");
		asyTask.execute();
	}

	BasicTaskListeren listeren = new BasicTaskListeren() {
		@Override
		public void serverResult(String result, String type) {
			// A null result is ignored, so no message is posted and an open confirm dialog stays
			// open.
			if (result != null) {
				if (type.equals("bidContent")) {
					YingbiaoResInfo resInfo = DataHelper.getInstance()
							.parserJsonToObj(result, YingbiaoResInfo.class);
					if (resInfo != null && resInfo.getData() != null) {
						info = resInfo.getData();
						list = (ArrayList<String>) info.getMid_pic();
						myHandler.sendEmptyMessage(1);
					}
				} else if (type.equals("selectBid")) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String msg = jsonObject.getString("msg");
						// msg "2" leads to the success toast and "33109" to the already-chosen
						// toast; any other value, or JSON without msg, is reported with code 3.
						if (msg.equals("2")) {
							myHandler.sendEmptyMessage(2);
						} else if (msg.equals("33109")) {
							myHandler.sendEmptyMessage(33109);
						} else {
							myHandler.sendEmptyMessage(3);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						myHandler.sendEmptyMessage(3);
					}
				}
			}
		}
	};

	/**
	 * Message codes: 1 fills the bid details and the picture grid, 2 is success, 3 is failure,
	 * 33109 is an order that already has a winner.
	 */
	Handler myHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				nickname.setText(info.getNickname());
				// A null phone or one shorter than 11 characters leaves the mobile view as the
				// layout had it; only characters 0–2 and 9–10 are shown.
				String phone = info.getMobile();
				// 手机号中间隐藏: 13812345678 -> 138******78
				if (phone != null && phone.length() >= 11) {
					mobile.setText(phone.substring(0, 3) + "******"
							+ phone.substring(9, 11));
				}
				if (info.getRemark() != null) {
					remark.setText(info.getRemark());
				}
				tv_time.setText(info.getTmTime());
				// 平均评分高于4.0显示"高"
				if (Double.parseDouble(info.getAvg()) > 4.0) {
					// The avg string is parsed as a number; exactly 4.0 gets the low icon, 4.1 the
					// high one.
					ivAvg.setImageResource(R.drawable.gao);
				} else {
					ivAvg.setImageResource(R.drawable.di);
				}
				// The callback looks for the cell by the tag it was loaded with and sets the
				// bitmap only if a view with that tag is still in the grid.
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
			case 2:
				Toast.makeText(mContext, "选标成功", Toast.LENGTH_LONG).show();
				dialog.dismiss();
				// Set before finish so the caller receives RESULT_OK for request 1.
				setResult(RESULT_OK);
				finish();
				break;
			case 3:
				Toast.makeText(mContext, "选标失败,请重试", Toast.LENGTH_LONG).show();
				dialog.dismiss();
				break;
			case 33109:
				Toast.makeText(mContext, "该订单已完成选标", Toast.LENGTH_LONG).show();
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
}
