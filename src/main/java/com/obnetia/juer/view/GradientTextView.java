/*
 * TextView whose colour moves from a normal to a selected colour as setTextViewAlpha goes from 0
 * to 1, each ARGB channel interpolated on its own. Both colours fall back to the text colour
 * already set on the view, and it starts in the normal colour.
 */
package com.obnetia.juer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obnetia.juer.R;

/**
 * 底部 tab 文字：按 setTextViewAlpha(0..1) 在普通颜色(text_color_normal)和选中颜色(text_color_selected)之间渐变
 */
public class GradientTextView extends TextView {
    private final int mNormalColor;
    private final int mSelectedColor;

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GradientTextView);
        mNormalColor = a.getColor(R.styleable.GradientTextView_text_color_normal, getCurrentTextColor());
        mSelectedColor = a.getColor(R.styleable.GradientTextView_text_color_selected, getCurrentTextColor());
        a.recycle();
        setTextColor(mNormalColor);
    }

    public void setTextViewAlpha(float alpha) {
        setTextColor(Color.argb(
                blend(Color.alpha(mNormalColor), Color.alpha(mSelectedColor), alpha),
                blend(Color.red(mNormalColor), Color.red(mSelectedColor), alpha),
                blend(Color.green(mNormalColor), Color.green(mSelectedColor), alpha),
                blend(Color.blue(mNormalColor), Color.blue(mSelectedColor), alpha)));
    }

    /**
     * Linear step from from toward to, truncated: from 0 to 255 at alpha 0.5 gives 127.
     */
    private static int blend(int from, int to, float alpha) {
        return (int) (from + (to - from) * alpha);
    }
}
