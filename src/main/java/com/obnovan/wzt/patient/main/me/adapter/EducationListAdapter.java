/*
 * Binds education entries (school, department, time and degree) into rows. Like
 * CollectListAdapter, it uses a static SELECT_STATE switch: 400 shows a selector that flips the
 * model's isSelect string between "false" and "true", and 404 hides it. Tapping a row opens
 * AddEducationExperienceActivity with the row's model under "model", the "where" value given to
 * the constructor, and "type" set to "list".
 */
package com.obnovan.wzt.patient.main.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.main.me.introduce.AddEducationExperienceActivity;
import com.obnovan.wzt.patient.main.me.model.EducationModel;

import java.util.ArrayList;
import java.util.List;

public class EducationListAdapter extends BaseAdapter {
	private List list = new ArrayList();
	private LayoutInflater mInflater = null;
	/**
	 * Static, so one value is shared by every instance; values other than 400 and 404 leave the
	 * selector as the recycled row had it.
	 */
	public static int SELECT_STATE = 404;
	private Context context;
	EducationModel model;
	RelativeLayout education_list_rl;
	/**
	 * Passed through unchanged to the editing screen on row clicks.
	 */
	private String where;

	public EducationListAdapter(Context context, List list, String where) {
		this.context = context;
		this.list = list;
		this.where = where;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final com.obnovan.wzt.patient.main.me.adapter.EducationListAdapter.ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.education_list_item, null);

			holder = new ViewHolder();
			holder.seleImg = (ImageView) convertView
					.findViewById(R.id.education_list_select);
			holder.school = (TextView) convertView
					.findViewById(R.id.education_list_school);
			holder.department = (TextView) convertView
					.findViewById(R.id.education_list_department);
			holder.time = (TextView) convertView
					.findViewById(R.id.education_list_time);
			holder.education = (TextView) convertView
					.findViewById(R.id.education_list_education);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// looked up on every bind so the click goes to the row being shown
		education_list_rl = (RelativeLayout) convertView
				.findViewById(R.id.education_list_rl);

		// This local final model, not the field of the same name, is what the row click sends.
		final EducationModel model = (EducationModel) list.get(position);

		if (SELECT_STATE == 400) {
			holder.seleImg.setVisibility(View.VISIBLE);
			holder.seleImg.setBackgroundResource(R.drawable.list_no);

			// Any isSelect value other than the exact string "false" is drawn as selected.
			if (model.getIsSelect().equals("false")) {
				holder.seleImg.setBackgroundResource(R.drawable.list_no);
			} else {
				holder.seleImg.setBackgroundResource(R.drawable.list_delete);
			}
			holder.seleImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Re-reads the model by position at click time, so the state lives in the
					// model and survives row recycling.
					EducationModel eModel = (EducationModel) list.get(position);
					if (eModel.getIsSelect().equals("false")) {
						eModel.setIsSelect("true");
						holder.seleImg
								.setBackgroundResource(R.drawable.list_delete);
						System.out.println("adapter----" + eModel.getId());
					} else {
						System.out.println("adapter----" + eModel.getId());
						eModel.setIsSelect("false");
						holder.seleImg
								.setBackgroundResource(R.drawable.list_no);
					}

				}
			});
		} else if (SELECT_STATE == 404) {

			holder.seleImg.setVisibility(View.GONE);
		}

		education_list_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("model", model);
				intent.putExtras(mBundle);
				intent.putExtra("where", where);
				intent.putExtra("type", "list");
				intent.setClass(context, AddEducationExperienceActivity.class);
				context.startActivity(intent);
			}
		});

		System.out.println("model---" + model.getSchool());

		// Appending "" lets non-String values display and turns a null field into the text "null".
		holder.school.setText(model.getSchool() + "");
		holder.department.setText(model.getDepartment() + "");
		holder.time.setText(model.getTime() + "");
		holder.education.setText(model.getEducation() + "");

		return convertView;
	}

	static class ViewHolder {
		public ImageView seleImg;
		public TextView school;
		public TextView department;
		public TextView time;
		public TextView education;

	}
}
