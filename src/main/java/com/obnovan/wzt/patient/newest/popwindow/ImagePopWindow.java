/*
 * Full-width popup that shows one image and closes when its content is tapped. The constructor
 * does all the work: it inflates dialog_image and sets size, focus, animation and a translucent
 * background. It then has the given xUtils BitmapUtils load imagePath into the ImageView.
 */
package com.obnovan.wzt.patient.newest.popwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lidroid.xutils.BitmapUtils;
import com.obnovan.wzt.patient.R;

public class ImagePopWindow extends PopupWindow {
	
	
	
	BitmapUtils imageLoader;
	String imagePath;

	Activity ac;
	public ImagePopWindow(Activity activity, BitmapUtils imageLoader, String imagePath) {
		
		ac = activity;
		this.imageLoader = imageLoader;
		this.imagePath = imagePath;
		View v = activity.getLayoutInflater().inflate(R.layout.dialog_image, null);
		ImageView image = (ImageView) v.findViewById(R.id.image);
		// 设置弹出窗体的View
        this.setContentView(v);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimPopwin);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x90000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // The load goes into the ImageView inside v, which is already set as the popup's content
        // view.
        imageLoader.display(image, imagePath);
        // The listener sits on the root view v, so a tap on the popup's content dismisses it.
        v.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});
    
	}

	
}
