/*
 * Shows community topics in a paged pull-to-refresh list filled from server JSON, and lets the
 * user like a topic or reply to it from a bottom reply bar. List and like requests go through
 * sendRequest, which saves its tag in currentTag. onGetResult branches on that same field, so it
 * acts on the kind of the latest request sent. Refresh results replace the list when the server
 * reports page 1 and are appended otherwise. A successful like or reply raises the counter both in
 * the row's TextView and in the item model, with no reload. The uid, token and mHandler used here
 * are inherited fields.
 */
package com.obnovan.wzt.patient.main.me;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.patient.Logg;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;
import com.obnovan.wzt.patient.custom.view.listview.XListView;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.http.NetWorkTask;
import com.obnovan.wzt.patient.http.bean.Params;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.me.adapter.CommunityListAdapter;
import com.obnovan.wzt.patient.main.me.introduce.SpeechActivity;
import com.obnovan.wzt.patient.main.me.model.CommunityResInfo;
import com.obnovan.wzt.patient.main.me.model.CommunityResInfo.CommunityListInfo.CommunityListItemInfo;
import com.obnovan.wzt.patient.main.me.model.PraiseResInfo;
import com.obnovan.wzt.patient.map.util.ToastUtil;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区列表
 *
 */
public class CommunityListActivity extends BaseActivity {
	private HeadNavigation head_navigation;
	private CustomEditText community_reply_et;
	private TextView community_reply_tv;
	private RelativeLayout community_reply_rl;
	protected String message;
	protected Intent intent;
	private XListView mListView;
	private CommunityListAdapter adapter;
	
	/**
	 * The same list object is passed to the adapter, so changes here must be followed by
	 * notifyDataSetChanged to show on screen.
	 */
	private List<CommunityListItemInfo> themes = new ArrayList<CommunityListItemInfo>();
	//记录当前页数
	private int currentPage;
	//最后一页
	private String lastPage;
	//记录当前列表中点击评论的ITEM
	private int currentPosition;
	//记录当前列表中点赞的ITEM
	private int praisePosition;
	
	private TextView comment_tv;
	private TextView praise_tv;
	/**
	 * These tags choose the endpoint in sendRequest and the parser in onGetResult.
	 */
	public final String REFLASH_TAG = "reflash";
	public final String COMMENT_TAG = "comment";
	public final String PRAISE_TAG = "praise";
	private String currentTag;
	//记录网络返回的结果对象
	private CommunityResInfo resInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community);
		initView();
		listeren();
		sendRequest(REFLASH_TAG, 1);
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		super.onRefresh(); 
		// The page counter is reset to 1 and the refresh indicator is stopped at once, before the
		// result arrives.
		currentPage = 1;
		sendRequest(REFLASH_TAG, currentPage);
		mListView.setRefreshTime(new Date());
		mListView.stopRefresh(); 
	}

	/**
	 * 上拉加载
	 */
	@Override 
	public void onLoadMore() {
		super.onLoadMore(); 
		// A lastPage of "0" means more pages exist. For example, with currentPage 2, page 3 is
		// requested. The indicators are stopped after 1000 ms whichever branch runs.
		if("0".equals(lastPage)){
			mListView.setRefreshTime(new Date());
			currentPage += 1;
			sendRequest(REFLASH_TAG, currentPage);
		}else{
			Toast.makeText(this, "已是最新内容", Toast.LENGTH_SHORT).show();
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mListView.stopLoadMore();
				mListView.stopRefresh(); 
			}
		}, 1000);
	}


	private void initView(){
		head_navigation = (HeadNavigation) findViewById(R.id.community_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("产品社区");
		head_navigation.setRightImageResource(R.drawable.edit);
		
		community_reply_rl = (RelativeLayout) findViewById(R.id.community_reply_rl);
		community_reply_et = (CustomEditText) findViewById(R.id.community_reply_et);
		community_reply_tv = (TextView) findViewById(R.id.community_reply_tv);

		mListView = (XListView) findViewById(R.id.community_listview);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		
		adapter = new CommunityListAdapter(themes,this);
		adapter.setListener(new CommunityListAdapter.OnCommentAndPraiseClickListener() {
			//点击评论
			@Override
			public void OnCommentClick(TextView tv,int position) {
				currentPosition = position;
				comment_tv = tv;
				community_reply_rl.setVisibility(View.VISIBLE);
			}
			//点击赞
			@Override
			public void OnPraiseClick(TextView tv,int position) {
				praisePosition = position;
				praise_tv = tv;
				// The page argument is ignored for likes; the topic comes from praisePosition.
				sendRequest(PRAISE_TAG, 0);
			}
		});
		mListView.setAdapter(adapter);
	}

	private void listeren() {
		//返回监听
		head_navigation.getBack().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//写话题监听
		head_navigation.getRightIv().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				intent = new Intent(CommunityListActivity.this, SpeechActivity.class);
				startActivity(intent);
			}
		});
		//回复点击
		community_reply_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(community_reply_et.getWindowToken(), 0); 
				
				message = community_reply_et.getText().toString().trim();
				// The reply targets the topic last tapped for comment, with pid "0". The check
				// reads themes at currentPosition, so that index must still exist in the list.
				if (themes.get(currentPosition).getPk_ct() != null && message != null && message.length() > 0){
					String url = Constant.url + "/Comment/Comment";
					SharedPreferences sharedPreferences = getSharedPreferences(
							"user_info", Context.MODE_PRIVATE);
					String token = sharedPreferences.getString("token", null);
					String uid = sharedPreferences.getString("uid", null);
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("content", message));
					params.add(new BasicNameValuePair("token", token));
					params.add(new BasicNameValuePair("uid", uid));
					params.add(new BasicNameValuePair("tid", themes.get(currentPosition).getPk_ct()));
					params.add(new BasicNameValuePair("pid", "0"));
					new BasicAsyncTask(CommunityListActivity.this, url, params,
							new BasicTaskListeren()
							{
								@Override
								public void serverResult(String result,
										String type)
								{
									try
									{
										JSONObject jsonObject = new JSONObject(
												result);
										String msg = jsonObject
												.getString("msg");
										if (msg.equals("2"))
										{
											Toast.makeText(CommunityListActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
											community_reply_et.setText("");
											community_reply_rl.setVisibility(View.GONE);
											// The reply count is kept as a string. It is parsed,
											// raised by one ("5" becomes "6") and written to both
											// the TextView and the model.
											int num = Integer.parseInt(themes.get(currentPosition).getCt_reply_num());
											num = num + 1;
											comment_tv.setText(num + "");
											themes.get(currentPosition).setCt_reply_num(num + "");
										} else
										{
											Toast.makeText(CommunityListActivity.this, "回复失败请重试", Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e)
									{
										e.printStackTrace();
										Toast.makeText(CommunityListActivity.this, "回复失败请重试", Toast.LENGTH_SHORT).show();
									}
								}
							}, "comment").execute();
				} else
				{
					Toast.makeText(CommunityListActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(resInfo != null){
					// Click positions are one ahead of themes indexes, so position 1 maps to the
					// first topic. Nothing opens until a list response has been parsed into
					// resInfo.
					CommunityListItemInfo info = themes.get(position - 1);
					Intent intent = new Intent(CommunityListActivity.this,CommentDetailActivity.class);
					intent.putExtra("info", info);
					intent.putExtra("host", resInfo.getData().getHost());
					startActivity(intent);
				}
				
			}
		});
	}
	
	public void sendRequest(final String tag,int page){
		currentTag = tag;
		Map<String, String> requestParams = new HashMap<String, String>();
		Params params = new Params();
		String url ="";
		// Without a uid, url stays empty and the request is still sent with empty parameters.
		if(uid!=null){
			requestParams.put("uid", uid);
			requestParams.put("token", token);
			if(REFLASH_TAG.equals(currentTag)){
				requestParams.put("page", page + "");
				url = Constant.url+"/Community/index";
			}else if(PRAISE_TAG.equals(currentTag)){
				// The liked topic is identified by its pk_ct, or by "" when the entry is null.
				requestParams.put("tid", themes.get(praisePosition) !=null?themes.get(praisePosition).getPk_ct():"");
				url = Constant.url+"/praise/add";
			}else if(COMMENT_TAG.equals(currentTag)){

			}
		}
		
		// Setting listener to this routes the response back to onGetResult, with a progress
		// indicator shown meanwhile.
		params.isShowProgress = true;
		params.listener = this;
		params.url = url;
		params.params = requestParams;
		Logg.d("requestParams(): " + requestParams.toString());
		new NetWorkTask().executeProxy(params);

	}
	
	@Override
	public void onGetResult(Object result, int iError) {
		super.onGetResult(result, iError);
		if(REFLASH_TAG.equals(currentTag)){
			resInfo = DataHelper.getInstance().parserJsonToObj(result, CommunityResInfo.class);
			if(resInfo != null && Constant.SUCCESS.equals(resInfo.getMsg())){
				// The page number is taken from the server's reply rather than from the one
				// requested, so a page-1 reply always clears the old rows first.
				currentPage = Integer.parseInt(resInfo.getData().getCurrentPage()) ;
				lastPage = resInfo.getData().getLastPage() ;
				List<CommunityListItemInfo> infos = resInfo.getData().getThemes();
				adapter.setHost(resInfo.getData().getHost());
				if(currentPage == 1){
					themes.clear();
				}
				themes.addAll(infos);
				adapter.notifyDataSetChanged();
			}
		}else if(PRAISE_TAG.equals(currentTag)){
			PraiseResInfo res = DataHelper.getInstance().parserJsonToObj(result, PraiseResInfo.class);
			if(res != null){
				if(Constant.SUCCESS.equals(res.getMsg())){
					// The like count is raised by one in both the row's TextView and the model.
					// Example: "3" becomes "4".
					int num = Integer.parseInt(themes.get(praisePosition).getCt_praise_num());
					num = num + 1;
					praise_tv.setText(num + "");
					themes.get(praisePosition).setCt_praise_num(num + "");
				}else if("40301".equals(res.getMsg())){
					ToastUtil.show(this, "已赞过该主题");
				}else if("40303".equals(res.getMsg())){
					ToastUtil.show(this, "用户不能对自己的主题点赞");
				}
				
			}
		}
	}
	
}
