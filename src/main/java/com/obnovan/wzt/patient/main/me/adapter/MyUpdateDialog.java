/*
 * Shows a modal update prompt that has a single "update now" action. A key listener set in the
 * constructor swallows the back key, so only that action closes the dialog. Touching it reports
 * "update" to the DialogListeren and then cancels the dialog. The message text is fixed.
 */
package com.obnovan.wzt.patient.main.me.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.callback.DialogListeren;

public class MyUpdateDialog extends Dialog {

    private TextView message;
    private TextView late;
    private TextView now;
    private DialogListeren listeren;

    public MyUpdateDialog(Activity context, DialogListeren diListeren) {
        super(context, R.style.UpdateDialog);
        listeren = diListeren;
        // Returning true for the back key consumes both its down and up events, so back never
        // dismisses the dialog; every other key returns false and gets normal handling.
        this.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加载对话框布局
        setContentView(R.layout.my_update_dialog);
        //获取页面对象
        now = (TextView) findViewById(R.id.update_now);
        message = (TextView) findViewById(R.id.update_dialog_tv);

        try {
            message.setText("发现新版本，请更新升级");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true for every action keeps the whole gesture, so ACTION_UP reaches this
        // listener. The callback runs before cancel, while the dialog is still showing.
        now.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        listeren.dialogResult("update");
                        MyUpdateDialog.this.cancel();
                        break;
                }
                return true;
            }
        });
    }
}
