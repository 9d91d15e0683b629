// Working replacement of FlowLayout's TagFlowLayout: a FlowLayout filled from a TagAdapter, reporting tag taps.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TagFlowLayout extends FlowLayout {

    private TagAdapter mTagAdapter;
    private OnTagClickListener mOnTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        adapter.setLayout(this);
        changeAdapter();
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
        for (int i = 0; i < getChildCount(); i++) {
            listenTo(getChildAt(i), i);
        }
    }

    @SuppressWarnings("unchecked")
    void changeAdapter() {
        removeAllViews();
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            View tagView = mTagAdapter.getView(this, i, mTagAdapter.getItem(i));
            addView(tagView);
            listenTo(tagView, i);
        }
    }

    // Only with a tag listener does a tag take taps itself, so a view's own click listener stays otherwise.
    private void listenTo(View tagView, final int position) {
        if (mOnTagClickListener == null) {
            return;
        }
        // Unlike the library's TagFlowLayout, a tap selects nothing: tags here have no checked
        // state, and the tap only calls the listener.
        tagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnTagClickListener.onTagClick(v, position, TagFlowLayout.this);
            }
        });
    }
}
