/*
 * A popup that is full width and content height, takes focus, animates with the AnimBottom style
 * and can be dismissed by touches outside it; both constructors apply the same settings through
 * init.
 */
package com.obnetia.juer.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obnetia.juer.R;

public class MusicTypePop extends PopupWindow {

    public MusicTypePop(Context context) {
        super(context);
        init();
    }

    public MusicTypePop(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);

        //设置动画
        this.setAnimationStyle(R.style.AnimBottom);

        // A background drawable is set along with outside touchability; the colour is a fixed ARGB
        // value.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(true);
    }
}
