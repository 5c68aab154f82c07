package com.obnovan.wzt.patient.newest.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.obnovan.wzt.patient.newest.model.ActivePicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pages. With more than one picture the pager never ends: page n shows view n % size, so
 * the auto-scroll index can keep growing. View n shows the (n % entries)-th entry that has a pic;
 * a tap opens that entry's pc_url. Two views are doubled, since the pages on both sides of the
 * current one would otherwise need the same view at once.
 */
public class ViewPagerAdapter extends PagerAdapter {
    private Context context;
    private BitmapUtils bitmapUtils;
    private ArrayList<View> views;
    private List<ActivePicInfo> infos;

    public ViewPagerAdapter(Context context, BitmapUtils bitmapUtils, ArrayList<View> views, List<ActivePicInfo> infos) {
        this.context = context;
        this.bitmapUtils = bitmapUtils;
        this.views = new ArrayList<View>(views);
        if (views.size() == 2) {
            for (View view : views) {
                ImageView copy = new ImageView(context);
                copy.setLayoutParams(view.getLayoutParams());
                copy.setScaleType(((ImageView) view).getScaleType());
                copy.setImageDrawable(((ImageView) view).getDrawable());
                this.views.add(copy);
            }
        }
        // Only the entries with a picture have a page, as initData made views for them alone.
        this.infos = new ArrayList<ActivePicInfo>();
        for (ActivePicInfo info : infos) {
            if (!TextUtils.isEmpty(info.getPic())) {
                this.infos.add(info);
            }
        }
    }

    @Override
    public int getCount() {
        return views.size() > 1 ? Integer.MAX_VALUE : views.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int index = position % views.size();
        View view = views.get(index);
        // The same view serves every page with this index, so it is taken off its old page first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        if (!infos.isEmpty()) {
            final ActivePicInfo info = infos.get(index % infos.size());
            bitmapUtils.display(view, info.getPic());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(info.getPc_url())) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getPc_url())));
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Views are shared between pages; instantiateItem moves them where they are needed.
    }
}
