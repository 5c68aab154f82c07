/*
 * Confirms a doctor visit and pays for it, splitting the total between the account balance and one
 * third-party tool, Alipay or WeChat. onCreate shows the doctor and time passed in the intent,
 * then loads the balance through perInfo, after a login round trip if there is no uid. The confirm
 * button opens a dialog, and from there each request's success starts the next: confirmVisit, then
 * createOrder, then payment. Payment goes to payCallBack directly, or through an Alipay thread
 * that reports to handleMessage, or through weChatPay and the WeChat SDK, whose result comes back
 * as an EventBus event. The amount strings, the chosen tool and the visibility of online_layout
 * are shared state; online_layout being visible is what marks that a third-party payment is
 * needed.
 */
package com.obnovan.wzt.patient.newest;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnovan.wzt.patient.Logg;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.LoadingProgressDialog;
import com.obnovan.wzt.patient.login.LoginActivity;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.example.model.AcountInfo;
import com.obnovan.wzt.patient.main.example.model.AcountResInfo;
import com.obnovan.wzt.patient.main.example.model.AppointmentInfo;
import com.obnovan.wzt.patient.main.example.model.OrderResInfo;
import com.obnovan.wzt.patient.main.example.model.PayResInfo;
import com.obnovan.wzt.patient.main.example.model.VisitComfirmResInfo;
import com.obnovan.wzt.patient.main.me.AppointmentDetailActivity;
import com.obnovan.wzt.patient.main.me.account.airplay.Result;
import com.obnovan.wzt.patient.main.me.account.airplay.util.AirPlay_interface;
import com.obnovan.wzt.patient.map.util.ToastUtil;
import com.obnovan.wzt.patient.newest.model.DoctorListInfo;
import com.obnovan.wzt.patient.newest.model.VisitTimeInfo;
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

import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * 确认预约时间界面
 * 
 *	@see VisitConfirmDialog
 */
public class VisitConfirmActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	/** 请求登录 */
	private static final int	REQUEST_LOGIN	= 0;
	/**
	 * Only the account and WeChat boxes get this activity as their listener, so a change of tool
	 * is picked up through the WeChat box.
	 */
	CheckBox					checkBoxCount;
	CheckBox					checkBoxAliPay;
	CheckBox					checkBoxWechat;
	/** 可用余额 */
	String						myAcountMoney	= "0";
	/** 账户系统支付金钱 */
	String						AcountCost		= "0";
	/** 第三方支付金钱 */
	String						otherCost		= "0";

	/** 第三方支付方式 */
	private enum OtherPay_Way {
		Pay_Ali, Pay_weChat
	}
	/**
	 * Stays null until onCheckedChanged runs or the balance reply reports a zero balance.
	 */
	private OtherPay_Way	otherPayWay;

	/** 总支付金钱 */
	String				totalCost	= "0";
	/** 支付单号 */
	String				out_trade_no;
	HttpUtils			httpUtils;
	/**
	 * WeChat SDK handle used to send the PayReq built from the server's order data.
	 */
	IWXAPI				msgApi;
	
	/** 预约医生的信息 */
	DoctorListInfo doctorInfo;
	/** 预约时间的信息 */
	VisitTimeInfo visitTimeInfo;
	/** 交易流水号 */
	String tradeNo;
	
	/**
	 * Picks both the URL and parameters in sendRequest and the branch that reads the reply.
	 */
	private enum Api_method {
		confirmVisit, payCallBack, perInfo, createOrder, weChatPay
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_confirm);
		httpUtils = new HttpUtils();
		msgApi = WXAPIFactory.createWXAPI(this, null);
		checkBoxCount = (CheckBox) findViewById(R.id.checkbox_count);
		checkBoxAliPay = (CheckBox) findViewById(R.id.checkbox_alipay);
		checkBoxWechat = (CheckBox) findViewById(R.id.checkbox_wechat);
		checkBoxCount.setOnCheckedChangeListener(this);
		checkBoxWechat.setOnCheckedChangeListener(this);
		Intent data = getIntent();
		doctorInfo = (DoctorListInfo) data.getSerializableExtra("doctorInfo");
		visitTimeInfo = (VisitTimeInfo) data.getSerializableExtra("visitTimeInfo");
		bindTextData(R.id.patient, real_name);
		bindTextData(R.id.doctor, doctorInfo.getReal_name());
		bindTextData(R.id.major, doctorInfo.getMajor());
		// This text is read back as the visit date when the appointment detail is built after
		// payment.
		bindTextData(R.id.time, visitTimeInfo.getDayTime()+" " + visitTimeInfo.getStartTime() + "-" + visitTimeInfo.getEndTime());
		totalCost = data.getStringExtra("visitAmount");
		bindTextData(R.id.cost, totalCost + "元");
		bindTextData(R.id.address, visitTimeInfo.getAddress());
		// Without a uid the balance is not requested until the login screen returns RESULT_OK.
		if (TextUtils.isEmpty(uid)) {
			// 如果没有登录的话，就转到登录界面
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("activity", getClass().getName());
			startActivityForResult(intent, REQUEST_LOGIN);
		} else {
			sendRequest(Api_method.perInfo);
		}
		// The WeChat app id is registered again with the id from the server before each payment
		// request.
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_LOGIN:
				if (resultCode == RESULT_OK) {
					// The base onCreate runs again before the balance request; a cancelled login
					// closes this screen.
					super.onCreate(new Bundle());
					sendRequest(Api_method.perInfo);
				} else {
					finish();
				}
				break;

		}
	}

	// 支付方式改变
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Example: total 50 and balance 30 give left 20, so AcountCost is "30" and the third-party
		// part shows. With a balance of 80, left would be -30, which is clamped to 0; AcountCost
		// then takes the whole "50" and online_layout is hidden.
		BigDecimal total = new BigDecimal(totalCost);
		BigDecimal left = BigDecimal.ZERO;
		switch (buttonView.getId()) {
			case R.id.checkbox_count:
				if (isChecked) {
					BigDecimal count = new BigDecimal(myAcountMoney);
					left = total.subtract(count);
					if (left.signum() <= 0) {
						left = BigDecimal.ZERO;
						AcountCost = totalCost;
						findViewById(R.id.online_layout).setVisibility(View.GONE);
					} else {
						AcountCost = myAcountMoney;
						findViewById(R.id.online_layout).setVisibility(View.VISIBLE);
						// The currently ticked tool is kept for the part the balance does not
						// cover.
						otherPayWay = checkBoxWechat.isChecked() ? OtherPay_Way.Pay_weChat : OtherPay_Way.Pay_Ali;
					}
				} else {
					// Unticking the balance moves the whole total to third-party payment and
					// resets the tool to Alipay.
					AcountCost = "0";
					left = total;
					otherPayWay = OtherPay_Way.Pay_Ali;
					checkBoxAliPay.setChecked(true);
					checkBoxWechat.setChecked(false);
					findViewById(R.id.online_layout).setVisibility(View.VISIBLE);
				}
				break;
			case R.id.checkbox_alipay:
				if (isChecked) {
					otherPayWay = OtherPay_Way.Pay_Ali;
				} else {
					otherPayWay = OtherPay_Way.Pay_weChat;
				}
				// For a tool change only the tool differs; the remainder is still the total minus
				// the balance share.
				left = total.subtract(new BigDecimal(AcountCost));
				break;
			case R.id.checkbox_wechat:
				if (isChecked) {
					otherPayWay = OtherPay_Way.Pay_weChat;
				} else {
					otherPayWay = OtherPay_Way.Pay_Ali;
				}
				left = total.subtract(new BigDecimal(AcountCost));
				break;
		}
		// doubleValue gives text such as "20.0", and that text is what is shown and sent as
		// total_fee and cash.
		otherCost = left.doubleValue() + "";
		bindTextData(R.id.left_money, otherCost);
	}

	private void sendRequest(final Api_method apiMethod) {
		RequestParams params = new RequestParams();
		String url = "";
		// uid and token go with every request; the branches below add the URL and the fields for
		// that step.
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("token", token);
		if (apiMethod == Api_method.confirmVisit) {
			// 确认预约
			params.addBodyParameter("id", visitTimeInfo.getVptId());
			url = Constant.url + "/VisitPatient/confirmVisit";
		} else if (apiMethod == Api_method.perInfo) {
			// 获取用户信息
			params.addBodyParameter("id", uid);
			params.addBodyParameter("cashCoupon", "1");
			url = Constant.url + "/patient/perInfo";
		} else if (apiMethod == Api_method.createOrder) {
			params.addBodyParameter("type", "3");
			url = Constant.url + "/Pay/createOrder";
		} else if (apiMethod == Api_method.payCallBack) {
			// 支付回调
			boolean isUseOtherPay = findViewById(R.id.online_layout).getVisibility() == View.VISIBLE;
			params.addBodyParameter("type", "4");
			params.addBodyParameter("out_trade_no", out_trade_no);
			params.addBodyParameter("amount", totalCost);
			params.addBodyParameter("deviceType", "1");
			if (isUseOtherPay) { // 如果有第三方的支付
				if (otherPayWay == OtherPay_Way.Pay_Ali) {
					params.addBodyParameter("payTool", "1");
					// 9000 is sent as a fixed value because the Alipay path only reaches
					// payCallBack after handleMessage has seen ack 9000.
					params.addBodyParameter("resultStatus", "9000");
					params.addBodyParameter("trade_no", tradeNo);
				} else if (otherPayWay == OtherPay_Way.Pay_weChat) {
					params.addBodyParameter("payTool", "2");
					// WeChat instead reports the raw status received from the SDK event.
					params.addBodyParameter("wxStatus", String.valueOf(wxStatus));
					params.addBodyParameter("trade_no", tradeNo);
				}
			} else {
				// payTool 0 means a balance-only payment, with no third-party trade number.
				params.addBodyParameter("payTool", "0");
				params.addBodyParameter("resultStatus", "9000");
			}
			params.addBodyParameter("total_fee", otherCost);
			params.addBodyParameter("cashAmount", AcountCost);
			params.addBodyParameter("ip", "");
			params.addBodyParameter("visitId", visitTimeInfo.getVptId());
			url = Constant.url + "/Pay/payCallBack";
		} else if(apiMethod == Api_method.weChatPay){
			//请求微信订单信息
			url = Constant.url+"/Pay/getWxPay";
			params.addBodyParameter("type","4");
			params.addBodyParameter("cash",otherCost);
			params.addBodyParameter("out_trade_no", out_trade_no);
		}
		final String url1 = url;
		// One progress dialog per request, dismissed in both the failure and the success callback.
		final LoadingProgressDialog loading = new LoadingProgressDialog(this);
		loading.show();
		httpUtils.send(HttpRequest.HttpMethod.POST, url1, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String result) {
				ToastUtil.showShort(VisitConfirmActivity.this, "服务器错误!");
				loading.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				String response = result.result;
				loading.dismiss();
				Logg.d("url:" + url1);
				Logg.i("result: " + response);
				if (apiMethod == Api_method.confirmVisit) {
					// 医生约时间
					VisitComfirmResInfo resultInfo = null;
					try {
						resultInfo = DataHelper.getInstance().parserJsonToObj(response, VisitComfirmResInfo.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (resultInfo != null) {
						if ("1".equals(resultInfo.getStatus()) && Constant.SUCCESS.equals(resultInfo.getMsg())) {
							String ispay = resultInfo.getIsPay();
							// isPay "0" is the only reply that continues the chain, with order
							// creation.
							if ("0".equals(ispay)) {
								sendRequest(Api_method.createOrder);
							} else {
								// 您已经预约过此时间段内的号源
								new AlertDialog.Builder(VisitConfirmActivity.this).setMessage("您已经预约过此时间段内的号源")
										.setPositiveButton("确定", null).create().show();

							}
						} else if ("80001".equals(resultInfo.getMsg())) {
							// Error code 80001 means a next-day slot cannot be booked after
							// midnight.
							new AlertDialog.Builder(VisitConfirmActivity.this).setMessage("当天24点以后不能预约次日时间")
									.setPositiveButton("确定", null).create().show();
						} else {
							ToastUtil.showShort(VisitConfirmActivity.this, "获取确认信息失败");
						}
					} else {
						// If the typed parse fails, msg is read straight from the JSON so that
						// 80001 is still recognised.
						String msg = "";
						try {
							JSONObject obj = new JSONObject(response);
							msg = obj.optString("msg");
						} catch (Exception e) {
							e.printStackTrace();
						}
						if ("80001".equals(msg)) {
							new AlertDialog.Builder(VisitConfirmActivity.this).setMessage("当天24点以后不能预约次日时间")
									.setPositiveButton("确定", null).create().show();
						} else {
							ToastUtil.showShort(VisitConfirmActivity.this, "获取确认信息失败");
						}
					}
				} else if (apiMethod == Api_method.perInfo) {
					// 获取用户信息
					AcountResInfo resultInfo = null;
					try {
						resultInfo = DataHelper.getInstance().parserJsonToObj(response, AcountResInfo.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (resultInfo != null
							&& ("1".equals(resultInfo.getStatus()) && Constant.SUCCESS.equals(resultInfo.getMsg()))) {
						AcountInfo entry = resultInfo.getData();
						if (entry != null) {
							myAcountMoney = entry.getCashCoupon().getCashAmount();
							bindTextData(R.id.my_money, myAcountMoney);
							// setChecked fires onCheckedChanged when the state changes, and that
							// computes the split from the balance just stored.
							float money = Float.parseFloat(myAcountMoney);
							checkBoxCount.setClickable(money != 0);
							checkBoxCount.setChecked(money != 0);
							// A zero balance cannot be ticked, so the whole total goes to Alipay
							// by default.
							if (money == 0) { // 账号余额为0
								otherCost = totalCost;
								bindTextData(R.id.left_money, otherCost);
								otherPayWay = OtherPay_Way.Pay_Ali;
							}
						}
					} else {
						ToastUtil.showShort(VisitConfirmActivity.this, "获取账户余额失败");
						// If the balance cannot be read, balance payment is disabled and the full
						// total is owed to the third-party tool.
						checkBoxCount.setClickable(false);
						checkBoxCount.setChecked(false);
						Logg.d("otherCost: " + otherCost);
						otherCost = totalCost;
						bindTextData(R.id.left_money, otherCost);
					}
				} else if (apiMethod == Api_method.createOrder) {
					// 生成订单
					OrderResInfo resultInfo = null;
					try {
						resultInfo = DataHelper.getInstance().parserJsonToObj(response, OrderResInfo.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (resultInfo != null
							&& ("1".equals(resultInfo.getStatus()) && Constant.SUCCESS.equals(resultInfo.getMsg()))) {
						OrderResInfo.OrderInfo entry = resultInfo.getData();
						if (entry != null) {
							out_trade_no = entry.getOut_trade_no();
						}
						// A hidden online_layout means the balance covers everything, so no
						// third-party step is needed.
						if (findViewById(R.id.online_layout).getVisibility() == View.GONE) {
							// 使用其他支付为0 ，直接调用支付回调
							sendRequest(Api_method.payCallBack);
						} else {
							if (otherPayWay == OtherPay_Way.Pay_Ali) {
								//支付宝支付
								AirPlay_interface alipay = new AirPlay_interface(VisitConfirmActivity.this, otherCost,
										out_trade_no, mHandler);
								// The Alipay call runs off the UI thread and posts its outcome to
								// the activity's handler, which is read in handleMessage with what
								// 1.
								Thread payThread = new Thread(alipay);
								payThread.start();
							}else if(otherPayWay == OtherPay_Way.Pay_weChat){
								//微信支付
								sendRequest(Api_method.weChatPay);
							}
						}
					} else {
						ToastUtil.showShort(VisitConfirmActivity.this, "订单生成失败");
					}
				} else if (apiMethod == Api_method.payCallBack) {
					// 支付回调
					PayResInfo resultInfo = null;
					try {
						resultInfo = DataHelper.getInstance().parserJsonToObj(response, PayResInfo.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (resultInfo != null
							&& ("1".equals(resultInfo.getStatus()) && Constant.SUCCESS.equals(resultInfo.getMsg()))) {
						// The detail screen is fed from the doctor and visit data already on hand,
						// with status "1".
						Intent intent = new Intent(VisitConfirmActivity.this, AppointmentDetailActivity.class);
						AppointmentInfo appointEntry = new AppointmentInfo();
						appointEntry.setOrderid(out_trade_no);
						appointEntry.setAddress(visitTimeInfo.getAddress());
						appointEntry.setAvatar(doctorInfo.getAvatar());
						appointEntry.setRealname(doctorInfo.getReal_name());
						appointEntry.setStatus("1");
						appointEntry.setHospital(doctorInfo.getHospital());
						appointEntry.setMajor(doctorInfo.getMajor());
						appointEntry.setTitle(doctorInfo.getTitle());
						appointEntry.setVisitData(((TextView) findViewById(R.id.time)).getText().toString());
						// 预约成功
						intent.putExtra("appointEntry", appointEntry);
						startActivity(intent);
						ToastUtil.showShort(VisitConfirmActivity.this, "预约成功");
						// Finishing keeps the user from returning here and paying for the same
						// slot again.
						finish();
					} else {
						ToastUtil.showShort(VisitConfirmActivity.this, "支付失败");
					}
				}else if(apiMethod == Api_method.weChatPay){
					//请求微信订单信息
					//WeiXin 支付
					WeixinPayRes resInfo = DataHelper.getInstance().parserJsonToObj(response,WeixinPayRes.class);
					if(resInfo != null){
						// msg "2" is the reply code that carries WeChat order data.
						if("2".equals(resInfo.getMsg())){
							WeixinPayEntity entity = resInfo.getData();
							if(entity!=null){
								PayReq req = new PayReq();
								req.appId = entity.getAppid();
								req.nonceStr = entity.getNoncestr();
								req.packageValue = entity.getPackageValue();
								req.partnerId = entity.getPartnerid();
								req.prepayId = entity.getPrepayid();
								req.timeStamp = entity.getTimestamp();
								req.sign = entity.getSign();
								// The prepay id is kept as tradeNo so that payCallBack can send it
								// as trade_no.
								tradeNo = entity.getPrepayid();
								msgApi.registerApp(entity.getAppid());
								// The WeChat result comes back later as a WXMessageEvent, not in
								// this callback.
								msgApi.sendReq(req);
							}
						}else{
							ToastUtil.show(VisitConfirmActivity.this, "微信支付失败!");
						}
					}
				}
			}

		});
	}

	/**微信支付状态*/
	int wxStatus = 0;
	//微信支付返回
	public void onEventMainThread(WXMessageEvent event) {
		//处理微信支付返回的event
		wxStatus = event.getWxStatus();
		// The callback is sent whatever the status value is; the server gets it as wxStatus.
		sendRequest(Api_method.payCallBack);
	}

	@Override
	public boolean handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			// what 1 carries the Alipay result string posted by the payment thread.
			case 1:
				String result = (String) msg.obj;// 支付宝支付结果
				// A null result is treated as the user not entering the payment password.
				if (result == null) { // 如果没有支付密码
					Toast.makeText(VisitConfirmActivity.this, "请输入支付密码", Toast.LENGTH_SHORT).show();
					return false;
				}
				Result s = new Result(result);
				s.parseResult();
				// Only ack 9000 counts as paid; any other result text is shown to the user.
				if (s.getResultAck().equals("9000")) { // 支付成功
					sendRequest(Api_method.payCallBack);
				} else {
					Toast.makeText(VisitConfirmActivity.this, s.getResult(), Toast.LENGTH_SHORT).show();
				}
		}
		return false;
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nav_left:
				finish();
				break;
			case R.id.navi_right:
				startActivity(new Intent(this, VisitRoleActivity.class)); // 就医规则
				break;
			case R.id.ali_layout: // 支付宝布局
				// The two rows tick their own box and untick the other, so only one tool is
				// selected at a time.
				checkBoxAliPay.setChecked(true);
				checkBoxWechat.setChecked(false);
				break;
			case R.id.wechat_layout: // 微信布局
				checkBoxWechat.setChecked(true);
				checkBoxAliPay.setChecked(false);
				break;
			case R.id.confirm:
				// WeChat payment needs the WeChat client, which is checked by its package name
				// before anything is sent.
				if (checkBoxWechat.isChecked() && !Util.isInstalledApp(this, "com.tencent.mm")) {
					new AlertDialog.Builder(VisitConfirmActivity.this).setMessage("请先安装微信客户端")
							.setPositiveButton("OK", null).create().show();
				} else {
					// 确认
					VisitConfirmDialog dialog = new VisitConfirmDialog(VisitConfirmActivity.this, R.style.Dialog,
							new VisitConfirmDialog.CallBack() {

								// Confirming in the dialog starts the request chain, and
								// confirmVisit's success then calls createOrder.
								@Override
								public void onConfrim() {
									// 如果是确认预约，在onSucess中转回调用创建订单接口
									sendRequest(Api_method.confirmVisit);
								}
							});
					dialog.show();
				}
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the EventBus registration in onCreate so that payment events stop reaching a
		// destroyed screen.
		EventBus.getDefault().unregister(this);
	}
}
