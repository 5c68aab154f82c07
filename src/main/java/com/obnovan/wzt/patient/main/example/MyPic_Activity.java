/*
 * Full-screen pager over picture urls passed in the launching intent, with an "n/total" counter
 * that follows the selected page. onCreate reads the extras, builds the pager with the inner
 * adapter and jumps to the requested index. The page-change callback keeps the counter in step.
 * The adapter creates one image view per page on demand and loads it through the single
 * BitmapUtils instance. It removes the view again when the pager discards that page.
 */
package com.obnovan.wzt.patient.main.example;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.obnovan.wzt.patient.R;

import java.util.ArrayList;

/**
 * 查看大图: pages through the pictures of "imageList" (ArrayList of urls), starting at "current".
 * A tap on a picture closes the screen.
 */
public class MyPic_Activity extends Activity implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private TextView tvIndex;
	private ArrayList<String> imageList;
	private BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_pic);
		// One loader serves every page, and both placeholders are the same default picture, so a
		// page shows it until its url loads or when loading fails.
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_pic);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_pic);

		imageList = getIntent().getStringArrayListExtra("imageList");
		int current = getIntent().getIntExtra("current", 0);

		tvIndex = (TextView) findViewById(R.id.my_pic_index);
		mViewPager = (ViewPager) findViewById(R.id.my_pic_viewpager);
		mViewPager.setAdapter(new PicAdapter());
		mViewPager.setOnPageChangeListener(this);
		// The counter is also set directly, because selecting page 0 (the pager's starting page)
		// raises no page change; with current 2 and five urls it reads 3/5.
		mViewPager.setCurrentItem(current);
		showIndex(current);
	}

	private void showIndex(int position) {
		// Pages are zero-based while the counter is one-based, hence the + 1.
		tvIndex.setText((position + 1) + "/" + imageList.size());
	}

	@Override
	public void onPageSelected(int position) {
		showIndex(position);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	class PicAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so identity is the whole
			// test.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(MyPic_Activity.this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			bitmapUtils.display(iv, imageList.get(position));
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// The view must be attached here before it is returned; the pager only records the
			// returned object.
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
