/*
 * Hosts two pages in a ViewPager backed by the child fragment manager: position 0 is the live list
 * and position 1 the video categories. Tab clicks jump to a page without animation, and page
 * selection recolours the tabs. The live list also receives page-change events. It gets firstShow
 * exactly once, from the adapter's finishUpdate, on the first pass after its view exists.
 */
package com.obnetia.juer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnetia.juer.R;

import java.util.Arrays;
import java.util.List;

/**
 * 视频 tab of the main screen: the live schedule (LiveListFragment) and the video categories
 * (VideoListFragment) as two pages, chosen by the tabs above them or by swiping.
 */
public class VideoFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private ViewPager mPager;
    private TextView liveTab;
    private TextView videoTab;
    /**
     * Kept so the adapter, the page listener and finishUpdate all use the same instance.
     */
    private LiveListFragment liveListFragment;
    /**
     * Latch that limits firstShow to one call.
     */
    private boolean liveShown;

    /**
     * Both parameters are ignored.
     */
    public static VideoFragment newInstance(String param1, String param2) {
        return new VideoFragment();
    }

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void initView(View rootView) {
        liveTab = (TextView) rootView.findViewById(R.id.tv_tab_live);
        videoTab = (TextView) rootView.findViewById(R.id.tv_tab_video);
        liveTab.setOnClickListener(this);
        videoTab.setOnClickListener(this);
        liveListFragment = new LiveListFragment();
        final List<Fragment> pages = Arrays.<Fragment>asList(liveListFragment, VideoListFragment.newInstance("", ""));
        mPager = (ViewPager) rootView.findViewById(R.id.video_pager);
        mPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public void finishUpdate(ViewGroup container) {
                super.finishUpdate(container);
                // The live list loads nothing by itself: its first load starts once its view exists.
                if (!liveShown && liveListFragment.getView() != null) {
                    liveShown = true;
                    liveListFragment.firstShow();
                }
            }
        });
        // Registered before this fragment, so the live list hears each page change first.
        mPager.addOnPageChangeListener(liveListFragment);
        mPager.addOnPageChangeListener(this);
        // Colours the tabs for the starting page, since the listener is not called for the initial
        // item.
        onPageSelected(0);
    }

    @Override
    public void onClick(View v) {
        // Any click not on the live tab selects page 1.
        mPager.setCurrentItem(v.getId() == R.id.tv_tab_live ? 0 : 1, false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 makes the live tab red and the video tab gray; page 1 swaps them.
        liveTab.setTextColor(getResources().getColor(position == 0 ? R.color.red : R.color.title_gray));
        videoTab.setTextColor(getResources().getColor(position == 1 ? R.color.red : R.color.title_gray));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
