package com.obnovan.wzt.patient.http.listener;

/**
 * This class while implement in http result
 */

public interface OnResultListener {
    /**
     * The type argument lets one listener tell apart results of different requests.
     */
    void onGetResult(Object result,int type);
}
