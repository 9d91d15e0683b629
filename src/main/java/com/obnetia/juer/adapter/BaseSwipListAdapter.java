/*
 * A single-layout list adapter that only takes its constructor arguments as context, data, layout
 * and passes them on in CommonAdapter's order.
 */
package com.obnetia.juer.adapter;

import android.content.Context;

import com.obnetia.juer.adapter.abslistview.CommonAdapter;

import java.util.List;

/**
 * 侧滑菜单列表（SwipeMenuListView）的通用适配器，单一条目样式
 */
public abstract class BaseSwipListAdapter<T> extends CommonAdapter<T> {

    public BaseSwipListAdapter(Context context, List<T> datas, int layoutId) {
        super(context, layoutId, datas);
    }
}
