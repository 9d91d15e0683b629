/*
 * A Gallery subclass that adds only the inflation constructor and changes no Gallery behaviour.
 */
package com.obnetia.juer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 循环滑动的 Gallery（循环由 CommonGalleryAdapter 的无限条目数实现）
 */
public class ReCycleGallery extends Gallery {

    public ReCycleGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
