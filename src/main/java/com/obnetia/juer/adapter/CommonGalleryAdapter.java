/*
 * Makes a list repeat endlessly for a Gallery by reporting a huge count and folding positions back
 * into the data; subclasses bind with a two-argument convert.
 */
package com.obnetia.juer.adapter;

import android.content.Context;

import com.obnetia.juer.adapter.abslistview.CommonAdapter;
import com.obnetia.juer.adapter.abslistview.ViewHolder;

import java.util.List;

/**
 * 循环 Gallery 的适配器：有数据时条目数为 Integer.MAX_VALUE，位置按 position % size 取数据，
 * 所以可以无限左右滑动
 */
public abstract class CommonGalleryAdapter<T> extends CommonAdapter<T> {

    public CommonGalleryAdapter(Context context, int layoutId, List<T> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public int getCount() {
        // An empty list reports 0, since position % 0 would throw.
        return mDatas.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public T getItem(int position) {
        // Example: with 3 items, position 7 gives item 7 % 3 = 1.
        return mDatas.get(position % mDatas.size());
    }

    @Override
    protected void convert(ViewHolder helper, T item, int position) {
        // The raw position, which can be huge, is dropped here.
        convert(helper, item);
    }

    public abstract void convert(ViewHolder helper, T item);
}
