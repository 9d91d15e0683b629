/*
 * SwipeMenuListView measured with a huge AT_MOST height, so it shows every row at full height and
 * an enclosing ScrollView does the scrolling.
 */
package com.obnetia.juer.view;

import android.content.Context;
import android.util.AttributeSet;

import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * 不滚动、按全部内容测量高度的侧滑菜单列表，可放在 ScrollView 里
 */
public class NoScroSwipeListView extends SwipeMenuListView {

    public NoScroSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 stays within the size bits a MeasureSpec leaves beside its mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
