/*
 * Spinner dialog whose content is a round image that starts loading_animation when the dialog is
 * created; touching outside does not dismiss it.
 */
package com.obnovan.wzt.patient.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.obnovan.wzt.patient.R;

public class LoadingProgressDialog extends Dialog {

    private Context context;

	private ImageView ivRound;


    public LoadingProgressDialog(Context context) {
        super(context, R.style.LoadingProgressDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_loading_progress);
        // Only outside touches are blocked; the dialog otherwise stays cancelable, since
        // setCancelable is not called here.
        setCanceledOnTouchOutside(false);

        // set values for containers
		ivRound = (ImageView)findViewById(R.id.iv_loading_progress_round);

		// start animation
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		ivRound.startAnimation(anim);

    }

}
