/*
 * MultiItemTypeAdapter asks delegates in order and uses the first whose isForViewType returns
 * true, both to pick the layout and to bind.
 */
package com.obnetia.juer.adapter.abslistview.base;

import com.obnetia.juer.adapter.abslistview.ViewHolder;

/**
 * 一种条目样式：布局、是否用于某条数据、绑定数据
 */
public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
