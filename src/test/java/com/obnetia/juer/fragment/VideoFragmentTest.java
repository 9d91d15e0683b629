package com.obnetia.juer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obnetia.juer.Backend;
import com.obnetia.juer.R;
import com.obnetia.juer.activity.MainActivity;
import com.obnetia.juer.activity.PlayActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The video tab: the live schedule, the category tabs and each category's videos. */
@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {
    @BeforeClass
    public static void server() {
        Backend.start();
    }

    @Before
    public void music() {
        Backend.music();
    }

    /** The main screen on its video tab. */
    static MainActivity videoTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_home_contacts).performClick();
        return main;
    }

    /** Taps the shown view with the text; a second later, a pager that scrolls has got there. */
    static void tap(Activity a, String text) {
        Backend.waitFor(() -> Backend.texts(a).contains(text));
        View v = find(a.getWindow().getDecorView(), text);
        // up to what takes the tap: the view that listens, or a list's row
        while (!v.isClickable() && !(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof ListView) {
            ListView list = (ListView) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        scroll(a.getWindow().getDecorView());
    }

    /** What drawing does: scrolling views take their place for the time now. */
    private static void scroll(View v) {
        v.computeScroll();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                scroll(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void showsTheLiveScheduleThenEachCategorysVideos() {
        MainActivity main = videoTab();
        Backend.waitFor(() -> Backend.texts(main).containsAll(Arrays.asList("黄梅戏专场回顾", "直播已结束")));
        tap(main, "点播");
        Backend.waitFor(() -> Backend.texts(main).containsAll(Arrays.asList("名家名段", "经典全剧", "戏曲晚会", "天仙配选段")));
        tap(main, "戏曲晚会");
        tap(main, "新春戏曲晚会");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("v5", intent.getStringExtra("videoId"));
        assertEquals("23", intent.getStringExtra("categoryId"));
    }
}
