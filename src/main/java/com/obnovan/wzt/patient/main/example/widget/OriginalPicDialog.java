/*
 * Shows, in a dialog, the bitmap that ImageCache returns for the given path, and closes when the
 * picture is tapped. onCreate sets the layout, then initView binds and fills the image, then
 * initEvent attaches the dismiss listener. initEvent needs the ImageView that initView binds.
 */
package com.obnovan.wzt.patient.main.example.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.tool.cache.ImageCache;

/**
 * 获取通的原图
 *
 */
public class OriginalPicDialog extends Dialog {

	private String picPath;
	private ImageView ivMsgPic;
	public OriginalPicDialog(Context context, String picPath) {
		super(context);
		this.picPath = picPath;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_pic_dialog);
		initView();
		initEvent();
	}

	private void initEvent() {
		ivMsgPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OriginalPicDialog.this.dismiss();
			}
		});
	}

	private void initView() {
		ivMsgPic=(ImageView) findViewById(R.id.ivMsgPic);
		String filePath = picPath;
		// The cache is read once, when the dialog is created, and whatever it returns for the path
		// is shown as is.
		ivMsgPic.setImageBitmap(ImageCache.getInstance().get(filePath));
	}

}
