/*
 * Lets the user reorder a horizontal list by dragging. ItemTouchHelper calls this callback, which
 * passes each move, and the end of the drag, on to an ItemTouchAdapter.
 */
package com.obnetia.juer.recycleview.helper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 横向列表的拖动换位：拖动由调用方 startDrag 手动开始（长按拖动关闭），不支持侧滑删除
 */
public class MyItemTouchCallback extends ItemTouchHelper.Callback {

    private final ItemTouchAdapter itemTouchAdapter;

    public MyItemTouchCallback(ItemTouchAdapter itemTouchAdapter) {
        this.itemTouchAdapter = itemTouchAdapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag flags are LEFT and RIGHT only and swipe flags are 0, so no swipe ever starts and
        // onSwiped has nothing to handle.
        return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Positions come from getAdapterPosition and may be RecyclerView.NO_POSITION if the data
        // changed mid-drag; the adapter's boolean result tells the helper whether the move
        // happened.
        return itemTouchAdapter.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // super.clearView runs first, so the dragged view is reset before the adapter is told the
        // drag has ended.
        super.clearView(recyclerView, viewHolder);
        // 拖动结束
        itemTouchAdapter.onMoveFinished();
    }

    public interface ItemTouchAdapter {
        /**
         * @return 是否换了位置
         */
        boolean onMove(int fromPosition, int toPosition);

        void onMoveFinished();
    }
}
