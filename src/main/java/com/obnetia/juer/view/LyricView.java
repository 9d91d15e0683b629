/*
 * Parses an LRC file into one static, time-sorted list shared by every LyricView, then draws it as
 * a centred column of lines that scrolls upward. The page drives it by moving the offset by
 * SpeedLrc, choosing the current line with SelectIndex and invalidating; in follow-music mode
 * SelectIndex sets the offset straight from the playback time. SetTextSize must run before
 * anything is drawn, and offsets set before the first line starts fix the position follow-music
 * mode counts from.
 */
package com.obnetia.juer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.obnetia.juer.utils.LogUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 滚动歌词。read(path) 读入 LRC 歌词（[mm:ss.xx]文字，所有 LyricView 共用）；页面每 450 ms
 * 调一次 setOffsetY(getOffsetY() - SpeedLrc())、SelectIndex(当前毫秒) 和 invalidate()。
 * 第 i 行画在 offsetY + i * 行高；当前行从起始位置开始，在它的时长内上移一行。
 * setFollowMusic(true) 时 SelectIndex 按播放时间直接算出位置，拖动进度后也对得上
 */
public class LyricView extends View {
    /**
     * 页面刷新歌词的间隔（毫秒）
     */
    private static final int TICK = 450;
    /**
     * Matches tags such as [01:23.45] or [01:23:45]; the fraction is optional, so [01:23] matches
     * too.
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

    /**
     * Static, so read() replaces the lyrics for every instance, and sIndex is shared the same way.
     */
    private static final List<Line> sLines = new ArrayList<Line>();
    /**
     * 当前行，-1 表示还没到第一行
     */
    private static int sIndex = -1;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mLineHeight;
    private float mOffsetY;
    /**
     * 还没到第一行时的 offsetY，即第一行开始时所在的位置
     */
    private float mStartY;
    private int mColorComment;
    private int mColorHl;
    private boolean mFollowMusic;
    private boolean mDian;

    private static class Line {
        final long time;
        final String text;

        Line(long time, String text) {
            this.time = time;
            this.text = text;
        }
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 读入歌词文件，按时间排序；读不到时没有歌词
     */
    public static void read(String filePath) {
        // Clearing first means a null path or a failed open leaves no lyrics and no current line.
        sLines.clear();
        sIndex = -1;
        if (filePath == null) {
            return;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher m = TIME_TAG.matcher(line);
                    List<Long> times = new ArrayList<Long>();
                    int end = 0;
                    // Only tags that follow one another from the start of the line count:
                    // [00:10][00:20]text yields the text at two times, while a tag after the text
                    // stays part of it.
                    while (m.find() && m.start() == end) {
                        // The fraction is padded or cut to three digits of milliseconds: .45
                        // becomes 450 and .5 becomes 500, so [01:23.45] is 60000 + 23000 + 450 =
                        // 83450 ms.
                        String frac = m.group(3) == null ? "0" : (m.group(3) + "00").substring(0, 3);
                        times.add(Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000 + Long.parseLong(frac));
                        end = m.end();
                    }
                    String text = line.substring(end).trim();
                    // A row without a leading tag adds nothing, because times stays empty.
                    for (Long time : times) {
                        sLines.add(new Line(time, text));
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // A read error is only logged; lines parsed before it stay and are still sorted below.
            LogUtils.d("LyricView read failed: " + e);
        }
        // Sorting puts lines from multi-tag rows into time order, which the forward scan in
        // indexOf relies on.
        Collections.sort(sLines, new Comparator<Line>() {
            @Override
            public int compare(Line a, Line b) {
                return a.time < b.time ? -1 : (a.time == b.time ? 0 : 1);
            }
        });
    }

    /**
     * 设置字号和行高，之后才会画出歌词
     */
    public void SetTextSize() {
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        // The row pitch is twice the text size, so 16 sp text gets 32 sp rows; until this runs the
        // pitch is 0 and onDraw draws nothing.
        mLineHeight = mPaint.getTextSize() * 2;
    }

    public float getOffsetY() {
        return mOffsetY;
    }

    public void setOffsetY(float offsetY) {
        mOffsetY = offsetY;
        // Before any line has started, each offset also becomes the start position that
        // follow-music mode subtracts from.
        if (sIndex < 0) {
            mStartY = offsetY;
        }
    }

    /**
     * 每次刷新（450 ms）要上移的像素：当前行在它的时长内上移一行，第一行之前和最后一行不动
     */
    public float SpeedLrc() {
        // Before the first line and on the last one there is no next time to measure against, so
        // nothing moves.
        if (sIndex < 0 || sIndex >= sLines.size() - 1) {
            return 0;
        }
        long duration = sLines.get(sIndex + 1).time - sLines.get(sIndex).time;
        // Pixels per tick so one row passes over the line's duration: a 48 px row over a 4000 ms
        // line moves 48 * 450 / 4000 = 5.4 px per tick. The max avoids dividing by zero when two
        // lines share a time.
        return mLineHeight * TICK / Math.max(duration, 1);
    }

    /**
     * 按播放时间选中当前行
     */
    public void SelectIndex(int time) {
        // Set in both modes so onDraw highlights the line for this time.
        sIndex = indexOf(time);
        if (mFollowMusic) {
            float progress = 0;
            if (sIndex >= 0) {
                progress = sIndex;
                if (sIndex < sLines.size() - 1) {
                    long start = sLines.get(sIndex).time;
                    long duration = Math.max(sLines.get(sIndex + 1).time - start, 1);
                    progress += Math.min(1f, (float) (time - start) / duration);
                }
            }
            mOffsetY = mStartY - progress * mLineHeight;
        }
    }

    /**
     * 该时间所在行的文字，没有时为 ""
     */
    public String getStringbyTime(int time) {
        int index = indexOf(time);
        return index < 0 ? "" : sLines.get(index).text;
    }

    private static int indexOf(int time) {
        int index = -1;
        // Finds the last line whose time is at most the given time, or -1 before the first line or
        // with no lines; times 0, 5000 and 9000 with time 6000 give 1.
        while (index + 1 < sLines.size() && sLines.get(index + 1).time <= time) {
            index++;
        }
        return index;
    }

    /**
     * 普通行的颜色（颜色资源 id）
     */
    public void setColorComment(int colorResId) {
        mColorComment = getResources().getColor(colorResId);
    }

    /**
     * 当前行的颜色（颜色资源 id）
     */
    public void setColorHl(int colorResId) {
        mColorHl = getResources().getColor(colorResId);
    }

    public void setFollowMusic(boolean followMusic) {
        mFollowMusic = followMusic;
    }

    public void setDian(boolean dian) {
        mDian = dian;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero line height means SetTextSize has not run yet.
        if (mLineHeight == 0) {
            return;
        }
        for (int i = 0; i < sLines.size(); i++) {
            float y = mOffsetY + i * mLineHeight;
            // y is the text baseline; lines more than a row above or below the view are skipped.
            if (y < -mLineHeight || y > getHeight() + mLineHeight) {
                continue;
            }
            mPaint.setColor(i == sIndex ? mColorHl : mColorComment);
            // x is the view's centre because the paint aligns text on its centre.
            canvas.drawText(sLines.get(i).text, getWidth() / 2f, y, mPaint);
        }
    }
}
