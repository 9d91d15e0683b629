// Working replacement of MagicIndicator's LinePagerIndicator (early API): a rounded line under the current title, sliding as the pager scrolls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mLine = new RectF();
    private final float mLineHeight;
    private float mRoundRadius;
    private boolean mWrapContentMode;
    private List<String> mColorList;
    private List<View> mTitles;
    private int mPosition;
    private float mOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        mLineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
    }

    /** true: the line is as wide as the title's text; false: as the whole title. */
    public void setWrapContentMode(boolean wrapContentMode) {
        mWrapContentMode = wrapContentMode;
    }

    /** Colours as "#rrggbb", one per page in turn. */
    public void setColorList(List<String> colorList) {
        mColorList = colorList;
    }

    @Override
    public void onPositionDataProvide(List<View> titleViews) {
        mTitles = titleViews;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        onPageScrolled(position, 0f, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mTitles == null || mPosition >= mTitles.size()) {
            return;
        }
        View current = mTitles.get(mPosition);
        View next = mPosition + 1 < mTitles.size() ? mTitles.get(mPosition + 1) : current;
        float left = left(current) + (left(next) - left(current)) * mOffset;
        float right = right(current) + (right(next) - right(current)) * mOffset;
        mLine.set(left, getHeight() - mLineHeight, right, getHeight());
        // In this stub the colour switches at once from one page's colour to the next. The
        // library's LinePagerIndicator blends it from the current page's colour to the next page's
        // as the pager scrolls.
        mPaint.setColor(mColorList == null || mColorList.isEmpty() ? Color.RED
                : Color.parseColor(mColorList.get(mPosition % mColorList.size())));
        canvas.drawRoundRect(mLine, mRoundRadius, mRoundRadius, mPaint);
    }

    private float inset(View title) {
        if (mWrapContentMode && title instanceof TextView) {
            TextView text = (TextView) title;
            return Math.max(0, (title.getWidth() - text.getPaint().measureText(text.getText().toString())) / 2);
        }
        return 0;
    }

    private float left(View title) {
        return title.getLeft() + inset(title);
    }

    private float right(View title) {
        return title.getRight() - inset(title);
    }
}
