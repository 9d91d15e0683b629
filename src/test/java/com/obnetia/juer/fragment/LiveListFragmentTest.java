/*
 * Robolectric tests of the live schedule page inside the main screen's video tab, run with a tall
 * screen qualifier so that all of its rows are laid out. The helpers find the LiveListFragment's
 * view through the video tab's child fragments and count laid-out rows after idling the main
 * looper. They also join a row's visible texts and fire the pull-to-refresh listener by
 * reflection. The tests change an event's start time, the catalog's live list or the home feed
 * route, and restore each in a finally block.
 */
package com.obnetia.juer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obnetia.juer.Backend;
import com.obnetia.juer.R;
import com.obnetia.juer.activity.LiveActivity;
import com.obnetia.juer.activity.MainActivity;
import com.obnetia.juer.server.Catalog;
import com.obnetia.juer.server.JuerServer;
import com.obnetia.juer.utils.Constants;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The live schedule: each event's state by time, kept up while open, a pull and a tap. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class LiveListFragmentTest {

    @BeforeClass
    public static void server() {
        Backend.start();
    }

    @Before
    public void music() {
        Backend.music();
    }

    /** The rows on the screen, after a frame. */
    private static int laidOut(ListView list) {
        // Idling 20 ms of main-looper time lets pending layout run, so getChildCount gives the
        // rows actually on screen instead of the adapter's count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return list.getChildCount();
    }

    /** The row's visible texts. */
    private static String row(ListView list, int i) {
        // The texts are joined with single spaces, which the exact row comparison later depends
        // on.
        List<String> out = new ArrayList<>();
        texts(list.getChildAt(i), out);
        return String.join(" ", out);
    }

    private static void texts(View v, List<String> out) {
        // A hidden view is skipped along with its whole subtree, so a hidden countdown or label
        // adds no text.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The live tab's page of the video tab. */
    private static View live(MainActivity main) {
        View live = null;
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            // Only VideoFragment's child fragments are searched, and any other tab contributes an
            // empty list. If several LiveListFragments are found, the last one's view is returned.
            for (Fragment page : tab instanceof VideoFragment ? tab.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
                live = page instanceof LiveListFragment ? page.getView() : live;
            }
        }
        return live;
    }

    /** Pulls the list down. */
    private static void pull(View live) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(live.findViewById(R.id.srl_chats))).onRefresh();
    }

    @Test
    public void eachEventShowsItsStateWhichChangesWhileTheListIsOpen() throws Exception {
        Catalog c = Backend.server().catalog;
        Catalog.Live soon = c.live("l2");
        long showtime = soon.showtime;
        List<Catalog.Live> lives = c.lives;
        try {
            // The event starts a minute from now, so its countdown reads 00 or 01 minutes
            // depending on how many seconds pass before the row is read.
            soon.showtime = System.currentTimeMillis() + 60000;
            MainActivity main = VideoFragmentTest.videoTab();
            View live = live(main);
            ListView list = (ListView) live.findViewById(R.id.lv_chats);
            Backend.waitFor(() -> laidOut(list) == 4);
            // by start time: ended, on, on (360°), starting in a minute
            assertTrue(row(list, 0).startsWith(c.live("l3").name) && row(list, 0).endsWith("直播已结束"));
            assertTrue(row(list, 1).startsWith(c.live("l1").name) && row(list, 1).endsWith("直播进行中"));
            // The minutes digit may be 0 or 1 because the countdown can drop below 60 seconds
            // before the row is read.
            assertTrue(row(list, 3), row(list, 3).matches(soon.name + ".* 00 天 00 时 0[01] 分 \\d\\d 秒"));

            // a pull shows the server's list of now, where the event starts in a moment and then is on
            c.lives = new ArrayList<>(lives.subList(0, 2));
            // The event starts 2.5 seconds from now, so its first countdown reads between 00 and
            // 02 seconds.
            soon.showtime = System.currentTimeMillis() + 2500;
            pull(live);
            Backend.waitFor(() -> laidOut(list) == 2);
            assertTrue(row(list, 1), row(list, 1).matches(".* 00 天 00 时 00 分 0[0-2] 秒"));
            // The row must end up as name, description and the in-progress label, with no
            // countdown text left.
            Backend.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return row(list, 1).equals(soon.name + " " + soon.description + " 直播进行中");
            });

            // a tap opens the event's live screen
            list.performItemClick(list.getChildAt(1), 1, 1);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(LiveActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("l2", intent.getStringExtra(Constants.VIDEO_ID));
        } finally {
            soon.showtime = showtime;
            c.lives = lives;
        }
    }

    /** A reply without the list keeps the rows, and the cache: with the server down, a new start shows them. */
    @Test
    public void aReplyWithoutTheListKeepsTheRowsAndTheCache() throws Exception {
        JuerServer server = Backend.server();
        // The original home feed handler is kept so that the replacements can delegate to it and
        // finally can restore it.
        JuerServer.Handler home = server.routes.get("/info/foucs/homePage");
        try {
            View live = live(VideoFragmentTest.videoTab());
            ListView list = (ListView) live.findViewById(R.id.lv_chats);
            Backend.waitFor(() -> laidOut(list) == 4);
            // Requests whose type parameter is 4 get null, a reply without the list, and the four
            // rows must stay.
            server.routes.put("/info/foucs/homePage", r -> "4".equals(r.param("type")) ? null : home.handle(r));
            pull(live);
            Backend.waitFor(Backend::answered);
            assertEquals(4, laidOut(list));

            // With every request failing, a fresh video tab must still lay out the four rows.
            server.routes.put("/info/foucs/homePage", r -> {
                throw new IllegalStateException("down");
            });
            ListView again = (ListView) live(VideoFragmentTest.videoTab()).findViewById(R.id.lv_chats);
            Backend.waitFor(() -> laidOut(again) == 4);
        } finally {
            server.routes.put("/info/foucs/homePage", home);
        }
    }
}
