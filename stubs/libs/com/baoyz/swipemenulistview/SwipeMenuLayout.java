// Working replacement of SwipeMenuListView's SwipeMenuLayout: a row's content with its menu to its right, slid left by an offset.
package com.baoyz.swipemenulistview;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

class SwipeMenuLayout extends ViewGroup {

    View content;
    final LinearLayout menuView;
    int offset;
    int position;

    SwipeMenuLayout(View content, final SwipeMenu menu, final SwipeMenuListView list) {
        super(content.getContext());
        this.content = content;
        addView(content);
        menuView = new LinearLayout(getContext());
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            TextView title = new TextView(getContext());
            title.setGravity(Gravity.CENTER);
            title.setBackground(item.background);
            title.setText(item.title);
            if (item.titleSize > 0) {
                title.setTextSize(item.titleSize);
            }
            title.setTextColor(item.titleColor);
            final int index = i;
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.onMenuItemClick(SwipeMenuLayout.this, menu, index);
                }
            });
            menuView.addView(title, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
        }
        addView(menuView);
    }

    void setContent(View view) {
        if (view != content) {
            removeView(content);
            content = view;
            addView(view, 0);
        }
    }

    int menuWidth() {
        return menuView.getMeasuredWidth();
    }

    /**
     * Jumps straight to the clamped offset. The library's layout slides its menu open and closed
     * with a scroller animation instead.
     */
    void setOffset(int offset) {
        this.offset = Math.max(0, Math.min(offset, menuWidth()));
        place();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LayoutParams lp = content.getLayoutParams();
        content.measure(widthMeasureSpec, getChildMeasureSpec(heightMeasureSpec, 0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
        menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(content.getMeasuredHeight(), MeasureSpec.EXACTLY));
        setMeasuredDimension(content.getMeasuredWidth(), content.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place();
    }

    private void place() {
        int w = content.getMeasuredWidth(), h = content.getMeasuredHeight();
        content.layout(-offset, 0, w - offset, h);
        menuView.layout(w - offset, 0, w - offset + menuView.getMeasuredWidth(), h);
    }
}
