package com.obnetia.juer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obnetia.juer.adapter.abslistview.ViewHolder;

import java.util.List;

/**
 * 循环 Gallery 的适配器：有数据时条目数为 Integer.MAX_VALUE，位置按 position % size 取数据，
 * 所以可以无限左右滑动
 */
public abstract class CommonGalleryAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    private final int layoutId;

    public CommonGalleryAdapter(Context context, int layoutId, List<T> datas) {
        this.mContext = context;
        this.layoutId = layoutId;
        this.mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position % mDatas.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, layoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder helper, T item);
}
