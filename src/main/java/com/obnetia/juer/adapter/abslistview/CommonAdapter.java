/*
 * ListView adapter with one layout for every row: the constructor registers a single delegate that
 * accepts every item and forwards binding to the subclass's convert.
 */
package com.obnetia.juer.adapter.abslistview;

import android.content.Context;

import com.obnetia.juer.adapter.abslistview.base.ItemViewDelegate;

import java.util.List;

/**
 * 单一条目样式的 ListView/GridView 适配器，子类只需实现 convert
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {

    public CommonAdapter(Context context, final int layoutId, List<T> datas) {
        super(context, datas);
        // Accepts every item, so it is view type 0 and the only type unless more delegates are
        // added before a list uses the adapter.
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T t, int position) {
                CommonAdapter.this.convert(holder, t, position);
            }
        });
    }

    /**
     * Called by getView for each row, with a holder that may be reused from an earlier row.
     */
    protected abstract void convert(ViewHolder viewHolder, T item, int position);
}
