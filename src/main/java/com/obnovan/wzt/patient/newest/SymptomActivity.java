/*
 * Shows a four-column grid of symptoms handed over by the launching screen and opens a
 * consultation screen for the one tapped. onCreate binds the views first, then fills the grid from
 * the "symptomList" extra, then wires the back button and item clicks. The click handler reads
 * from the same list the adapter shows, so each grid position maps straight to its entry.
 */
package com.obnovan.wzt.patient.newest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.main.example.tabhost.ConsulationActivity;
import com.obnovan.wzt.patient.main.setattention.model.AttentionDataSymptomInfo;
import com.obnovan.wzt.patient.newest.adapter.SymptomAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有症状
 * 
 */
public class SymptomActivity extends Activity {
	private TextView navi_title;
	private ImageView navi_back;
	private GridView gridView;
	/**
	 * Replaced by the list from the intent in showSymptom; the empty list only holds until then.
	 */
	private List<AttentionDataSymptomInfo> symptomList = new ArrayList<AttentionDataSymptomInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.systo);
		initView();
		showSymptom();
		setListener();
	};

	private void showSymptom() {
		// Expects an ArrayList of AttentionDataSymptomInfo under the "symptomList" extra.
		symptomList = (ArrayList<AttentionDataSymptomInfo>) getIntent().getSerializableExtra("symptomList");
		SymptomAdapter adapter = new SymptomAdapter(SymptomActivity.this, 2);
		gridView.setAdapter(adapter);
		adapter.setList(symptomList);
		adapter.notifyDataSetChanged();
	}

	private void setListener() {
		navi_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Sends an empty majorId together with the tapped symptom's id and name, as
				// symptomId and filterName.
				Intent intent = new Intent(SymptomActivity.this, ConsulationActivity.class);
				intent.putExtra("majorId", "");
				intent.putExtra("symptomId", symptomList.get(position).getId());
				intent.putExtra("filterName", symptomList.get(position).getName());
				startActivity(intent);
			}
		});
	}

	private void initView() {
		navi_title = (TextView) findViewById(R.id.navi_title);
		navi_back = (ImageView) findViewById(R.id.navi_back);
		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setNumColumns(4);
		navi_title.setText("全部症状");
		navi_back.setImageResource(R.drawable.back);
	}
}
