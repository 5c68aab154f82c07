/*
 * Shows a tender's six-step progress as icons, connecting lines and labels. onCreate wires the
 * views and reads the tender id and remaining time from the launching intent. It then sends a
 * request, and the response arrives in onGetResult because this activity registers itself as the
 * network listener. onGetResult parses the JSON into TenderProcessResInfo and passes its entries
 * to setProcess, which routes each entry to a step slot by its deposit status and styles that slot
 * by its flag. The request needs id to be read in initView first, and it uses token and uid
 * inherited from BaseActivity.
 */
package com.obnovan.wzt.patient.main.example;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;
import com.obnovan.wzt.patient.http.NetWorkTask;
import com.obnovan.wzt.patient.http.bean.Params;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.example.model.TenderProcessResInfo;
import com.obnovan.wzt.patient.main.example.model.TenderProcessResInfo.TenderProcessInfo;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TenderProcessActivity extends BaseActivity {
	private Context mContext;
	private HeadNavigation head_navigation;
	private TextView timeTv;

	private ImageView tender_process_img1;
	private ImageView tender_process_img2;
	private ImageView tender_process_img3;
	private ImageView tender_process_img4;
	private ImageView tender_process_img5;
	private ImageView tender_process_img6;

	private ImageView tender_process_line1;
	private ImageView tender_process_line2;
	private ImageView tender_process_line3;
	private ImageView tender_process_line4;
	private ImageView tender_process_line5;

	private TextView tender_process_text1;
	private TextView tender_process_text2;
	private TextView tender_process_text3;
	private TextView tender_process_text4;
	private TextView tender_process_text5;
	private TextView tender_process_text6;

	/**
	 * Tender id taken from the intent extra "id" in initView and sent as the id parameter of the
	 * progress request.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tender_process);
		mContext = this;
		initView();
		setListeren();
		sendRequest();
	}

	private void initView() {
		head_navigation = (HeadNavigation) findViewById(R.id.tender_process_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("进程");

		timeTv = (TextView) findViewById(R.id.tender_process_endtime);

		id = getIntent().getStringExtra("id");

		// Shows the endTime extra after a fixed prefix; the value is displayed as passed, with no
		// formatting here.
		timeTv.setText("剩余" + getIntent().getStringExtra("endTime"));

		tender_process_img1 = (ImageView) findViewById(R.id.tender_process_img1);
		tender_process_img2 = (ImageView) findViewById(R.id.tender_process_img2);
		tender_process_img3 = (ImageView) findViewById(R.id.tender_process_img3);
		tender_process_img4 = (ImageView) findViewById(R.id.tender_process_img4);
		tender_process_img5 = (ImageView) findViewById(R.id.tender_process_img5);
		tender_process_img6 = (ImageView) findViewById(R.id.tender_process_img6);

		tender_process_line1 = (ImageView) findViewById(R.id.tender_process_line1);
		tender_process_line2 = (ImageView) findViewById(R.id.tender_process_line2);
		tender_process_line3 = (ImageView) findViewById(R.id.tender_process_line3);
		tender_process_line4 = (ImageView) findViewById(R.id.tender_process_line4);
		tender_process_line5 = (ImageView) findViewById(R.id.tender_process_line5);

		tender_process_text1 = (TextView) findViewById(R.id.tender_process_text1);
		tender_process_text2 = (TextView) findViewById(R.id.tender_process_text2);
		tender_process_text3 = (TextView) findViewById(R.id.tender_process_text3);
		tender_process_text4 = (TextView) findViewById(R.id.tender_process_text4);
		tender_process_text5 = (TextView) findViewById(R.id.tender_process_text5);
		tender_process_text6 = (TextView) findViewById(R.id.tender_process_text6);

	}

	// Step state per flag: "2" not reached, "1" in progress, "0" finished
	private void setProcess(List<TenderProcessInfo> list) {

		// Entries are applied in list order, so if two entries share a deposit status, the later
		// one's name and icons win.
		for (TenderProcessInfo info : list) {
			String name = info.getName().trim();
			String flag = info.getFlag().trim();
			// deposit_status picks the slot: "0" maps to step 1, and "2" through "6" map to steps
			// 2 through 6; "1" or any other value matches no branch, so that entry changes
			// nothing.
			String flagStatue = info.getDeposit_status();
			// Logs every entry as status--name--flag at error level.
			Log.e("pro", flagStatue + "--" + name + "--" + flag);
			if ("0".equals(flagStatue)) {
				// Steps 1, 3 and 6 use fixed labels; steps 2, 4 and 5 show the trimmed name sent
				// by the server.
				tender_process_text1.setText("发　　布");
				// Flags "2" and "1" both draw the unfinished line, and only "0" draws the finished
				// one; an unrecognised flag leaves the slot's icon and line unchanged. For
				// example, status "3" with flag "0" sets img3 to tender_yes and line3 to
				// tender_finish.
				if ("2".equals(flag)) {
					tender_process_img1.setBackgroundResource(R.drawable.tender_no);
					tender_process_line1.setBackgroundResource(R.drawable.tender_no_finish);
				} else if ("1".equals(flag)) {
					tender_process_img1.setBackgroundResource(R.drawable.tender_pro);
					tender_process_line1.setBackgroundResource(R.drawable.tender_no_finish);
				} else if ("0".equals(flag)) {
					tender_process_img1.setBackgroundResource(R.drawable.tender_yes);
					tender_process_line1.setBackgroundResource(R.drawable.tender_finish);
				}
			} else if ("2".equals(flagStatue)) {
				tender_process_text2.setText(name);
				if ("2".equals(flag)) {
					tender_process_img2.setBackgroundResource(R.drawable.tender_no);
					tender_process_line2.setBackgroundResource(R.drawable.tender_no_finish);
				} else if ("1".equals(flag)) {
					tender_process_img2.setBackgroundResource(R.drawable.tender_pro);
					tender_process_line2.setBackgroundResource(R.drawable.tender_no_finish);
				} else if ("0".equals(flag)) {
					tender_process_img2.setBackgroundResource(R.drawable.tender_yes);
					tender_process_line2.setBackgroundResource(R.drawable.tender_finish);
				}
			} else if ("3".equals(flagStatue)) {
				tender_process_text3.setText("公　　示");
				if ("2".equals(flag)) {
					tender_process_img3.setBackgroundResource(R.drawable.tender_no);
					tender_process_line3.setBackgroundResource(R.drawable.tender_no_finish);
				} else if ("1".equals(flag)) {
					tender_process_img3.setBackgroundResource(R.drawable.tender_pro);
					tender_process_line3.setBackgroundResource(R.drawable.tender_no_finish);
				} else if ("0".equals(flag)) {
					tender_process_img3.setBackgroundResource(R.drawable.tender_yes);
					tender_process_line3.setBackgroundResource(R.drawable.tender_finish);
				}
			} else if ("4".equals(flagStatue)) {
				tender_process_text4.setText(name);
				if ("2".equals(flag)) {
					tender_process_img4.setBackgroundResource(R.drawable.tender_no);
					tender_process_line4.setBackgroundResource(R.drawable.tender_no_finish);
				} else if ("1".equals(flag)) {
					tender_process_img4.setBackgroundResource(R.drawable.tender_pro);
					tender_process_line4.setBackgroundResource(R.drawable.tender_no_finish);
				} else if ("0".equals(flag)) {
					tender_process_img4.setBackgroundResource(R.drawable.tender_yes);
					tender_process_line4.setBackgroundResource(R.drawable.tender_finish);
				}
			} else if ("5".equals(flagStatue)) {
				tender_process_text5.setText(name);
				if ("2".equals(flag)) {
					tender_process_img5.setBackgroundResource(R.drawable.tender_no);
					tender_process_line5.setBackgroundResource(R.drawable.tender_no_finish);
				} else if ("1".equals(flag)) {
					tender_process_img5.setBackgroundResource(R.drawable.tender_pro);
					tender_process_line5.setBackgroundResource(R.drawable.tender_no_finish);
				} else if ("0".equals(flag)) {
					tender_process_img5.setBackgroundResource(R.drawable.tender_yes);
					tender_process_line5.setBackgroundResource(R.drawable.tender_finish);
				}
			} else if ("6".equals(flagStatue)) {
				// Step 6 is the last, so it has no line after it and only its icon changes.
				tender_process_text6.setText("结　　束");
				if ("2".equals(flag)) {
					tender_process_img6.setBackgroundResource(R.drawable.tender_no);
				} else if ("1".equals(flag)) {
					tender_process_img6.setBackgroundResource(R.drawable.tender_pro);
				} else if ("0".equals(flag)) {
					tender_process_img6.setBackgroundResource(R.drawable.tender_yes);
				}
			}

		}
	}

	private void setListeren() {

		// Finishes on ACTION_UP; returning true for every event, including ACTION_DOWN, keeps
		// ACTION_UP coming to this listener.
		head_navigation.getBack().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					finish();
					break;
				}
				return true;
			}
		});

	}

	private void sendRequest() {
		// token and uid are inherited from BaseActivity and sent with the tender id as request
		// parameters.
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("id", id);
		requestParams.put("token", token);
		requestParams.put("uid", uid);

		String url = Constant.url + Constant.getTenderProcess;
		Params params = new Params();
		// Asks NetWorkTask to show its progress indicator and to report back to this activity's
		// onGetResult.
		params.isShowProgress = true;
		params.listener = this;
		params.url = url;
		params.params = requestParams;
		new NetWorkTask().executeProxy(params);

	}

	@Override
	public void onGetResult(Object result, int iError) {
		// The base class gets the result first; iError is not checked here, only whether result is
		// null.
		super.onGetResult(result, iError);
		if (result != null) {
			// Parses the raw result into TenderProcessResInfo through the shared DataHelper
			// instance.
			TenderProcessResInfo tenderProcessResInfo = DataHelper.getInstance().parserJsonToObj(result, TenderProcessResInfo.class);
			List<TenderProcessInfo> list = tenderProcessResInfo.getData();

			// A null or empty data list leaves every step unchanged.
			if (list != null && !list.isEmpty()) {
				setProcess(list);
			}
		}
	}
}
