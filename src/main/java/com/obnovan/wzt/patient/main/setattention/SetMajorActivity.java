/*
 * Shows a checkable list of majors loaded from the server's showAttention endpoint and reports the
 * ids the user has checked to a callback after every row tap. In onActivityCreated, initView finds
 * the views in the host activity's hierarchy and builds the loading dialog, initData reads uid and
 * token from preferences and starts the request, and setListener wires the clicks. The response
 * refills list_major and checkList and installs a new adapter. A row tap flips that row, keeps the
 * adapter's isSelected map and checkList in step, and passes checkList to backGetMajor.
 */
package com.obnovan.wzt.patient.main.setattention;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.LoadingProgressDialog;
import com.obnovan.wzt.patient.main.setattention.adapter.MajorCheckAdapter;
import com.obnovan.wzt.patient.main.setattention.model.AttentionDataMajorInfo;
import com.obnovan.wzt.patient.tool.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppressed because this fragment also takes constructor arguments. The callback arrives through
 * that constructor, or, when the framework rebuilds the fragment with the no-argument one, from
 * the host activity. The Activity argument is not kept.
 */
@SuppressLint("ValidFragment")
public class SetMajorActivity extends Fragment {
	private MajorCheckAdapter adapter; 
	private ImageView _ivRember;
	private ImageView _ivRember_ca;
	private ListView mListView;
	private String uid;
	private String token;
	/**
	 * Ids whose selected flag is "1". The same list object goes to the callback on every tap, so a
	 * receiver that keeps it will see later taps change it.
	 */
	private List<String> checkList = new ArrayList<String>();
	/**
	 * Rows in server order, so a ListView position indexes straight into this list in onItemClick.
	 */
	private List<AttentionDataMajorInfo> list_major = new ArrayList<AttentionDataMajorInfo>();
	private LoadingProgressDialog dialog;
	
	private callBackGetMajor backGetMajor;

	public SetMajorActivity() {
	}
	public SetMajorActivity(Activity context,callBackGetMajor callBackGetMajor){
		this.backGetMajor=callBackGetMajor;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A callback given to the constructor takes precedence; the host activity is only used
		// when none was supplied.
		if (backGetMajor == null && activity instanceof callBackGetMajor) {
			backGetMajor = (callBackGetMajor) activity;
		}
	}
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.set_major, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must come first, since showAttention uses dialog and its success callback uses
		// mListView.
		initView();
		initData();
		setListener();
	}


	private void initView(){
		_ivRember = (ImageView) getActivity().findViewById(R.id.aivRember);
		_ivRember_ca = (ImageView) getActivity().findViewById(R.id._ivRember_ca);
		mListView = (ListView) getActivity().findViewById(R.id.mListview_major);
		dialog = new LoadingProgressDialog(getActivity());
	}
	private void initData(){
		SharedPreferences sp = getActivity().getSharedPreferences("user_info",getActivity().MODE_PRIVATE);
		// Both values fall back to null when nothing is stored under the key.
		uid = sp.getString("uid", null);
		token = sp.getString("token", null);
		showAttention();
	}
	private void showAttention() {
		// The check keeps a second call from showing the dialog again while it is already up.
		if (!dialog.isShowing()) {
			dialog.show();
		}
		String url = Constant.url + "/ConsultationAttention/showAttention";
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("token", token);
		params.addBodyParameter("role", "1");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					// On failure, the dialog is closed and the toast is shown only while the
					// fragment is still attached to an activity.
					public void onFailure(HttpException arg0, String arg1) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "无法连接网络，点击重新加载", Toast.LENGTH_SHORT).show();
						}
					}
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo.result != null) {
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(responseInfo.result);
								// The list is replaced only when msg is "2"; any other value
								// leaves the current rows and adapter as they were.
								if(jsonObject.getString("msg").equals("2")){
									String data = jsonObject.getString("data");
									JSONObject jsonObject2 = new JSONObject(data);
									// data and major are read as strings and parsed again, which
									// works whether the server nests them or sends them as JSON
									// text, since getString turns a nested value into text.
									JSONArray array_major = new JSONArray(jsonObject2.getString("major"));
										// Both lists are cleared first, so a repeated load does
										// not duplicate rows or ids.
										list_major.clear();
										checkList.clear();
										for (int i = 0; i < array_major.length(); i++) {
											JSONObject jo_major = array_major.getJSONObject(i);
										 	AttentionDataMajorInfo majorInfo = new AttentionDataMajorInfo();
										 	majorInfo.setId(jo_major.getString("id"));
										 	majorInfo.setName(jo_major.getString("name"));
										 	majorInfo.setSelected(jo_major.getString("selected"));
											list_major.add(majorInfo);
											// For example, rows flagged "1", "0", "1" leave
											// checkList with the first and third ids.
											if(majorInfo.getSelected().equals("1")){
												checkList.add(majorInfo.getId());
											}
										}
										adapter = new MajorCheckAdapter(getActivity(), list_major);
										mListView.setAdapter(adapter);
										adapter.notifyDataSetChanged();
									}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The dialog is closed whether parsing succeeded or threw, because
							// this runs after the catch.
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					}
				});
	}
	private void setListener(){
		_ivRember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				_ivRember.setVisibility(View.GONE);
				_ivRember_ca.setVisibility(View.VISIBLE);
			}
		});
		_ivRember_ca.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				_ivRember.setVisibility(View.VISIBLE);
				_ivRember_ca.setVisibility(View.GONE);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Only "0" and "1" are toggled; any other flag is left unchanged.
				AttentionDataMajorInfo info = list_major.get(arg2);
				if("0".equals(info.getSelected())){
		        	info.setSelected("1");
		        }else if("1".equals(info.getSelected())){
		        	info.setSelected("0");
		        }
		        HashMap<Integer, Boolean> isSelected = adapter.getIsSelected();
		        // id "-1" is the "all" entry: it selects or clears every item
		        if("-1".equals(info.getId())){
		        	// Only keys already in the adapter's map are updated. checkList is then
		        	// rebuilt: with every id, including "-1", when the entry is turned on, or left
		        	// empty when it is turned off.
		        	for(Map.Entry<Integer, Boolean> entry : isSelected.entrySet()){  
						isSelected.put(entry.getKey(), "0".equals(info.getSelected()) ? false : true);  
			        }  
		        	checkList.clear();
		        	if("1".equals(info.getSelected())){
						for(AttentionDataMajorInfo item : list_major){  
				        	item.setSelected("1");
				        	checkList.add(item.getId());
				        }
		        	}else{
		        		for(AttentionDataMajorInfo item : list_major){  
				        	item.setSelected("0");
				        }
		        	}
		        }else{
		        	// The map key is the id parsed as an int, so a non-numeric id throws
		        	// NumberFormatException. Example: ids "-1","3","5", all off; a tap on "3" sets
		        	// map[3]=true and checkList=["3"], then a tap on "-1" sets every key true and
		        	// checkList=["-1","3","5"].
		        	isSelected.put(Integer.parseInt(info.getId()), "0".equals(info.getSelected()) ? false : true);
		        	if("1".equals(info.getSelected())){
		        		if(!checkList.contains(info.getId())){
		        			checkList.add(info.getId());
		        		}
		        	}else{
		        		// remove(Object) matches by string equality; the state of the "all" entry
		        		// is not changed by a single-row tap.
		        		checkList.remove(info.getId());
		        	}
		        }
		        adapter.notifyDataSetChanged();
				// Runs after every tap, including taps on the "all" row.
				backGetMajor.getSMajorId(checkList);
			}
		});

	}
	/**
	 * The implementer receives the checked ids as strings in the order they were added.
	 */
	interface callBackGetMajor {
        public void getSMajorId(List<String> checkL);
    }
	
}
