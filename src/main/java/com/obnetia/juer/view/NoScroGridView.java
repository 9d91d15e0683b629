/*
 * GridView measured with an AT_MOST height so large that all rows fit, so it takes its full
 * content height inside a scrolling parent.
 */
package com.obnetia.juer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动、按全部内容测量高度的 GridView，可放在 ListView/ScrollView 里
 */
public class NoScroGridView extends GridView {

    public NoScroGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits in the 30 bits a MeasureSpec keeps for the size beside its
        // mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
