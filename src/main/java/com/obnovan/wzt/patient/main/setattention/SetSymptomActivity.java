/*
 * Shows a checkable list of symptoms taken from the same showAttention response and passes the
 * checked ids to a callback after each row tap. onActivityCreated runs initView, which finds views
 * through the host activity and creates the dialog, then initData, which reads the stored uid and
 * token and posts the request, then setListener. A successful reply rebuilds list_symptom and
 * checkList from the "symptom" array and sets a fresh adapter. Tapping a row flips its flag,
 * updates the adapter's isSelected map and checkList together, and calls backGetSymptom with
 * checkList.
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
import com.obnovan.wzt.patient.main.setattention.adapter.SymptomCheckAdapter;
import com.obnovan.wzt.patient.main.setattention.model.AttentionDataSymptomInfo;
import com.obnovan.wzt.patient.tool.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppressed because this fragment also takes constructor arguments. The callback is set by that
 * constructor, or, when the framework rebuilds the fragment with the no-argument one, from the
 * host activity. The Activity argument is dropped.
 */
@SuppressLint("ValidFragment")
public class SetSymptomActivity extends Fragment {
	private SymptomCheckAdapter adapter; 
	private ImageView ivRember;
	private ImageView ivRember_ca;
	private ListView mListView;
	private String uid;
	private String token;
	/**
	 * Ids whose selected flag is "1". The same list instance is handed to the callback each time,
	 * so a receiver that holds it sees later changes.
	 */
	private List<String> checkList = new ArrayList<String>();
	/**
	 * Rows in response order; the clicked position indexes this list directly.
	 */
	private List<AttentionDataSymptomInfo> list_symptom = new ArrayList<AttentionDataSymptomInfo>();
	private LoadingProgressDialog dialog;
	
	private callBackGetSymptom backGetSymptom;

	public SetSymptomActivity() {
	}
	public SetSymptomActivity(Activity context,callBackGetSymptom callBackGetSymptom){
		this.backGetSymptom=callBackGetSymptom;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity becomes the callback only when the constructor did not set one.
		if (backGetSymptom == null && activity instanceof callBackGetSymptom) {
			backGetSymptom = (callBackGetSymptom) activity;
		}
	}
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.set_symptom, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView has to run before initData, because showAttention needs dialog and later
		// mListView.
		initView();
		initData();
		setListener();
	}


	private void setListener(){
		ivRember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ivRember.setVisibility(View.GONE);
				ivRember_ca.setVisibility(View.VISIBLE);
			}
		});
		ivRember_ca.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ivRember.setVisibility(View.VISIBLE);
				ivRember_ca.setVisibility(View.GONE);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The map comes from the adapter that the last successful load created; its keys
				// are the row ids parsed as ints.
				HashMap<Integer, Boolean> isSelected = adapter.getIsSelected();
				AttentionDataSymptomInfo info = list_symptom.get(arg2);
				// Flags other than "0" and "1" pass through unchanged.
				if("0".equals(info.getSelected())){
		        	info.setSelected("1");
		        }else if("1".equals(info.getSelected())){
		        	info.setSelected("0");
		        }
				// id "-1" is the "all" entry: it selects or clears every item
				if("-1".equals(info.getId())){
		        	// Each existing key takes the new state of the "all" row; no keys are added.
		        	// checkList then holds every id, "-1" included, or nothing.
		        	for(Map.Entry<Integer, Boolean> entry : isSelected.entrySet()){  
						isSelected.put(entry.getKey(), "0".equals(info.getSelected()) ? false : true);  
			        }  
		        	checkList.clear();
		        	if("1".equals(info.getSelected())){
						for(AttentionDataSymptomInfo item : list_symptom){  
				        	item.setSelected("1");
				        	checkList.add(item.getId());
				        }
		        	}else{
		        		for(AttentionDataSymptomInfo item : list_symptom){  
				        	item.setSelected("0");
				        }
		        	}
		        }else{
		        	// parseInt on the id throws for non-numeric ids. Example: with ids
		        	// "-1","2","7", all off, a tap on "7" gives map[7]=true and checkList=["7"]; a
		        	// second tap on it sets map[7]=false and empties the list.
		        	isSelected.put(Integer.parseInt(info.getId()), "0".equals(info.getSelected()) ? false : true);
		        	if("0".equals(info.getSelected())){
		        		checkList.remove(info.getId());
		        	}else{
		        		if(!checkList.contains(info.getId())){
		    				checkList.add(info.getId());
		    			}
		        	}
		        }
		        adapter.notifyDataSetChanged();
				// Called on every tap, with the shared list.
				backGetSymptom.getSymptomId(checkList);
				
			}
		});
	}
	private void initData(){
		SharedPreferences sp = getActivity().getSharedPreferences("user_info",getActivity().MODE_PRIVATE);
		// Missing keys yield null for both values.
		uid = sp.getString("uid", null);
		token = sp.getString("token", null);
		showAttention();
	}
	private void showAttention() {
		// The check keeps an already visible dialog from being shown again.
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
					// The dialog closes, and the toast appears only if the fragment still has an
					// activity.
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
								// Only a msg of "2" replaces the rows; any other reply keeps the
								// old list.
								if(jsonObject.getString("msg").equals("2")){
									String data = jsonObject.getString("data");
									JSONObject jsonObject2 = new JSONObject(data);
									// The "symptom" value is read as text and parsed, so either a
									// nested array or an encoded string is accepted.
									JSONArray array_symptom = new JSONArray(jsonObject2.getString("symptom"));
									// Both lists are cleared before the loop, so reloading never
									// duplicates entries.
									list_symptom.clear();
									checkList.clear();
									for (int i = 0; i < array_symptom.length(); i++) {
										JSONObject jo_symptom = array_symptom.getJSONObject(i);
										AttentionDataSymptomInfo symptomInfo = new AttentionDataSymptomInfo();
								 		symptomInfo.setId(jo_symptom.getString("id"));
								 		symptomInfo.setName(jo_symptom.getString("name"));
								 		symptomInfo.setSelected(jo_symptom.getString("selected"));
										list_symptom.add(symptomInfo);
										// For example, flags "0", "1" put only the second id into
										// checkList.
										if(symptomInfo.getSelected().equals("1")){
											checkList.add(symptomInfo.getId());
										}
									}
									adapter = new SymptomCheckAdapter(getActivity(), list_symptom);
									mListView.setAdapter(adapter);
									adapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Reached both after a successful parse and after a JSONException is
							// caught.
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					}
				});
	}
	
	private void initView(){
		ivRember = (ImageView) getActivity().findViewById(R.id.ivRember);
		ivRember_ca = (ImageView) getActivity().findViewById(R.id.ivRember_ca);
		mListView = (ListView) getActivity().findViewById(R.id.mListview);
		dialog = new LoadingProgressDialog(getActivity());
	}
	
	/**
	 * The implementer gets the checked symptom ids as strings.
	 */
	interface callBackGetSymptom {
        public void getSymptomId(List<String> checkL);
    }
}
