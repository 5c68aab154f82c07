/*
 * Lets the user write a bid with text and attached pictures. The picture paths are kept in list,
 * with an "add" placeholder as the last entry, and the grid adapter draws from that list. At
 * startup action() seeds the placeholder. The add-picture button opens a PicPopupWindow whose
 * listener starts the camera (request 1) or the gallery (request 2). onActivityResult turns each
 * returned picture into a path, and the handler then rebuilds the grid.
 */
package com.obnovan.wzt.patient.main.example;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.callback.PicPopListeren;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;
import com.obnovan.wzt.patient.custom.view.PicPopupWindow;
import com.obnovan.wzt.patient.main.example.adapter.TengerImageAdapter;
import com.obnovan.wzt.patient.tool.Util;

import java.util.ArrayList;

public class TenderMessageActivity extends Activity {

	private Context mContext;
	private Activity activity = this;
	private Context context = this;
	private Intent intent;
	private GridView gridview;
	private TengerImageAdapter adapter;
	/**
	 * Backs the grid, and each edit keeps "add" as the final element: ["add"] becomes ["p1",
	 * "add"] after one picture and ["p1", "p2", "add"] after a second.
	 */
	private ArrayList<String> list = new ArrayList<String>();

	private String picPath;
	private ImageView addPic;
	private CustomEditText mEditText;
	private HeadNavigation head_navigation;

	/**
	 * Callbacks from PicPopupWindow; the request codes 1 and 2 they pass are the ones
	 * onActivityResult branches on.
	 */
	PicPopListeren listeren = new PicPopListeren() {
		public void takePic() {
			// The camera is started only when Util.isEnvironment returns true; otherwise the tap
			// does nothing.
			if (Util.isEnvironment(context)) {
				intent = new Intent("android.media.action.IMAGE_CAPTURE");
				startActivityForResult(intent, 1);
			}
		}

		public void selectPic() {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, 2);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A cancelled capture or pick returns a code other than RESULT_OK and leaves list as it
		// was.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				Bundle photoBmp = data.getExtras();
				String path = Util.getTaskPictrue(this, photoBmp);
				// Replace the trailing "add" placeholder with the new picture, then re-append it
				if (list.size() > 0) {
					list.remove(list.size() - 1);
					list.add(path);
					list.add("add");
				}
				// Posting message 1 has the handler build a fresh adapter over the updated list.
				myHandler.sendEmptyMessage(1);
			} else if (requestCode == 2) {
				Uri selectedImage = data.getData();

				String path = Util.getSelectPictrue(context, selectedImage);
				// The size check guards remove(size - 1); on an empty list no path is added, but
				// the grid is still refreshed below.
				if (list.size() > 0) {
					list.remove(list.size() - 1);
					list.add(path);
					list.add("add");
				}
				myHandler.sendEmptyMessage(1);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tender_message);
		mContext = getApplicationContext();
		intent = getIntent();
		initView();
		setListeren();
		action();

	}

	public void initView() {
		head_navigation = (HeadNavigation) findViewById(R.id.tender_message_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setRightText("确定");
		head_navigation.setText("投标");
		mEditText = (CustomEditText) findViewById(R.id.tender_message_content);
		addPic = (ImageView) findViewById(R.id.tender_add_pic);
		gridview = (GridView) findViewById(R.id.tender_message_pic);

	}

	public void setListeren() {
		head_navigation.getBack().setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					finish();
					break;
				}
				// Returning true for ACTION_DOWN as well is what makes the view deliver the later
				// ACTION_UP to this listener.
				return true;
			}
		});

		head_navigation.getRightText().setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					Toast.makeText(mContext, "确定", Toast.LENGTH_SHORT).show();
					break;
				}
				return true;
			}
		});

		addPic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				PicPopupWindow menuWindow = new PicPopupWindow(
						TenderMessageActivity.this, null, listeren);
				menuWindow.showAtLocation(
						(View) findViewById(R.id.field_main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	/**
	 * Handles message 1 by replacing the grid's adapter with a new one over list, rather than only
	 * notifying the old one.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter = new TengerImageAdapter(activity, list);
				gridview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;

			}
		}

	};

	private void action() {
		// With picPath null the grid starts with just the "add" cell, which the result handling
		// then keeps at the end.
		if (picPath == null) {
			list.add("add");
			adapter = new TengerImageAdapter(activity, list);
			gridview.setAdapter(adapter);
		}

	}

}
