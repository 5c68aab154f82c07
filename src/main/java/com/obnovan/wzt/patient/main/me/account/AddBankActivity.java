/*
 * Form for binding a bank card from three fields: account holder, card number and branch. Save
 * checks that the trimmed fields are non-empty and posts them to the bindBankCard endpoint. The
 * reply's msg code is mapped to a toast, and only success closes the screen.
 */
package com.obnovan.wzt.patient.main.me.account;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.http.NetWorkTask;
import com.obnovan.wzt.patient.http.bean.Params;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.tool.Constant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加银行卡
 * 
 *
 */
public class AddBankActivity extends BaseActivity implements View.OnClickListener {
	private ImageView navi_back;
	private TextView navi_title,navi_right_tv;
	private CustomEditText etKaiHuMing,etYingHangKaHao,etZhiHangXinXi;
	private String huMing;
	private String kaHao;
	private String zhxx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addbank);
		initView();
		initData();
		initEvent();
		// Focus moves to the title so that no edit field takes focus when the screen opens.
		navi_title.setFocusableInTouchMode(true);
		navi_title.requestFocus();
	}

	private void initView() {
		navi_title = (TextView) findViewById(R.id.navi_title);
		navi_right_tv = (TextView) findViewById(R.id.navi_right_tv);
		navi_back = (ImageView) findViewById(R.id.navi_back);
		
		etKaiHuMing=(CustomEditText) findViewById(R.id.etKaiHuMing);
		etYingHangKaHao=(CustomEditText) findViewById(R.id.etYingHangKaHao);
		etZhiHangXinXi=(CustomEditText) findViewById(R.id.etZhiHangXinXi);
	}

	private void initData() {
		navi_back.setImageResource(R.drawable.back);
		navi_right_tv.setText("保存");
		navi_title.setText("添加银行卡");
	}

	private void initEvent() {
		navi_back.setOnClickListener(this);
		navi_right_tv.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_back:
			finish();
			break;
		case R.id.navi_right_tv:
			huMing=etKaiHuMing.getText().toString().trim();
			kaHao=etYingHangKaHao.getText().toString().trim();
			zhxx=etZhiHangXinXi.getText().toString().trim();
			// Values are trimmed, so whitespace-only input counts as empty and nothing is sent.
			if (huMing.equals("")||kaHao.equals("")||zhxx.equals("")) {
				Toast.makeText(AddBankActivity.this, "请将信息填写完整", Toast.LENGTH_SHORT).show();
			}else {
				//添加银行卡接口
				sendRequest(huMing,kaHao,zhxx);
			}
						
			break;
		}
	}

	private void sendRequest(String huMing, String kaHao, String zhxx) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("token", token);
		requestParams.put("uid", uid);
		// Server field names: account_name is the holder, code is the card number and branch_name
		// is the branch.
		requestParams.put("account_name", huMing);
		requestParams.put("code", kaHao);
		requestParams.put("branch_name", zhxx);
		
		String url = Constant.url + Constant.bindBankCard;
		Params params = new Params();
		params.isShowProgress = true;
		// The reply is delivered to onGetResult, with a progress indicator shown meanwhile.
		params.listener = this;
		params.url = url;
		params.params = requestParams;
		NetWorkTask netWorkTask = new NetWorkTask();
		netWorkTask.executeProxy(params);
	}
	
	@Override
	public void onGetResult(Object result, int iError) {
		super.onGetResult(result, iError);
		if (result != null) {
			System.out.println("绑定银行卡返回:" + result);
			try {
				// The reply is parsed from its string form and its msg field is read.
				JSONObject object=new JSONObject(result.toString());
				String code=object.getString("msg");
				// "2" closes the form. 20601 to 20604 each give their own message and keep the
				// form open for correction. Any other code gives no feedback.
				if (code.equals("2")) {
					Toast.makeText(AddBankActivity.this, "银行卡添加成功",Toast.LENGTH_SHORT).show();
					finish();
				}else if (code.equals("20601")) {
					Toast.makeText(AddBankActivity.this, "请输入正确的银行卡号",Toast.LENGTH_SHORT).show();
				}else if (code.equals("20602")) {
					Toast.makeText(AddBankActivity.this, "不支持信用卡，请输入储蓄卡卡号",Toast.LENGTH_SHORT).show();
				}else if (code.equals("20603")) {
					Toast.makeText(AddBankActivity.this, "请输入开户名",Toast.LENGTH_SHORT).show();
				}else if (code.equals("20604")) {
					Toast.makeText(AddBankActivity.this, "当前账户已添加过该银行卡",Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// Malformed replies are only logged, and the form stays open.
				e.printStackTrace();
			}
		}
	}

}
