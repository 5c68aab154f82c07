package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's pay response (com.tencent.mm.sdk.modelpay.PayResp).
 */
public class PayResp extends BaseResp {
}
