/*
 * ImageView drawn through a circular clip centred in the view, with the smaller side as its
 * diameter.
 */
package com.obnetia.juer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形裁剪的 ImageView（头像、封面）
 */
public class RoundAngleImageView extends ImageView {
    private final Path mPath = new Path();

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPath.reset();
        // The circle is rebuilt on every draw so size changes are followed; save and restore keep
        // the clip from affecting later drawing on the same canvas.
        mPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
