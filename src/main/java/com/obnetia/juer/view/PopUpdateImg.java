/*
 * Builds a full-width bottom sheet with camera, album, cancel and delete options, all sent to one
 * caller listener. Each call to showBototomPop first decides whether the delete option and its
 * separator line are visible, then anchors the sheet at the bottom of the activity's decor view.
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

/**
 * 更新头像的pop  相册 相机  取消  删除头像
 */
public class PopUpdateImg extends PopupWindow {
    private final Activity context;
    private TextView cancelText;
    private TextView cameraText;
    private TextView albumText;
    private TextView deleteText;
    /**
     * Holds the last visibility choice; setHasDelete keeps it in step with the delete views.
     */
    private boolean hasDelete;
    private View deleteLine;

    public boolean isHasDelete() {
        return hasDelete;
    }

    public void setHasDelete(boolean hasDelete) {
        this.hasDelete = hasDelete;
        // GONE takes the option and its line out of the layout, so the wrap-content sheet gets
        // shorter instead of leaving a gap.
        deleteText.setVisibility(hasDelete ? View.VISIBLE : View.GONE);
        deleteLine.setVisibility(hasDelete ? View.VISIBLE : View.GONE);

    }

    /**
     * Every field the setter uses is assigned here, so setHasDelete is only usable after
     * construction.
     */
    public PopUpdateImg(Activity context, View.OnClickListener listenner) {
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_update_img, null);
        cameraText = (TextView) contentView.findViewById(R.id.tv_camera);
        cameraText.setOnClickListener(listenner);
        albumText = (TextView) contentView.findViewById(R.id.tv_album);
        albumText.setOnClickListener(listenner);
        cancelText = (TextView) contentView.findViewById(R.id.tv_cancel_update);
        cancelText.setOnClickListener(listenner);
        deleteText = (TextView) contentView.findViewById(R.id.tv_delete_pic);
        deleteLine = contentView.findViewById(R.id.line_delete);
        deleteText.setOnClickListener(listenner);

        setContentView(contentView);
        setWidth(LayoutParams.FILL_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        setOutsideTouchable(true);

    }

    public void showBototomPop(boolean hasDelete) {
        // Visibility is applied before the window is shown, so the sheet opens at the right
        // height.
        setHasDelete(hasDelete);
        showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

}
