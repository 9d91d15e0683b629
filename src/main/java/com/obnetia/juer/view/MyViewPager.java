/*
 * ViewPager that owns a GestureDetector reporting each single tap as the current page's position
 * to one listener. The pager never feeds the detector itself, so taps are seen only when a caller
 * passes touch events to getGestureDetector().
 */
package com.obnetia.juer.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 轮播用 ViewPager：调用方把触摸事件交给 getGestureDetector()，单击时回调当前页位置
 */
public class MyViewPager extends ViewPager {
    private onSimpleClickListener mOnSimpleClickListener;
    private final GestureDetector mGestureDetector;

    public interface onSimpleClickListener {
        void onSimpleClick(int position);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mOnSimpleClickListener != null) {
                    mOnSimpleClickListener.onSimpleClick(getCurrentItem());
                }
                // Returning false reports the tap as not consumed by the detector.
                return false;
            }
        });
    }

    public void setOnSimpleClickListener(onSimpleClickListener listener) {
        this.mOnSimpleClickListener = listener;
    }

    public GestureDetector getGestureDetector() {
        return mGestureDetector;
    }
}
