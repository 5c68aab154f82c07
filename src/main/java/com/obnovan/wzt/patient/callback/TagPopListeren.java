/*
 * Callback delivering a selected tag string together with its id string.
 */
package com.obnovan.wzt.patient.callback;

/**
 * 带标签的监听回调
 *
 */
public interface TagPopListeren {
	public void getTag(String tag, String id);
}
