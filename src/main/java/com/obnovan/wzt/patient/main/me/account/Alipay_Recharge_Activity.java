/*
 * Recharges the account balance through Alipay or WeChat Pay, using one server order for the whole
 * screen. onCreate registers with the WeChat SDK and EventBus and then asks the server for an
 * order, whose out_trade_no is stored for every later request. Tapping recharge checks the amount
 * and takes one of two paths. Alipay runs on a background thread and reports to handleMessage;
 * WeChat fetches prepay parameters from the server and sends a PayReq, and its result arrives as a
 * WXMessageEvent. Both paths end in the payBack request, and a reply msg of "2" closes the screen.
 */
package com.obnovan.wzt.patient.main.me.account;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.me.account.airplay.Result;
import com.obnovan.wzt.patient.main.me.account.airplay.util.AirPlay_interface;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额充值（支付宝、微信）
 */

public class Alipay_Recharge_Activity extends BaseActivity implements View.OnClickListener{
	private TextView navi_title;
	private ImageView navi_back;
	HttpUtils httpUtils;
	private CustomEditText etSum;// 充值金额
	/**
	 * Set only by the createOrder success callback; the Alipay, weChatPay and payBack requests all
	 * read it afterwards.
	 */
	private String out_trade_no;// 订单号
	/**
	 * Chooses which request sendRequest builds and which callback handles the reply.
	 */
	private enum Api_Method{
		createOrder,//创建订单，获取out_trade_no
		payBack,//支付回调
		weChatPay//微信支付，
	};
	CheckBox checkBoxAliPay,checkBoxWechat;
	IWXAPI msgApi;
	/**
	 * Prepay session id from the getWxPay reply, sent back as trade_no in the WeChat branch of
	 * payBack.
	 */
	String tradeNo;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipay_recharge);
		initView();
		
		// 标题抢占焦点，避免输入框自动获取焦点
		navi_title.setFocusableInTouchMode(true);
		navi_title.requestFocus();

		httpUtils = new HttpUtils();
		
		msgApi = WXAPIFactory.createWXAPI(this, null);
		// 将该app注册到微信
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		//注册EventBus
		EventBus.getDefault().register(this);
		//进入充值界面就创建订单
		sendRequest(Api_Method.createOrder);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initView()
	{
		navi_title = (TextView) findViewById(R.id.navi_title);
		navi_back = (ImageView) findViewById(R.id.navi_back);
		etSum = (CustomEditText) findViewById(R.id.etSum);
		checkBoxAliPay = (CheckBox) findViewById(R.id.checkbox_alipay);
		checkBoxWechat = (CheckBox) findViewById(R.id.checkbox_wechat);
		findViewById(R.id.navi_back).setOnClickListener(this);
		navi_back.setImageResource(R.drawable.back);
		navi_title.setText("余额充值");
	}
	
	/**
	 * Each branch POSTs with the token and uid values; the branches differ only in URL, extra
	 * fields and reply handling.
	 */
	private void sendRequest(Api_Method api){
		if(api == Api_Method.createOrder){//生成订单
			String url = Constant.url+Constant.createOrder;
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", token);
			params.addBodyParameter("uid", uid);
			params.addBodyParameter("type", "2");
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				
				@Override
				public void onFailure(HttpException exception, String msg) {
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> result) {
					try {
						JSONObject jsonObject = new JSONObject(result.result);
						// The server marks success with msg "2"; any other value leaves
						// out_trade_no as it was.
						if(jsonObject.getString("msg").equals("2")){//生成订单
							String data = jsonObject.getString("data");
							JSONObject jo = new JSONObject(data);
							out_trade_no= jo.getString("out_trade_no");
							System.out.println("订单号: "+out_trade_no);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}else if(api == Api_Method.payBack){
			String url = Constant.url+Constant.payCallBack;// 充值回调
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", token);
			params.addBodyParameter("uid", uid);
			// payTool is "1" for Alipay, "2" for WeChat, or "0" if neither box is checked; only
			// WeChat adds wxStatus and trade_no.
			String payTool ="0";
			if(checkBoxAliPay.isChecked()){
				payTool="1";
			}else if(checkBoxWechat.isChecked()){
				payTool = "2";
				params.addBodyParameter("wxStatus", wxStatus+"");
				params.addBodyParameter("trade_no", tradeNo);
			}
			params.addBodyParameter("payTool", payTool);
			params.addBodyParameter("accountId", uid);
			// amount and total_fee both carry the trimmed text of etSum as it reads when payBack
			// is built.
			params.addBodyParameter("amount", etSum.getText().toString().trim());
			params.addBodyParameter("total_fee", etSum.getText().toString().trim());
			// The Alipay path calls payBack only after its result ack was "9000"; the WeChat path
			// reports its own outcome in wxStatus.
			params.addBodyParameter("resultStatus", "9000");// 充值成功
			params.addBodyParameter("outTradeNo", out_trade_no);
			params.addBodyParameter("type", "3");
			params.addBodyParameter("synchro", "1");
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,new UpDataCallBack());
		}else if(api == Api_Method.weChatPay){
			String url = Constant.url+"/Pay/getWxPay";
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", uid);
			params.addBodyParameter("token", token);
			params.addBodyParameter("type", "3");
			params.addBodyParameter("cash", etSum.getText().toString().trim());
			params.addBodyParameter("out_trade_no", out_trade_no);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException exception, String msg) {
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> result) {
					String response = result.result;
					// A null parse result is ignored; a msg other than "2" shows the failure
					// toast, and a null data entity does nothing.
					WeixinPayRes resInfo = DataHelper.getInstance().parserJsonToObj(response,WeixinPayRes.class);
					if(resInfo != null){
						if("2".equals(resInfo.getMsg())){
							WeixinPayEntity entity = resInfo.getData();
							if(entity != null){
								PayReq req = new PayReq();
								req.appId = entity.getAppid();// 应用ID
								req.nonceStr = entity.getNoncestr();// 随机字符串
								req.packageValue = entity.getPackageValue();// 扩展字段
								req.partnerId = entity.getPartnerid();// 商户号
								req.prepayId = entity.getPrepayid();// 预支付交易会话ID
								req.timeStamp = entity.getTimestamp();// 时间戳
								req.sign = entity.getSign();
								
								tradeNo = entity.getPrepayid();// 预支付交易会话ID
								
								// Registers again with the appid returned by the server, then
								// hands the signed request to the WeChat client.
								msgApi.registerApp(entity.getAppid());
								msgApi.sendReq(req);
							}
						}else {
							ToastUtil.show(Alipay_Recharge_Activity.this, "微信充值失败!");
						}
					}
				}
			});
		}
	}
	
	// 充值回调结果
	private class UpDataCallBack extends RequestCallBack<String>{
		@Override
		public void onFailure(HttpException exception, String msg) {
		}
		@Override
		public void onSuccess(ResponseInfo<String> info) {
			String response = info.result;
			try {
				JSONObject jsonObject = new JSONObject(response);
				String msgg = jsonObject.getString("msg");
				// Only "2" shows the success toast and finishes; any other msg leaves the screen
				// open.
				if("2".equals(msgg)){
					Toast.makeText(Alipay_Recharge_Activity.this,"充值成功",Toast.LENGTH_SHORT).show();
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	//微信充值回调
	int wxStatus = 0;
	/**
	 * EventBus calls this on the main thread; every event triggers payBack, whatever its status
	 * value.
	 */
	public void onEventMainThread(WXMessageEvent event) {
		wxStatus = event.getWxStatus();
		sendRequest(Api_Method.payBack);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
		{

			String result = (String) msg.obj;
			System.out.println("充值结果:"+result);
			// A null result is answered with the "enter payment password" toast, and payBack is
			// not sent.
			if (result == null)
			{
				Toast.makeText(this, "请输入支付密码", Toast.LENGTH_SHORT).show();
			} else
			{
				Result s = new Result(result);
				s.parseResult();
				if (s.getResultAck().equals("9000"))
				{
					Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
					sendRequest(Api_Method.payBack);
				} else
				{
					Toast.makeText(this, s.getResult(), Toast.LENGTH_SHORT).show();
				}
			}
		}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_back:
			finish();
			break;
		// The two layout rows keep the checkboxes exclusive, so exactly one payment tool is chosen
		// after either is tapped.
		case R.id.ali_layout:
			checkBoxAliPay.setChecked(true);
			checkBoxWechat.setChecked(false);
			break;
		case R.id.wechat_layout:
			checkBoxAliPay.setChecked(false);
			checkBoxWechat.setChecked(true);
			break;
		case R.id.tvRecharge:
			String re_money = etSum.getText().toString().trim();
			if (!TextUtils.isEmpty(re_money)) {
				// The trimmed text is parsed as an int, e.g. "50" gives 50 and continues, while
				// "0" stops with the "must be greater than 0" toast.
				int money = Integer.parseInt(re_money);
				if(money==0){
					Toast.makeText(Alipay_Recharge_Activity.this, "充值金额需大于0", Toast.LENGTH_SHORT).show();
				}else{
					// If neither checkbox is checked, the tap does nothing further.
					if(checkBoxAliPay.isChecked()){// 支付宝充值
						// The Alipay task receives the amount string, the stored order number and
						// mHandler, which it uses to post its result.
						AirPlay_interface player = new AirPlay_interface(this,re_money,out_trade_no,mHandler);
						new Thread(player).start();//开始充值
					}else if(checkBoxWechat.isChecked()){// 微信充值
						// Checks that the WeChat package is installed before any request, and
						// returns after the dialog without contacting the server.
						boolean isWeixinAvilible = Util.isInstalledApp(Alipay_Recharge_Activity.this,"com.tencent.mm");
						if (!isWeixinAvilible) {
							new AlertDialog.Builder(this).setMessage("请先安装微信客户端").setPositiveButton("OK", null).create().show();
							return;
						}
						sendRequest(Api_Method.weChatPay);
					}
					
				}
			} else {
				Toast.makeText(Alipay_Recharge_Activity.this, "请输入充值金额", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
	
}
