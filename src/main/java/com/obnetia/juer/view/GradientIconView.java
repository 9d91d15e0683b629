/*
 * Draws two icons from styled attributes over each other and cross-fades them with one value:
 * setIconAlpha(0) shows only the normal icon, 1 only the selected one. The view asks for the
 * normal icon's intrinsic size plus padding, and onDraw fits both icons into the largest square
 * centred inside the padding.
 */
package com.obnetia.juer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.obnetia.juer.R;

/**
 * 底部 tab 图标：按 setIconAlpha(0..1) 在普通图标(icon_normal)和选中图标(icon_selected)之间渐变
 */
public class GradientIconView extends View {
    private final Drawable mNormalIcon;
    private final Drawable mSelectedIcon;
    private float mAlpha;

    public GradientIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GradientIconView);
        // mutate() gives each drawable its own state, so setting its alpha leaves other users of
        // the same resource alone. Both attributes must be set, since getDrawable returns null for
        // a missing one.
        mNormalIcon = a.getDrawable(R.styleable.GradientIconView_icon_normal).mutate();
        mSelectedIcon = a.getDrawable(R.styleable.GradientIconView_icon_selected).mutate();
        a.recycle();
    }

    public void setIconAlpha(float alpha) {
        mAlpha = alpha;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = mNormalIcon.getIntrinsicWidth() + getPaddingLeft() + getPaddingRight();
        int h = mNormalIcon.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: a 60 by 40 content area gives a 40 square, moved right by (60 - 40) / 2 = 10
        // and not moved down.
        int size = Math.min(w, h);
        int left = getPaddingLeft() + (w - size) / 2;
        int top = getPaddingTop() + (h - size) / 2;
        mNormalIcon.setBounds(left, top, left + size, top + size);
        mSelectedIcon.setBounds(left, top, left + size, top + size);
        // At alpha 0.25 the normal icon gets (int)(255 * 0.75) = 191 and the selected one
        // (int)(255 * 0.25) = 63; values outside 0 to 1 are not clamped here.
        mNormalIcon.setAlpha((int) (255 * (1 - mAlpha)));
        mNormalIcon.draw(canvas);
        mSelectedIcon.setAlpha((int) (255 * mAlpha));
        mSelectedIcon.draw(canvas);
    }
}
