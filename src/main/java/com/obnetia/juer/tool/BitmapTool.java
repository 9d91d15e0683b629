package com.obnetia.juer.tool;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 图片加载 through Glide.
 */
public class BitmapTool {
    private static final BitmapTool INSTANCE = new BitmapTool();

    public static BitmapTool getInstance() {
        return INSTANCE;
    }

    /** Loads the picture at url into view, in the background. */
    public void display(ImageView view, String url) {
        Glide.with(view.getContext()).load(url).into(view);
    }
}
