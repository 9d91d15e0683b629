/*
 * Builds a wrap-content popup with cancel, confirm, female and male options, each forwarding its
 * click to one caller listener. The popup keeps no selection state. The caller tells the options
 * apart by the clicked view's id and decides when to dismiss.
 */
package com.obnetia.juer.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obnetia.juer.R;

/**
 * 选择性别的pop
 */
public class PopMaleSelector extends PopupWindow {
    private Activity activity;
    private View contentView;
    private View view_inner;

    public PopMaleSelector(Context context, View.OnClickListener onItemClickListener) {
        // The constructor accepts a Context but casts it at once, so passing anything other than
        // an Activity throws ClassCastException.
        this.activity = (Activity) context;

        //获取自定义布局文件pop_selcector.xml的视图
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_selcector, null);
        view_inner = contentView.findViewById(R.id.rl_content);
        //通过监听器暴露各个子控件

        contentView.findViewById(R.id.tv_cancel).setOnClickListener(onItemClickListener);

        // The same listener receives all four clicks, so its switch on view id must cover
        // tv_cancel, tv_confirm, tv_female and tv_male.
        contentView.findViewById(R.id.tv_confirm).setOnClickListener(onItemClickListener);
        contentView.findViewById(R.id.tv_female).setOnClickListener(onItemClickListener);


        contentView.findViewById(R.id.tv_male).setOnClickListener(onItemClickListener);


        //设置视图
        setContentView(contentView);
        //设置弹出窗口的宽
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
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

    public void showBototomPop() {
        // The width is wrap content rather than full width, so LEFT is added to pin the window to
        // the bottom-left corner instead of centring it horizontally.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

}
