package com.obnovan.wzt.patient.custom.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A list with a refresh row on top and a "加载更多" row at the bottom. Tapping the top row calls
 * onRefresh, tapping the bottom row calls onLoadMore; each stays busy until stopRefresh /
 * stopLoadMore. The top row is always the list's one header view, so item positions start at 1.
 */
public class XListView extends ListView {
	private IXListViewListener mListViewListener;

	private LinearLayout mHeaderView;
	private TextView mHeaderText;
	private LinearLayout mFooterView;
	private TextView mFooterText;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	private String mRefreshTime;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);

		mHeaderView = new LinearLayout(context);
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		mHeaderText.setPadding(padding, padding, padding, padding);
		mHeaderText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startRefresh();
			}
		});
		mHeaderView.addView(mHeaderText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addHeaderView(mHeaderView, null, false);

		mFooterView = new LinearLayout(context);
		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setPadding(padding, padding, padding, padding);
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterView.addView(mFooterText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(mFooterView, null, false);

		updateHeader();
		updateFooter();
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/** Shows or hides the refresh row. */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		updateHeader();
	}

	/** Shows or hides the "加载更多" row. */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mPullLoading = false;
		}
		updateFooter();
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		updateHeader();
	}

	public void stopLoadMore() {
		mPullLoading = false;
		updateFooter();
	}

	/** Time of the last refresh, shown in the refresh row. */
	public void setRefreshTime(Date time) {
		mRefreshTime = new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(time);
		updateHeader();
	}

	private void startRefresh() {
		if (!mEnablePullRefresh || mPullRefreshing) {
			return;
		}
		mPullRefreshing = true;
		updateHeader();
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		updateFooter();
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void updateHeader() {
		mHeaderText.setVisibility(mEnablePullRefresh ? View.VISIBLE : View.GONE);
		if (mPullRefreshing) {
			mHeaderText.setText("正在刷新...");
		} else if (mRefreshTime != null) {
			mHeaderText.setText("刷新  最后更新: " + mRefreshTime);
		} else {
			mHeaderText.setText("刷新");
		}
	}

	private void updateFooter() {
		mFooterText.setVisibility(mEnablePullLoad ? View.VISIBLE : View.GONE);
		mFooterText.setText(mPullLoading ? "正在加载..." : "加载更多");
	}

	/**
	 * Receives the refresh and load-more requests.
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
