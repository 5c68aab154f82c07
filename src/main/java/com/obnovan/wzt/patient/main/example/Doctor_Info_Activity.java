/*
 * Shows one doctor's profile. It reads the doctor id and avatar URL from the launching Intent,
 * starts loading the avatar, then posts the id to the getDoctorInfo endpoint and fills six text
 * views from the JSON reply. onCreate must call initView before initData, because initData writes
 * to the title and image views and its request callback writes to the text views that initView
 * looks up. The uid and token read from the "user_info" preferences are kept in fields but are not
 * part of the request. Tapping the back arrow finishes the activity.
 */
package com.obnovan.wzt.patient.main.example;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.main.example.model.DoctorResInfo;
import com.obnovan.wzt.patient.tool.AsyncImageLoader;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class Doctor_Info_Activity extends Activity implements View.OnClickListener {
    private ImageView navi_back;
    private TextView  navi_title;
    private ImageView ivHead;//医生头像
    private TextView tvName;
    private TextView tvMajor;
    private TextView tvHospital;
    private TextView tvAdept;
    private TextView tvResume;
    private TextView tvTitle;
    /**
     * Filled from the "user_info" preferences in initData, and null when no value was stored
     * there.
     */
    private String uid;
    private String token;
    /**
     * Both come from Intent extras and are null when an extra is absent; a null doctor_id is still
     * sent as the request's id value.
     */
    private String doctor_id;
    private String doctor_head_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_info);
        // The views must exist before initData runs, because initData sets the title and hands
        // ivHead to the image loader.
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        navi_back.setOnClickListener(this);
    }


    /**
     * 初始化view组件
     */
    private void initView() {
        navi_title = (TextView) findViewById(R.id.navi_title);
        navi_back = (ImageView)findViewById(R.id.navi_back);
        navi_back.setImageResource(R.drawable.back);

        ivHead = (ImageView)findViewById(R.id.ivHead);
        tvName = (TextView)findViewById(R.id.tvName);
        tvMajor = (TextView)findViewById(R.id.tvMajor);
        tvHospital = (TextView)findViewById(R.id.tvHospital);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvAdept = (TextView)findViewById(R.id.tvAdept);
        tvResume = (TextView)findViewById(R.id.tvResume);
    }

    private void initData() {
        if(getIntent()!=null){
            doctor_id = getIntent().getStringExtra("doctor_id");
            doctor_head_url = getIntent().getStringExtra("doctor_head_url");
        }
        //head标题
        navi_title.setText("医生信息");
        // Without a URL the layout's own image stays. Any exception from the loader is only
        // printed, so the profile request below still runs. The callback body is empty, so ivHead
        // changes only through what the loader does with the view passed to it.
        if(doctor_head_url != null) {
            try {
                AsyncImageLoader.getInstance().toround_loadDrawablePool(doctor_head_url, ivHead, new AsyncImageLoader.ImageCallback1() {
                    @Override
                    public void imageLoaded(Drawable imageDrawable, String imageUrl, ImageView ivHead) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Read after the Intent extras and before the request; neither value is used by
        // doctor_info.
        SharedPreferences sharedPreferences = getSharedPreferences("user_info",Context.MODE_PRIVATE);
        uid = sharedPreferences.getString("uid", null);
        token = sharedPreferences.getString("token", null);
        doctor_info(doctor_id);
    }
    private void doctor_info(String doctor_id) {
        String url = Constant.url+"/Patient/getDoctorInfo";
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("id", doctor_id));
        // The key "dctorInfo" comes back to serverResult as its key argument, which the listener
        // below ignores.
        BasicAsyncTask asyTask = new BasicAsyncTask(this, url, params, listener, "dctorInfo");
        asyTask.execute();
    }
    /**
     * 请求返回的结果
     */
    BasicTaskListeren listener = new BasicTaskListeren() {
        @Override
        public void serverResult(String result, String key) {
            if (result != null) {
                System.out.println("获取单个医生信息json:"+result);
                final DoctorResInfo  doctor_resinfo= DataHelper.getInstance().parserJsonToObj(result,DoctorResInfo.class);
                // Success means msg equals "2". Any other msg, or a body that DataHelper cannot
                // turn into a DoctorResInfo (null), shows the failure toast. A success reply with
                // null data leaves the views as laid out.
                if(doctor_resinfo!=null&&"2".equals(doctor_resinfo.getMsg())){
                    if(doctor_resinfo.getData()!=null){
                        // Each of the six fields falls back to a placeholder when it is null or
                        // empty, so a realname of "" shows "姓名未填写" instead of a blank line. The
                        // adept and resume fields share the generic "未填写".
                        if(doctor_resinfo.getData().getRealname()!=null&&!doctor_resinfo.getData().getRealname().equals("")){
                            tvName.setText(doctor_resinfo.getData().getRealname());
                        }else {
                            tvName.setText("姓名未填写");
                        }
                        if(doctor_resinfo.getData().getMajor()!=null&&!doctor_resinfo.getData().getMajor().equals("")){
                            tvMajor.setText(doctor_resinfo.getData().getMajor());
                        }else {
                            tvMajor.setText("科室未填写");
                        }
                        if(doctor_resinfo.getData().getTitle()!=null&&!doctor_resinfo.getData().getTitle().equals("")){
                            tvTitle.setText(doctor_resinfo.getData().getTitle());
                        }else {
                            tvTitle.setText("职称未填写");
                        }
                        if(doctor_resinfo.getData().getHospital()!=null&&!doctor_resinfo.getData().getHospital().equals("")){
                            tvHospital.setText(doctor_resinfo.getData().getHospital());
                        }else {
                            tvHospital.setText("医院未填写");
                        }
                        if(doctor_resinfo.getData().getAdept()!=null&&!doctor_resinfo.getData().getAdept().equals("")){
                            tvAdept.setText(doctor_resinfo.getData().getAdept());
                        }else {
                            tvAdept.setText("未填写");
                        }
                        if(doctor_resinfo.getData().getResume()!=null&&!doctor_resinfo.getData().getResume().equals("")){
                            tvResume.setText(doctor_resinfo.getData().getResume());
                        }else {
                            tvResume.setText("未填写");
                        }
                    }
                }else{
                    Toast.makeText(Doctor_Info_Activity.this, "医生信息获取失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.navi_back:
                finish();
                break;

        }

    }
}
