/*
 * Shows the fee for a tender about to be published, lets the user lower the amount still owed with
 * coupons and account balance, and pays the rest through Alipay or WeChat. Pressing pay first
 * posts the tender; that reply reaches mHandler as message 2, supplies tenderId and chooses the
 * payment path. Alipay runs AirPlay_interface on a worker thread, WeChat goes through sendRequest,
 * onGetResult and an EventBus event, and a zero remainder skips third-party payment. The paths end
 * in payCallBack, whose reply arrives as message 5 and closes this and earlier screens. tvSurplus
 * (the amount still owed), sum, fl, accountLeftMoney and the two method flags are state shared by
 * all these steps.
 */
package com.obnovan.wzt.patient.main.me.account;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.http.NetWorkTask;
import com.obnovan.wzt.patient.http.bean.Params;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.BaseInterface;
import com.obnovan.wzt.patient.main.example.TenderBaseMessageActivity;
import com.obnovan.wzt.patient.main.example.TenderBaseMessageActivity1;
import com.obnovan.wzt.patient.main.example.TenderDetailActivity;
import com.obnovan.wzt.patient.main.me.account.airplay.Result;
import com.obnovan.wzt.patient.main.me.account.airplay.util.AirPlay_interface;
import com.obnovan.wzt.patient.main.tabhost.MainActivity;
import com.obnovan.wzt.patient.map.util.ToastUtil;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;
import com.obnovan.wzt.patient.tool.Util;
import com.obnovan.wzt.patient.wxapi.WXMessageEvent;
import com.obnovan.wzt.patient.wxapi.WeixinPayEntity;
import com.obnovan.wzt.patient.wxapi.WeixinPayRes;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishTenderPayActivity extends BaseActivity implements View.OnClickListener, BaseInterface{
	
	private TextView navi_title;
	private ImageView navi_back;
	/**
	 * tvSurplus holds the amount still owed as integer text; the pay check, sendRequest,
	 * payCallBack and message 2 all read it back from the view.
	 */
	private TextView tvTitle, tvTag, tvDate, tvDescription, tvMonery, tvMon, tvSurplus, tvZ;
	private LinearLayout daiJQ;
	private ImageView ivSelect, ivSelect_1;
	private TextView tvPayment, tvAmount;
	private ImageView ivAcount;
	private LinearLayout layout_7;
	private LinearLayout ly_acount;
	private String title;//标题
	private String tag; // 标签
	private String time; // 时间
	private String description; // 描述
	private String order_id;//订单号
	private String category;//类型标签
	private String money;// 总金额
	/**
	 * Whole-yuan fee: the "money" extra rounded down, so "99.8" becomes 99.
	 */
	private int moneyValue;
	private String typeBack;//请求服务器返回值类型

	private String mon;//优惠金额
	/**
	 * Account balance as integer text; every use goes through Integer.parseInt, so text that is
	 * not a whole number throws NumberFormatException.
	 */
	private String _amount = "0";
	// 账户剩余金额
	private String accountLeftMoney = "0";
	/**
	 * True while the account balance is not applied; each click on layout_5 flips it.
	 */
	private boolean fl = true;
	private String couponId = ""; // 优惠券id
	private ImageView aliSelIv;
	private ImageView weixinSelIv;
	private RelativeLayout aliPayLayout;
	private RelativeLayout weixinPayLayout;
	
	/**
	 * Alipay starts selected; the layout_8 and layout_9 handlers keep at most one of these two
	 * flags true, and both may be false.
	 */
	private boolean aliSelFlag=true;//支付宝的选择标签
	private boolean weixinSelFlag=false;//微信的选择标签
	
	/**
	 * Set from the publish reply in message 2 and sent as out_trade_no to both payment servers.
	 */
	protected String tenderId;
	protected boolean isFlag=false;
	private String isTourist;
	private String isRe;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_tender_pay);
		initView();
		initData();
		initEvent();
		// req is filled in onGetResult before being sent to WeChat.
		req = new PayReq();
		msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
		// Registration lets onEventMainThread receive WXMessageEvent; onDestroy unregisters it.
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initView(){
		navi_title=(TextView) findViewById(R.id.navi_title);
		navi_back=(ImageView) findViewById(R.id.navi_back);
		tvTitle = (TextView) findViewById(R.id.tvTitel);
		tvTag = (TextView) findViewById(R.id.tvTag);
		tvDate = (TextView) findViewById(R.id.tvDate);
		tvDescription = (TextView) findViewById(R.id.tvDescription);
		tvMonery = (TextView) findViewById(R.id.tvMonery);
		tvMon = (TextView) findViewById(R.id.tvMon);
		tvSurplus = (TextView) findViewById(R.id.tvSurplus);
		tvZ = (TextView)findViewById(R.id.textView15);
		daiJQ = (LinearLayout) findViewById(R.id.layout_4);
		ivSelect = (ImageView) findViewById(R.id.ivSelect);
		ivSelect_1 = (ImageView) findViewById(R.id.ivSelect_1);
		tvPayment = (TextView) findViewById(R.id.tvPayment);
		tvAmount = (TextView) findViewById(R.id.tvAmount);
		ivAcount = (ImageView) findViewById(R.id.ivAcount);
		layout_7 = (LinearLayout) findViewById(R.id.layout_7);
		ly_acount = (LinearLayout) findViewById(R.id.layout_5);
		aliSelIv=(ImageView) findViewById(R.id.ivEye2);
		weixinSelIv=(ImageView) findViewById(R.id.ivEye3);
		aliPayLayout=(RelativeLayout) findViewById(R.id.layout_8);
		weixinPayLayout=(RelativeLayout) findViewById(R.id.layout_9);
		// searchType "1" only changes the fee label and the screen title; the payment flow stays
		// the same.
		if(getIntent()!=null&&"1".equals(getIntent().getStringExtra("searchType"))){
			TextView tv=(TextView)this.findViewById(R.id.textView6);
			tv.setText("服务费(含挂号费): ");
			navi_title.setText("费用支付");
		}else{
			navi_title.setText("酬谢支付");
		}
	}
	
	private void initData(){
		navi_back.setImageResource(R.drawable.back);
		if (getIntent() != null) {
			title = getIntent().getStringExtra("title");
			tag = getIntent().getStringExtra("tag");
			time = getIntent().getStringExtra("time");
			category=getIntent().getStringExtra("_tagType");
			description = getIntent().getStringExtra("description");
			order_id=getIntent().getStringExtra("order_id");
			isTourist=getIntent().getStringExtra("isTourist");
			isRe=getIntent().getStringExtra("isRe");
			String money=getIntent().getStringExtra("money");
			// Double.parseDouble throws if the "money" extra is missing or not numeric.
			moneyValue=(int) Math.floor(Double.parseDouble(money));
		}
		tvTitle.setText(title);
		tvTag.setText(tag);
		tvDate.setText(time);
		tvDescription.setText(description);
		// Writes the field; the local money read above shadows it only inside the if block.
		money = moneyValue + "";

		if (getIntent().getStringExtra("_amount") != null) _amount = getIntent().getStringExtra("_amount");
		tvMonery.setText(money + "元");
		tvSurplus.setText(money);
		tvAmount.setText(_amount);
		// Starting with the full balance left makes payCallBack's cashAmount 0 until the balance
		// is applied.
		accountLeftMoney = (_amount);
		// Overrides the _tagType category only when the tag matches one of the three string
		// resources; otherwise the extra stays.
		if(tag.equals(getString(R.string.find_num))){
			category="1";
		}else if(tag.equals(getString(R.string.find_couch))){
			category="2";
		}else if(tag.equals(getString(R.string.find_other))){
			category="3";
		}
		// tvMon is still empty here, so the coupon total label starts hidden.
		if(tvMon.getText().toString().equals("")){
			tvZ.setVisibility(View.GONE);
		}else{
			tvZ.setVisibility(View.VISIBLE);
		}
	}
	
	private void initEvent(){
		navi_back.setOnClickListener(this);
		daiJQ.setOnClickListener(this);
		tvPayment.setOnClickListener(this);
		ly_acount.setOnClickListener(this);
		aliPayLayout.setOnClickListener(this);
		weixinPayLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_back: // 返回
			finish();
			break;
		case R.id.layout_4: // 选择代金券
			// sum and the coupon are reset before the picker opens, so onActivityResult adds up
			// only the new selection, and a cancelled pick leaves no coupon.
			sum = 0; // sum初值为0
			couponId = "";
			tvMon.setText("");
			Intent intent = new Intent(PublishTenderPayActivity.this,SelectDaiJQActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.layout_5: 
			// This branch applies the balance (fl true means not yet applied) and afterwards sets
			// fl false.
			if (fl == true) {// 代表选中
				ivAcount.setImageResource(R.drawable.alipay_select);
				// Uses the old owed amount: fee 100 and balance 150 give accountLeftMoney 50,
				// while balance 30 gives 0.
				if(Integer.parseInt(_amount)-Integer.parseInt(tvSurplus.getText().toString())>0){
					accountLeftMoney=(Integer.parseInt(_amount)-Integer.parseInt(tvSurplus.getText().toString()))+"";
					tvAmount.setText(_amount);
				}else{
					accountLeftMoney="0";
					tvAmount.setText(_amount);
				}
				fl = false;// 改变为未选中
				// 1.判断优惠券额是否为空
				if (tvMon.getText().toString().equals("")) {// 为空
					// 判断剩余余额是否大于0
					int remain = Integer.parseInt(money) - Integer.parseInt(_amount);
					if (remain > 0) {
						tvSurplus.setText(remain+"");
						layout_7.setVisibility(View.VISIBLE);
					} else {
						tvSurplus.setText("0");
						layout_7.setVisibility(View.GONE);
					}
				} else {// 不为空
					// 判断剩余余额是否大于0
					int remain = Integer.parseInt(money) - sum - Integer.parseInt(_amount);
					if (remain > 0) {
						tvSurplus.setText(remain+"");
						layout_7.setVisibility(View.VISIBLE);
					} else {
						tvSurplus.setText("0");
						layout_7.setVisibility(View.GONE);
					}
				}

			} else {// 取消选中,恢复账户余额
				// Removing the balance restores accountLeftMoney to the full balance and
				// recomputes the amount owed from the fee minus any coupon sum.
				ivAcount.setImageResource(R.drawable.no_select);
				tvAmount.setText(Integer.parseInt(_amount)+"");
				accountLeftMoney=Integer.parseInt(_amount)+"";
				fl = true; // 改变为选中
				if (tvMon.getText().toString().equals("")) {// 为空，判断剩余余额是否大于0
					int remain = Integer.parseInt(money);
					if (remain > 0) {
						tvSurplus.setText(remain+"");
						layout_7.setVisibility(View.VISIBLE);
					} else {
						tvSurplus.setText("0");
						layout_7.setVisibility(View.GONE);
					}
				} else {
					int remain = Integer.parseInt(money) - sum;
					if (remain > 0) {
						tvSurplus.setText(remain+"");
						layout_7.setVisibility(View.VISIBLE);
					} else {
						tvSurplus.setText("0");
						layout_7.setVisibility(View.GONE);
					}
				}

			}
			break;
		case R.id.layout_8:
			// Clicking a selected Alipay row clears it; clicking an unselected one selects it and
			// clears WeChat.
			if(aliSelFlag){
				aliSelIv.setImageResource(R.drawable.no_select);
			}else{
				aliSelIv.setImageResource(R.drawable.alipay_select);
				weixinSelIv.setImageResource(R.drawable.no_select);
				weixinSelFlag=false;
			}
			aliSelFlag=!aliSelFlag;
			break;
		case R.id.layout_9:
			// Mirrors the Alipay toggle: selecting WeChat clears Alipay, and clicking it again
			// leaves neither selected.
			if(!weixinSelFlag){
				weixinSelIv.setImageResource(R.drawable.alipay_select);
				aliSelIv.setImageResource(R.drawable.no_select);
				aliSelFlag=false;
			}else{
				weixinSelIv.setImageResource(R.drawable.no_select);
			}
			weixinSelFlag=!weixinSelFlag;
			break;
		case R.id.tvPayment:
			// A method is required only when something is still owed; "0" means coupons and
			// balance cover the fee.
			if(!"0".equals(tvSurplus.getText().toString().trim())&&!aliSelFlag&&!weixinSelFlag){
				ToastUtil.show(PublishTenderPayActivity.this, "至少选择一种支付方式");
				return;
			}
			
			// Checks whether the WeChat package is installed before anything is sent to the
			// server.
			if(weixinSelFlag&&!Util.isInstalledApp(this, "com.tencent.mm")){
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("请先安装微信客户端")
						.setPositiveButton("OK", null)
						.create().show();
				return;
			}
			// Payment does not start here; it begins only after the publish reply reaches message
			// 2.
			createOrder();
			break;
		}

	}

	private void payByWeixin() {
		sendRequest();
	}

	@Override
	public void sendRequest() {
		Map<String, String> requestParams = new HashMap<String, String>();
		String url = Constant.url;
		requestParams.put("uid", uid);
		requestParams.put("token", token);
		requestParams.put("type", "1");
		requestParams.put("cash", tvSurplus.getText().toString().trim());
		requestParams.put("out_trade_no", tenderId);
		url += "/Pay/getWxPay";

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
		if (result != null) {
			WeixinPayRes resInfo = DataHelper.getInstance().parserJsonToObj(result, WeixinPayRes.class);
			if (null != resInfo) {
				// "2" is the success code that every server reply in this screen is checked
				// against.
				if ("2".equals(resInfo.getMsg())) {
					WeixinPayEntity entity = resInfo.getData();
					if(null != entity){
						req.appId = entity.getAppid();
						req.nonceStr = entity.getNoncestr();
						req.packageValue = entity.getPackageValue();
						req.partnerId = entity.getPartnerid();
						req.prepayId = entity.getPrepayid();
						req.timeStamp = entity.getTimestamp();
						req.sign = entity.getSign();
						// The prepay id is kept as tradeNo so payCallBack can report it.
						tradeNo = entity.getPrepayid();
						msgApi.registerApp(entity.getAppid());
						msgApi.sendReq(req);
					}
				} else {
					ToastUtil.show(PublishTenderPayActivity.this,"订单生成失败");
				}
			}
		}
	}
	
	private int wxStatus = 0;
	
	/**
	 * EventBus delivers this on the main thread; payCallBack(false) with weixinSelFlag still true
	 * sends payTool 2 and the stored wxStatus.
	 */
	public void onEventMainThread(WXMessageEvent event){
		wxStatus = event.getWxStatus();
		payCallBack(false);
	}

	/**
	 * Publishes the tender with the whole-yuan fee; the reply carries the tag "publish" and leads
	 * to message 2.
	 */
	private void createOrder() {
		String url = Constant.url +"/tender/publish";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("title", title));
		params.add(new BasicNameValuePair("money", money));
		params.add(new BasicNameValuePair("endtime", time));
		params.add(new BasicNameValuePair("telphone", username));
		params.add(new BasicNameValuePair("remark", description));
		params.add(new BasicNameValuePair("category", category));
		BasicAsyncTask asyTask = new BasicAsyncTask(this, url, params, listeren, "publish");
		asyTask.execute();
	}
	
	private String _result;
	/**
	 * The first callback argument, kept in _result, is parsed as the JSON reply; the second is
	 * compared with the request tags.
	 */
	BasicTaskListeren listeren = new BasicTaskListeren() {

		@Override
		public void serverResult(String method, String result) {
			_result = method;
			typeBack = result;
			if (_result != null) {// 服务器有返回
				if(typeBack.equals("publish")){
					// Passing the reply to mHandler moves the UI work onto the main thread the
					// Handler was created on.
					mHandler.sendEmptyMessage(2);
				}else if(typeBack.equals("payCallBack")){
					mHandler.sendEmptyMessage(5);
				}
				
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 carries the Alipay result string; AirPlay_interface receives mHandler in
			// message 2.
			case 1:
				String result = (String) msg.obj;
				if (result != null) {// 当返回的result不为空的时候，解析result
					Result s = new Result(result);
					// resultStatus 为 9000 时表示支付成功
					 s.parseResult();
					// 9000 counts as Alipay success; payCallBack(true) selects the Alipay branch
					// with payTool 1.
					if(s.getResultAck().equals("9000")){
						isFlag=true;
						payCallBack(isFlag);
					}else{
						Toast.makeText(PublishTenderPayActivity.this, s.getResult(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(PublishTenderPayActivity.this, "请输入支付密码", Toast.LENGTH_SHORT).show();
				}

				break;
			case 2:
				try {
					JSONObject jsonObject=new JSONObject(_result);
					String msgg=jsonObject.getString("msg");
					if("2".equals(msgg)){
						JSONObject jo=new JSONObject(jsonObject.getString("data"));
						tenderId=jo.getString("tenderId");//获取tenderid之后
						// Nothing owed, so no third party is used; clearing weixinSelFlag makes
						// payCallBack send payTool 0 and total_fee 0.
						if("0".equals(tvSurplus.getText().toString().trim())){//从全额抵用券判断
							isFlag=false;
							weixinSelFlag=false;
							payCallBack(isFlag);
							return;
						}else if(weixinSelFlag){//微信支付
							payByWeixin();
						}else if(aliSelFlag){//支付宝支付
							// 支付宝账户支付的余额
							String alipayMoney = tvSurplus.getText().toString().trim();
							// The Alipay call runs on a new thread for the owed amount, keyed by
							// tenderId.
							AirPlay_interface player = new AirPlay_interface(PublishTenderPayActivity.this, alipayMoney, tenderId,
									mHandler);
							new Thread(player).start();
						}
					}else{
						// 33120 is the server's code for a deadline that is not after the publish
						// time.
						if(msgg.equals("33120")){
							Toast.makeText(PublishTenderPayActivity.this, "需求截止时间应大于发布时间", Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(PublishTenderPayActivity.this, "支付失败,请重试", Toast.LENGTH_LONG).show();
						}
						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 5:
				try {
					JSONObject jsonObject=new JSONObject(_result);
					String msgg=jsonObject.getString("msg");
					if("2".equals(msgg)){
						Toast.makeText(PublishTenderPayActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
						// isRe "Publish" closes the message-entry screen, and tourists also go
						// back to MainActivity; other values close the entry and detail screens
						// through their static instances.
						if(isRe.equals("Publish")){
							if(isTourist.equals("y_tourist")){
								Intent intent=new Intent(PublishTenderPayActivity.this,MainActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								TenderBaseMessageActivity.instance.finish();
							}else{
								TenderBaseMessageActivity.instance.finish();
							}
						}else{
							TenderBaseMessageActivity1.instance.finish();
							TenderDetailActivity.instance.finish();
						}
						
						PublishTenderPayActivity.this.finish();
					}else{
						Toast.makeText(PublishTenderPayActivity.this, "发布失败，请重试", Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};





	/**
	 * Sum of the chosen coupon values; the coupon click resets it and onActivityResult adds to it.
	 */
	private int sum = 0; // 优惠券总金额

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is treated as using no coupon.
		if (resultCode == RESULT_OK) {
			tvZ.setVisibility(View.VISIBLE);
			ivSelect_1.setVisibility(View.VISIBLE);
			ivSelect.setVisibility(View.GONE);
			if (requestCode == 1) {
				// 返回的优惠券数组
				Bundle extras = data.getExtras();
				String d = extras.getString("se");
				String selid = extras.getString("selid");
				// Drops the first and last characters and all spaces, so "[12, 15]" becomes
				// "12,15".
				couponId=selid.substring(1, selid.length() - 1).replaceAll(" ", "");
				if (d != null && !d.equals("")) {
					// Each coupon value must parse as an integer; StringtoInt throws on any other
					// token.
					mon = d.substring(1, d.length() - 1).replaceAll(" ", "");
					// 各优惠券的金额
					int[] in = StringtoInt(mon);
					// 求优惠券总金额
					for (int i = 0; i < in.length; i++) {
						sum += in[i];
					}
					tvMon.setText(sum+"");
					// 判断是否使用账户余额
					if (fl == false) {// 代表选中
						// 判断剩余余额是否大于0
						int remain = Integer.parseInt(money) - sum - Integer.parseInt(_amount);
						// Fee 100, coupons 20 and balance 30 leave 50 owed, and none of the
						// balance is left.
						if (remain > 0) {
							accountLeftMoney = "0";
							tvSurplus.setText(remain+"");
							layout_7.setVisibility(View.VISIBLE);
						} else {
							// Balance pays only what coupons leave: fee 100, coupons 20 and
							// balance 90 give remain -10 and leave min(90, 10) = 10.
							accountLeftMoney = Math.min(Integer.parseInt(_amount), -remain) + "";
							tvSurplus.setText("0");
							layout_7.setVisibility(View.GONE);
						}

					} else {// 代表未选中
						// 判断剩余余额是否大于0
						int remain = Integer.parseInt(money) - sum;
						if (remain > 0) {
							tvSurplus.setText(remain+"");
							layout_7.setVisibility(View.VISIBLE);
						} else {
							tvSurplus.setText("0");
							layout_7.setVisibility(View.GONE);
						}
					}
				}
			}
		} else {
			// No coupon: owed is the fee minus any applied balance, and the coupon state was
			// already cleared by the click that opened the picker.
			tvZ.setVisibility(View.GONE);
			ivSelect_1.setVisibility(View.GONE);
			ivSelect.setVisibility(View.VISIBLE);
			// 代表优惠券不用的情况
			if (fl == false) {// 代表选中
				int remain = Integer.parseInt(money) - Integer.parseInt(_amount);
				if (remain > 0) {
					tvSurplus.setText(remain+"");
					layout_7.setVisibility(View.VISIBLE);
				} else {
					// Fee 100 with balance 150 leaves 50 of the balance.
					accountLeftMoney=(Integer.parseInt(_amount)-Integer.parseInt(money))+"";
					tvAmount.setText(Integer.parseInt(_amount)+"");
					tvSurplus.setText("0");
					layout_7.setVisibility(View.GONE);
				}
			} else {// 代表未选中
				int remain = Integer.parseInt(money);
				if (remain > 0) {
					tvSurplus.setText(remain+"");
					layout_7.setVisibility(View.VISIBLE);
				} else {
					tvSurplus.setText("0");
					layout_7.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Sizes the array by string length, so "10,20" gives [10, 20, 0, 0, 0]; the unused zero slots
	 * add nothing to sum.
	 */
	public int[] StringtoInt(String str) {
		int[] ret = new int[str.length()];
		StringTokenizer toKenizer = new StringTokenizer(str, ",");
		int i = 0;
		while (toKenizer.hasMoreElements()) {
			ret[i++] = Integer.valueOf(toKenizer.nextToken());
		}
		return ret;
	}
	
	
	/*****************微信支付**************************/
	private String tradeNo;
	private PayReq req;
	/**
	 * Built in a field initializer with this activity as its Context; onCreate and onGetResult
	 * register app ids on it.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	@Override
	public void initListView(boolean isUpPull) {
		
	}
	
	
	/**
	 * Reports the finished payment to the server; the reply carries the tag "payCallBack" and
	 * leads to message 5.
	 */
	protected void payCallBack(boolean flag) {
		String url = Constant.url + Constant.payCallBack; // 服务器回调地址
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("type", "1"));
		params.add(new BasicNameValuePair("out_trade_no", tenderId));
		params.add(new BasicNameValuePair("amount", money)); // 总金额
		params.add(new BasicNameValuePair("deviceType", "1"));
		// tradeNo is set only on the WeChat path, so it is null for Alipay and zero-remainder
		// payments.
		params.add(new BasicNameValuePair("trade_no", tradeNo));// 订单号
		
		if (!couponId.equals("")) {
			params.add(new BasicNameValuePair("couponId", couponId)); // 多张优惠券用逗号连接
		}
		if(!TextUtils.isEmpty(tvMon.getText().toString())){
			params.add(new BasicNameValuePair("couponAmount", tvMon.getText().toString()));// 减免金额
		}else{
			params.add(new BasicNameValuePair("couponAmount", "0"));
		}
		// flag true means Alipay succeeded; flag false means WeChat when weixinSelFlag is set, and
		// otherwise nothing was owed.
		if(!flag){
			if(weixinSelFlag){
				params.add(new BasicNameValuePair("payTool", "2"));//支付类型 1.支付宝 2.微信 0.无需第三方支付
				params.add(new BasicNameValuePair("wxStatus", wxStatus+""));
				params.add(new BasicNameValuePair("total_fee", tvSurplus.getText().toString().trim())); //第三方支付金额
			}else{
				params.add(new BasicNameValuePair("payTool", "0"));//支付类型 1.支付宝 2.微信 0.无需第三方支付
				params.add(new BasicNameValuePair("total_fee", "0")); //第三方支付金额
				params.add(new BasicNameValuePair("resultStatus", "9000"));
			}
			
		}else{
			params.add(new BasicNameValuePair("payTool", "1"));//支付类型 1.支付宝 2.微信 0.无需第三方支付
			params.add(new BasicNameValuePair("resultStatus", "9000"));
			params.add(new BasicNameValuePair("total_fee", tvSurplus.getText().toString().trim())); //第三方支付金额
		}
		
		// Balance 30 with 0 left gives cashAmount 30; an unused balance leaves accountLeftMoney at
		// _amount, which gives 0.
		int aa=Integer.parseInt(_amount)-Integer.parseInt(accountLeftMoney);
		if(aa>0){
			params.add(new BasicNameValuePair("cashAmount", aa+"")); // 账户余额抵扣的金额
			params.add(new BasicNameValuePair("resultStatus", "9000"));
		}else{
			params.add(new BasicNameValuePair("cashAmount", "0"));
		}
		
		params.add(new BasicNameValuePair("categoryId", category)); // 服务类型
		// tenderId here gets order_id from the intent, while out_trade_no above gets the id from
		// the publish reply.
		params.add(new BasicNameValuePair("tenderId", order_id));
		params.add(new BasicNameValuePair("visitId", ""));
		BasicAsyncTask asyTask = new BasicAsyncTask(this, url, params, listeren, "payCallBack");
		asyTask.execute();
	}
	

}
