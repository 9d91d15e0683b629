/*
 * Checks when MyRefreshLayout calls its load listener, by laying it out at 480 by 400 px with a
 * ListView inside and sending it whole touch gestures. build fills the list, attaches it and a
 * listener that counts loads in loads. pull sends a down, a move and an up at x 100. lay measures
 * and lays out again, which the list needs before it reports its new last row.
 */
package com.obnetia.juer.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Load-more fires once per pull-up at the list's bottom, and only in Mode_both. */
@RunWith(RobolectricTestRunner.class)
public class MyRefreshLayoutTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MyRefreshLayout layout = new MyRefreshLayout(context, null);
    private final ListView list = new ListView(context);
    private int loads;

    private void lay() {
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 400);
    }

    private void pull(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // Going from 300 to 100, the finger moves 200 px up, which is a pull-up.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    private void build(int rows) {
        String[] items = new String[rows];
        for (int i = 0; i < rows; i++) items[i] = "row " + i;
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
        layout.addView(list);
        layout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                loads++;
            }
        });
        lay();
    }

    @Test
    public void pullUpAtTheBottomLoadsOnce() {
        build(50);
        layout.setMode(MyRefreshLayout.Mode_both);
        pull(300, 100); // at the top: no load
        assertEquals(0, loads);
        // Selecting row 49 and laying out again puts the list at its bottom.
        list.setSelection(49);
        lay();
        pull(300, 100);
        assertEquals(1, loads);
        pull(300, 100); // still loading
        assertEquals(1, loads);
        // Ending the load fires nothing by itself; only the next pull-up does, which makes 2.
        layout.setLoading(false);
        lay();
        assertEquals(1, loads);
        pull(300, 100);
        assertEquals(2, loads);
    }

    @Test
    public void pullDownOnlyModeNeverLoads() {
        // With no setMode call the layout keeps its default mode, so a pull-up on this three-row
        // list gives no load.
        build(3);
        pull(300, 100);
        assertEquals(0, loads);
    }
}
