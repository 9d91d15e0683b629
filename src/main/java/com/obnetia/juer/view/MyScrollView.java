/*
 * A ScrollView subclass with only the inflation constructor and no changed behaviour.
 */
package com.obnetia.juer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 个人资料页的滚动容器
 */
public class MyScrollView extends ScrollView {

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
