/*
 * Holds one network request's URL, key-value parameters, type code, result listener, and whether
 * to show progress (true by default).
 */
package com.obnovan.wzt.patient.http.bean;

import com.obnovan.wzt.patient.http.listener.OnResultListener;

import java.util.Map;

/**
 * 网络请求参数,包括url、参数等
 */

public class Params {
    public String url;
    public Map<String, String> params;
    public int type;
    public OnResultListener listener;
    public boolean isShowProgress = true;
}
