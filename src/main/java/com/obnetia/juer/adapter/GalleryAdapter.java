/*
 * RecyclerView adapter over the caller's list of photo urls, which it edits in place. Binding
 * shows each url or the plus icon, and taps reach the shared click listener with the current
 * position. MyItemTouchCallback drives onMove during a drag and onMoveFinished after it.
 */
package com.obnetia.juer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obnetia.juer.R;
import com.obnetia.juer.recycleview.helper.MyItemTouchCallback;
import com.obnetia.juer.tool.BitmapTool;

import java.util.Collections;
import java.util.List;

/**
 * 个人资料里横向的生活照列表。"-1" 是末尾的添加按钮；长按拖动可调换顺序（在同一个 list 里交换），
 * 拖动结束后回调 OnPicsHaveMovedListenner
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> implements MyItemTouchCallback.ItemTouchAdapter {
    private final LayoutInflater mInflater;
    private final List<String> mDatas;
    private final View.OnClickListener clickListener;
    private final OnPicsHaveMovedListenner movedListenner;
    /**
     * 最后一张不是添加按钮时才可以移动（或被换到）
     */
    private boolean canMoveLastImg;

    public interface OnPicsHaveMovedListenner {
        void onAfterPicsMovedListenned();
    }

    public GalleryAdapter(Context context, List<String> datas, View.OnClickListener clickListener, OnPicsHaveMovedListenner movedListenner) {
        this.mInflater = LayoutInflater.from(context);
        this.mDatas = datas;
        this.clickListener = clickListener;
        this.movedListenner = movedListenner;
    }

    /**
     * Defaults to false, so the last item stays pinned until a caller sets true.
     */
    public void setCanMoveLastImg(boolean canMoveLastImg) {
        this.canMoveLastImg = canMoveLastImg;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;

        public ViewHolder(View itemView) {
            super(itemView);
            mImg = (ImageView) itemView.findViewById(R.id.id_index_gallery_item_image);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final ViewHolder holder = new ViewHolder(mInflater.inflate(R.layout.item_index_gallery, viewGroup, false));
        holder.mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 位置在点击时取，拖动换位后仍然正确
                v.setTag(R.id.tag_index, holder.getAdapterPosition());
                // The same listener serves every item; the position travels in tag R.id.tag_index.
                clickListener.onClick(v);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        String url = mDatas.get(i);
        // A "-1" entry anywhere in the list shows the plus icon, not only at the end.
        if ("-1".equals(url)) {
            viewHolder.mImg.setImageResource(R.drawable.icon_jiahao);
        } else {
            BitmapTool.getInstance().display(viewHolder.mImg, url);
        }
    }

    @Override
    public boolean onMove(int fromPosition, int toPosition) {
        int last = mDatas.size() - 1;
        // Returning false refuses the drag step. Example: with 4 items and the last one pinned,
        // moving 1 to 3 or 3 to 1 is refused.
        if (!canMoveLastImg && (fromPosition == last || toPosition == last)) {
            return false;
        }
        // Adjacent swaps shift the items in between. Moving 0 to 2 on [a,b,c,d] gives [b,a,c,d]
        // and then [b,c,a,d], the same order notifyItemMoved tells the view.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mDatas, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mDatas, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onMoveFinished() {
        // Called without a null check, so the constructor needs a non-null listener; clickListener
        // is used the same way.
        movedListenner.onAfterPicsMovedListenned();
    }
}
