// Working replacement in MagicIndicator's package (not in the published library): a navigator drawing one image dot per page, the selected page's with its own image; a tap reports the dot.
package net.lucode.hackware.magicindicator.buildins.circlenavigator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

public class ImageNavigator extends View implements IPagerNavigator {

    private int mCircleCount;
    private int mSelected;
    private Drawable mSelectDrawable;
    private Drawable mDeselectDrawable;
    private OnCircleClickListener mCircleClickListener;
    private final int mDefaultSize;
    private final int mSpacing;

    public interface OnCircleClickListener {
        void onClick(int index);
    }

    public ImageNavigator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mDefaultSize = (int) (8 * density);
        mSpacing = (int) (6 * density);
    }

    public void setCircleCount(int circleCount) {
        mCircleCount = circleCount;
        requestLayout();
        invalidate();
    }

    public void setSelectImageResource(int resId) {
        mSelectDrawable = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    public void setDeselectImageResource(int resId) {
        mDeselectDrawable = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    public void setCircleClickListener(OnCircleClickListener circleClickListener) {
        mCircleClickListener = circleClickListener;
    }

    private int dotSize() {
        Drawable d = mDeselectDrawable != null ? mDeselectDrawable : mSelectDrawable;
        return d != null && d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : mDefaultSize;
    }

    private int rowWidth() {
        return mCircleCount == 0 ? 0 : mCircleCount * dotSize() + (mCircleCount - 1) * mSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                resolveSize(rowWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(dotSize() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = dotSize();
        int x = (getWidth() - rowWidth()) / 2;
        int y = (getHeight() - size) / 2;
        for (int i = 0; i < mCircleCount; i++) {
            Drawable d = i == mSelected ? mSelectDrawable : mDeselectDrawable;
            if (d != null) {
                d.setBounds(x, y, x + size, y + size);
                d.draw(canvas);
            }
            x += size + mSpacing;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCircleClickListener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int step = dotSize() + mSpacing;
            float x = event.getX() - (getWidth() - rowWidth()) / 2f + mSpacing / 2f;
            int index = (int) Math.floor(x / step);
            if (index >= 0 && index < mCircleCount) {
                mCircleClickListener.onClick(index);
            }
        }
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mSelected = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
