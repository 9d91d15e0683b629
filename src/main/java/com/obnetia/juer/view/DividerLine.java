/*
 * RecyclerView decoration that reserves a gap of size pixels after each item and paints a
 * rectangle of that thickness in the paint's colour. getItemOffsets and onDraw branch the same
 * way: below each item when orientation equals LinearLayoutManager.VERTICAL, to its right
 * otherwise. Because the offset is taken at layout time, size and colour are best set before the
 * list is laid out.
 */
package com.obnetia.juer.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 分隔线：orientation 为 LinearLayoutManager.VERTICAL(1) 时在每个条目下画横线，
 * 否则在右侧画竖线
 */
public class DividerLine extends RecyclerView.ItemDecoration {
    private final int orientation;
    /**
     * One pixel by default; it is both the reserved offset and the painted thickness.
     */
    private int size = 1;
    private final Paint paint = new Paint();

    public DividerLine(int orientation) {
        this.orientation = orientation;
    }

    /**
     * 线宽（像素）
     */
    public void setSize(int size) {
        this.size = size;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are visited, so only items currently laid out get a line; a
        // vertical line spans the parent's width inside its horizontal padding.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Example: a child with bottom 200, no bottom margin and size 2 gets a rectangle
                // from y 200 to 202.
                int top = child.getBottom() + params.bottomMargin;
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size, paint);
            } else {
                int left = child.getRight() + params.rightMargin;
                c.drawRect(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
