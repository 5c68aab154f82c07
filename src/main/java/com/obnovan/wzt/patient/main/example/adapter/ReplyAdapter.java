/*
 * Binds the replies to one consultation into list rows and works out, for each row, what the
 * current user may do with that reply. The visibility rules compare three ids: the current user's
 * uid, the consultation publisher's uid from detailInfo, and the uid of the adopted reply. When
 * the viewer is the publisher, the chat and question buttons create a group through RongIMManager
 * and open ConversationActivity. Otherwise chat builds the group id locally and opens the
 * conversation with input hidden, while the accept button opens an AcceptDialog. accept() sends a
 * request to makeBest; listener turns the reply into a message for mHandler, which on success
 * stores status "1" and calls onResume on ConsulationDetailActivity.instance.
 */
package com.obnovan.wzt.patient.main.example.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.getui.DBHepler;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.main.example.ConsulationDetailActivity;
import com.obnovan.wzt.patient.main.example.Doctor_Info_Activity;
import com.obnovan.wzt.patient.main.example.dialog.AcceptDialog;
import com.obnovan.wzt.patient.main.example.model.ConsultationDetailResInfo;
import com.obnovan.wzt.patient.main.example.model.ReplayInfo;
import com.obnovan.wzt.patient.main.example.model.UnCount;
import com.obnovan.wzt.patient.main.example.widget.CircleImageView;
import com.obnovan.wzt.patient.map.util.ToastUtil;
import com.obnovan.wzt.patient.newest.ConversationActivity;
import com.obnovan.wzt.patient.newest.RongIMManager;
import com.obnovan.wzt.patient.newest.model.NoticeInfo;
import com.obnovan.wzt.patient.newest.model.NoticeParam;
import com.obnovan.wzt.patient.tool.Constant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyAdapter extends BaseAdapter {
	private Activity mContext;
	private List<ReplayInfo> replayList = null;
// 当前用户的id
	private String uid = "";
		UnCount uc = new UnCount();
		List<UnCount> list = new ArrayList<>();
//	增加患者当前登录用户的token
	private String token;
	/**
	 * This is the consultation the replies belong to: getUid is its publisher, getAdopt_uid is the
	 * adopted replier and getStatus decides whether the contact layout shows.
	 */
	private ConsultationDetailResInfo detailInfo;
	/**
	 * Passed to DBHepler.checkShowPointForUser to decide whether a reply shows its message-hint
	 * dot.
	 */
	private DbUtils db;
	/**
	 * The image loader supplied by the caller; every row's avatar is displayed through it.
	 */
	BitmapUtils imageLoader;

	public ReplyAdapter(Activity context, List<ReplayInfo> list, String uid,String token,ConsultationDetailResInfo detailInfo,DbUtils db,BitmapUtils imageLoader) {
		mContext = context;
		replayList = list;
		this.uid = uid;
		this.token=token;
		this.detailInfo = detailInfo;
		this.db = db;
		this.imageLoader = imageLoader;
	}
	/**
	 * Returns the same list the adapter reads, so any change a caller makes appears after the
	 * adapter is notified.
	 */
	public List<ReplayInfo> getDataList() {
		return replayList;
	}
	@Override
	public int getCount() {
		return (replayList == null || replayList.isEmpty()) ? 0 : replayList.size();
	}

	@Override
	public Object getItem(int position) {
		return (replayList == null || replayList.isEmpty()) ? null : replayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.consulation_detail_item, null);
			holder.userHead=(CircleImageView) convertView.findViewById(R.id.consul_detail_user_img);
			holder.contactLayout=convertView.findViewById(R.id.contact_layout);
			holder.userName=(TextView) convertView.findViewById(R.id.consul_detail_username);
			holder.consulTime=(TextView) convertView.findViewById(R.id.consul_detail_time);
			holder.chat = (LinearLayout) convertView.findViewById(R.id.chat);
			holder.tvHospital=(TextView) convertView.findViewById(R.id.tvHospital);
			holder.ivMsgHint=(ImageView) convertView.findViewById(R.id.ivMsgHint);
			holder.consulContent=(TextView) convertView.findViewById(R.id.consul_detail_content);
			holder.btn_Question=(RelativeLayout) convertView.findViewById(R.id.btn_Question);
			holder.btn_Accept=(RelativeLayout) convertView.findViewById(R.id.btn_Accept);	
			holder.iv_accept = (ImageView) convertView.findViewById(R.id.consul_detail_accept_medal);
			holder.unreadCount=(TextView) convertView.findViewById(R.id.unreadCount);
			convertView.setTag(holder);			
		} else
			holder = (ViewHolder) convertView.getTag();		
		// The consultation publisher; when it equals uid, the viewer is the one who asked the
		// question, and several branches below depend on that.
		final String publishId = detailInfo.getUid();
		final ReplayInfo replayInfo = (ReplayInfo) getItem(position);
		if (replayInfo != null) {

			// The tags embed the row position, so the buttons of row 3 are tagged "Question3" and
			// "Accept3".
			holder.btn_Question.setTag("Question"+position);
			holder.btn_Accept.setTag("Accept"+position);
			
			imageLoader.display(holder.userHead, replayInfo.getThumb_avatar());
			
			// The adopted reply shows the medal and hides contact options. Otherwise, contact
			// options appear only when status is "2" and the viewer is the publisher. Every branch
			// sets both views because recycled rows keep their previous visibility.
			if(replayInfo.getUid().equals(detailInfo.getAdopt_uid())){
				holder.iv_accept.setVisibility(View.VISIBLE);
				holder.contactLayout.setVisibility(View.GONE);
			}else if("2".equals(detailInfo.getStatus())&&publishId.equals(uid)){
				holder.iv_accept.setVisibility(View.GONE);	
				holder.contactLayout.setVisibility(View.VISIBLE);
			}else{
				holder.iv_accept.setVisibility(View.GONE);
				holder.contactLayout.setVisibility(View.GONE);
			}			

			// The viewer cannot start a chat with their own reply, so the chat control is hidden
			// on it.
			if (replayInfo.getUid().equals(uid))
				holder.chat.setVisibility(View.GONE);
			else
				holder.chat.setVisibility(View.VISIBLE);
			
			// A null real name shows a fixed placeholder text instead.
			if(null!=replayInfo.getReal_name())
				holder.userName.setText(replayInfo.getReal_name());
			else
				holder.userName.setText("(该医生未填写姓名)");
			
			holder.consulContent.setText(replayInfo.getMessage());
			if (replayInfo.getHospital() != null) {
				// Hospital names longer than 10 characters are cut to their first 10 characters
				// plus "...", so a 12-character name ends up 13 characters long.
				if (replayInfo.getHospital().length() > 10) {
					String s = replayInfo.getHospital().substring(0, 10) + "...";
					holder.tvHospital.setText(s);
				} else {
					holder.tvHospital.setText(replayInfo.getHospital());
				}
			} else
				holder.tvHospital.setText("");
			
			String time = replayInfo.getAdd_time();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 时间格式化
			// add_time is read as Unix seconds and multiplied by 1000L, so the product is a long
			// in milliseconds; "1500000000" becomes 1500000000000 ms. A null or non-numeric value
			// throws, and the date is formatted in the device's default time zone.
			String date = sdf.format(new Date(Integer.valueOf(time) * 1000L));
			holder.consulTime.setText(date);
			// The unread-hint dot is only considered for the publisher; DBHepler is queried with
			// the reply's info id, the doctor's uid and type 2.
			if (publishId.equals(uid)) {
				if (DBHepler.checkShowPointForUser(replayInfo.getInfo_id(), replayInfo.getUid(), 2, db)) {
					Log.e("adapter", "医生："+replayInfo.getUid());
					holder.ivMsgHint.setVisibility(View.VISIBLE);
				} else
					holder.ivMsgHint.setVisibility(View.GONE);
			} else
				holder.ivMsgHint.setVisibility(View.GONE);
			
			// Tapping the avatar opens the doctor's profile, passing the replier's uid and avatar
			// URL as extras.
			holder.userHead.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {				
					Intent intent = new Intent(mContext,Doctor_Info_Activity.class);
					intent.putExtra("doctor_id", replayInfo.getUid());
					intent.putExtra("doctor_head_url", replayInfo.getThumb_avatar());
					mContext.startActivity(intent);
				}
			});
			holder.btn_Question.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {					
					// Only the publisher can ask a follow-up question; for anyone else the tap
					// does nothing.
					if(publishId.equals(uid)){
							// Passes the consultation id in both id positions together with the
							// doctor's uid. On success it opens a cate "2" conversation whose
							// NoticeParam names this doctor and the current user as patient; on
							// failure it shows a toast.
							RongIMManager.get().createGroup(mContext, detailInfo.getId(), detailInfo.getId(), replayInfo.getUid(), new RongIMManager.OnCreateGroupListener() {							
							@Override
							public void onSuccess(String groupId,String isFirstAnswer) {
								Intent intent1 = new Intent(mContext, ConversationActivity.class);
								NoticeInfo entry = new NoticeInfo();
								entry.cate = "2";
								entry.senderName = replayInfo.getReal_name();
								NoticeParam p = new NoticeParam();
								p.groupId = groupId;
								p.doctorId = replayInfo.getUid();
								p.patientId = uid;
								p.info_id = detailInfo.getId();
								p.id=detailInfo.getId();
								entry.param = p;
								intent1.putExtra("conversation", entry);
								mContext.startActivity(intent1);
							}
							@Override
							public void onFailed() {
								ToastUtil.showShort(mContext, "追问失败,请稍后再试!");
							}
						});
											
					}
				}
			});
			holder.chat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						// With no logged-in uid, a tap on chat does nothing.
						if (!TextUtils.isEmpty(uid)) {	
							if (publishId.equals(uid)) {
								RongIMManager.get().createGroup(mContext, detailInfo.getId(), detailInfo.getId(), replayInfo.getUid(), new RongIMManager.OnCreateGroupListener() {								
									@Override
									public void onSuccess(String groupId,String isFirstAnswer) {
										Intent intent1 = new Intent(mContext, ConversationActivity.class);
										NoticeInfo entry = new NoticeInfo();
										entry.cate = "2";
										entry.senderName = replayInfo.getReal_name();
										NoticeParam p = new NoticeParam();
										p.groupId = groupId;
										p.doctorId = replayInfo.getUid();
										p.patientId = uid;
										p.info_id = detailInfo.getId();
										p.id=detailInfo.getId();
										entry.param = p;
										intent1.putExtra("conversation", entry);
										mContext.startActivity(intent1);
									}

									@Override
									public void onFailed() {
										ToastUtil.showShort(mContext, "服务器异常,请稍后再试!");
									}
								});
								
								
							} else {
								// A viewer who is not the publisher gets a group id built as
								// consultationId_publisherUid_doctorUid, for example "12_34_56".
								// The patient is the publisher, not the viewer, and showInput is
								// false, so the conversation opens without an input field.
								String groupId = detailInfo.getId() + "_" + detailInfo.getUid() + "_"
										+ replayInfo.getUid();
								Intent intent1 = new Intent(mContext, ConversationActivity.class);
								NoticeInfo entry = new NoticeInfo();
								entry.cate = "2";
								entry.senderName = replayInfo.getReal_name();
								NoticeParam p = new NoticeParam();
								p.groupId = groupId;
								p.doctorId = replayInfo.getUid();
								p.patientId = detailInfo.getUid();
								p.info_id = detailInfo.getId();
								p.id=detailInfo.getId();
								entry.param = p;
								intent1.putExtra("conversation", entry);
								intent1.putExtra("showInput", false);
								mContext.startActivity(intent1);
							}
						}
				}
			});
			
			holder.btn_Accept.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {				
					// AcceptDialog receives the reply's info id, the replier's uid, the current
					// uid, the token, the reply id and this flag "1".
					String fl="1";
					AcceptDialog ad = new AcceptDialog(mContext,replayInfo.getInfo_id(),
							replayInfo.getUid(),uid,token,replayInfo.getId(),fl);
					// The window background is made transparent before show so that only the
					// dialog's own layout is drawn.
					ad.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					ad.show();
				}
			});
			
			// Both 0 and -1 hide the badge; any other value is shown as its decimal text.
			int unreadCount=replayInfo.getUnreadCount();
			if(unreadCount==0||unreadCount==-1)
				holder.unreadCount.setVisibility(View.GONE);
			else{
				holder.unreadCount.setVisibility(View.VISIBLE);
				holder.unreadCount.setText(unreadCount+"");
			}
		}
		return convertView;
	}

	/**
	 * Holds the row views found once at inflation so that recycled rows can be rebound without
	 * searching again.
	 */
	static class ViewHolder {
		CircleImageView userHead;
		View contactLayout;
		LinearLayout chat;
		RelativeLayout btn_Question;
		ImageView ivDefaultPic;
		ImageView ivMsgHint;
		RelativeLayout btn_Accept; 
		ImageView iv_accept;
		TextView unreadCount;
		TextView userName;
		TextView tvTag;
		TextView tvAge;
		TextView tvTime;
		TextView tvContent;
		TextView tvAnwser;
		TextView tvHospital;
		TextView tvSex;
		TextView tvSymptom;
		TextView consulTime;
		TextView consulContent;
		LinearLayout layout_pic;		
		TextView tvBrowerCount;
	}
	/**
	 * A server msg of "2" counts as success. Any other msg shows the failure toast. A null result
	 * or unparsable JSON also shows the failure toast.
	 */
	BasicTaskListeren listener = new BasicTaskListeren() {		
		@Override
		public void serverResult(String result, String state) {
			if (result != null) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getString("msg").equals("2")) {
						mHandler.sendEmptyMessage(1);
					} else {
						mHandler.sendEmptyMessage(2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
				}
			} else {
				mHandler.sendEmptyMessage(2);
			}
		}
	};
	/**
	 * Created without an explicit Looper, so it runs on the thread that built the adapter;
	 * listener's codes 1 (success) and 2 (failure) are handled here.
	 */
	@SuppressLint("HandlerLeak") Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Writes status "1" to the "user_info" preferences with a synchronous commit, then
				// calls onResume on the static detail activity instance so it reloads.
				SharedPreferences sharedPreferences = mContext.getSharedPreferences("user_info",Activity.MODE_PRIVATE);
		        SharedPreferences.Editor editor = sharedPreferences.edit();
		        editor.putString("status", "1");
		        editor.commit();		       
				ConsulationDetailActivity.instance.onResume();	
				break;
			case 2:
				Toast.makeText(mContext, "采纳失败，请重试！", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Sends token, uid, the reply id, info_id and mesUid to /ConsultationMessage/makeBest with the
	 * task tag "accept"; the server's answer goes to listener.
	 */
	protected void accept(String infoId,String mesUid,String id) {
		String url = Constant.url + "/ConsultationMessage/makeBest";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();		
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("info_id", infoId));
		params.add(new BasicNameValuePair("mesUid", mesUid));
		BasicAsyncTask asyTask = new BasicAsyncTask(mContext, url,
				params, listener, "accept");
		asyTask.execute(new String[0]);
	}
}
