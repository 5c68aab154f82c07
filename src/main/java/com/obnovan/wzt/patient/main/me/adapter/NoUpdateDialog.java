/*
 * Shows the current version name followed by an "already latest" notice, then closes itself. A
 * Timer started in onCreate fires once after 1500 ms, cancels the dialog and then cancels the
 * timer so its thread stops.
 */
package com.obnovan.wzt.patient.main.me.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.tool.Util;

import java.util.Timer;
import java.util.TimerTask;

public class NoUpdateDialog extends Dialog {
    private Timer mTimer;
    private TextView version_mes_tv;
    private Context context;

    public NoUpdateDialog(Context context) {
        super(context, R.style.UpdateDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加载对话框布局
        setContentView(R.layout.no_updata);
        version_mes_tv = (TextView) findViewById(R.id.version_mes_tv);
        // If Util.getVersionName throws, the stack trace is printed and the layout's default text
        // stays.
        try {
            version_mes_tv.setText(Util.getVersionName(context) + "已是最新版");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new timer is created each time onCreate runs, and the task cancels it after its single
        // run.
        mTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                closeDialog();
                mTimer.cancel();         //取消Timer
            }
        };
        mTimer.schedule(task, 1500);
    }

    public void closeDialog() {
        this.cancel();
    }
}
