/*
 * Full-screen image browser: a ViewPager shows one ImageView per address from the "data" extra,
 * opening on the page given by "POSOTION", while a counter shows the current page number out of
 * the total.
 */
package com.obnetia.juer.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnetia.juer.R;
import com.obnetia.juer.tool.BitmapTool;

import java.util.List;

/**
 * 图片预览：extra "data" 为图片地址列表，"POSOTION" 为先显示的那一张，左右滑动切换。
 */
public class ImagePreviewActivity extends BaseActivity {
    private List<String> pics;
    private ViewPager mViewPager;
    private TextView tv_index;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_image_preview);
    }

    @Override
    public void findViewById() {
        // The extra must be a List of strings; the adapter and the counter both read it.
        pics = (List<String>) getIntent().getSerializableExtra("data");
        tv_index = (TextView) findViewById(R.id.tv_preview_index);
        mViewPager = (ViewPager) findViewById(R.id.vp_image_preview);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pics.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView itself, so identity comparison is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A fresh view is built per page; pages the pager discards are removed in
                // destroyItem.
                ImageView imageView = new ImageView(ImagePreviewActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                BitmapTool.getInstance().display(imageView, pics.get(position));
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        int position = getIntent().getIntExtra("POSOTION", 0);
        // false jumps without animation; a position past the end is clamped by ViewPager to the
        // last page.
        mViewPager.setCurrentItem(position, false);
        // Called directly, since opening on the page that is already current (e.g. 0) fires no
        // onPageSelected.
        showIndex(position);
    }

    private void showIndex(int position) {
        // Example: position 2 of 5 pictures shows "3/5".
        tv_index.setText((position + 1) + "/" + pics.size());
    }

    @Override
    public void onClick(View v) {

    }
}
