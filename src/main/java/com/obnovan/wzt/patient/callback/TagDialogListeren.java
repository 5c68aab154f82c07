/*
 * Callback given true for confirm, false for cancel, plus an object.
 */
package com.obnovan.wzt.patient.callback;

/**
 * 带标签的dialog的选择回调
 * 
 */
public interface TagDialogListeren {
	void dialogResult(boolean is,Object result);
}
