/*
 * Lists the user's own sections (appointments, posts, questions and reviews) and opens the
 * matching screen for each row. The red dots on the posts and questions rows come from
 * DBHepler.checkTypeShowPoint with types 1 and 2 on the inherited database. They are refreshed on
 * create, on every resume and whenever a RedPointMessageEvent with checkPoint set arrives over
 * EventBus.
 */
package com.obnovan.wzt.patient.main.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.getui.DBHepler;
import com.obnovan.wzt.patient.getui.bean.RedPointMessageEvent;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.me.introduce.MeReportActivity;

import de.greenrobot.event.EventBus;

/**
 * 我相关的代码
 *
 */
public class MyActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MyActivity";

    private ImageView navi_back;
    private TextView navi_title;
    private RelativeLayout my_appointment, my_publish, my_question, my_evaluate;
    private Intent intent;
    private TextView publicPoint;
    private TextView askPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my);
        // db is inherited from BaseActivity, and it is created only if no instance exists yet.
        if (db == null) {
            db = DbUtils.create(this);
        }
        // Registration is undone in onDestroy, and it is what lets onEventMainThread receive
        // events.
        EventBus.getDefault().register(this);
        // initView must come before cheakRedPoint, which changes the visibility of views that
        // initView looks up.
        initView();
        setListener();
        cheakRedPoint();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on each resume so that returning from a section reflects any change in the
        // stored messages.
        cheakRedPoint();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread, and the dots are refreshed only when getCheckPoint()
     * is true.
     */
    public void onEventMainThread(RedPointMessageEvent event) {
        if (event.getCheckPoint()) {
            cheakRedPoint();
        }
    }

    /**
     * 检查该Activity中，各个标签的红点情况
     */
    private void cheakRedPoint() {
        /*检查我的发布标签*/
        if (DBHepler.checkTypeShowPoint(1, db)) {
            publicPoint.setVisibility(View.VISIBLE);
        } else {
            publicPoint.setVisibility(View.GONE);
        }
        /*检查我的提问标签*/
        if (DBHepler.checkTypeShowPoint(2, db)) {
            askPoint.setVisibility(View.VISIBLE);
        } else {
            askPoint.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        navi_title = (TextView) findViewById(R.id.navi_title);
        navi_back = (ImageView) findViewById(R.id.navi_back);
        navi_back.setImageResource(R.drawable.back);
        navi_title.setText("我  的");
        my_appointment = (RelativeLayout) findViewById(R.id.appointment_rl);
        my_publish = (RelativeLayout) findViewById(R.id.layout_publish);
        my_question = (RelativeLayout) findViewById(R.id.layout_question);
        my_evaluate = (RelativeLayout) findViewById(R.id.layout_evaluate);
        publicPoint = (TextView) findViewById(R.id.publish_red_point);
        askPoint = (TextView) findViewById(R.id.ask_red_point);
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        navi_back.setOnClickListener(this);
        my_appointment.setOnClickListener(this);
        my_publish.setOnClickListener(this);
        my_question.setOnClickListener(this);
        my_evaluate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_back:
                // Closes this screen and returns to the previous one.
                finish();
                break;
            /**
             * 我的预约
             */
            case R.id.appointment_rl:
                intent = new Intent(MyActivity.this, AppointmentActivity.class);
                startActivity(intent);
                break;
            /**
             * 我的发布
             */
            case R.id.layout_publish:
                intent = new Intent(MyActivity.this, MyTenderActivity.class);
                startActivity(intent);
                break;
            /**
             * 我的提问
             */
            case R.id.layout_question:
                intent = new Intent(MyActivity.this, MyConsulationActivity.class);
                startActivity(intent);
                break;
            /**
             * 我的评价
             */
            case R.id.layout_evaluate:
                intent = new Intent(MyActivity.this, MeReportActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

}
