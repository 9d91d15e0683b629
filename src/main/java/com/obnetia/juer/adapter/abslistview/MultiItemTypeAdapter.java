/*
 * Backs a ListView with several row kinds, where each ItemViewDelegate's index is its view type.
 * getView asks the first delegate that accepts the item for its layout, gets a holder, new or
 * recycled, and lets that delegate bind the row.
 */
package com.obnetia.juer.adapter.abslistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obnetia.juer.adapter.abslistview.base.ItemViewDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * 多种条目样式的 ListView 适配器，每种样式一个 ItemViewDelegate。
 * 列表按引用保存，调用方改动后 notifyDataSetChanged 即可
 */
public class MultiItemTypeAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    /**
     * The index in this list is the view type, so delegates keep their order and are never
     * removed.
     */
    private final List<ItemViewDelegate<T>> mDelegates = new ArrayList<ItemViewDelegate<T>>();

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    /**
     * Add all delegates before setting the adapter on a list, because the list reads
     * getViewTypeCount at that time.
     */
    public MultiItemTypeAdapter<T> addItemViewDelegate(ItemViewDelegate<T> itemViewDelegate) {
        mDelegates.add(itemViewDelegate);
        return this;
    }

    @Override
    public int getViewTypeCount() {
        return mDelegates.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The first delegate that accepts wins; with none, getView throws.
        T item = getItem(position);
        for (int i = 0; i < mDelegates.size(); i++) {
            if (mDelegates.get(i).isForViewType(item, position)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegate matches position " + position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewDelegate<T> delegate = mDelegates.get(getItemViewType(position));
        // A recycled convertView comes from a row of the same type, so its holder already has the
        // right layout.
        ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, delegate.getItemViewLayoutId(), position);
        delegate.convert(viewHolder, getItem(position), position);
        return viewHolder.getConvertView();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the data changes.
        return position;
    }
}
