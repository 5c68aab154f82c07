/*
 * Parses a server JSON reply and shows a toast for a known status code in its "msg" field; unknown
 * codes show nothing. Malformed JSON or a missing "msg" key is caught and only logged.
 */
package com.obnovan.wzt.patient.tool;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class States {

	public static String getNetStates(Context context,String result) {
		try {
			JSONObject json = new JSONObject(result);
			// getString coerces a numeric msg such as 101 to the string "101", so the string
			// comparisons below still match.
			String netState = json.getString("msg");
			if (netState.equals("101")) {
				Toast.makeText(context, "当前无网络", 500).show();
			} else if (netState.equals("404")) {
				Toast.makeText(context, "服务异常请重试", 500).show();
			} else if (netState.equals("0")) {
				Toast.makeText(context, "失败", 500).show();
			} else if (netState.equals("112")) {
				Toast.makeText(context, "手机已经注册", 500).show();
			} else if (netState.equals("107")) {
				Toast.makeText(context, "验证码错误", 500).show();
			} else if (netState.equals("103")) {
				Toast.makeText(context, "参数错误", 500).show();
			}  
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
