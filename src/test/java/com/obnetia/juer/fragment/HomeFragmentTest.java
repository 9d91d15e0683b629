/*
 * Robolectric tests of the main screen's home tab: the feed list under a single banner header, the
 * banner pager with its dots, pull to refresh, and the stored feed shown when the server fails.
 * Before each test every guide flag is marked seen, so no guide dialog covers the tab. The start
 * helper builds a fresh MainActivity and captures its list, and waitForRows polls until the
 * adapter holds the expected number of rows beyond the header. Rows are built through the adapter
 * and their texts gathered recursively. Tests that swap catalog fields or server routes restore
 * them in finally blocks.
 */
package com.obnetia.juer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnetia.juer.Backend;
import com.obnetia.juer.R;
import com.obnetia.juer.activity.FmActivity;
import com.obnetia.juer.activity.ImagePreviewActivity;
import com.obnetia.juer.activity.LiveActivity;
import com.obnetia.juer.activity.MainActivity;
import com.obnetia.juer.activity.PeopleDetailActivity;
import com.obnetia.juer.activity.PlayActivity;
import com.obnetia.juer.activity.SearchActivity;
import com.obnetia.juer.activity.WebActivity;
import com.obnetia.juer.server.Catalog;
import com.obnetia.juer.server.JuerServer;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The home tab: banner and rows from the server, what a tap opens, refresh and the cache. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private Catalog c;
    private MainActivity main;
    private ListView list;

    @BeforeClass
    public static void server() {
        Backend.start();
    }

    @Before
    public void open() {
        Backend.music();
        c = Backend.server().catalog;
        // Every guide key is saved true so that no guide dialog opens over the home tab and
        // consumes clicks.
        for (String key : PreferencesUtils.TYPE_GUIDE) {
            PreferencesUtils.saveBooleanPreferences(key, true);
        }
    }

    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (ListView) main.findViewById(R.id.lv_chats);
    }

    private void waitForRows(int rows) {
        // Header views are excluded from the count. With one banner header and six feed items, the
        // adapter reports seven and the wait is for six.
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == rows);
    }

    private View row(int i) {
        // Builds row i through the adapter's getView instead of reading an on-screen child, so
        // rows below the visible area can be checked too. The header count is added so that index
        // 0 is the first feed row.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    /**
     * Depth-first gathering of the text of each visible TextView. Unlike the live list test's
     * helper, an invisible group is still descended into; only a TextView's own visibility is
     * checked.
     */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private Intent opened() {
        return shadowOf(main).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        // Returns null when nothing was started, so a row that should open nothing compares as
        // null.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void pull(SwipeRefreshLayout refresh) throws Exception {
        // Reads SwipeRefreshLayout's private listener and calls it, which runs the tab's refresh
        // without a touch gesture.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(refresh)).onRefresh();
    }

    /** The banner page on screen. */
    private static View bannerPage(ViewPager banner) {
        for (int i = 0; i < banner.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the pager's scroll offset.
            // With pages 1080 wide and scrollX 2160, the child whose left edge is at 2160 is
            // returned. The result is null when no child lines up, as with no pages at all.
            if (banner.getChildAt(i).getLeft() == banner.getScrollX()) {
                return banner.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void everyRowTypeShowsAndATapOpensItsScreen() {
        start();
        waitForRows(c.home.rows.size());
        assertEquals(1, list.getHeaderViewsCount());
        for (int i = 0; i < c.home.rows.size(); i++) {
            // Each catalog row key is resolved to its feed item, whose type decides the expected
            // result of a tap. Type 0 opens an album in the player, type 1 a video in the player,
            // and type 2 the live screen, with a countdown in the row. Type 3 opens the song page
            // and shows the song's length, type 7 opens an artist's detail, and any other type
            // opens nothing.
            Map<String, Object> item = c.focus(c.home.rows.get(i));
            View row = row(i);
            assertTrue(texts(row).containsAll(Arrays.asList((String) item.get("name"), (String) item.get("description"))));
            row.performClick();
            Intent intent = opened();
            switch ((String) item.get("type")) {
                case "0":
                    assertEquals(PlayActivity.class.getName(), screen(intent));
                    assertEquals(item.get("albumId"), intent.getStringExtra("albumId"));
                    break;
                case "1":
                    assertEquals(PlayActivity.class.getName(), screen(intent));
                    assertEquals(item.get("videoId"), intent.getStringExtra(Constants.VIDEO_ID));
                    break;
                case "2":
                    assertEquals(LiveActivity.class.getName(), screen(intent));
                    assertEquals(item.get("videoId"), intent.getStringExtra(Constants.VIDEO_ID));
                    assertTrue(texts(row).containsAll(Arrays.asList("天", "时", "分", "秒")));
                    break;
                case "3":
                    Map<String, Object> song = (Map<String, Object>) item.get("data");
                    assertEquals(WebActivity.class.getName(), screen(intent));
                    assertEquals(song.get("audioId"), intent.getStringExtra("id"));
                    // The song page is loaded from the catalog's h5 address and receives the
                    // song's audio id.
                    assertEquals(c.h5, intent.getStringExtra("url"));
                    assertTrue(texts(row).containsAll(Arrays.asList((String) song.get("starringName"), "00 分钟 08 秒")));
                    break;
                case "7":
                    assertEquals(PeopleDetailActivity.class.getName(), screen(intent));
                    break;
                default:
                    assertNull(intent);
            }
        }
        ViewPager banner = (ViewPager) main.findViewById(R.id.viewpager);
        // The current item is reduced modulo the banner count: with three banners and item 301,
        // the banner at index 1 is expected.
        Map<String, Object> first = c.focus(c.home.banners.get(banner.getCurrentItem() % c.home.banners.size()));
        bannerPage(banner).performClick();
        assertEquals(first.get("videoId"), opened().getStringExtra(Constants.VIDEO_ID));

        main.findViewById(R.id.img_right1_title).performClick();
        assertEquals(SearchActivity.class.getName(), screen(opened()));
        main.findViewById(R.id.img_right2_title).performClick();
        assertEquals(FmActivity.class.getName(), screen(opened()));
    }

    @Test
    public void picturesOpenInTheirDetailAndThePreviewSwipesThroughThem() {
        start();
        waitForRows(c.home.rows.size());
        // The row built from the catalog key artist:s1 holds the picture grid; clicking the row
        // itself opens the artist's detail.
        int pics = c.home.rows.indexOf("artist:s1");
        row(pics).performClick();
        PeopleDetailActivity detail = Robolectric.buildActivity(PeopleDetailActivity.class, opened()).setup().get();
        Catalog.Artist artist = c.artist("s1");
        assertTrue(Backend.texts(detail).containsAll(Arrays.asList(artist.name, artist.description)));
        assertEquals(artist.pictures.size(), ((GridView) detail.findViewById(R.id.grid_people_pics)).getAdapter().getCount());

        ((GridView) row(pics).findViewById(R.id.grid_item)).performItemClick(null, 1, 1);
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, opened()).setup().get();
        ViewPager pager = (ViewPager) preview.findViewById(R.id.vp_image_preview);
        TextView index = (TextView) preview.findViewById(R.id.tv_preview_index);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", index.getText().toString());
        pager.beginFakeDrag();
        // A fake drag to the left by 90 percent of the pager's width moves to the next picture,
        // after which the index reads 3/3.
        pager.fakeDragBy(-pager.getWidth() * 0.9f);
        pager.endFakeDrag();
        Backend.waitFor(() -> "3/3".equals(index.getText().toString()));
    }

    /**
     * A pull shows the server's new feed: as many dots as banners, the banner page on screen opens
     * its new banner, an event that has started as in progress (its countdown keeps no stale row),
     * and a track over an hour with its hours; a feed with no banners leaves the banner empty.
     */
    @Test
    public void aPullShowsTheNewFeed() throws Exception {
        // The catalog's lists, the event's start time and the song's length are saved so that
        // finally can restore them for the other tests.
        List<String> banners = c.home.banners, rows = c.home.rows;
        Catalog.Live live = c.live("l2");
        long showtime = live.showtime;
        String whenlong = c.song("m2").whenlong;
        try {
            start();
            waitForRows(rows.size());
            View dots = ((ViewGroup) main.findViewById(R.id.viewGroup)).getChildAt(0);
            // The dot row's width at its natural size tracks how many dots it holds, so it must
            // shrink when the feed has fewer banners.
            dots.measure(0, 0);
            int threeDots = dots.getMeasuredWidth();
            ViewPager banner = (ViewPager) main.findViewById(R.id.viewpager);
            banner.setCurrentItem(banner.getCurrentItem() + 2, false); // the third banner

            c.home.banners = banners.subList(0, 2);
            c.home.rows = Arrays.asList("live:l2", "song:m2");
            // The event starts 1.5 seconds from now: it first shows a countdown and then switches
            // to in progress while the list stays open.
            live.showtime = System.currentTimeMillis() + 1500;
            // 3725 seconds is 1 hour, 2 minutes and 5 seconds, which the row must show with its
            // hours part.
            c.song("m2").whenlong = "3725";
            pull((SwipeRefreshLayout) main.findViewById(R.id.srl_chats));
            waitForRows(2);
            bannerPage(banner).performClick();
            // The index is the current item modulo the two remaining banners; the page on screen
            // must open that banner's video, not the third banner it showed before the pull.
            Map<String, Object> shown = c.focus(c.home.banners.get(banner.getCurrentItem() % 2));
            assertEquals(shown.get("videoId"), opened().getStringExtra(Constants.VIDEO_ID));
            dots.measure(0, 0);
            assertTrue(dots.getMeasuredWidth() < threeDots);
            assertTrue(texts(row(1)).contains("1 小时 02 分钟 05 秒"));

            // Advances the main looper in 500 ms steps so the countdown keeps ticking until the
            // start time has passed.
            Backend.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return texts(list).contains("直播进行中");
            });

            // a feed with no banners: the banner has no page to build or turn to
            c.home.banners = new ArrayList<>();
            pull((SwipeRefreshLayout) main.findViewById(R.id.srl_chats));
            // With no banners the pager ends up with no child pages, while the rows from the
            // earlier pull keep showing.
            Backend.waitFor(() -> banner.getChildCount() == 0);
            assertTrue(texts(row(1)).contains("1 小时 02 分钟 05 秒"));
        } finally {
            c.home.banners = banners;
            c.home.rows = rows;
            live.showtime = showtime;
            c.song("m2").whenlong = whenlong;
        }
    }

    @Test
    public void withTheServerFailingTheLastFeedOrTheEmptyTextShows() throws Exception {
        JuerServer server = Backend.server();
        // The original home feed handler is kept so that the replacement routes can delegate to it
        // and finally can put it back.
        JuerServer.Handler feed = server.routes.get("/info/foucs/homePage");
        try {
            start();
            waitForRows(c.home.rows.size());
            // a feed that can't be read, then the server down
            server.routes.put("/info/foucs/homePage", r -> "2".equals(r.param("type")) ? new ArrayList<>() : feed.handle(r));
            start();
            // Only the end of refreshing is awaited here; the rows are checked once the server is
            // fully down.
            Backend.waitFor(() -> !((SwipeRefreshLayout) main.findViewById(R.id.srl_chats)).isRefreshing());
            server.routes.put("/info/foucs/homePage", r -> {
                throw new IllegalStateException("down");
            });
            start();
            Backend.waitFor(() -> !((SwipeRefreshLayout) main.findViewById(R.id.srl_chats)).isRefreshing());
            // With every request failing, the tab still shows the earlier rows and the empty view
            // stays hidden.
            assertEquals(View.GONE, main.findViewById(R.id.empty_view).getVisibility());
            assertEquals(c.home.rows.size(), list.getAdapter().getCount() - list.getHeaderViewsCount());

            // Clearing the stored home feed leaves nothing to fall back on, so the next start must
            // show the empty view and its text.
            PreferencesUtils.savePreferences(PreferencesUtils.TYPE_DATA_HOME, "");
            start();
            Backend.waitFor(() -> !((SwipeRefreshLayout) main.findViewById(R.id.srl_chats)).isRefreshing());
            assertEquals(View.VISIBLE, main.findViewById(R.id.empty_view).getVisibility());
            assertTrue(Backend.texts(main).contains("暂无数据"));
        } finally {
            server.routes.put("/info/foucs/homePage", feed);
        }
    }
}
