/*
 * Single callback receiving a dialog's outcome as a string, e.g. "submit".
 */
package com.obnovan.wzt.patient.callback;

/**
 * 取消、或确定后对事件的回调
 *
 */
public interface DialogListeren {
	void dialogResult(String result);

}
