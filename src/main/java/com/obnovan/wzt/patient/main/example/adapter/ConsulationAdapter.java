/*
 * Lists consultation questions, showing for each its time, content, department, symptom, view
 * count and a status icon. setConsulationSet merges new items into an insertion-ordered set, which
 * drops duplicates, and rebuilds the list that getCount, getItem and getView read from. getView
 * also queries the DbUtils database: a ReadConsulationInfo record for the item's id greys its
 * content text. DBHepler.checkListShowPoint decides whether the tvCount marker is shown on the
 * current user's own answered questions.
 */
package com.obnovan.wzt.patient.main.example.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.getui.DBHepler;
import com.obnovan.wzt.patient.main.example.model.ConsulationInfo;
import com.obnovan.wzt.patient.main.example.model.ReadConsulationInfo;
import com.obnovan.wzt.patient.tool.DateUtil;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import m.framework.utils.Utils;

public class ConsulationAdapter extends BaseAdapter {
	/**
	 * Accumulates every item passed to setConsulationSet until clearData; duplicates are judged by
	 * ConsulationInfo's equals and hashCode, and the first insertion order is kept.
	 */
	private Set<ConsulationInfo> consulationSet = new LinkedHashSet<ConsulationInfo>();
	private CopyOnWriteArrayList<ConsulationInfo> consulationList = new CopyOnWriteArrayList<ConsulationInfo>();
	private DbUtils db;
	private String uid;
	private Context mContext;
	public ConsulationAdapter(Context mContext,DbUtils db) {
		this.mContext = mContext;
		this.db = db;
	}

	/**
	 * uid is stored even when the list is null or empty. Otherwise the list is replaced by a fresh
	 * copy of the whole set, so a reference obtained earlier from getConsulationList no longer
	 * sees later items.
	 */
	public void setConsulationSet(List<ConsulationInfo> consulationSet,String uid) {
		this.uid = uid;
		if(consulationSet!=null&&!consulationSet.isEmpty()){
			this.consulationSet.addAll(consulationSet);
			this.consulationList = new CopyOnWriteArrayList<ConsulationInfo>(this.consulationSet);
		}
	}
	
	public CopyOnWriteArrayList<ConsulationInfo> getConsulationList() {
		return consulationList;
	}
	/**
	 * Both collections must be emptied; clearing only the list would let the set refill it with
	 * old items on the next setConsulationSet.
	 */
	public void clearData(){
		if(!consulationSet.isEmpty()){
			consulationSet.clear();
		}
		if(!consulationList.isEmpty()){
			consulationList.clear();
		}
	}
	@Override
	public int getCount() {
		return (!consulationList.isEmpty()&&consulationList.size()>0)?consulationList.size():0 ;
	}

	@Override
	public Object getItem(int position) {
		return (!consulationList.isEmpty()&&consulationList.size()>0)?consulationList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();// 缓存标签
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.consulation_list_item,null);
			holder.consulTitle = (TextView) convertView.findViewById(R.id.consul_item_title);
			holder.consulContent = (TextView) convertView.findViewById(R.id.consul_item_content);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
			holder.consulSymptom = (TextView) convertView.findViewById(R.id.consul_item_symptom);
			holder.consulTag = (TextView) convertView.findViewById(R.id.consul_item_tag);
			holder.browerCount = (TextView) convertView.findViewById(R.id.consul_item_browerCount);
			holder.iv_resolved = (ImageView) convertView.findViewById(R.id.iv_resolved);
			holder.iv_to_answer = (ImageView) convertView.findViewById(R.id.iv_to_answer);
			holder.iv_to_answered = (ImageView) convertView.findViewById(R.id.iv_to_answered);
			convertView.setTag(holder);
		}
		final ConsulationInfo consulationInfo = (ConsulationInfo) getItem(position);

		if(consulationInfo!=null){
			try {
				 // A row counts as read when a ReadConsulationInfo record exists under the same
				 // id; on DbException the text keeps whatever colour the recycled row had.
				 ReadConsulationInfo cInfo = db.findById(ReadConsulationInfo.class,consulationInfo.getId());
				 if (cInfo!=null) {
					holder.consulContent.setTextColor(Color.parseColor("#808080"));
				 }else{
					holder.consulContent.setTextColor(Color.parseColor("#515151"));
				 }
			} catch (DbException e) {
				e.printStackTrace();
			}
			holder.consulContent.setTag(consulationInfo.getId());
			holder.consulContent.setText(consulationInfo.getContent());
			//标题，发布时间
			if(consulationInfo.getTime() != null){
				// The time string holds seconds, multiplied by 1000 for Date, e.g. 1500000000
				// becomes 1500000000000 ms; a non-numeric value throws NumberFormatException.
				String public_time = DateUtil.format(new Date(Long.parseLong(consulationInfo.getTime()) *1000));
				holder.consulTitle.setText(public_time);
			}
			holder.consulTag.setText("科室: "+consulationInfo.getMajName());
			// A null, empty or literal "null" symptom is shown as 未知.
			holder.consulSymptom.setText("症状: "+(Utils.isNullOrEmpty(consulationInfo.getSymptom())||"null".equals(consulationInfo.getSymptom()) ? "未知":consulationInfo.getSymptom()));
			holder.browerCount.setText("浏览: "+consulationInfo.getBrowseCount());

            String count = consulationInfo.getCount();
			// Status and count must not be null. Status 1 with a non-zero count shows the resolved
			// icon; a count of 0 shows the awaiting-reply icon whatever the status; anything else
			// shows the answered icon.
			if (consulationInfo.getStatus().equals("1")&&!count.equals("0")) {//已解决问题
				holder.iv_to_answer.setVisibility(View.GONE);
				holder.iv_resolved.setVisibility(View.VISIBLE);
				holder.iv_to_answered.setVisibility(View.GONE);
				holder.tvCount.setVisibility(View.GONE);

            }else if (count.equals("0")) {//待回复
				holder.iv_to_answer.setVisibility(View.VISIBLE);
				holder.iv_resolved.setVisibility(View.GONE);
				holder.iv_to_answered.setVisibility(View.GONE);
				holder.tvCount.setVisibility(View.GONE);
			}else{//已回复
				holder.iv_to_answer.setVisibility(View.GONE);
				holder.iv_resolved.setVisibility(View.GONE);
				holder.iv_to_answered.setVisibility(View.VISIBLE);
				// The tvCount marker appears only on the current user's own questions and only
				// when checkListShowPoint returns true for this id with argument 2; with a null
				// publisher uid its visibility is left unchanged.
				if(consulationInfo.getPublish_uid() != null){
					if(consulationInfo.getPublish_uid().equals(uid)){
						if(DBHepler.checkListShowPoint(consulationInfo.getId(), 2, db)){
							holder.tvCount.setVisibility(View.VISIBLE);
						}else{
							holder.tvCount.setVisibility(View.GONE);
						}
					}else{
						holder.tvCount.setVisibility(View.GONE);
					}
				}
			}
		}
		return convertView;
	}
	static class ViewHolder {
		public TextView consulTitle;
		public TextView consulContent;
		public TextView consulTag;
		public TextView consulSymptom;
		public TextView tvCount;
		public TextView browerCount;
		public ImageView iv_resolved;
		public ImageView iv_to_answer;
		public ImageView iv_to_answered;
	}
}
