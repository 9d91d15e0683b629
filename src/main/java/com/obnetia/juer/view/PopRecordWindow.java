/*
 * Builds a full-width bottom popup with confirm and cancel options, both handled by the caller's
 * listener. The caller sets imgPositon, and showBototomPop copies it into both views' tags just
 * before showing. This lets the shared listener know which item the action applies to.
 */
package com.obnetia.juer.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnetia.juer.R;
import com.obnetia.juer.utils.LogUtils;

/**
 * 录音pop
 */
public class PopRecordWindow extends PopupWindow {
    private final Activity context;
    private final View contentView;
    private TextView confirmText;
    private TextView cancelText;
    /**
     * Defaults to 0 until setImgPositon is called.
     */
    private int imgPositon;

    public int getImgPositon() {
        return imgPositon;
    }

    public void setImgPositon(int imgPositon) {
        this.imgPositon = imgPositon;
    }

    public PopRecordWindow(Activity context, View.OnClickListener listenner) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_record, null);
        confirmText = (TextView) contentView.findViewById(R.id.tv_confirm);
        confirmText.setOnClickListener(listenner);
        cancelText = (TextView) contentView.findViewById(R.id.tv_cancel);
        cancelText.setOnClickListener(listenner);

        setContentView(contentView);
        setWidth(LayoutParams.FILL_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        setOutsideTouchable(true);
    }


    public void showBototomPop() {
        // Tags are written only here, so setImgPositon must come before showBototomPop. For
        // example, setImgPositon(3) then show gives both views tag 3, while a later change does
        // not reach them until the next show.
        confirmText.setTag(imgPositon);
        cancelText.setTag(imgPositon);
        LogUtils.d("showBototomPop+"+imgPositon);

        showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

}
