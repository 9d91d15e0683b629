/*
 * Gives every RecyclerView item the same pixel margins on all four sides.
 */
package com.obnetia.juer.recycleview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 给每个条目四周留出固定间距（像素）
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int left, top, right, bottom;

    public SpaceItemDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets add up between neighbours: right 8 and left 8 leave a 16 px gap, while the outer
        // edges get only 8.
        outRect.set(left, top, right, bottom);
    }
}
