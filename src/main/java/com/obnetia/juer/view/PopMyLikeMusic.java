/*
 * Shows the liked-song list as a full-width bottom popup backed by a RecyclerView. The popup keeps
 * its own list, popDatas, which the adapter binds to. addData, deleteData, setDatas and
 * updateAdapterWhenLike change that list in place and then notify the adapter. Each row is
 * highlighted when its position equals MusicServiceData's current index. Tapping a row stores that
 * position as the current index and asks the fm service to play. Taps on a row's favourite icon go
 * to the caller's listener, with the row position and item as tags.
 */
package com.obnetia.juer.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnetia.juer.R;
import com.obnetia.juer.adapter.recyclerview.CommonAdapter;
import com.obnetia.juer.adapter.recyclerview.MultiItemTypeAdapter;
import com.obnetia.juer.adapter.recyclerview.base.ViewHolder;
import com.obnetia.juer.model.Opera;
import com.obnetia.juer.services.MusicServiceData;
import com.obnetia.juer.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人fm的歌曲列表pop
 */
public class PopMyLikeMusic extends PopupWindow implements View.OnClickListener, MultiItemTypeAdapter.OnItemClickListener {
    public final Activity context;
    public RecyclerView mRecycleView;
    private final TextView titleText;
    /**
     * The adapter is created over the list built in the constructor, and the mutators below edit
     * that list's contents so the adapter sees the changes.
     */
    List<Opera.OperaVideoInfo> popDatas;
    public CommonAdapter<Opera.OperaVideoInfo> mAdapter;
    public CommonAdapter<Opera.OperaVideoInfo> getmAdapter() {
        return mAdapter;
    }

    public void setmAdapter(CommonAdapter<Opera.OperaVideoInfo> mAdapter) {
        this.mAdapter = mAdapter;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int index;

    public List<Opera.OperaVideoInfo> getPopDatas() {
        return popDatas;
    }

    public void setPopDatas(List<Opera.OperaVideoInfo> popDatas) {
        this.popDatas = popDatas;
    }

    /**
     * 当取消点喜欢的时候删除 数据
     * @param songInfo 删除的数据
     */
    public void deleteData(Opera.OperaVideoInfo songInfo) {
        // Matching relies on OperaVideoInfo's equals. If the item is absent, nothing is removed
        // and the adapter is not notified.
        if (popDatas.contains(songInfo)) {
            popDatas.remove(songInfo);
            mAdapter.notifyDataSetChanged();
        }

    }

    public void addData(Opera.OperaVideoInfo songInfo) {
        // The contains check keeps duplicates out, so adding the same song twice leaves one row.
        if (!popDatas.contains(songInfo)) {
            popDatas.add(songInfo);
            mAdapter.notifyDataSetChanged();
        }
    }


    public PopMyLikeMusic(Activity context, List<Opera.OperaVideoInfo> datas, View.OnClickListener listenner) {
        this.context = context;

        //获取自定义布局文件pop_mylike_fm.xml的视图
        final View contentView = LayoutInflater.from(context).inflate(R.layout.pop_mylike_fm, null);
        //通过监听器暴露各个子控件

        //关闭按钮
        contentView.findViewById(R.id.pop_close).setOnClickListener(this);

        mRecycleView = (RecyclerView) contentView.findViewById(R.id.recyView_pop);

        titleText = (TextView) contentView.findViewById(R.id.tv_mylike_pop);

        //设置列表
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context.getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleView.setLayoutManager(linearLayoutManager);
        // The caller's items are copied into a new list, so later changes to the caller's list
        // show only after setDatas; the clear on a fresh list has no effect.
        popDatas = new ArrayList<>();
        popDatas.clear();
        popDatas.addAll(datas);

        // convert runs on every bind, including rebinds of recycled views, so every visual
        // property must be set in both branches below.
        mAdapter = new CommonAdapter<Opera.OperaVideoInfo>(context, R.layout.item_lv_pop_fm, popDatas) {
            @Override
            protected void convert(ViewHolder holder, Opera.OperaVideoInfo item, int position) {
                TextView workName = (TextView) holder.getView(R.id.tv_name_work_pop);

                TextView peopleName = (TextView) holder.getView(R.id.tv_name_pople_pop);

                workName.setText(item.getName());
                peopleName.setText(" - " + item.getStarringName());
                // The highlight depends on the global playback index, not on this popup's state,
                // so rows change colour only when they are rebound. For example, current index 2
                // paints row 2 red and shows its left marker.
                if (position == MusicServiceData.getCurrentIndex()) {
                    workName.setTextColor(context.getResources().getColor(R.color.red));
                    peopleName.setTextColor(context.getResources().getColor(R.color.red));
                    holder.getView(R.id.img_left_item_pop).setVisibility(View.VISIBLE);
                }else {
                    workName.setTextColor(context.getResources().getColor(R.color.hei_24));
                    peopleName.setTextColor(context.getResources().getColor(R.color.hei_7f));
                    holder.getView(R.id.img_left_item_pop).setVisibility(View.GONE);
                }
                ImageView img = (ImageView) holder.getView(R.id.img_shoucang_item);
                // isLike 1 means liked and shows the highlighted icon; any other value shows the
                // plain one.
                if (item.getIsLike()==1) {
                    img.setImageResource(R.drawable.but_shoucanghl);
                }else {
                    img.setImageResource(R.drawable.but_shoucang);
                }
                // The listener gets the position as it was at bind time, plus the item, so it can
                // call updateAdapterWhenLike or deleteData.
                img.setTag(R.id.tag_index, position);
                img.setTag(R.id.tag_data, item);
                img.setOnClickListener(listenner);
            }
        };
        mAdapter.setOnItemClickListener(this);
        mRecycleView.setAdapter(mAdapter);




        //设置视图
        setContentView(contentView);
        //设置弹出窗口的宽
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        //设置弹出窗口的高
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗口可获取焦点
        setFocusable(true);
        //设置弹出窗口的显示和隐藏的动画
        setAnimationStyle(R.style.AnimBottom);
        //设置弹出窗口的背景颜色
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);

        setOutsideTouchable(true);


    }

    /**
     * Replaces the contents but keeps the same list object, so the adapter stays bound to it; a
     * full refresh follows.
     */
    public void setDatas(List<Opera.OperaVideoInfo> datas) {
        popDatas.clear();
        popDatas.addAll(datas);
        mAdapter.notifyDataSetChanged();
    }

    public void showBototomPop() {
        showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_close:
                dismiss();
                break;
            default:
                break;
        }

    }

    /**
     * Maps true to 1 and false to 0 and rebinds only that row. The index must lie within popDatas,
     * or get throws IndexOutOfBoundsException.
     */
    public void updateAdapterWhenLike(boolean isLike, int index) {
        LogUtils.d("updateAdapterWhenLike===isLike==" + isLike + "index==" + index);
        popDatas.get(index).setIsLike(isLike?1:0);
        mAdapter.notifyItemChanged(index);

    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        // The tapped position becomes the shared current index before playback starts. The list is
        // not refreshed here, so the red highlight moves only when rows are rebound.
        MusicServiceData.setCurrentIndex(position);

        MusicServiceData.fmMusicService.playCurrentFm();
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        return false;
    }
}
