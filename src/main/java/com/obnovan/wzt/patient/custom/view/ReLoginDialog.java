/*
 * Two-button dialog whose title, message and button labels come from setters that must be called
 * before show(), since onCreate copies them into the views once. The back key is consumed, so it
 * cannot close the dialog. Either button reports its choice to the TagDialogListeren with a null
 * object and cancels the dialog. It then finishes the host activity unless that host is a
 * MainActivity or ConsulationDetailActivity.
 */
package com.obnovan.wzt.patient.custom.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.callback.TagDialogListeren;
import com.obnovan.wzt.patient.main.example.ConsulationDetailActivity;
import com.obnovan.wzt.patient.main.tabhost.MainActivity;

/**
 * 不同用户账号登陆1
 * 
 */
public class ReLoginDialog extends Dialog {
    private Activity activity;
    private TextView title;
    private TextView content;
    private TextView cancel;
    private TextView sure;
    /**
     * 取消确认时间回调
     */
    private TagDialogListeren listeren;

    private String titleStr;
    private String contentStr;
    private String sureStr;
    private String cancelStr;

    public ReLoginDialog(Activity activity, TagDialogListeren listeren) {
        super(activity, R.style.UpdateDialog);
        this.activity = activity;
        this.listeren = listeren;
        // Returning true for KEYCODE_BACK consumes it, so the dialog's default back handling,
        // which would cancel it, never runs; other keys pass through as usual.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false; // 默认返回 false
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_dialog);
        title = (TextView) findViewById(R.id.tag_dialog_title);
        // setText with a null field shows empty text, so any string left unset gives a blank view.
        title.setText(titleStr);
        content = (TextView) findViewById(R.id.tag_dialog_tv);
        content.setText(contentStr);

        cancel = (TextView) findViewById(R.id.tag_cancel);
        cancel.setText(cancelStr);

        sure = (TextView) findViewById(R.id.tag_sure);
        sure.setText(sureStr);

        cancel.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // The listener runs before cancel() and before the activity may be
                        // finished, so it can still use both.
                        listeren.dialogResult(false, null);
                        cancel();
                         // Both buttons share this rule, so changing which hosts stay open needs
                         // the same edit in the sure handler below.
                         if (!(activity instanceof MainActivity) && !(activity instanceof ConsulationDetailActivity)) {
                            activity.finish();
                        }
                        // activity 是ConsulationDetailActivity 就不finish
                        break;
                    default:
                        break;
                }
                // Returning true consumes the touch, so only ACTION_UP acts and no click listener
                // fires.
                return true;
            }
        });
        sure.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        listeren.dialogResult(true, null);
                        cancel();
                        if (!(activity instanceof MainActivity) && !(activity instanceof ConsulationDetailActivity)) {
                            activity.finish();
                        }
                        // activity 是ConsulationDetailActivity 就不finish
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    public String getTitleStr() {
        return titleStr;
    }

    /**
     * Only affects a dialog not yet created; after the first show the title view keeps its old
     * text.
     */
    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }

    public String getContentStr() {
        return contentStr;
    }

    public void setContentStr(String contentStr) {
        this.contentStr = contentStr;
    }

    public String getSureStr() {
        return sureStr;
    }

    public void setSureStr(String sureStr) {
        this.sureStr = sureStr;
    }

    public String getCancelStr() {
        return cancelStr;
    }

    public void setCancelStr(String cancelStr) {
        this.cancelStr = cancelStr;
    }
}
