/*
 * Row helper for list adapters. get either inflates a new row and tags it with a new holder, or
 * takes the holder back from a recycled row's tag. getView caches child lookups by id, and the
 * setters chain on that cache.
 */
package com.obnetia.juer.adapter.abslistview;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnetia.juer.tool.BitmapTool;

/**
 * ListView/GridView 条目的 ViewHolder，缓存条目内的 view，挂在 convertView 的 tag 上复用
 */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;
    private int mPosition;

    private ViewHolder(View itemView, int position) {
        mConvertView = itemView;
        mPosition = position;
        // The tag is how get finds this holder again when the row is recycled.
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            return new ViewHolder(itemView, position);
        }
        // A non-null convertView must carry a holder made here, as the rows returned by
        // MultiItemTypeAdapter.getView do.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Updated on reuse so getItemPosition reports the row bound now.
        holder.mPosition = position;
        return holder;
    }

    /**
     * 通过 viewId 获取控件
     */
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // A missing id caches null and is looked up again on each call.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked: the caller's declared type decides the cast, and a mismatch fails with
        // ClassCastException at the assignment.
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    /**
     * 当前绑定的数据在适配器中的位置
     */
    public int getItemPosition() {
        return mPosition;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public ViewHolder setImageByUrl(int viewId, String url) {
        ImageView view = getView(viewId);
        BitmapTool.getInstance().display(view, url);
        return this;
    }

    public ViewHolder setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }
}
