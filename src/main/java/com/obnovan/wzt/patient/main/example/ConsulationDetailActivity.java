/*
 * Loads one consultation from the server and shows the question as a list header, with the
 * doctors' replies as rows. Each onResume or refresh tap calls sendRequest, which hands the
 * request to NetWorkTask with this activity as the listener. onGetResult then parses the reply's
 * data, and showDetail fills the header and builds a new ReplyAdapter. The static instance is set
 * in onCreate so other classes can reach the current activity.
 */
package com.obnovan.wzt.patient.main.example;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.listview.XListView;
import com.obnovan.wzt.patient.http.NetWorkTask;
import com.obnovan.wzt.patient.http.bean.Params;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.example.adapter.ReplyAdapter;
import com.obnovan.wzt.patient.main.example.dialog.MsgPicDialog;
import com.obnovan.wzt.patient.main.example.model.ConsultationDetailResInfo;
import com.obnovan.wzt.patient.main.example.model.ConsultationMsgPic;
import com.obnovan.wzt.patient.main.example.model.ReplayInfo;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;
import com.obnovan.wzt.patient.tool.NetUtil;
import com.obnovan.wzt.patient.tool.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 咨询详情: the question (list header) and the doctors' replies. Reloaded on every resume, and by
 * ReplyAdapter through instance after a reply was accepted.
 */
public class ConsulationDetailActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Holds the last created activity; it is set in onCreate and not cleared here.
	 */
	public static ConsulationDetailActivity instance = null;
	private XListView mListView;
	private ImageView navi_back;// 返回
	private TextView navi_title;// 标题
	private TextView tvSex, tvAge, tvTag, tvSymptom, tvTime, tvBrowerCount, tvContent, tvAnwser;
	private LinearLayout layout_pic;
	private String consulationId;// 咨询Id
	private BitmapUtils bitmapUtils;
	private ConsultationDetailResInfo detailInfo;
	private ReplyAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consulation_detail);
		mContext = getApplicationContext();
		instance = this;
		// db is only created while the inherited field is still empty, so an existing one is
		// reused.
		if (db == null)
			db = DbUtils.create(this);
		bitmapUtils = new BitmapUtils(this);
		consulationId = getIntent().getStringExtra("consulationId");
		initView();
		setListener();
	}

	private void initView() {
		navi_title = (TextView) findViewById(R.id.navi_title);
		navi_back = (ImageView) findViewById(R.id.navi_back);
		navi_back.setImageResource(R.drawable.back);
		navi_title.setText("咨询详情");
		mListView = (XListView) findViewById(R.id.consul_detail_listview);
		View headView = LayoutInflater.from(this).inflate(R.layout.consulation_detail_head, null);
		tvSex = (TextView) headView.findViewById(R.id.tvSex);
		tvAge = (TextView) headView.findViewById(R.id.tvAge);
		tvTag = (TextView) headView.findViewById(R.id.tvTag);
		tvSymptom = (TextView) headView.findViewById(R.id.tvSymptom);
		tvTime = (TextView) headView.findViewById(R.id.tvTime);
		tvBrowerCount = (TextView) headView.findViewById(R.id.tvBrowerCount);
		tvContent = (TextView) headView.findViewById(R.id.tvContent);
		tvAnwser = (TextView) headView.findViewById(R.id.tvAnwser);
		layout_pic = (LinearLayout) headView.findViewById(R.id.layout_pic);
		// Added after XListView's own refresh row, so the question sits below it and the replies
		// come after both headers.
		mListView.addHeaderView(headView);
		mListView.setXListViewListener(this);
		// Load-more stays hidden, so onLoadMore only clears the busy state.
		mListView.setPullLoadEnable(false);
	}

	private void setListener() {
		navi_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Public, because ReplyAdapter calls it to reload after a reply was accepted.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (Util.isNetworkConnected(this)) {
			// Every resume fetches again, so the page is rebuilt after returning from another
			// screen.
			sendRequest();
		} else {
			NetUtil.showNoNetWork(this);
		}
	}

	public void sendRequest() {
		String url = Constant.url + "/Consultation/getConsultationDetail";
		Map<String, String> requestParams = new HashMap<String, String>();
		// Without a signed-in uid the request carries only the consultation id.
		if (uid != null) {
			requestParams.put("uid", uid);
			requestParams.put("token", token);
		}
		requestParams.put("id", consulationId);
		Params params = new Params();
		params.isShowProgress = true;
		params.listener = this;
		params.url = url;
		params.params = requestParams;
		new NetWorkTask().executeProxy(params);
	}

	@Override
	public void onGetResult(Object result, int iError) {
		super.onGetResult(result, iError);
		// A null result or a parse failure leaves detailInfo and the shown page as they were.
		if (result != null) {
			ConsultationDetailResInfo info = null;
			try {
				String data = new JSONObject(result.toString()).optString("data").trim();
				// An empty picture list comes as "", "0" or null; those entries are dropped so that
				// pic is always read as a list.
				data = data.replaceAll("\"pic\":\"\",", "")
						.replaceAll("\"pic\":\"0\",", "")
						.replaceAll("\"pic\":null,", "");
				info = DataHelper.getInstance().parserJsonToObj(data, ConsultationDetailResInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (info != null) {
				detailInfo = info;
				showDetail();
			}
		}
	}

	private void showDetail() {
		// Only "1" shows male; any other value, null included, shows female.
		tvSex.setText("1".equals(detailInfo.getSex()) ? "男" : "女");
		tvAge.setText(detailInfo.getOld() + "岁");
		tvTag.setText("科室: " + detailInfo.getMajName());
		tvSymptom.setText("症状: " + detailInfo.getSymptom());
		if (detailInfo.getTime() != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// The server time is in seconds; multiplying by the long 1000L gives Date's
			// milliseconds without int overflow, so 60 becomes 60000, one minute after the epoch.
			tvTime.setText(sdf.format(new Date(Long.parseLong(detailInfo.getTime()) * 1000L)));
		}
		tvBrowerCount.setText("浏览: " + detailInfo.getBrowseCount());
		tvContent.setText(Html.fromHtml(detailInfo.getContent()));

		// Cleared first because showDetail runs on every reload; without it the thumbnails would
		// pile up.
		layout_pic.removeAllViews();
		List<ConsultationMsgPic> pics = detailInfo.getPic();
		if (pics != null && !pics.isEmpty()) {
			layout_pic.setVisibility(View.VISIBLE);
			for (final ConsultationMsgPic pic : pics) {
				View view = LayoutInflater.from(this).inflate(R.layout.personal_uphead_item, null);
				ImageView iv = (ImageView) view.findViewById(R.id.item_img);
				bitmapUtils.display(iv, pic.getThumb_path());
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row shows thumb_path, while the dialog opens the full path of the
						// same picture.
						MsgPicDialog mpd = new MsgPicDialog(ConsulationDetailActivity.this, pic.getPath());
						mpd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
						mpd.show();
					}
				});
				layout_pic.addView(view);
			}
		} else {
			layout_pic.setVisibility(View.GONE);
		}

		List<ReplayInfo> replays = detailInfo.getReplay();
		// A missing reply list counts as empty, so the header reads 回答(0) and the adapter still
		// gets a list.
		if (replays == null) {
			replays = new ArrayList<ReplayInfo>();
		}
		tvAnwser.setText("回答(" + replays.size() + ")");
		mAdapter = new ReplyAdapter(this, replays, uid, token, detailInfo, db, bitmapUtils);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onRefresh() {
		sendRequest();
		// The refresh row goes back to idle at once, stamped with the current time, before the
		// reply to sendRequest arrives.
		mListView.setRefreshTime(new Date());
		mListView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		mListView.stopLoadMore();
	}
}
