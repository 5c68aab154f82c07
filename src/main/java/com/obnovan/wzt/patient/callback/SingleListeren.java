/*
 * Callback receiving the chosen item's text and its one-based index string.
 */
package com.obnovan.wzt.patient.callback;

/**
 * 单选窗口选择结果的回调
 *
 */
public interface SingleListeren {

	void selectResult(String content, String index);// 选择结果回调
}
