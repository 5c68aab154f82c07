/*
 * Hosts three tabs, 出诊, 预约 and 已看诊, each backed by its own activity inside the TabHost, with three
 * layout TextViews acting as the tab bar. onCreate removes the title and sets the layout before
 * init builds the tabs and attaches touch listeners to the labels. onTouch switches the tab and
 * restyles all three labels when the finger lifts.
 */
package com.obnovan.wzt.patient.main.diagnose;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.main.diagnose.tabhost.DiagnoseActivity;
import com.obnovan.wzt.patient.main.diagnose.tabhost.SubscribeActivity;
import com.obnovan.wzt.patient.main.diagnose.tabhost.TreatActivity;

/**
 * 出诊、预约、已看诊三个部分全部放到TabHost中！！！！
 *
 */
public class DiagnoseMainActivity extends TabActivity implements
        View.OnTouchListener {

    /**
     * Taken from getTabHost in init, so it is null until onCreate has run.
     */
    public TabHost mth;
    /**
     * Each constant is both a tab's tag and its indicator text. onTouch uses the literals "出诊" and
     * "已看诊" for two of these tags, so those literals must stay equal to TAB_EXAMPLE and TAG_ME for
     * the lookup to find the tab.
     */
    public static final String TAB_DIAGNOSE = "预约";
    public static final String TAG_ME = "已看诊";
    public static final String TAB_EXAMPLE = "出诊";


    /**
     * Custom tab labels: tv1 selects 出诊, tv2 selects 预约, and tv3 selects 已看诊.
     */
    public TextView d_tab_tv1, d_tab_tv2, d_tab_tv3;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.diagnose_main);

        // Needs the layout in place, because init looks up the label views by id.
        init();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP changes anything, so the tab switches when the finger lifts; down and
        // other events are consumed with no effect.
        switch (v.getId()) {

            case R.id.d_tab_tv1:
                switch (event.getAction()) {

                    case MotionEvent.ACTION_UP:

                        mth.setCurrentTabByTag("出诊");
                        // The selected label gets a white background with #20c7be text and the
                        // other two get the reverse, so exactly one label appears highlighted.
                        d_tab_tv1.setTextColor(Color.parseColor("#20c7be"));
                        d_tab_tv2.setTextColor(Color.parseColor("#ffffff"));
                        d_tab_tv3.setTextColor(Color.parseColor("#ffffff"));
                        d_tab_tv1.setBackgroundColor(Color.parseColor("#ffffff"));
                        d_tab_tv2.setBackgroundColor(Color.parseColor("#20c7be"));
                        d_tab_tv3.setBackgroundColor(Color.parseColor("#20c7be"));

                        break;
                    case MotionEvent.ACTION_DOWN:
                        break;
                    default:
                        break;
                }
                break;

            case R.id.d_tab_tv2:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:

                        mth.setCurrentTabByTag(TAB_DIAGNOSE);
                        d_tab_tv1.setTextColor(Color.parseColor("#ffffff"));
                        d_tab_tv2.setTextColor(Color.parseColor("#20c7be"));
                        d_tab_tv3.setTextColor(Color.parseColor("#ffffff"));
                        d_tab_tv1.setBackgroundColor(Color.parseColor("#20c7be"));
                        d_tab_tv2.setBackgroundColor(Color.parseColor("#ffffff"));
                        d_tab_tv3.setBackgroundColor(Color.parseColor("#20c7be"));
                        break;
                    case MotionEvent.ACTION_DOWN:
                        break;
                    default:
                        break;
                }
                break;

            case R.id.d_tab_tv3:
                switch (event.getAction()) {

                    case MotionEvent.ACTION_UP:

                        mth.setCurrentTabByTag("已看诊");
                        d_tab_tv1.setTextColor(Color.parseColor("#ffffff"));
                        d_tab_tv2.setTextColor(Color.parseColor("#ffffff"));
                        d_tab_tv3.setTextColor(Color.parseColor("#20c7be"));
                        d_tab_tv1.setBackgroundColor(Color.parseColor("#20c7be"));
                        d_tab_tv2.setBackgroundColor(Color.parseColor("#20c7be"));
                        d_tab_tv3.setBackgroundColor(Color.parseColor("#ffffff"));
                        break;
                    case MotionEvent.ACTION_DOWN:
                        break;
                    default:
                        break;
                }
                break;
        }
        // Returning true consumes every touch on these labels, so click listeners set on them
        // would not fire.
        return true;
    }

    @SuppressWarnings("deprecation")
    private void init() {
        // For a TabActivity, the layout set in onCreate must contain a TabHost with the id
        // android:id/tabhost.
        mth = getTabHost();

        // 第一页
        TabHost.TabSpec ts1 = mth.newTabSpec(TAB_EXAMPLE).setIndicator(TAB_EXAMPLE);
        ts1.setContent(new Intent(this, DiagnoseActivity.class));
        // Tabs are added in this order, so 出诊 is shown first. The labels are not restyled here, so
        // their first look comes from the layout.
        mth.addTab(ts1);

        // 第二页
        TabHost.TabSpec ts2 = mth.newTabSpec(TAB_DIAGNOSE).setIndicator(TAB_DIAGNOSE);
        ts2.setContent(new Intent(this, SubscribeActivity.class));
        mth.addTab(ts2);

        // 第三页
        TabHost.TabSpec ts4 = mth.newTabSpec(TAG_ME).setIndicator(TAG_ME);
        ts4.setContent(new Intent(this, TreatActivity.class));
        mth.addTab(ts4);

        // 找到Textview
        d_tab_tv1 = (TextView) findViewById(R.id.d_tab_tv1);
        d_tab_tv2 = (TextView) findViewById(R.id.d_tab_tv2);
        d_tab_tv3 = (TextView) findViewById(R.id.d_tab_tv3);

        // 设置Listener
        d_tab_tv1.setOnTouchListener(this);
        d_tab_tv2.setOnTouchListener(this);
        d_tab_tv3.setOnTouchListener(this);

    }

}
