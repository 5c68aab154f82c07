/*
 * Confirmation dialog that, on "sure", closes itself and posts the accept request to
 * /ConsultationMessage/makeBest with the ids given to the constructor. The reply is handled in
 * listener. msg "2" writes status "1" into the "user_info" preferences and then acts on the static
 * instance of the screen that fl selects. Other msg values show a toast, and a null or unparsable
 * reply shows nothing. An fl other than "1" or "2" only updates the preference.
 */
package com.obnovan.wzt.patient.main.example.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.main.example.ConsulationDetailActivity;
import com.obnovan.wzt.patient.main.example.ConsulationQuestionActivity;
import com.obnovan.wzt.patient.tool.Constant;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether to accept a doctor's reply (id) as the best answer of the consultation infoId.
 * fl "1" is opened from the detail screen, which is reloaded after an accept; fl "2" from the
 * question thread, which is closed.
 */
public class AcceptDialog extends Dialog {
	private Context mContext;
	/**
	 * All values are sent as given; infoId goes out as "info_id" and mesUid as "mesUid".
	 */
	private String infoId, mesUid, uid, token, id, fl;
	private TextView cancel, sure;

	public AcceptDialog(Context context, String infoId, String mesUid, String uid, String token, String id, String fl) {
		super(context, R.style.UpdateDialog);
		this.mContext = context;
		this.infoId = infoId;
		this.mesUid = mesUid;
		this.uid = uid;
		this.token = token;
		this.id = id;
		this.fl = fl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accept_dialog);
		cancel = (TextView) findViewById(R.id.accept_cancel);
		sure = (TextView) findViewById(R.id.accept_sure);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the request starts, so it cannot be tapped to
				// send a second one.
				dismiss();
				accept();
			}
		});
	}

	private void accept() {
		String url = Constant.url + "/ConsultationMessage/makeBest";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("info_id", infoId));
		params.add(new BasicNameValuePair("mesUid", mesUid));
		BasicAsyncTask asyTask = new BasicAsyncTask(mContext, url, params, listener, "accept");
		// The argument array is empty because the url and parameters were already given to the
		// constructor.
		asyTask.execute(new String[0]);
	}

	BasicTaskListeren listener = new BasicTaskListeren() {
		@Override
		public void serverResult(String result, String state) {
			if (result != null) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getString("msg").equals("2")) {
						SharedPreferences sharedPreferences = mContext.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("status", "1");
						// commit() writes the value synchronously, before the screen chosen by fl
						// is touched.
						editor.commit();
						if ("1".equals(fl)) {
							// onResume is invoked directly on the stored instance to repeat what
							// that screen does when it resumes.
							ConsulationDetailActivity.instance.onResume();
						} else if ("2".equals(fl)) {
							// Back to the detail screen, which reloads with the accepted reply.
							ConsulationQuestionActivity.instance.finish();
						}
					} else {
						Toast.makeText(mContext, "采纳失败，请重试！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
