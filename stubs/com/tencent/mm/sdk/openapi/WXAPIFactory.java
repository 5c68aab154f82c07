package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory and the IWXAPI it makes)
 * for WeChat pay. Billing is not rebuilt: a pay request is answered "unpaid" (errCode -2, the user
 * cancelled in WeChat). As WeChat does, the answer goes to the app's entry activity
 * PACKAGE.wxapi.WXPayEntryActivity, started with an Intent that handleIntent reads.
 */
public class WXAPIFactory {
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

	/**
	 * For tests only: true makes WeChat answer "paid" (errCode 0). No app code sets it.
	 */
	public static volatile boolean testPaid = false;

	/**
	 * The context is only kept here: callers make the API in a field initializer, before the
	 * activity has its base context.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXAPI(context, appId);
	}

	private static class WXAPI implements IWXAPI {
		private final Context context;
		private String appId;

		WXAPI(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		/**
		 * Only pay requests are known; WeChat answers the payment to the app's entry activity.
		 */
		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof PayReq)) {
				return false;
			}
			Intent intent = new Intent();
			intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (testPaid) {
				intent.putExtra(EXTRA_ERR_CODE, BaseResp.ERR_OK);
			} else {
				intent.putExtra(EXTRA_ERR_CODE, BaseResp.ERR_USER_CANCEL);
			}
			context.startActivity(intent);
			return true;
		}

		/**
		 * Gives the response an Intent from sendReq carries to the handler; false for other
		 * Intents.
		 */
		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ERR_USER_CANCEL);
			handler.onResp(resp);
			return true;
		}
	}
}
