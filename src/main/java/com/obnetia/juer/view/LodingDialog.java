/*
 * A plain Dialog created with a theme; its constructor only passes that theme to Dialog.
 */
package com.obnetia.juer.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 加载中对话框，内容由 DialogTool.createLoadingDialog 设置
 */
public class LodingDialog extends Dialog {

    public LodingDialog(Context context, int theme) {
        super(context, theme);
    }
}
