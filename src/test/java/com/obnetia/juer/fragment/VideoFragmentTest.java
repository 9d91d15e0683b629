/*
 * Drives the main screen's video tab against the test backend, which is started once for the
 * class, and checks what the tab shows. Each test builds a fresh MainActivity with videoTab. It
 * then uses tap, which waits for a text, clicks the view or list row holding it and lets a second
 * of main-looper time pass, and waits on Backend.texts for what should appear. Tests swap a
 * handler in the shared server's routes map to fail or count requests. Each puts the saved handler
 * back in a finally block and removes any catalog entries it added, so later tests see the normal
 * server.
 */
package com.obnetia.juer.fragment;


import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.obnetia.juer.Backend;
import com.obnetia.juer.R;
import com.obnetia.juer.activity.MainActivity;
import com.obnetia.juer.model.Opera;
import com.obnetia.juer.server.Catalog;
import com.obnetia.juer.server.JuerServer;
import com.obnetia.juer.view.MyRefreshLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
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
    public static MainActivity videoTab() {
        // setup() runs create, start and resume and makes the activity visible, so its views exist
        // and take the click that opens the video tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_home_contacts).performClick();
        return main;
    }

    /** Taps the shown view with the text; a second later, a pager that scrolls has got there. */
    public static void tap(Activity a, String text) {
        // Waiting first matters because find gives null when no shown view has the text.
        Backend.waitFor(() -> Backend.texts(a).contains(text));
        View v = find(a.getWindow().getDecorView(), text);
        // up to what takes the tap: the view that listens, or a list's row
        while (!v.isClickable() && !(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        // A list row gets its click through the ListView's item listener, not a listener of its
        // own, so it is clicked with performItemClick, its position and its id, as a touch would
        // do.
        if (v.getParent() instanceof ListView) {
            ListView list = (ListView) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        // Moving the main looper's clock by one second runs delayed tasks such as a pager's scroll
        // steps. Robolectric draws nothing, so scroll must apply each view's scroll position for
        // that time, or a pager would stay where it started.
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

    /**
     * Searches depth first, a parent before its children and children in index order, so the first
     * match in that order wins. A TextView counts only if its text is exactly equal and isShown
     * holds, meaning it and all its ancestors are visible and it is attached to a window. Gives
     * null when nothing matches.
     */
    public static View find(View v, String text) {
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
        // The first page shows the schedule texts. 点播 brings the category tabs and the first
        // category's videos, and tapping a tab brings that category's own videos.
        Backend.waitFor(() -> Backend.texts(main).containsAll(Arrays.asList("黄梅戏专场回顾", "直播已结束")));
        tap(main, "点播");
        Backend.waitFor(() -> Backend.texts(main).containsAll(Arrays.asList("名家名段", "经典全剧", "戏曲晚会", "天仙配选段")));
        tap(main, "戏曲晚会");
        Backend.waitFor(() -> Backend.texts(main).contains("新春戏曲晚会"));

        // a category list that can't be read, then the server down: the last list read shows
        JuerServer server = Backend.server();
        JuerServer.Handler home = server.routes.get("/info/foucs/homePage");
        // A one-element array, because the lambda may only capture effectively final locals, yet
        // the test must flip the flag later.
        boolean[] down = {false};
        server.routes.put("/info/foucs/homePage", r -> {
            // Only type-5 requests are changed. While the server is up they get an empty list,
            // which the app fails to parse with a JsonSyntaxException; once down[0] is set, they
            // get a failure reply instead.
            if (!"5".equals(r.param("type"))) {
                return home.handle(r);
            }
            if (down[0]) {
                throw r.fail("服务器维护中");
            }
            return new ArrayList<>();
        });
        try {
            try {
                videoTab();
                // Waits for the server's answer, then runs the main-thread tasks the reply posted.
                // The parse failure may come out of any of these three calls and is caught below.
                Backend.waitFor(Backend::answered);
                ShadowLooper.idleMainLooper();
            } catch (JsonSyntaxException unread) {
                // that reply itself is not shown
            }
            // From now on every type-5 request is refused, so the new screen can only show the
            // categories and the video that the first screen read.
            down[0] = true;
            MainActivity offline = videoTab();
            tap(offline, "点播");
            Backend.waitFor(() -> Backend.texts(offline).containsAll(Arrays.asList("名家名段", "天仙配选段")));
        } finally {
            server.routes.put("/info/foucs/homePage", home);
        }
    }

    /** The shown one of the views of that id (a pager holds one per page). */
    private static View shown(View v, int id) {
        // getGlobalVisibleRect is false for a view that is wholly clipped, so a pager's off-screen
        // page with the same id is skipped, where findViewById would give whichever came first.
        if (v.getId() == id && v.getGlobalVisibleRect(new Rect())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * getDeclaredField sees only fields declared on type itself, not inherited ones, hence the
     * type argument; setAccessible lets it read a private one.
     */
    private static Object field(Object o, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void pagesLoadUntilTheTotalAFailedLoadAsksAgainAndTheCacheStandsInForTheServer() throws Exception {
        JuerServer server = Backend.server();
        // Category 98 has 12 videos. With 10 rows to a page, as the first assertion shows, it
        // needs a second page of 2.
        Catalog.Category category = new Catalog.Category();
        category.categoryId = 98;
        category.name = "分页测试";
        server.catalog.videoCategories.add(category);
        for (int i = 1; i <= 12; i++) {
            Catalog.Video v = new Catalog.Video();
            v.videoId = "t" + i;
            v.name = "测试视频" + i;
            v.categoryId = 98;
            server.catalog.videos.add(v);
        }
        JuerServer.Handler list = server.routes.get("/info/video/list");
        int[] asked = {0};
        boolean[] down = {false};
        // Counts and, when down, fails only the category-98 requests; all others go to the saved
        // handler.
        server.routes.put("/info/video/list", r -> {
            if (!"98".equals(r.param("categoryId"))) {
                return list.handle(r);
            }
            asked[0]++;
            if (down[0]) {
                throw r.fail("服务器维护中");
            }
            return list.handle(r);
        });
        try {
            MainActivity main = videoTab();
            tap(main, "点播");
            tap(main, "分页测试");
            Backend.waitFor(() -> Backend.texts(main).contains("测试视频1"));
            MyRefreshLayout refresh = (MyRefreshLayout) shown(main.getWindow().getDecorView(), R.id.view_pager_refresh);
            ListView rows = (ListView) refresh.findViewById(R.id.view_pager_listview);
            // The listener is read out of the private field so that load-more can be fired without
            // a touch gesture.
            MyRefreshLayout.OnLoadListener more = (MyRefreshLayout.OnLoadListener) field(refresh, MyRefreshLayout.class, "mOnLoadListener");
            assertEquals(10, rows.getAdapter().getCount());
            // the server down: a further page keeps the list
            down[0] = true;
            // The second request, asked 2, fails, and the 10 rows stay.
            more.onLoad();
            Backend.waitFor(() -> asked[0] == 2 && Backend.answered());
            ShadowLooper.idleMainLooper();
            assertEquals(10, rows.getAdapter().getCount());
            down[0] = false;
            // The retry, asked 3, adds the last 2 videos. Index 10 is the eleventh video, 测试视频11.
            more.onLoad();
            Backend.waitFor(() -> rows.getAdapter().getCount() == 12);
            assertEquals("测试视频11", ((Opera) rows.getAdapter().getItem(10)).getName());
            // All 12 of the total are loaded, so a further load sends no request and asked stays
            // at 3.
            more.onLoad();
            ShadowLooper.idleMainLooper();
            assertEquals(3, asked[0]);
            // the server refusing, then failing: the category opened anew shows its first page
            down[0] = true;
            // down[0] is still true, so this screen's category-98 request is refused, and its rows
            // must come from what the app kept.
            MainActivity again = videoTab();
            tap(again, "点播");
            tap(again, "分页测试");
            Backend.waitFor(() -> Backend.texts(again).contains("测试视频1"));
            // Throws for every video list request, of any category, instead of sending a refusal
            // reply.
            server.routes.put("/info/video/list", r -> {
                throw new IllegalStateException("down");
            });
            MainActivity third = videoTab();
            tap(third, "点播");
            tap(third, "分页测试");
            Backend.waitFor(() -> Backend.texts(third).contains("测试视频1"));
            ListView cached = (ListView) shown(third.getWindow().getDecorView(), R.id.view_pager_refresh).findViewById(R.id.view_pager_listview);
            // What the app kept is the first page of 10, not the 12 loaded by paging earlier.
            assertEquals(10, cached.getAdapter().getCount());
            assertEquals("测试视频1", ((Opera) cached.getAdapter().getItem(0)).getName());
        } finally {
            server.routes.put("/info/video/list", list);
            server.catalog.videoCategories.remove(category);
            server.catalog.videos.removeIf(v -> v.categoryId == 98);
        }
    }

    /** A category's songs come 20 a page with their lengths; a failed further page is asked for again. */
    @Test
    public void songPagesAfterAFailedLoadAskForTheSamePage() throws Exception {
        JuerServer server = Backend.server();
        // These are 25 songs of 8 s each in category 97, which makes a first page of 20 and a
        // second page of 5.
        for (int i = 1; i <= 25; i++) {
            Catalog.Song s = new Catalog.Song();
            s.audioId = "p" + i;
            s.name = "分页歌曲" + i;
            s.whenlong = "8";
            s.starringName = "分页艺术家";
            s.categoryId = 97;
            server.catalog.songs.add(s);
        }
        JuerServer.Handler list = server.routes.get("/info/music/byCategory");
        boolean[] down = {false};
        // Unlike the video test, this fails every song request, of any category, while down.
        server.routes.put("/info/music/byCategory", r -> {
            if (down[0]) {
                throw r.fail("服务器维护中");
            }
            return list.handle(r);
        });
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            PagerVideoFragment songs = PagerVideoFragment.newInstance("分页测试", "97");
            // commitNow attaches the fragment and creates its view at once, so getView below is
            // not null.
            main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, songs).commitNow();
            ListView rows = (ListView) songs.getView().findViewById(R.id.view_pager_listview);
            MyRefreshLayout.OnLoadListener more = (MyRefreshLayout.OnLoadListener) field(
                    songs.getView().findViewById(R.id.view_pager_refresh), MyRefreshLayout.class, "mOnLoadListener");
            Backend.waitFor(() -> rows.getAdapter().getCount() == 20);
            TextView length = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.text_length);
            // whenlong 8 shows as 0′8″, then a slash and the artist.
            assertEquals("0′8″/分页艺术家", length.getText().toString());
            down[0] = true;
            more.onLoad();
            Backend.waitFor(Backend::answered);
            ShadowLooper.idleMainLooper();
            down[0] = false;
            more.onLoad();
            // Reaching 25 rows, with 分页歌曲21 at index 20, shows that the retry asked for page 2
            // again. Had the failed load moved the page on, page 3 would be empty and the list
            // would stay at 20.
            Backend.waitFor(() -> rows.getAdapter().getCount() == 25);
            assertEquals("分页歌曲21", ((Opera) rows.getAdapter().getItem(20)).getName());
        } finally {
            server.routes.put("/info/music/byCategory", list);
            server.catalog.songs.removeIf(s -> s.categoryId == 97);
        }
    }
}
