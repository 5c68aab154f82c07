/*
 * Single-method callback; both values arrive as plain strings, not numbers or dates.
 */
package com.obnovan.wzt.patient.callback;

/**
 * 投标的相关信息回调
 *
 */
public interface TenderTagPopListeren {

	void getTag(String tender_bond, String date);// 投标保证金和投标截止时间
}
