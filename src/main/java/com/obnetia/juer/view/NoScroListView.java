/*
 * ListView measured with a huge AT_MOST height, so it lays out every row and a surrounding
 * ScrollView does the scrolling.
 */
package com.obnetia.juer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动、按全部内容测量高度的 ListView，可放在 ScrollView 里
 */
public class NoScroListView extends ListView {

    public NoScroListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by two keeps the size inside the 30 bits a MeasureSpec has for it.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
