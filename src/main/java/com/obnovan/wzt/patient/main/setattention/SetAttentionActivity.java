/*
 * Lets the user tick symptom and major filters in two swipeable checkbox lists and returns the
 * choice. onCreate binds the views, reads the comma-separated ids passed in and fetches both lists
 * by POST, then wires the listeners. majorId and symptomId carry the earlier choice.
 * majorSelectList and symptomSelectList hold the entries currently ticked. The list adapter, the
 * response callback and the save handler all read and change these four fields. Save joins the
 * ticked ids into strings, sends them as a broadcast with this class's action and as the activity
 * result, then finishes.
 */
package com.obnovan.wzt.patient.main.setattention;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.obnovan.wzt.patient.Logg;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.LoadingProgressDialog;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.setattention.model.AttentionDataMajorInfo;
import com.obnovan.wzt.patient.main.setattention.model.AttentionDataSymptomInfo;
import com.obnovan.wzt.patient.main.setattention.model.AttentionResultInfo;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;

import java.util.ArrayList;
import java.util.List;

public class SetAttentionActivity extends BaseActivity {

	/**
	 * Action string of the Intent sent on save. Receivers filter on this value.
	 */
	public static final String action = "broadcast.action" ;
	
	private TextView navi_title, navi_right_tv;
	private ImageView navi_back;
	private RadioButton tab_rb_symptom, tab_rb_major;
	private RadioGroup rgs;
	private ViewPager viewPager;
	/**
	 * Pager pages: index 0 is the symptom list and index 1 is the major list. onPageSelected
	 * checks the radio child at the same index, so the radio buttons must come first in the group
	 * in that order.
	 */
	private List<View> viewList = new ArrayList<View>();

	private ListView major_listview;
	private ListView symptom_listview;

	private ImageView ivLeft_unSelect, ivRight_selected;
	private ImageView ivRember, ivRember_ca;

	/**
	 * Holds the incoming "id,id" string until a row click or a save clears it.
	 */
	protected String symptomId = null;// 选中的症状ID号
	protected String majorId = null;// 选中的专业ID号
	/**
	 * Typed as Object so one adapter class can show either kind of entry. Filled once from a
	 * successful response.
	 */
	private List<Object> majorDataList = new ArrayList<Object>();// 专业
	/**
	 * Entries currently ticked. Membership is tested with contains, so duplicates are kept out
	 * before each add.
	 */
	private List<AttentionDataMajorInfo> majorSelectList = new ArrayList<AttentionDataMajorInfo>(); 

	private List<Object> symptomDataList = new ArrayList<Object>();// 症状
	private List<AttentionDataSymptomInfo> symptomSelectList = new ArrayList<AttentionDataSymptomInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_attention);

		// initView must create the list views before the request callback in initData sets their
		// adapters.
		initView();
		initData();
		setListener();

	}

	private void setListener() {

		rgs.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				switch (checkedId) {
				case R.id.tab_rb_symptom:
					tab_rb_symptom.setTextColor(Color.parseColor("#20C3AF"));
					tab_rb_major.setTextColor(Color.parseColor("#CCCCCC"));
					ivLeft_unSelect.setBackgroundColor(Color.parseColor("#20C3AF"));
					ivRight_selected.setBackgroundColor(Color.parseColor("#CCCCCC"));
					viewPager.setCurrentItem(0);

					break;
				case R.id.tab_rb_major:
					tab_rb_symptom.setTextColor(Color.parseColor("#CCCCCC"));
					tab_rb_major.setTextColor(Color.parseColor("#20C3AF"));
					ivLeft_unSelect.setBackgroundColor(Color.parseColor("#CCCCCC"));
					ivRight_selected.setBackgroundColor(Color.parseColor("#20C3AF"));
					viewPager.setCurrentItem(1);
					break;
				default:
					break;
				}
			}
		});

		navi_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SetAttentionActivity.this.finish();
			}
		});

		ivRember.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ivRember.setVisibility(View.GONE);
				ivRember_ca.setVisibility(View.VISIBLE);

			}
		});

		ivRember_ca.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ivRember.setVisibility(View.VISIBLE);
				ivRember_ca.setVisibility(View.GONE);
			}
		});

		navi_right_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each save rebuilds both id strings from the selection lists once their data has
				// loaded. An empty list leaves its extra null rather than "".
				if (!majorDataList.isEmpty()) {
					majorId = null;
				}
				if (!symptomDataList.isEmpty()) {
					symptomId = null;
				}

				if (!majorSelectList.isEmpty()) {

						StringBuffer sb = new StringBuffer();
						for (AttentionDataMajorInfo entry : majorSelectList) {
							// Joins the ids with commas and then drops the trailing comma. For
							// example, ids 3 and 7 build "3,7," and produce "3,7".
							sb.append(entry.getId() + ",");
						}
						// 拼接成 id,id的格式
						majorId = sb.substring(0, sb.length() - 1).toString();
				}

				if (!symptomSelectList.isEmpty()) {

						StringBuffer sb = new StringBuffer();
						for (AttentionDataSymptomInfo entry : symptomSelectList) {
							sb.append(entry.getId() + ",");
						}
						// 拼接成 id,id的格式
						symptomId = sb.substring(0, sb.length() - 1).toString();
				}

				Logg.d("选中的: majorId==" + majorId);
				Logg.d("选中的: symptomId==" + symptomId);

				 // The same Intent serves as the broadcast and as the result returned to the
				 // caller.
				 Intent data = new Intent(action);
				data.putExtra("majorId", majorId);
				data.putExtra("symptomId", symptomId);
				
				// 当选择多个症状或者多个专业时为"" 只选择了一个症状或一个专业时为该症状或该专业
				String fileterName = "";
				int majorSize = majorSelectList.size();
				int symptomSize = symptomSelectList.size();
				// A filter name is sent only when exactly one entry is ticked across both lists.
				// One major and no symptom gives the major's name; two majors gives "".
				if (majorSize == 1 && symptomSize == 0
						|| majorSize == 0 && symptomSize == 1) {
					if (majorSize == 1) {
						fileterName = majorSelectList.get(0).getName();
					} else if (symptomSize == 1) {
						fileterName = symptomSelectList.get(0).getName();
					}
				}
				Logg.d("filterName==" + fileterName);
				data.putExtra("filterName", fileterName);

				 sendBroadcast(data);
				setResult(RESULT_OK, data);
				SetAttentionActivity.this.finish();
			}
		});

	}

	private void initData() {

		navi_right_tv.setText("保存");
		navi_title.setText("筛   选");
		navi_back.setImageResource(R.drawable.back);

		// 传入的 专业ID号、症状ID号
		majorId = getIntent().getStringExtra("majorId");
		// Either id string may be null when the caller leaves it out. containsId treats null as
		// matching nothing.
		symptomId = getIntent().getStringExtra("symptomId");

		updateDataList();

	}

	private void updateDataList() {

		// 加载条
		final LoadingProgressDialog dialog = new LoadingProgressDialog(this);
		// The dialog is dismissed in both onFailure and onSuccess, so it closes whatever the
		// outcome.
		dialog.show();

		String url = Constant.url + "/ConsultationAttention/showAttention";
		RequestParams params = new RequestParams();
		// uid and token are inherited from BaseActivity.
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("token", token);
		params.addBodyParameter("role", "1");

		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// 销毁加载条
				dialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 销毁加载条
				dialog.dismiss();
				Logg.i("updateDataList(): " + responseInfo.result);
				if (responseInfo.result != null) {

					try {
						AttentionResultInfo resInfo = DataHelper.getInstance().parserJsonToObj(responseInfo.result, AttentionResultInfo.class);
						if (resInfo != null) {
							String statusCode = resInfo.getStatus();
							// Lists are filled only when the status is "1" and msg is "2". Any
							// other reply leaves both lists empty and sets no adapter. Parse
							// errors are caught and printed.
							if ("1".equals(statusCode)) {
								if ("2".equals(resInfo.getMsg())) {// 有数据

									majorDataList.addAll(resInfo.getData().getMajor());
									symptomDataList.addAll(resInfo.getData().getSymptom());

									// 原选中的节点直接加入选中列表
									for (Object o : majorDataList) {
										// Entries named in the incoming id string start out
										// ticked. The contains check keeps a repeated id from
										// adding the same entry twice.
										if (o instanceof AttentionDataMajorInfo
												&& containsId(majorId, ((AttentionDataMajorInfo) o).getId())
												&& !majorSelectList.contains(o)) {
											majorSelectList.add((AttentionDataMajorInfo) o);
										}
									}
									for (Object o : symptomDataList) {
										if (o instanceof AttentionDataSymptomInfo
												&& containsId(symptomId, ((AttentionDataSymptomInfo) o).getId())
												&& !symptomSelectList.contains(o)) {
											symptomSelectList.add((AttentionDataSymptomInfo) o);
										}
									}
									
									// Each adapter keeps a reference to the activity's list, so
									// the lists it shows are the ones this class fills.
									symptom_listview.setAdapter(new MyListAdapter(symptomDataList));
									major_listview.setAdapter(new MyListAdapter(majorDataList));

								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	/**
	 * Splits ids on commas and tests each piece for an exact match. For example, "12,5" contains
	 * "5" but not "1", and "12, 5" does not match "5" because pieces are not trimmed.
	 */
	private static boolean containsId(String ids, String id) {
		if (ids == null) {
			return false;
		}
		for (String s : ids.split(",")) {
			if (s.equals(id)) {
				return true;
			}
		}
		return false;
	}

	@SuppressLint("InflateParams")
	private void initView() {

		navi_title = (TextView) this.findViewById(R.id.navi_title);
		navi_right_tv = (TextView) this.findViewById(R.id.navi_right_tv);
		navi_back = (ImageView) this.findViewById(R.id.navi_back);

		rgs = (RadioGroup) this.findViewById(R.id.tabs_rg);
		tab_rb_symptom = (RadioButton) this.findViewById(R.id.tab_rb_symptom);
		tab_rb_major = (RadioButton) this.findViewById(R.id.tab_rb_major);

		ivLeft_unSelect = (ImageView) this.findViewById(R.id.ivLeft_unSelect);
		ivRight_selected = (ImageView) this.findViewById(R.id.ivRight_selected);

		ivRember = (ImageView) this.findViewById(R.id.ivRember);
		ivRember_ca = (ImageView) this.findViewById(R.id.ivRember_ca);

		viewPager = (ViewPager) this.findViewById(R.id.viewpager);

		// Inflated with no parent. The pager attaches it later in instantiateItem.
		View view1 = this.getLayoutInflater().inflate(R.layout.listview, null);
		symptom_listview = (ListView) view1.findViewById(R.id.listview);

		View view2 = this.getLayoutInflater().inflate(R.layout.listview, null);
		major_listview = (ListView) view2.findViewById(R.id.listview);

		viewList.add(view1);
		viewList.add(view2);

		viewPager.setAdapter(new MyPaggerAdapter());

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				((RadioButton) rgs.getChildAt(arg0)).setChecked(true);

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	/**
	 * Renders rows of either list, choosing the branch for each item with instanceof. Row clicks
	 * change the shared selection lists.
	 */
	class MyListAdapter extends BaseAdapter {

		List<Object> objList;

		public MyListAdapter(List<Object> objList) {
			this.objList = objList;
		}

		@Override
		public int getCount() {
			return objList.size();
		}

		@Override
		public Object getItem(int position) {
			return objList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
			// for new rows.
			if (convertView == null) {

				convertView = getLayoutInflater().inflate(R.layout.check_major_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id._item_tv);
				holder.status = (CheckBox) convertView.findViewById(R.id._item_cb);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The click listener below captures obj. The listener is replaced on every bind, so a
			// recycled row always acts on its current item.
			final Object obj = objList.get(position);
			// 列表数据
			if (obj instanceof AttentionDataMajorInfo) {// 专业
				final AttentionDataMajorInfo entry = (AttentionDataMajorInfo) obj;
				holder.name.setText(entry.getName());

				// 设置原选中的节点为选中状态
				if (containsId(majorId, entry.getId()) && !majorSelectList.contains(entry)) {
					majorSelectList.add(entry);
				}

				// 对于选中的checkbox选中
				if (majorSelectList.contains(entry)) {
					holder.status.setChecked(true);
				} else {
					holder.status.setChecked(false);
				}

			} else if (obj instanceof AttentionDataSymptomInfo) {

				final AttentionDataSymptomInfo entry = (AttentionDataSymptomInfo) obj;
				holder.name.setText(entry.getName());
				// 设置原选中的节点为选中状态
				if (containsId(symptomId, entry.getId()) && !symptomSelectList.contains(entry)) {
					symptomSelectList.add(entry);
				}
				// 对于选中的checkbox选中
				if (symptomSelectList.contains(entry)) {
					holder.status.setChecked(true);
				} else {
					holder.status.setChecked(false);
				}
			}

			// listview行点击事件
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// A row click drops the incoming id string of its own list. Otherwise getView
					// would re-add a preselected entry right after it was unchecked.
					if (obj instanceof AttentionDataMajorInfo) {
						majorId = null;
					} else {
						symptomId = null;
					}

					if (obj instanceof AttentionDataMajorInfo) {

						AttentionDataMajorInfo entry = (AttentionDataMajorInfo) obj;
						// Id "0" is exclusive. Clicking it clears the list, and the add below then
						// leaves it as the only ticked entry, even if it was ticked already.
						// Clicking any other id removes "0". For example, {0} plus a click on 5
						// gives {5}, and {3,5} plus a click on 0 gives {0}.
						if (entry.getId().equals("0")) {
							majorSelectList.clear();
						}
						if (majorSelectList.contains(entry)) {
							majorSelectList.remove(entry);
						} else {
							majorSelectList.add(entry);

							if (!entry.getId().equals("0")) {
								removeMajorById("0");
							}

						}

					} else if (obj instanceof AttentionDataSymptomInfo) {

						AttentionDataSymptomInfo entry = (AttentionDataSymptomInfo) obj;

						if (entry.getId().equals("0")) {
							symptomSelectList.clear();
						}
						if (symptomSelectList.contains(entry)) {
							symptomSelectList.remove(entry);
						} else {

							symptomSelectList.add(entry);
							if (!entry.getId().equals("0")) {
								removeSymptomById("0");
							}

						}
					}
					// Rebinds the visible rows so their checkboxes follow the changed list.
					notifyDataSetChanged();

				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView name;
			CheckBox status;
		}

		/**
		 * Removes only the first entry with the id. Stopping at once keeps the for-each from going
		 * on over a list that was just changed.
		 */
		private void removeMajorById(String id) {

			for (AttentionDataMajorInfo entry : majorSelectList) {
				if (entry.getId().equals(id)) {
					majorSelectList.remove(entry);
					break;// 删除后立即退出遍历，避免遍历中修改列表出错
				}
			}
		}

		private void removeSymptomById(String id) {

			for (AttentionDataSymptomInfo entry : symptomSelectList) {
				if (entry.getId().equals(id)) {
					symptomSelectList.remove(entry);
					break;// 删除后立即退出遍历，避免遍历中修改列表出错
				}
			}

		}

	}

	/**
	 * Pages over the two fixed list views. Each view is its own page key, which is why
	 * isViewFromObject compares them by identity.
	 */
	class MyPaggerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = viewList.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view stored for that position. The views stay in viewList and are added
			// again when the page comes back.
			container.removeView(viewList.get(position));
		}

	}

}
