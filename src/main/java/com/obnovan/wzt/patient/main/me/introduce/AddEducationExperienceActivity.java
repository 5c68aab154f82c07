/*
 * Shows a form that adds or edits one education or work record. The "where" extra picks the labels
 * and endpoint family, and the "type" extra picks add or edit, where edit pre-fills the form from
 * a serialized EducationModel. Tapping save reads the five fields and the uid/token from shared
 * preferences, then starts a BasicAsyncTask. That task reports back through listeren, which stores
 * the body in result and posts message 1 to myHandler. myHandler parses the "msg" code, shows a
 * toast and closes the screen on success. The two date fields share cal and timeFlag, and timeFlag
 * decides which field the picked date fills.
 */
package com.obnovan.wzt.patient.main.me.introduce;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.main.me.model.EducationModel;
import com.obnovan.wzt.patient.tool.Constant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/** 添加个人简介     教育经历 , 工作经历      */
public class AddEducationExperienceActivity extends Activity {
	
	/**
	 * The same three edit fields serve both modes: school, major and degree for education, or
	 * unit, post and department for work; initView swaps the labels, and the save handler maps the
	 * fields to different request keys.
	 */
	private  CustomEditText school_et,specialty_et,education_et;/* 就读学校 , 就读专业,获得学历 */
	private  TextView time_tv,time_finsh_tv;//起始时间/结束时间
	
	private TextView add_education_tv01, add_education_tv02, add_education_tv03, add_education_tv04, add_education_tv05 ;
	
	private Intent intent;
	/**
	 * where and type are read with equals in onCreate, initView and the save handler, so both
	 * extras must be present or those calls throw NullPointerException.
	 */
	private String where;//添加工作(work)还是添加教育(education)经历
	private String type;//添加经历(add)还是修改经历(list)
	private String typeBakck;//请求类型(addWork/addEducation/editWork/editEducation)
	private ArrayList<EducationModel> list = new ArrayList<EducationModel>();
	/**
	 * Starts as an empty model and is replaced by the intent's "model" extra in edit mode; its
	 * getId() becomes the "id" parameter of edit requests.
	 */
	private EducationModel model = new EducationModel();
	private HeadNavigation head_navigation;
	private Context context=this;
	private String result;
	/**
	 * BasicAsyncTask calls this with the response body and the tag given at construction; it only
	 * stores the body and signals myHandler, so the parsing and toasts run on the handler's
	 * thread.
	 */
	BasicTaskListeren listeren=new BasicTaskListeren() {
		@Override
		public void serverResult(String result,String typeBack) {
			AddEducationExperienceActivity.this.result=result;
			typeBakck=typeBack;
			System.out.println("result----"+result);
			myHandler.sendEmptyMessage(1);
		}
	};

	/**
	 * Created without a Looper while the activity is being built, so it is bound to the main
	 * thread and can show toasts and call finish().
	 */
	Handler myHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// For example, a body of {"msg":"20203"} reaches the end-before-start toast
					// and leaves the form open for correction; only "2" closes the screen.
					JSONObject jsonObject=new JSONObject(result);
					// If "msg" is missing, getString throws a JSONException, which is caught
					// below, where the user is shown a retry toast.
					String msgg=jsonObject.getString("msg");
					// The "1011" and "4044" codes return before the result branches, so the
					// success check is never reached for them.
					if(msgg.equals("1011")){
						Toast.makeText(AddEducationExperienceActivity.this, "当前无网络", 500).show();//返回报错
						return;
					}
					if(msgg.equals("4044")){
						Toast.makeText(AddEducationExperienceActivity.this, "服务器异常", 500).show();//返回报错
						return;
					}
					if(msgg.equals("2")){
						Toast.makeText(AddEducationExperienceActivity.this, "提交成功", 500).show();
						finish();
					}else if (msgg.equals("20612")) {
						Toast.makeText(AddEducationExperienceActivity.this, "添加失败,信息不完整", 500).show();
					}else if (msgg.equals("104")) {
						Toast.makeText(AddEducationExperienceActivity.this, "添加失败", 500).show();
					}else if (msgg.equals("20201")) {
						Toast.makeText(AddEducationExperienceActivity.this, "就读起始时间不合法", 500).show();
					}else if (msgg.equals("20202")) {
						Toast.makeText(AddEducationExperienceActivity.this, "就读结束时间不合法", 500).show();
					}else if (msgg.equals("20203")) {
						Toast.makeText(AddEducationExperienceActivity.this, "就读结束时间必须大于开始时间", 500).show();
					}else if (msgg.equals("20204")) {
						Toast.makeText(AddEducationExperienceActivity.this, "就读学校不合法", 500).show();
					} else {
						// Any code not listed here, including an unknown success-like value, falls
						// through to the generic retry message.
						Toast.makeText(AddEducationExperienceActivity.this, "失败请重试", 500).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(AddEducationExperienceActivity.this, "失败请重试", 500).show();
				}
				break;

			default:
				break;
			}
		};
	};

    /**
     * One Calendar serves both pickers, so each dialog opens at the last date picked in either
     * field, or today if none has been picked yet.
     */
    private Calendar cal = Calendar.getInstance();
    /**
     * Set to "start" or "finsh" just before a dialog is shown, so onDateSet knows which field to
     * fill.
     */
    private String timeFlag;//标记

    //日历
    private  DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
            // Calendar and DatePicker both use 0-based months, so monthOfYear is stored as-is;
            // picking 5 March arrives as monthOfYear 2 and is formatted as yyyy-03-05.
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            System.out.println(year+","+monthOfYear+","+dayOfMonth);//输出年月日
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Any flag other than "start" writes to the end field.
            if(timeFlag.equals("start")){
            	time_tv.setText(simpleDateFormat.format(cal.getTime())+"");
            }else{
            	time_finsh_tv.setText(simpleDateFormat.format(cal.getTime())+"");
            }
        }
    };

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题栏
		setContentView(R.layout.add_education_experience);

		
		intent=getIntent();
		where=intent.getStringExtra("where");
        type=intent.getStringExtra("type");
        System.out.println("type----"+type+"   where---"+where);
        // In "list" mode the "model" extra must be present, because it is dereferenced here and
        // again in initView.
        if(type.equals("add")){
        	//添加教育或者添加工作
        }else if(type.equals("list")){
        	//修改教育或者修改工作
        	model=(EducationModel) intent.getSerializableExtra("model");
        	System.out.println(model.getTime()+"  "+type);
        }
		
		initView();
		listeren();
		
		//获取焦点
		head_navigation.getText().setFocusableInTouchMode(true); 
		head_navigation.getText().requestFocus(); 
		
	}


	private void initView() {

		head_navigation=(HeadNavigation) findViewById(R.id.add_education_exper_head_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		
		school_et=(CustomEditText) findViewById(R.id.education_school_et);
		specialty_et=(CustomEditText) findViewById(R.id.education_specialty_et);
		education_et=(CustomEditText) findViewById(R.id.education_education_et);
		time_tv=(TextView) findViewById(R.id.education_time_tv);
		time_finsh_tv=(TextView) findViewById(R.id.add_education_time_finsh_tv);
		
		add_education_tv01=(TextView) findViewById(R.id.add_education_tv01);
		add_education_tv02=(TextView) findViewById(R.id.add_education_tv02);
		add_education_tv03=(TextView) findViewById(R.id.add_education_tv03);
		add_education_tv04=(TextView) findViewById(R.id.add_education_tv04);
		add_education_tv05=(TextView) findViewById(R.id.add_education_tv05);
		
		
		// A where value other than "work" or "education" leaves the layout's own labels and title
		// in place.
		if(where.equals("work")){
			head_navigation.setText("添加工作经历");
			add_education_tv01.setText("工作单位");
			add_education_tv02.setText("工作岗位");
			add_education_tv03.setText("工作科室");
			add_education_tv04.setText("开始时间");
			add_education_tv05.setText("结束时间");
			
		}else if (where.equals("education")) {
			head_navigation.setText("添加教育经历");
			add_education_tv01.setText("就读学校");
			add_education_tv02.setText("就读专业");
			add_education_tv03.setText("获得学历");
			add_education_tv04.setText("开始时间");
			add_education_tv05.setText("结束时间");
		}
		
		//判断是添加还是修改
		if(type.equals("add")){
			//添加教育或者添加工作
		}else if(type.equals("list")){
			//修改教育或者修改工作
			
			//数据赋值
			school_et.setText(model.getSchool());
			// The second and third fields are filled from getDepartment and getEducation whether
			// the record is a work or an education entry.
			specialty_et.setText(model.getDepartment());//就读专业/岗位
			education_et.setText(model.getEducation());//获得学历/科室
			time_tv.setText(model.getTime());
			time_finsh_tv.setText(model.getTime_finsh());
		}
		
		
		head_navigation.setRightText("保存");

	}


	/** 设置监听  */
	private void listeren() {

		//返回键
		head_navigation.getBack().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					finish();
						break;
					}
				return true;
			}
		});
		
		if(type.equals("list")&&type.equals("education")){
			//点击学历输入框关闭页面
			
			education_et.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_UP:
						finish();
						break;
					}
					
					
					return true;
				}
			});
			
		}

		//起始时间
		time_tv.setOnTouchListener(new View.OnTouchListener() {//时间
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
			        // A new dialog is built on each release and starts at cal's current date.
			        DatePickerDialog dl = new DatePickerDialog(AddEducationExperienceActivity.this, dateListener,cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			        timeFlag = "start";//起始时间
			        dl.show();
					break;
				}
				return true;
			}
		});
		
		//结束时间
		time_finsh_tv.setOnTouchListener(new View.OnTouchListener() {//时间
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
			        DatePickerDialog dl = new DatePickerDialog(AddEducationExperienceActivity.this, dateListener,cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			        timeFlag = "finsh";//结束时间
			        dl.show();
					break;
				}
				return true;
			}
		});

		//保存
		head_navigation.getRightText().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:

					school_et=(CustomEditText) findViewById(R.id.education_school_et);
					specialty_et=(CustomEditText) findViewById(R.id.education_specialty_et);
					education_et=(CustomEditText) findViewById(R.id.education_education_et);
					time_tv=(TextView) findViewById(R.id.education_time_tv);
					time_finsh_tv=(TextView) findViewById(R.id.add_education_time_finsh_tv);

					// The values are trimmed but not checked here. Empty fields are still sent,
					// and the server's code (such as "20612") decides which message appears.
					String school=school_et.getText().toString().trim();
					String specialty=specialty_et.getText().toString().trim();
					String education=education_et.getText().toString().trim();
					String time=time_tv.getText().toString().trim();
					String time_finsh=time_finsh_tv.getText().toString().trim();

					//1.上传服务器
					SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
					// Both default to null when "user_info" has no entry, and they are added to
					// the request as they are.
					String uid = sharedPreferences.getString("uid", null);
					String token = sharedPreferences.getString("token", null);
					
					//添加,就要上传服务器
					if(type.equals("add")){//添加经历
						
						if(where.equals("work")){//添加工作经历
							 // Work requests use the workunit/work_post/work_dept keys. Education
							 // requests use school/special/education and also send role "1".
							 String url=Constant.url+"/doctor/addWork";
								List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
								params.add(new BasicNameValuePair("uid", uid));
								params.add(new BasicNameValuePair("workunit", school));//工作单位
								params.add(new BasicNameValuePair("start_time", time));//工作开始时间
								params.add(new BasicNameValuePair("end_time", time_finsh));//工作结束时间
								params.add(new BasicNameValuePair("work_post", specialty));//工作岗位
								params.add(new BasicNameValuePair("work_dept", education));//工作科室
								params.add(new BasicNameValuePair("token", token));
								// The tag passed here comes back as typeBack in serverResult.
								BasicAsyncTask asyTask=new BasicAsyncTask(context,url,params,listeren,"addWork");
								asyTask.execute();
						}else{//添加教育经历
							 String url=Constant.url+"/doctor/addEducation";
								List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
								params.add(new BasicNameValuePair("uid", uid));
								params.add(new BasicNameValuePair("role",  "1"));
								params.add(new BasicNameValuePair("school", school));//就读学校
								params.add(new BasicNameValuePair("start_time", time));//就读开始时间
								params.add(new BasicNameValuePair("end_time", time_finsh));//就读结束时间
								params.add(new BasicNameValuePair("special", specialty));//就读专业
								params.add(new BasicNameValuePair("education", education));//获得学历
								params.add(new BasicNameValuePair("token", token));
								BasicAsyncTask asyTask=new BasicAsyncTask(context,url,params,listeren,"addEducation");
								asyTask.execute();
						}//以上是提交网络上传服务器操作  
						
					}else {//编辑修改经历
						List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
						// A where value other than "work" is sent to the education endpoint, in
						// both add and edit mode.
						if(where.equals("work")){//修改工作经历
							 String url=Constant.url+"/doctor/editWork";
								params.add(new BasicNameValuePair("uid", uid));
								params.add(new BasicNameValuePair("id",model.getId() ));
								params.add(new BasicNameValuePair("workunit", school));//工作单位
								params.add(new BasicNameValuePair("start_time", time));//工作开始时间
								params.add(new BasicNameValuePair("end_time", time_finsh));//工作结束时间
								params.add(new BasicNameValuePair("work_post", specialty));//工作岗位
								params.add(new BasicNameValuePair("work_dept", education));//工作科室
								params.add(new BasicNameValuePair("token", token));
								BasicAsyncTask asyTask=new BasicAsyncTask(context,url,params,listeren,"editWork");
								asyTask.execute();
						}else{//修改教育经历
							 String url=Constant.url+"/doctor/editEducation";
								params.add(new BasicNameValuePair("uid", uid));
								params.add(new BasicNameValuePair("role",  "1"));
								params.add(new BasicNameValuePair("id", model.getId()));
								params.add(new BasicNameValuePair("school", school));//就读学校
								params.add(new BasicNameValuePair("start_time", time));//就读开始时间
								params.add(new BasicNameValuePair("end_time", time_finsh));//就读结束时间
								params.add(new BasicNameValuePair("special", specialty));//就读专业
								params.add(new BasicNameValuePair("education", education));//获得学历
								params.add(new BasicNameValuePair("token", token));
								BasicAsyncTask asyTask=new BasicAsyncTask(context,url,params,listeren,"editEducation");
								asyTask.execute();
						}	
						
					}
					
					
					break;
				}
				return true;
			}
		});
		
	}


	
}
