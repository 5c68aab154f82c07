/*
 * Shows one reward order, picked by the "order_id" intent extra, along with its bids, and drives
 * the publisher's actions on it: edit, cancel, contact the chosen bidder, pay and rate. Each
 * resume fires three async requests: process step, order details and bid list. All three report to
 * the single listener `listeren`, which parses the reply into fields and posts a message code to
 * `myHandler`. The handler updates the views on the main thread. Details (message 1) and bids
 * (message 2) may arrive in either order, so each handler case checks whether the other's data is
 * already there.
 */
package com.obnovan.wzt.patient.main.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.custom.view.CustomListView;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.example.adapter.TenderDetailAdapter;
import com.obnovan.wzt.patient.main.example.model.Appraise;
import com.obnovan.wzt.patient.main.example.model.TenderCancelResInfo;
import com.obnovan.wzt.patient.main.example.model.TenderDetailInfo;
import com.obnovan.wzt.patient.main.example.model.TenderDetailResInfo;
import com.obnovan.wzt.patient.main.example.model.TenderList;
import com.obnovan.wzt.patient.main.example.model.TenderProcessResInfo;
import com.obnovan.wzt.patient.main.example.model.TenderResList;
import com.obnovan.wzt.patient.main.me.introduce.Time;
import com.obnovan.wzt.patient.map.util.ToastUtil;
import com.obnovan.wzt.patient.newest.ConversationActivity;
import com.obnovan.wzt.patient.newest.RongIMManager;
import com.obnovan.wzt.patient.newest.model.NoticeInfo;
import com.obnovan.wzt.patient.newest.model.NoticeParam;
import com.obnovan.wzt.patient.tool.CommonUtil;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DPUtil;
import com.obnovan.wzt.patient.tool.DataHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：实现 竞标详情功能
 */
public class TenderDetailActivity extends BaseActivity{
	 private static final String TAG = "TenderDetailActivity";
	// ListView
	private CustomListView mListView;
	/**
	 * Scrolled back to the top in initView, since the list sits inside this scroll view.
	 */
	private ScrollView scrollview;
	// 悬赏金额
	private TextView tenderMoney;
	// 分类
	private TextView tenderTag;
	// 具体内容说明
	private TextView tenderDescription;
	// 订单号
	private TextView orderId;
	// 浏览次数
	private TextView browercount;
	// 创建时间
	private TextView tenderCreatetime;
	// 修改悬赏按钮
	private ImageButton button;
	// 总的有多少人抢订单
	private TextView tenderCount;
	// 悬赏标题
	private TextView tenderTitle;
	// 发布时间
	private TextView pubTime;
	// 剩余时间(悬赏结束时间)
	private TextView hasTime;
	// 悬赏状态标记图片
	private ImageView bitNum;
	// 悬赏处理进程
	private TextView depoSite;
	// 悬赏订单处理过程 父布局
	private LinearLayout processLayout;
	// 底部RelativeLayout布局
	private RelativeLayout bottomBtn;
	// 抢到定单之前 联系订单按钮
	private ImageButton btnLXT;
	// 抢到定单之前 评价按钮 +确认
	private ImageButton btnPJ;
	private String btn;
	// ListView 适配器
	private TenderDetailAdapter adapter;
	// 取消悬赏单
	private TextView tenderCancel;
	// 标题
	private HeadNavigation head_navigation;
	// 上下文
	private Context mContext;
	// bitMapUtil 工具类
	private BitmapUtils bitmapUtils;
	// 悬赏单详情结果Info
	private TenderDetailResInfo datas;
	// 悬赏单数据Info
	private TenderDetailInfo data;
	// 单号（来自订单列表）
	private String order_id;
	// 总订单列表
	private TenderResList list;
	// 某一个具体的订单
	private List<TenderList> bidList = new ArrayList<TenderList>();
	// 无回复提示
	private TextView tv_list;
	// 上下文
	private Context context = this;
	// 是否已选定应标者
	private boolean flag = false;
	// 悬赏剩余时间
	private String liveTime;
	// 双方互评布局
	private LinearLayout shuangfanghuping;
	// 双方互评前布局
	private RelativeLayout shuangfanghupingqian;
	/**
	 * Shown instead of ly_1 only for the publisher when the order is in step six with order status
	 * "-2".
	 */
	private FrameLayout ly_2;
	/**
	 * Holds the contact and rating buttons; shown for the publisher in steps three to five.
	 */
	private LinearLayout ly_1;
	// 定义 找对方联系按钮
	private ImageButton btnLXT_Q;
	/**
	 * Order id of the chosen bid (status 3 to 6) from the bid list; sent as "order" by the contact
	 * request, so it is null until that list arrives.
	 */
	private String oId;
	// 付款状态与评价状态文字
	private TextView tvY;
	/**
	 * Rating status label, set from isAppraise in the order-details reply.
	 */
	private TextView tvP;
	// 定义 找对方放款按钮
	private ImageButton btnFK_Q;
	/**
	 * The chosen bid's own order id; sent as "orderId" in the payment confirmation.
	 */
	private String tenderId;
	// 评价框
	protected AlertDialog _dialog;
	/**
	 * Recreated every time the rating dialog is built; _sendRequest reads its text, so it must not
	 * run before makeDialog.
	 */
	protected CustomEditText etContent;
	/**
	 * Star count from the rating bar, truncated to int and defaulting to 5; a value of 0 blocks
	 * submission with a toast.
	 */
	private int rat = 5;
	/**
	 * String form of rat, sent as the "star" parameter.
	 */
	private String r = "5";
	/**
	 * Anonymous-rating toggle flipped by the check box; true leads to message 111 (anonymous "2"),
	 * false to message 222 (anonymous "1").
	 */
	private boolean ischeck = false;
	// 确认付款框
	protected AlertDialog dialog;
	// 应标者昵称
	protected String nickname;
	// 支付状态
	private String isPay;
	// 悬赏结束时间
	private String endTime;
	// 匿名评价勾选框
	protected ImageButton box;
	// 用户id
	private String userId;
	/**
	 * Name of the process step that stopped the loop over the process reply, or of the last step
	 * when no step has flag "1"; compared with "结束" to mark the order as ended.
	 */
	private String name;
	/**
	 * Derived in handler case 1 from real_deposit, and passed to SubjectActivity when no bidder is
	 * chosen yet.
	 */
	protected String bidStatueId;
	// 操作悬赏订单 进度的状态
	protected String flagStatue;
	/**
	 * Set in onCreate so other classes can reach the latest instance; onDestroy clears it while it still points here.
	 */
	public static TenderDetailActivity instance = null;

	/**
	 * Call order matters here. initBitmapUtils runs before initData because the adapter takes
	 * bitmapUtils. initView runs before setListener because the listeners attach to the views it
	 * finds. initData stores order_id before onResume sends the requests that need it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tender_detail);
		mContext = getApplicationContext();
		instance = this;
		initBitmapUtils();
		initView();
		setListener();
		initData();

		ShareSDK.initSDK(this);
	}

	@Override
	protected void onResume() {
		// Runs on every return to the foreground, including after the edit and bid screens close,
		// so the order, process step and bids are fetched again each time. The three replies come
		// back in no fixed order.
		sendRequest();
		sendRequest1();
		sendRequest2();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The check keeps a newer instance, already stored by its own onCreate, from being cleared
		// when an older instance is destroyed after it.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	 
	/**
	 * 初始化bitmapUtils工具类
	 *
	 */
	private void initBitmapUtils() {
		// The same drawable serves as the loading and the failed image, and decoded avatars are
		// capped at 54 dp square.
		Drawable failedDrawable = getResources().getDrawable(
				R.drawable.no_net_doctor_head);
		bitmapUtils = new BitmapUtils(this);
		BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
		BitmapSize bitmapSize = new BitmapSize(DPUtil.dip2px(this, 54),
				DPUtil.dip2px(this, 54));
		displayConfig.setBitmapMaxSize(bitmapSize);
		displayConfig.setLoadingDrawable(failedDrawable);
		displayConfig.setLoadFailedDrawable(failedDrawable);
		bitmapUtils.configDefaultDisplayConfig(displayConfig);
		// Enables pause and resume so the list's scroll listener can stop image loading while the
		// list moves.
		bitmapUtils.supportPause();
		bitmapUtils.supportResume();
	}
	
	/**
	 * Posts the rating with the current star string r, the text typed in the dialog and the
	 * anonymous flag chosen by handler cases 111 and 222. The reply returns to listeren under the
	 * action "appraise". userId and order_id come from the bid-list reply and the intent.
	 */
	public void _sendRequest(String anonymous) {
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
		params.add(new BasicNameValuePair("order", order_id));
		BasicAsyncTask asyTask = new BasicAsyncTask(this, url, params,
				listeren, "appraise");
		asyTask.execute();
	}
	
	/**
	 * 初始化控件
	 *
	 */
	private void initView() {
		ly_2 = (FrameLayout) findViewById(R.id.ly_2);
		ly_1 = (LinearLayout) findViewById(R.id.ly_1);
		// 联系他
		btnLXT = (ImageButton) findViewById(R.id.ib_LX);
		// 评价 +确认
		btnPJ = (ImageButton) findViewById(R.id.ib_PJ);
		btnLXT_Q = (ImageButton) findViewById(R.id.ib_LX_q);
		btnFK_Q = (ImageButton) findViewById(R.id.subject_detail_cancel_but2);
		// 付款状态
		tvY = (TextView) findViewById(R.id.subject_detail_contact_1);
		tvP = (TextView) findViewById(R.id.tvP);
		// 悬赏金额
		tenderMoney = (TextView) findViewById(R.id.tender_detail_money);
		// 分类
		tenderTag = (TextView) findViewById(R.id.tender_detail_tag);
		// 具体说明
		tenderDescription = (TextView) findViewById(R.id.tender_detail_content);
		// 订单编号
		orderId = (TextView) findViewById(R.id.tendre_order_message);
		// 浏览次数
		browercount = (TextView) findViewById(R.id.tendre_order_browercount);
		// 创建时间
		tenderCreatetime = (TextView) findViewById(R.id.tendre_order_create_time);
		// 修改悬赏按钮
		button = (ImageButton) findViewById(R.id.tender_detail_cancel_but);
		// 二级头条 已选择应标者
		tv_list = (TextView) findViewById(R.id.tv_list);
		// 竞标人数显示及 二级头条 回复列表
		tenderCount = (TextView) findViewById(R.id.tender_person_count);
		// 悬赏标题
		tenderTitle = (TextView) findViewById(R.id.tender_detail_title);
		// 悬赏发布时间
		pubTime = (TextView) findViewById(R.id.tender_detail_time);
		// 剩余时间
		hasTime = (TextView) findViewById(R.id.tender_detail_residue_time);
		// 竟标过程的图片
		bitNum = (ImageView) findViewById(R.id.tender_detail_anwser);
		// 竞标任务 进度显示
		depoSite = (TextView) findViewById(R.id.tender_detail_process);
		// 悬赏过程布局
		processLayout = (LinearLayout) findViewById(R.id.tender_order_process_ly);
		// 底部布局
		bottomBtn = (RelativeLayout) findViewById(R.id.tender_detail_reply_ly);
		// 取消悬赏单
		tenderCancel = (TextView) findViewById(R.id.tendre_order_cancel);
		// 标题
		head_navigation = (HeadNavigation) findViewById(R.id.tender_detail_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setRightImageResource(R.drawable.share);
		head_navigation.setText("详情");
		// 双方互评布局
		shuangfanghupingqian = (RelativeLayout) findViewById(R.id.shuangfanghupingqian);
		shuangfanghuping = (LinearLayout) findViewById(R.id.shuangfanghuping);
		// listView
		mListView = (CustomListView) findViewById(R.id.tender_detail_listview);
		scrollview = (ScrollView) findViewById(R.id.tender_detail_scrollview);
		// Starts the screen at the top even though the list inside it is filled later.
		scrollview.smoothScrollTo(0, 0);
	}

	/**
	 * 初始化数据
	 *
	 */
	private void initData() {
		Intent intent = getIntent();
		// This id is the "id" or "order" parameter for every request on this screen, and is
		// forwarded to the edit, bid and process screens.
		order_id = intent.getStringExtra("order_id");
		// The adapter gets the image loader set up earlier, so its avatars use the 54 dp limit and
		// the placeholder drawable.
		adapter = new TenderDetailAdapter(mContext, bitmapUtils);
		mListView.setAdapter(adapter);
	}

	/**
	 * 获取悬赏处理进程
	 *
	 */
	private void sendRequest() {
		// Fetches the process steps; the reply is handled under "getTenderProcess" and can set
		// depoSite via message 7. Handler case 3 re-sends only this request.
		String url = Constant.url + Constant.getTenderProcess;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("id", order_id));
		params.add(new BasicNameValuePair("uid", uid));
		BasicAsyncTask asyTask = new BasicAsyncTask(context, url, params,
				listeren, "getTenderProcess");
		asyTask.execute();
	}

	/**
	 * 发送网络请求
	 *
	 */
	public void sendRequest1() {
		// Fetches the order details; the reply under "getTender" fills data and the payment and
		// rating labels, then posts message 1.
		String url = Constant.url + "/tender/getTender";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("order", order_id));
		BasicAsyncTask asyTask = new BasicAsyncTask(context, url, params,
				listeren, "getTender");
		asyTask.execute();
	}

	/**
	 * 发送网络请求
	 */
	private void sendRequest2() {
		// Fetches the bids on this order; the reply under "listBid" stores list and the chosen
		// bidder's ids, then posts message 2.
		String url = Constant.url + "/tender/listBid";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("order", order_id));
		BasicAsyncTask asyTask = new BasicAsyncTask(context, url, params,
				listeren, "listBid");
		asyTask.execute();
	}
	
	private void setListener() {
		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading is paused while the list is scrolling and resumed once it is idle.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					bitmapUtils.resume();
				} else {
					bitmapUtils.pause();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// 联系对方
		btnLXT_Q.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_sendRequest_lx();
			}
		});
		// 找对方放款
		btnFK_Q.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isPay comes from the order-details reply, and "0" means not yet paid. Any other
				// value only shows the paid toast and label.
				if (isPay.equals("0")) {
					affirm_payment_Dialog();
				} else {
					Toast.makeText(mContext, "已付款", Toast.LENGTH_SHORT).show();
					tvY.setText("已付款");
				}
			}

			// 确认付款对话框
			private void affirm_payment_Dialog() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TenderDetailActivity.this);
				// Stored in a field because handler cases 99 and 100 dismiss it after the payment
				// reply.
				dialog = builder.create();
				View view = View.inflate(TenderDetailActivity.this,
						R.layout.subject, null);
				TextView tDoctorName = (TextView) view
						.findViewById(R.id.tv_xuanze);
				TextView mDoctorName1 = (TextView) view
						.findViewById(R.id.tv_queding);
				// The layout's second text is hidden, so only the confirmation question shows.
				mDoctorName1.setVisibility(View.GONE);
				tDoctorName.setText("确认付款后酬金将即时支付给对方,是否继续?");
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
								affirm_payment();
							}

						/**
						* 确认付款
						*/
							private void affirm_payment() {
								// The parameter names cross over: "orderId" carries the chosen
								// bid's order id (tenderId), and "tenderId" carries this screen's
								// order_id. The amount and doctorId need both the details reply
								// and the bid-list reply to have arrived.
								String url = Constant.url
										+ "/Pay/payTenderConfirm";
								List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
								params.add(new BasicNameValuePair("token",
										token));
								params.add(new BasicNameValuePair("uid",
										uid));
								params.add(new BasicNameValuePair("doctorId",
										userId));
								params.add(new BasicNameValuePair("amount", data.getMoney()));
								params.add(new BasicNameValuePair("orderId", tenderId));
								params.add(new BasicNameValuePair("tenderId", order_id));
								BasicAsyncTask asyTask = new BasicAsyncTask(
										TenderDetailActivity.this, url,
										params, listeren,
										"payTenderConfirm");
								asyTask.execute();
							}
						});
				// Zero padding lets the inflated layout fill the dialog window.
				dialog.setView(view, 0, 0, 0, 0);
				dialog.show();
				// The width is set after show(), once the dialog window exists; for example, a
				// 1080 px wide display gives a 972 px dialog.
				WindowManager.LayoutParams lp = dialog.getWindow()
						.getAttributes();
				Display display = getWindowManager().getDefaultDisplay();
				lp.width = (int) (display.getWidth() * 0.9);
				dialog.getWindow().setAttributes(lp);
			}
		});
		// 修改
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the edit screen with request code 1, so onActivityResult can react to its
				// result; data must already be filled by the details reply.
				Intent intent1 = new Intent(TenderDetailActivity.this,
						TenderBaseMessageActivity1.class);
				// 标题
				intent1.putExtra("title", data.getTitle());
				// 悬赏分类
				intent1.putExtra("tag", data.getTag());
				// 剩余时间
				intent1.putExtra("endtime", data.getEndtime());
				// 具体描述
				intent1.putExtra("remark", data.getRemark());
				// 悬赏金额
				intent1.putExtra("money", data.getMoney());
				// 标签人数
				intent1.putExtra("tagNum", data.getTag());
				intent1.putExtra("order_id", order_id);
				startActivityForResult(intent1, 1);
			}
		});
		// 返回 关闭当前Activity
		head_navigation.getBack().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TenderDetailActivity.this.finish();
			}
		});
		// 分享
		// 分享Right_ImageView
		head_navigation.getRightIv().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.showShare(TenderDetailActivity.this);
			}
		});
		// 点击悬赏过程
		processLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a known user can open the process screen.
				if (uid != null) {
					Intent intent = new Intent(TenderDetailActivity.this,
							TenderProcessActivity.class);
					intent.putExtra("id", order_id);
					// liveTime is filled in handler case 1, so it stays null if the details have
					// not been shown yet.
					intent.putExtra("endTime", liveTime);
					startActivity(intent);
				}
			}
		});
		// 联系对方
		btnLXT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_sendRequest_lx();
			}
		});
		// 点击评价按钮
		btnPJ.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					makeDialog();
			}
			/**
			* 弹出评价框
			*/
			private void makeDialog() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TenderDetailActivity.this);
				_dialog = builder.create();
				View view = View.inflate(mContext,
						R.layout.evaluation_dialog, null);
				// The field is replaced on each dialog, so _sendRequest always reads the text of
				// the dialog shown last.
				etContent = (CustomEditText) view
						.findViewById(R.id.evaluation_content);
				etContent.setTextColor(Color.BLACK);
				box = (ImageButton) view
						.findViewById(R.id.checkBox1);
				RatingBar rating=(RatingBar)view.findViewById(R.id.rating);
	    		rating.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
					
					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
	                // The float rating is truncated, so 3.5 stars gives rat 3 and r "3"; 0.5 gives
	                // 0, which the confirm button rejects.
	                float ratingbar =ratingBar.getRating();
	                	rat =(int)ratingbar;
	    			    r=new StringBuilder(String.valueOf(rat)).toString();
					}

				});	
				box.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!ischeck){
			                box.setBackgroundResource(R.drawable.check);
			                ischeck=true;
			                }else{
			                	   box.setBackgroundResource(R.drawable.nocheck);
			                	   ischeck=false;
			                }
					}
				});
				view.findViewById(R.id.education_bottom_cancle)
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								_dialog.dismiss();
							}
						});
				view.findViewById(R.id.education_bottom_confirm)
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
						          // Checks run in this order: at least one star, then non-blank
						          // content, then the anonymous choice picks message 111 or 222.
						          // The request itself is sent from the handler.
						          if(rat==0){
						        	  Toast.makeText(mContext, "至少选择一颗星", Toast.LENGTH_LONG).show();
						          }else if(!etContent.getText().toString().trim().equals("")){
						        	  if(ischeck){
							         if(Calendar.getInstance().get(Calendar.DATE)==16){
							        	 Intent intent = new Intent(getApplicationContext(), Time.class);
										 startActivity(intent);
							             }
							         myHandler.sendEmptyMessage(111);
						        	  }else{
						        		  myHandler.sendEmptyMessage(222);
						        	  }
						          }else{
						        	  Toast.makeText(mContext, "请输入评价内容", 500).show();
						          }	
							}
						});
				
				_dialog.setView(view, 0, 0, 0, 0);
				_dialog.show();
				android.view.WindowManager.LayoutParams lp = _dialog.getWindow()
						.getAttributes();
				Display display = getWindowManager().getDefaultDisplay();
				lp.width = (int) (display.getWidth() * 0.9);
				_dialog.getWindow().setAttributes(lp);
			}

		});
		// 竟标投标人
		mListView.setOnItemClickListener(new OnItemClickListener() {

			// 实现悬赏待回复应召者详情页面 跳转
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the adapter's list, and the avatar is read from bidList at
				// the same position. Both are set from list.getData() in handler case 2, so they
				// match once the adapter has been filled.
				TenderList tenderlist = adapter.getTenderList().get(position);
				String statues = tenderlist.getStatus();
				// flag turns true once any bid has status 3 to 6. From then on, only those chosen
				// bids open the detail screen and the others show a toast. Before that, any bid
				// opens the selection screen.
				if (flag == true) {
					if ("3".equals(statues) || "4".equals(statues) || "5".equals(statues) || "6".equals(statues)) {
						Intent intent = new Intent(TenderDetailActivity.this,
								SubjectDetailActivity.class);
						intent.putExtra("bid", tenderlist.getBi());
						intent.putExtra("order", tenderlist.getOrder());
						intent.putExtra("endTime", endTime);
						intent.putExtra("avatar", bidList.get(position).getAvatar());
						intent.putExtra("money", data.getMoney());
						intent.putExtra("orderId", tenderlist.getOrderId());
						intent.putExtra("depoSite", depoSite.getText().toString().trim());
						intent.putExtra("isPay", isPay);
						intent.putExtra("mobile", tenderlist.getMobile());
						intent.putExtra("bidStatueId", data.getReal_deposit());
						intent.putExtra("isAppraise", data.getIsAppraise());
						intent.putExtra("tenderDetailInfo", data);
						intent.putExtra("order_id", order_id);
						startActivityForResult(intent, 1);
					} else {
						Toast.makeText(mContext, "已选择应标者", Toast.LENGTH_SHORT).show();
					}
				} else if (flag == false) {
					Intent intent = new Intent(TenderDetailActivity.this,
							SubjectActivity.class);
					intent.putExtra("bid", tenderlist.getBi());
					intent.putExtra("order", tenderlist.getOrder());
					intent.putExtra("endTime", endTime);
					intent.putExtra("avatar", bidList.get(position).getAvatar());
					intent.putExtra("bidStatueId", bidStatueId);
					startActivityForResult(intent, 1);
				}
			}
		});

		// 取消悬赏
		tenderCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses HttpUtils with a 10000 ms timeout directly, not listeren. Only a reply
				// whose msg equals Constant.SUCCESS counts as done and closes the screen; a parse
				// failure or any other msg shows the failure toast.
				HttpUtils httpUtils = new HttpUtils(10000);
				RequestParams params = new RequestParams();
				params.addBodyParameter("token", token);
				params.addBodyParameter("uid", uid);
				params.addBodyParameter("order", order_id);
				httpUtils.send(HttpRequest.HttpMethod.POST, Constant.url + "/Pay/cancelTender", params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error, String msg) {
								ToastUtil.show(TenderDetailActivity.this, "操作失败");
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								TenderCancelResInfo resInfo = DataHelper.getInstance().parserJsonToObj(responseInfo.result, TenderCancelResInfo.class);
								if (resInfo != null) {
									if (Constant.SUCCESS.equals(resInfo.getMsg())) {
										ToastUtil.show(TenderDetailActivity.this, "操作成功");
										TenderDetailActivity.this.finish();
									} else {
										ToastUtil.show(TenderDetailActivity.this, "操作失败");
									}
								} else {
									ToastUtil.show(TenderDetailActivity.this, "操作失败");
								}
							}
						});
			}
		});

	}

	/**
	 * 联系对方
	 */
	private void _sendRequest_lx() {
		// Asks the server to open contact for the chosen bid's order oId; a reply with status "1"
		// under "contact" goes on to create the chat group.
		String url = Constant.url + "/tender/tenderContact";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("type", "1"));
		params.add(new BasicNameValuePair("order", oId));
		BasicAsyncTask asyTask = new BasicAsyncTask(
				this, url, params, listeren,
				"contact");
		asyTask.execute();
	}
	
	/**
	 * 网络请求监听器
	 * 
	 */
	BasicTaskListeren listeren = new BasicTaskListeren() {
		@Override
		public void serverResult(String result, String action) {
			// data becomes null when parsing fails or the reply has no data part, and then message
			// 1 is not posted, so the views keep their old content.
			if (action.equals("getTender")) {
				if (result != null) {
					datas = DataHelper.getInstance().parserJsonToObj(result,
							TenderDetailResInfo.class);
					data = datas == null ? null : datas.getData();
					if (data != null) {
						// 获取结束时间
						endTime = data.getEndtime();
						btn = data.getDeposit();
						isPay = data.getIsPay();
							if(isPay.equals("0")){
								tvY.setText("确认付款");
							}else{
								tvY.setText("已付款");
							}
						// Once rated, the rating button is disabled; it is not re-enabled here.
						if("1".equals(data.getIsAppraise())){
    						tvP.setText("已评价");
    						btnPJ.setEnabled(false);
    					}else{
    						tvP.setText("我要评价");
    					}
						// 告知操作成功
						myHandler.sendEmptyMessage(1);
					}
				}
			} else if (action.equals("listBid")) {
				if (result != null) {
					// After the loop, oId, userId, tenderId and nickname hold the last bid in the
					// list with status 3 to 6, or keep their old values if no bid matches.
					list = DataHelper.getInstance().parserJsonToObj(result,TenderResList.class);
					if (list
							.getData() != null) {
						for (int i = 0; i < list.getData().size(); i++) {
							String statues = list.getData().get(i).getStatus();
							if ("3".equals(statues) || "4".equals(statues)|| "5".equals(statues) || "6".equals(statues)) {
								oId = list.getData().get(i).getOrder();
								userId = list.getData().get(i).getUserId();
								tenderId = list.getData().get(i).getOrderId();
								nickname = list.getData().get(i).getNickname();
							}
						}
					}
					bidList = list
							.getData();
				}
				// Posted even when the reply is null; case 2 then does nothing while list is still
				// null.
				myHandler.sendEmptyMessage(2);
			} else if (action.equals("getTenderProcess")) {
				if (result != null) {
					TenderProcessResInfo processInfo = DataHelper
							.getInstance().parserJsonToObj(result,TenderProcessResInfo.class);
					List<TenderProcessResInfo.TenderProcessInfo> list = processInfo
							.getData();
					if (list != null) {
						// 遍历到第一个当前进程为止
						for (TenderProcessResInfo.TenderProcessInfo info : list) {
							name = info.getName();
							String flag = info.getFlag();
							flagStatue = info.getDeposit_status();
							if ("1".equals(flag)) {
								myHandler.sendEmptyMessage(7);
								break;
							}
						}
					}
				}
			}else if (action.equals("appraise")) {
				// A missing or unparsable reply shows the failure toast. msg "2" is success, 33109
				// and 33102 map to their handler cases, and any other msg does nothing.
				Appraise AInfo = result == null ? null : DataHelper.getInstance().parserJsonToObj(
						result, Appraise.class);
				if (AInfo == null || AInfo.getMsg() == null) {
					ToastUtil.show(TenderDetailActivity.this, "操作失败");
					return;
				}
				AInfo.getStatus();
				String msgg = AInfo.getMsg();
				if (msgg.equals("2")) {
					// 评价成功
					myHandler.sendEmptyMessage(4);
				} else if (msgg.equals("33109")) {
					myHandler.sendEmptyMessage(33109);
				} else if (msgg.equals("33102")) {
					// 已经评价过
					myHandler.sendEmptyMessage(33102);
				}
			}
			else if (action.equals("contact")) {
				Appraise CInfo = result == null ? null : DataHelper.getInstance().parserJsonToObj(
						result, Appraise.class);
				String Rstatus = CInfo == null ? null : CInfo.getStatus();
				// On status "1", creates or joins a chat group named after order_id that includes
				// the chosen bidder, then opens the conversation for that group. A failed group
				// creation does nothing visible.
				if ("1".equals(Rstatus)) {
					RongIMManager.get().createGroup(TenderDetailActivity.this, order_id, order_id, userId, new RongIMManager.OnCreateGroupListener() {
						@Override
						public void onSuccess(String groupId,
								String isFirstAnswer) {
							"1".equals(isFirstAnswer);
							Intent intent = new Intent(mContext, ConversationActivity.class);
							NoticeInfo entry = new NoticeInfo();
							// The notice entry has category "3", and its params carry the group,
							// the bidder as doctor and user, this order as info and id, and the
							// current user as patient.
							entry.cate = "3";
							NoticeParam p = new NoticeParam();
							p.groupId = groupId;
							p.doctorId = userId;
							p.userId = userId;
							p.info_id = order_id;
							p.id = order_id;
							p.userId = userId;
							p.patientId = uid;
							entry.param = p;
							intent.putExtra("conversation", entry);
							startActivity(intent);
						}

						@Override
						public void onFailed() {
						}
					});
				}
			}else if (action.equals("payTenderConfirm")) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					String msg = jsonObj.getString("msg");
					// Message "2" means payment went through and case 99 closes this screen.
					// Anything else, including a JSON error, shows the retry toast.
					if (msg.equals("2")) {
						myHandler.sendEmptyMessage(99);
					}else{
						myHandler.sendEmptyMessage(100);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(100);
				}
			}
		}
	};
	
	
	/**
	 * handler消息传递
	 * 
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msgg) {
			// The handler is created with the activity on the main thread, so every case here can
			// touch views; listener replies reach the UI only through these codes.
			switch (msgg.what) {
			case 1:
				// Case 1 fills the order fields from data, which the details reply set just before
				// posting it.
				tenderTag.setText("分类: " + data.getTag()); // 设置分类
				tenderMoney.setText("酬金: " + data.getMoney() + "元"); // 设置悬赏金额
				tenderDescription.setText(data.getRemark()); // 设置具体说明
				tenderTitle.setText(data.getTitle()); // 悬赏标题
				pubTime.setText(data.getPubtime()); // 悬赏发布时间
				tenderCreatetime.setText("发布时间: " + data.getPubtime());// 创建时间
				orderId.setText("订单号: " + order_id);// 订单号
				browercount.setText("浏览: " + data.getBrowse_num());// 浏览次数

				// 剩余天数
				liveTime = data.getLivetime();
				// The order is shown as ended if either the details say so or the process step
				// name read earlier is "结束"; otherwise the remaining time is prefixed.
				if ("已结束".equals(liveTime) || "结束".equals(name)) {
					hasTime.setText("已结束");
				} else {
					hasTime.setText("剩余" + liveTime);
				}
				// 标记和取单过程的显示
				bidStatueId = "null".equals(data.getReal_deposit()) ? "2" : data.getReal_deposit();
				// This first chain sets the status image for every viewer. The publisher-only
				// block below sets it again for some steps and also picks which bottom panels
				// show.
				if (Constant.BID_STATUE_STEP_ZERO.equals(bidStatueId)) {
					bitNum.setImageResource(R.drawable.tendering_tag);
					if (data.getMeId().equals(uid)) {
						tenderCancel.setVisibility(View.VISIBLE);
					}
				} else if (Constant.BID_STATUE_STEP_TWO.equals(bidStatueId)) {
					bitNum.setImageResource(R.drawable.tendering_tag);
					if (data.getMeId().equals(uid)) {
						tenderCancel.setVisibility(View.VISIBLE);
					}
				} else if (Constant.BID_STATUE_STEP_THREE.equals(bidStatueId)) {
					// 订单进入 回复列表
					bitNum.setImageResource(R.drawable.tender_selected);
				} else if (Constant.BID_STATUE_STEP_FOUR.equals(bidStatueId)) {
					// 订单进入约谈阶段
					bitNum.setImageResource(R.drawable.tender_connection);
				} else if (Constant.BID_STATUE_STEP_FIVE.equals(bidStatueId)) {
					// 订单进入评价阶段
					if ("1".equals(data.getIsAppraise())) {
						bitNum.setImageResource(R.drawable.tender_is_report);
					} else {
						bitNum.setImageResource(R.drawable.tender_will_report);
					}
				} else if (Constant.BID_STATUE_STEP_SIX.equals(bidStatueId)) {
					// 订单完成或者 自动退款
					if ("2".equals(data.getOrderStatus())) {
						bitNum.setImageResource(R.drawable.tender_finish_tag);
					} else if ("-2".equals(data.getOrderStatus())) {
						bitNum.setImageResource(R.drawable.tender_passed);
					}
				}

				// 非发布者本人: 隐藏底部操作栏
				if (!data.getMeId().equals(uid)) {
					bottomBtn.setVisibility(View.GONE);
					mListView.setEnabled(false);
				} else {
					if (Constant.BID_STATUE_STEP_TWO.equals(bidStatueId)) {
						bitNum.setImageResource(R.drawable.tendering_tag);
						bottomBtn.setVisibility(View.GONE);
					} else if (Constant.BID_STATUE_STEP_THREE.equals(bidStatueId)) {
						// 订单进入 回复列表
						bitNum.setImageResource(R.drawable.tender_selected);
						bottomBtn.setVisibility(View.VISIBLE);
						ly_1.setVisibility(View.VISIBLE);
						ly_2.setVisibility(View.GONE);
						shuangfanghupingqian.setVisibility(View.VISIBLE);
						shuangfanghuping.setVisibility(View.GONE);
						
					} else if (Constant.BID_STATUE_STEP_FOUR.equals(bidStatueId)) {
						// 订单进入约谈阶段
						bitNum.setImageResource(R.drawable.tender_connection);
						bottomBtn.setVisibility(View.VISIBLE);
						ly_1.setVisibility(View.VISIBLE);
						ly_2.setVisibility(View.GONE);
						shuangfanghupingqian.setVisibility(View.VISIBLE);
						shuangfanghuping.setVisibility(View.GONE);
					} else if (Constant.BID_STATUE_STEP_FIVE.equals(bidStatueId)) {
						// 订单进入评价阶段
						bottomBtn.setVisibility(View.VISIBLE);
						ly_1.setVisibility(View.VISIBLE);
						ly_2.setVisibility(View.GONE);
						shuangfanghupingqian.setVisibility(View.GONE);
						shuangfanghuping.setVisibility(View.VISIBLE);
						if ("1".equals(data.getIsAppraise())) {
							bitNum.setImageResource(R.drawable.tender_is_report);
						} else {
							bitNum.setImageResource(R.drawable.tender_will_report);
						}
					} else if (Constant.BID_STATUE_STEP_SIX.equals(bidStatueId)) {
						// 订单完成或者 自动退款
						if ("2".equals(data.getOrderStatus())) {
							bitNum.setImageResource(R.drawable.tender_finish_tag);
							bottomBtn.setVisibility(View.GONE);
						} else if ("-2".equals(data.getOrderStatus())) {
							bitNum.setImageResource(R.drawable.tender_passed);
							bottomBtn.setVisibility(View.VISIBLE);
							ly_1.setVisibility(View.GONE);
							ly_2.setVisibility(View.VISIBLE);
						}
					}
				}
				// If the bid list arrived before the details, message 2 is posted again so the
				// adapter is filled now that the publisher id is known.
				if (list != null) {
					sendEmptyMessage(2);
				}
				break;
			case 2:
				// 设置应召者列表 个数
				mListView.setVisibility(View.VISIBLE);
				// Nothing can be shown until the bid-list reply has been stored.
				if (list == null) {
					break;
				}
				bidList = list.getData();
				// An empty list leaves the count and adapter unchanged and does not show the
				// no-reply hint.
				if (bidList != null && !bidList.isEmpty()) {
					for (TenderList tender : bidList) {
						String statues = tender.getStatus();
						if ("3".equals(statues) || "4".equals(statues)  || "5".equals(statues) || "6".equals(statues)) {
							flag = true;
							break;
						}
					}
					tenderCount.setText("回复列表（" + bidList.size() + "）");
					// The adapter needs the publisher id from data; when details are still missing
					// it is filled later, when case 1 re-posts this message.
					if (data != null) {
						adapter.setTenderList(bidList, data.getMeId(), uid);
					}
					adapter.notifyDataSetChanged();
				}
				// A reply without bids shows the no-reply hint under the list.
				if (bidList == null) {
					mListView.setVisibility(View.VISIBLE);
					tv_list.setVisibility(View.VISIBLE);
				}
				break;
			case 3:
				// Sent after a child screen returns RESULT_OK; it refreshes only the process step,
				// while onResume refetches everything.
				sendRequest();
				break;
			case 4:
				// Shown after a successful rating, and also when a child screen returns result
				// code 3. The panels switch back to the pre-rating layout.
				Toast.makeText(mContext, "评价成功", Toast.LENGTH_LONG).show();
				bitNum.setImageResource(R.drawable.tender_is_report);
				bottomBtn.setVisibility(View.VISIBLE);
				shuangfanghupingqian.setVisibility(View.VISIBLE);
				ly_1.setVisibility(View.VISIBLE);
				ly_2.setVisibility(View.GONE);
				shuangfanghuping.setVisibility(View.GONE);
				// The rating dialog may not exist when this comes from a child screen, hence the
				// null check.
				if (_dialog != null) {
					_dialog.dismiss();
				}
				break;
			case 7:
				depoSite.setText(name);
				if ("结束".equals(name)) {
					hasTime.setText("已结束");
				}
				break;
			case 99:
				Toast.makeText(mContext, "付款成功", Toast.LENGTH_LONG).show();
				// Payment succeeded, so the confirmation dialog closes and the screen finishes.
				dialog.dismiss();
				finish();
				break;
			case 100:
				Toast.makeText(mContext, "支付失败,请重试", Toast.LENGTH_LONG).show();
				// Only the dialog closes, so the user can tap the pay button again.
				dialog.dismiss();
				break;
			case 111:
				// Anonymous box ticked: the rating is sent with anonymous "2".
				_sendRequest("2");
				break;
			case 222:
				// Box not ticked: the rating is sent with anonymous "1".
				_sendRequest("1");
				break;
			case 33102:
				Toast.makeText(mContext, "你已经评价过", Toast.LENGTH_LONG).show();
				// Already rated: the dialog closes without changing the labels.
				_dialog.dismiss();
				break;
			case 33109:
				Toast.makeText(mContext, "该订单已完成选标", Toast.LENGTH_LONG).show();
				_dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is used by both the edit screen and the two bid screens. Any other result
		// code leaves the screen to the refresh in onResume.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				myHandler.sendEmptyMessage(3);
			} else if(resultCode == 3){
				myHandler.sendEmptyMessage(4);
			}
		}
	}
}
