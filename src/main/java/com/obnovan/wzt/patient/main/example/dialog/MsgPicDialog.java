/*
 * Dialog with a single image view. onCreate hands the url and the view to AsyncImageLoader's
 * pooled loader with an empty callback, so showing the picture is left to the loader. Tapping the
 * image dismisses the dialog.
 */
package com.obnovan.wzt.patient.main.example.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.tool.AsyncImageLoader;

/**
 * Shows the full picture of a message, loaded from its url. A tap on it closes the dialog.
 */
public class MsgPicDialog extends Dialog {

	private String picUrl;
	private ImageView ivMsgPic;

	public MsgPicDialog(Context context, String picUrl) {
		super(context);
		this.picUrl = picUrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_pic_dialog);
		ivMsgPic = (ImageView) findViewById(R.id.ivMsgPic);
		// The callback ignores its arguments, because the loader already receives the target view.
		AsyncImageLoader.getInstance().loadDrawablePool(picUrl, ivMsgPic, new AsyncImageLoader.ImageCallback1() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl, ImageView mImageView) {
			}
		});
		ivMsgPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MsgPicDialog.this.dismiss();
			}
		});
	}
}
