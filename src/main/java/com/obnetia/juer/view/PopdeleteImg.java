/*
 * Builds a full-width bottom popup that asks to confirm or cancel deleting a photo, with both
 * clicks going to the caller's listener. The caller stores the target's position with
 * setImgPositon. showBototomPop copies that position into both views' tags before showing, so the
 * listener can read it from whichever view was clicked.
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
 * 删除照片
 */
public class PopdeleteImg  extends PopupWindow {
    private final Activity context;
    private final View contentView;
    private TextView confirmText;
    private TextView cancelText;
    /**
     * Defaults to 0, so showing without setting it tags both views with position 0.
     */
    private int imgPositon;

    public int getImgPositon() {
        return imgPositon;
    }

    public void setImgPositon(int imgPositon) {
        this.imgPositon = imgPositon;
    }

    public PopdeleteImg(Activity context, View.OnClickListener listenner) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_deleteimg, null);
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
        // Tags are refreshed only at show time, so the position must be set first. For example,
        // setImgPositon(5) and then showBototomPop make v.getTag() return 5 in the listener.
        confirmText.setTag(imgPositon);
        cancelText.setTag(imgPositon);
        LogUtils.d("showBototomPop+"+imgPositon);

        showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

}
