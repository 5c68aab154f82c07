/*
 * Shows one doctor's profile, schedule of visiting days and latest review, and leads to the slot
 * screen for a chosen day. onCreate builds a ListView header from the DoctorListInfo passed in the
 * Intent and fills the fixed profile fields from it. onResume then requests the visitDoctorDetail
 * endpoint, and onGetResult writes the score, skill text, fee, visit count, sorted schedule days
 * and latest appraisal into the header and the list. Tapping a day row sends that day, its week
 * label, its vpId, the fee and the doctor record to VisitDetailActivity; the fee is only known
 * once a reply has set visitAmount.
 */
package com.obnovan.wzt.patient.newest;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnovan.wzt.patient.Logg;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.http.NetWorkTask;
import com.obnovan.wzt.patient.http.bean.Params;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.example.DoctorAvgActivity;
import com.obnovan.wzt.patient.main.example.Doctor_Info_Activity;
import com.obnovan.wzt.patient.newest.adapter.VisitDetailAdapter;
import com.obnovan.wzt.patient.newest.model.DoctorListInfo;
import com.obnovan.wzt.patient.newest.model.VisitDetail;
import com.obnovan.wzt.patient.newest.model.VisitDetailResInfo;
import com.obnovan.wzt.patient.tool.AsyncImageLoader;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisitDoctorDetailActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView navi_back;
	private TextView navi_title;

	private ListView mListView;
	private TextView tvVisitedCount, tvSatisfaction, tvName_Doctor, tvHospital,
			tvMajor, tvTechnical, tvSkill, tvCommentCount, tvName_Comment,
			tvDate_Comment, tvCommentContent, tvVisitAmount;
	private ImageView ivHead_Doctor, ivHead_Comment, ivSatisfaction;
	private RatingBar rbCommentCount;
	private VisitDetailAdapter visitDetailAdapter;
	/**
	 * Backing list for VisitDetailAdapter; onGetResult replaces its contents and onItemClick reads
	 * it, offset by one for the header row.
	 */
	private List<VisitDetail> list = new ArrayList<VisitDetail>();

	private Intent intent;
	/**
	 * Set from the server reply, not from the Intent, so it is null until the first successful
	 * reply.
	 */
	String visitAmount;
	private RelativeLayout rlAppraiseInfo;

	DoctorListInfo doctorInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.visit_doctor_detail);
		
		initView();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Calling this from onResume refreshes the header and schedule each time the screen comes
		// back to the foreground.
		getDoctorDetail();
	}

	@SuppressWarnings("deprecation")
	private void initView() {

		// getDoctorDetail reads doctorInfo and runs later in onResume, so it depends on this
		// assignment made during onCreate.
		doctorInfo = (DoctorListInfo) getIntent().getSerializableExtra(
				"doctorInfo");

		navi_title = (TextView) findViewById(R.id.navi_title);
		navi_back = (ImageView) findViewById(R.id.navi_back);
		navi_back.setImageResource(R.drawable.back);
		if (doctorInfo != null) {
			navi_title.setText(doctorInfo.getReal_name());
		}
		mListView = (ListView) findViewById(R.id.detail_listview);

		
		
		// The doctor profile, counts and latest-comment block all live in one header view; the
		// fields below are looked up inside it, not in the activity layout.
		View convertView = LayoutInflater.from(this).inflate(
				R.layout.visit_doctor_detail_head, null);
		tvVisitedCount = (TextView)convertView.findViewById(R.id.tvVisitedCount);
		tvSatisfaction = (TextView)convertView.findViewById(R.id.tvSatisfaction);
		ivSatisfaction = (ImageView)convertView.findViewById(R.id.ivSatisfaction);
		ivHead_Doctor =  (ImageView)convertView.findViewById(R.id.ivHead_Doctor);
		tvName_Doctor = (TextView)convertView.findViewById(R.id.tvName_Doctor);
		tvHospital =  (TextView)convertView.findViewById(R.id.tvHospital);
		tvMajor = (TextView)convertView.findViewById(R.id.tvMajor);
		tvTechnical =  (TextView)convertView.findViewById(R.id.tvTechnical);
		tvSkill = (TextView)convertView.findViewById(R.id.tvSkill);
		tvCommentCount = (TextView)convertView.findViewById(R.id.tvCommentCount);
		ivHead_Comment = (ImageView)convertView.findViewById(R.id.ivHead_Comment);
		tvName_Comment = (TextView)convertView.findViewById(R.id.tvName_Comment);
		tvDate_Comment = (TextView)convertView.findViewById(R.id.tvDate);
		rbCommentCount =  (RatingBar)convertView.findViewById(R.id.rbCommentCount);
		tvCommentContent = (TextView)convertView.findViewById(R.id.tvCommentContent);
		tvVisitAmount = (TextView)convertView.findViewById(R.id.tvVisitAmount);
		rlAppraiseInfo = (RelativeLayout)convertView.findViewById(R.id.ly_2);
		// Added before setAdapter, which ListView requires on older Android versions; it shifts
		// every schedule row down by one position.
		mListView.addHeaderView(convertView);
		
		
		
		// An empty avatar skips loading and leaves the layout's default image; the callback body
		// is empty.
		if (!TextUtils.isEmpty(doctorInfo.getAvatar())) {
			AsyncImageLoader.getInstance().toround_loadDrawablePool(
					doctorInfo.getAvatar(), ivHead_Doctor,
					new AsyncImageLoader.ImageCallback1() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl, ImageView view) {
						}
					});
		}
		tvName_Doctor.setText(doctorInfo.getReal_name());
		tvMajor.setText(doctorInfo.getMajor());
		tvTechnical.setText(doctorInfo.getTitle());
		tvHospital.setText(doctorInfo.getHospital());

		// The adapter is given the list that onGetResult later refills before calling
		// notifyDataSetChanged.
		visitDetailAdapter = new VisitDetailAdapter(this, list);
		mListView.setAdapter(visitDetailAdapter);
	}

	private void getDoctorDetail() {
		Map<String, String> requestParams = new HashMap<String, String>();
		// uid and token come from BaseActivity and are sent only when uid is set; doctorId is sent
		// in every case.
		if (uid != null) {
			requestParams.put("uid", uid);
			requestParams.put("token", token);
		}
		requestParams.put("doctorId", doctorInfo.getDoctor_id());
		String url = Constant.url + "/VisitPatient/visitDoctorDetail";
		Params params = new Params();
		// The request shows a progress indicator and registers this activity as listener;
		// onGetResult below handles the reply text.
		params.isShowProgress = true;
		params.listener = this;
		params.url = url;
		params.params = requestParams;
		new NetWorkTask().executeProxy(params);
	}

	@Override
	public void onGetResult(Object result, int iError) {
		super.onGetResult(result, iError);
		Logg.i("onGetResult: " + result);
		// A null result or unparsable JSON leaves every view as it was.
		if (result != null) {
			VisitDetailResInfo resInfo = DataHelper.getInstance()
					.parserJsonToObj(result, VisitDetailResInfo.class);
			if (resInfo == null) {
				return;
			}

			// Only the message "2" is treated as a usable reply here; any other message updates
			// nothing.
			if ("2".equals(resInfo.getMsg())) {
				//获取评分
				String score = resInfo.getData().getScore();
				tvSatisfaction.setText("满意度:"+score);
				// A non-empty score must parse as a number. For example, "4.0" shows the high icon
				// and "3.9" the low one. An empty or missing score shows the low one.
				if (!TextUtils.isEmpty(score) && Double.parseDouble(score)>=4) {
					ivSatisfaction.setImageResource(R.drawable.gao);
				}else {
					ivSatisfaction.setImageResource(R.drawable.di);
				}
				
				String skill = resInfo.getData().getSkill();
				//经验
				if (skill!=null && !skill.equals("")) {
					// Skill text longer than 40 characters gets exactly two lines, so a
					// 41-character string is shown in two lines; 40 or fewer keep the view's line
					// setting, which stays at two once set.
					if (skill.length()>40) {
						tvSkill.setText(skill);
						tvSkill.setLines(2);
					}else {
						tvSkill.setText(skill);
					}
				}else {
					tvSkill.setText("无");
				}
				
				List<VisitDetail> visitDetail = resInfo.getData().getVisit()
						.getVisitDetail();
				// With no schedule in the reply the previous rows stay on screen.
				if (visitDetail != null) {
					list.clear();
					// 按照日期排序
					Collections.sort(visitDetail, new Comparator<VisitDetail>() {
						@Override
						public int compare(VisitDetail lhs, VisitDetail rhs) {
							return lhs.getDay().compareTo(rhs.getDay());
						}
					});

					list.addAll(visitDetail);
					visitDetailAdapter.notifyDataSetChanged();
				}
				// Kept for onItemClick, which forwards it to VisitDetailActivity as the fee.
				visitAmount = resInfo.getData().getVisit().getVisitAmount();
				String visitedCount = resInfo.getData().getVisit()
						.getVisitedCount();
				tvVisitedCount.setText("已预约"+visitedCount+"人次");
				tvVisitAmount.setText("诊金:"+visitAmount+"元");
				
				VisitDetailResInfo.VisitDetailDate.Appraise appraise = resInfo.getData()
						.getAppraise();
				// With no appraise object the comment block keeps its previous visibility and
				// contents.
				if (appraise != null) {
					String count = appraise.getCount();// 总共多少评论
					if (appraise.getLatestAppraise() != null) {
						rlAppraiseInfo.setVisibility(View.VISIBLE);
					}else {
						rlAppraiseInfo.setVisibility(View.GONE);
						// Hiding the block and returning skips the rating, count, text and avatar
						// updates, which read from the latest appraisal.
						return;
					}
					
					
					String grade = appraise.getLatestAppraise().getGrade();// 最新一条评论的等级
					String content = appraise.getLatestAppraise().getContent();// 最新一条评论的内容
					String date = appraise.getLatestAppraise().getDate();// 最新一条评论的日期
					String avatar = appraise.getLatestAppraise().getAvatar();// 最新一条评论的头像
					String realname = appraise.getLatestAppraise().getRealname();// 最新一条评论的姓名
					//给视图设置数据
					if (!TextUtils.isEmpty(grade)) {
						float rating = Float.parseFloat(grade);
						rbCommentCount.setRating(rating);
					}
					// count is the total number of comments, shown beside the single latest one.
					tvCommentCount.setText("评论  ("+count+")");
					tvCommentContent.setText(content);
					tvName_Comment.setText(realname);
					tvDate_Comment.setText(date);
					
					AsyncImageLoader.getInstance().toround_loadDrawablePool(
							avatar, ivHead_Comment, new AsyncImageLoader.ImageCallback1() {
								
								@Override
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl, ImageView view) {
									
								}
							});
				}
			}
		}
	}

	private void initEvent() {
		navi_back.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_back:
			finish();
			break;
		// head_ly opens the full doctor profile, passing the doctor id and avatar URL.
		case R.id.head_ly:
			intent = new Intent(VisitDoctorDetailActivity.this,
					Doctor_Info_Activity.class);
			intent.putExtra("doctor_id", doctorInfo.getDoctor_id());
			intent.putExtra("doctor_head_url", doctorInfo.getAvatar());
			startActivity(intent);
			break;
		case R.id.ly_2:
			// 转到查看所有评论界面
			intent = new Intent(VisitDoctorDetailActivity.this,
					DoctorAvgActivity.class);
			intent.putExtra("doctorId", doctorInfo.getDoctor_id());
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Taps on the header, or while the schedule is empty, do nothing; a tap at position 3
		// reads list index 2.
		if (list.size() > 0) {
			if (position > 0) {
				// the list header occupies position 0
				int postion = position - 1;
				intent = new Intent(VisitDoctorDetailActivity.this,
						VisitDetailActivity.class);
				intent.putExtra("day", list.get(postion).getDay());
				intent.putExtra("week", list.get(postion).getWeek());
				// vpId travels as "id", which VisitDetailActivity sends with the day to load that
				// day's slots.
				intent.putExtra("id", list.get(postion).getVpId());
				intent.putExtra("visitAmount", visitAmount);
				intent.putExtra("doctorInfo",doctorInfo);
				startActivity(intent);
			}
		}
	}
}
