/*
 * Base for the app's fragment activities. On create and on every resume it reloads the signed-in
 * user's fields from the "user_info" preferences, and it reports page start, end and timing to
 * MobclickAgent on resume and pause. Subclasses also get database handles, a message handler that
 * does not hold the activity alive, and empty listener hooks to override.
 */
package com.obnovan.wzt.patient.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.obnovan.wzt.patient.custom.view.listview.XListView;
import com.obnovan.wzt.patient.http.listener.OnResultListener;
import com.obnovan.wzt.patient.tool.DbHelper;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * Activity基类
 */
public class BaseActivity extends FragmentActivity implements OnResultListener, XListView.IXListViewListener {


    /**
     * Created in onCreate. Messages posted to it reach handleMessage only while this activity is
     * still reachable.
     */
    protected MyHandler mHandler;
    protected Context mContext;
    protected String password;
    protected String uid = "";
    protected String avatar = "";
    protected String token = "";
    protected String username = "";
    protected String real_name = "";
    protected String gender = "";
    protected String age = "";

    protected DbUtils myDb = null;
    protected DbUtils db = null;

    protected DbUtils dbUtils;/*xutils数据库*/

    /**
     * Hook for subclasses that post to mHandler. The base version ignores every message, and
     * MyHandler discards the returned boolean.
     */
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onGetResult(Object result, int iError) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myDb = DbUtils.create(this);
        mHandler = new MyHandler(this);
        // Runs before any subclass code that follows super.onCreate, so subclasses can read uid
        // and token right away.
        updateUserInfo();
        dbUtils = DbHelper.getDbUtils((short) 1, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each resume, so preference changes made on another screen show up on return.
        updateUserInfo();
		/*
		 * 友盟统计资料
		 */
        MobclickAgent.onPageStart("");  //统计Activity页面
        MobclickAgent.onResume(this);  //统计时长
    }

    /**
     * Missing keys come back as null. After this call any of these fields can therefore be null,
     * even though they start as empty strings.
     */
    protected void updateUserInfo() {
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            uid = sharedPreferences.getString("uid", null);
            token = sharedPreferences.getString("token", null);
            username = sharedPreferences.getString("username", null);
            password = sharedPreferences.getString("pwd", null);
            gender = sharedPreferences.getString("gender", null);
            age = sharedPreferences.getString("age", null);

            real_name = sharedPreferences.getString("real_name", null);
            avatar = sharedPreferences.getString("avatar", null);
        }
    }


    protected void onPause() {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPageEnd("");
        MobclickAgent.onPause(this);
    }

    /**
     * Static, so it holds no implicit reference to the activity. The WeakReference lets a finished
     * activity be collected while messages are still queued.
     */
    public static class MyHandler extends Handler {
        WeakReference<BaseActivity> wr;

        public MyHandler(BaseActivity activity) {
            wr = new WeakReference<BaseActivity>(activity);
        }

        public void handleMessage(Message msg) {
            BaseActivity activity = wr.get();
            // This is null once the activity has been collected, and the message is then dropped.
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }


    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }


    /**
     * The id must name a TextView in the current content view; otherwise the cast fails, or tv is
     * null and setText throws.
     */
    protected void bindTextData(int id, String data) {
        TextView tv = (TextView) findViewById(id);
        tv.setText(data);
    }

}
