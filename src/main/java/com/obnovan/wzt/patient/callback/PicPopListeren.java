package com.obnovan.wzt.patient.callback;

/**
 * 相片选择窗口事件的回调
 *
 */
public interface PicPopListeren {

	/**
	 * PicPopupWindow dismisses itself before it calls either method.
	 */
	void takePic();//拍照

	void selectPic();//从相册选择照片

}
