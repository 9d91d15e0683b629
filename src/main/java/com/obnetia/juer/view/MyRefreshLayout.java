/*
 * SwipeRefreshLayout that adds pull-up loading to the first ListView among its direct children.
 * dispatchTouchEvent records where a gesture started and last moved, and both ACTION_UP and the
 * list's scroll callbacks ask canLoad whether loading is allowed, the list shows its last row and
 * the finger has risen by at least the touch slop. A load adds a progress footer and calls the
 * listener; setLoading(false) removes the footer again.
 */
package com.obnetia.juer.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * 下拉刷新 + 上拉加载更多。Mode_both 时，在子 ListView 已滑到底部并且用户继续上拉时回调
 * OnLoadListener.onLoad()，加载中在列表底部显示一个进度条，直到 setLoading(false)
 */
public class MyRefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {
    /**
     * 只有下拉刷新（默认）
     */
    public static final int Mode_refresh = 0;
    /**
     * 下拉刷新和上拉加载更多
     */
    public static final int Mode_both = 1;

    private int mMode = Mode_refresh;
    private final int mTouchSlop;
    private ListView mListView;
    private View mFooterView;
    private OnLoadListener mOnLoadListener;
    private boolean isLoading;
    private float mDownY;
    private float mLastY;

    public interface OnLoadListener {
        void onLoad();
    }

    public MyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMode(int mode) {
        this.mMode = mode;
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        this.mOnLoadListener = loadListener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The list is looked for once, after the first layout, and is then made to report its
        // scrolling to this layout so loading can start when a fling reaches the end.
        if (mListView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof ListView) {
                    mListView = (ListView) getChildAt(i);
                    mListView.setOnScrollListener(this);
                    break;
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used so the list's own scrolling does not change the
                // measured distance.
                mDownY = event.getRawY();
                mLastY = mDownY;
                break;
            case MotionEvent.ACTION_MOVE:
                mLastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if (canLoad()) {
                    loadData();
                }
                break;
        }
        // Every event is still passed on, so refresh and list scrolling work as usual.
        return super.dispatchTouchEvent(event);
    }

    /**
     * 上拉加载模式、没在加载/刷新、列表在底部、并且这次手势是向上拉
     */
    private boolean canLoad() {
        // Example: with a 16 px touch slop, a finger down at y 800 and last at 780 gives 20 and
        // may load, while 790 gives 10 and does not. The isLoading check stops a second load while
        // one runs.
        return mMode == Mode_both && mOnLoadListener != null && !isLoading && !isRefreshing()
                && isBottom() && mDownY - mLastY >= mTouchSlop;
    }

    private boolean isBottom() {
        // An empty list never counts as being at the bottom.
        return mListView != null && mListView.getCount() > 0
                && mListView.getLastVisiblePosition() == mListView.getCount() - 1;
    }

    private void loadData() {
        // 一次上拉只触发一次加载
        mLastY = mDownY;
        // The flag is set before the listener runs, so a listener that finishes at once and calls
        // setLoading(false) still removes the footer.
        setLoading(true);
        mOnLoadListener.onLoad();
    }

    public void setLoading(boolean loading) {
        // Repeating the current value does nothing, so the footer is never added twice or removed
        // while absent.
        if (isLoading == loading) {
            return;
        }
        isLoading = loading;
        // Without a list the flag still changes, but no footer is shown.
        if (mListView == null) {
            return;
        }
        if (loading) {
            if (mFooterView == null) {
                // One ProgressBar is created lazily and reused for every load.
                mFooterView = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
            }
            // The footer is added as not selectable, so tapping it does nothing.
            mListView.addFooterView(mFooterView, null, false);
        } else {
            mListView.removeFooterView(mFooterView);
            // 加载中做的上拉不再触发
            mLastY = mDownY;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 手指抬起后列表惯性滑到底部
        if (canLoad()) {
            loadData();
        }
    }
}
