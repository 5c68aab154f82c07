/*
 * Dialog that collects a star rating, a comment and an anonymous flag, and on confirm passes all
 * three to a CallBack. The comment is required: empty text shakes the field and keeps the dialog
 * open. The rating is passed as read, with no minimum check, and cancel dismisses without calling
 * back.
 */
package com.obnovan.wzt.patient.main.me;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.RatingBar;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.tool.Util;

public class AppointmentCommentDialog extends Dialog implements
		View.OnClickListener {
	CustomEditText edit;
	CheckBox checkbox;
	RatingBar ratingBar;
	CallBack cb;
	public AppointmentCommentDialog(Context context, int theme,CallBack cb) {
		super(context, theme);
		this.cb=cb;
		View view = getLayoutInflater().inflate(R.layout.dialog_appointment_comment, null);
		edit=(CustomEditText)view.findViewById(R.id.comment);
		ratingBar=(RatingBar)view.findViewById(R.id.ratingBar);
		checkbox=(CheckBox)view.findViewById(R.id.checkbox);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		view.findViewById(R.id.confirm).setOnClickListener(this);
		setContentView(view);
		
		//默认焦点问题	
		view.findViewById(R.id.focusView).setFocusableInTouchMode(true);
		view.findViewById(R.id.focusView).requestFocus();
	}

	@Override
	public void onClick(View view) {
		Util.hideSoftInputFromWindow(getOwnerActivity());
		switch (view.getId()) {
		case R.id.confirm:
			// All three values are read before the check, but they are used only when the comment
			// is non-empty.
			float rating = ratingBar.getRating();
			String comment=edit.getText().toString();
			boolean anonymous = checkbox.isChecked();
			// Text made only of spaces passes this check.
			if(TextUtils.isEmpty(comment)){
				edit.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake));
			}else {
				// Dismisses before calling back; with a null cb the dialog only closes.
				dismiss();
				if(cb!=null)cb.onConfrim(rating, comment, anonymous);
			}
			break;
		case R.id.cancel:
			dismiss();
			break;
		}
	}
	
	public static interface CallBack{
		void onConfrim(float rating, String comment,
				boolean anonymous);
	}
}
