/*
 * Tests the song-request screen against the shared test server: the hot list ordered by view
 * count, a pager tab for each opera category, the artist list and an artist's page. Expected
 * values are computed from the catalog the server answers from, and rows are bound through their
 * adapters and clicked. Each test builds a fresh screen in open(). Tests that replace a server
 * route or add catalog entries put them back in a finally block, because the server and catalog
 * outlive each test.
 */
package com.obnetia.juer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obnetia.juer.Backend;
import com.obnetia.juer.R;
import com.obnetia.juer.model.Opera;
import com.obnetia.juer.server.Catalog;
import com.obnetia.juer.server.JuerServer;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.view.MyRefreshLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The song-request stage: hot songs, a tab per opera category, the artists and an artist's page. */
@RunWith(RobolectricTestRunner.class)
public class VODFmActivityTest {
    /**
     * The server's catalog, read to compute what the screen should show.
     */
    private Catalog c;
    private VODFmActivity stage;

    @BeforeClass
    public static void server() {
        Backend.start();
    }

    @Before
    public void open() {
        Backend.music();
        c = Backend.server().catalog;
        // A fresh screen for each test, so tab and login changes made by one test do not carry
        // into the next.
        stage = Robolectric.buildActivity(VODFmActivity.class).setup().get();
    }

    /** The list's row i, as its adapter binds it. */
    private static View row(RecyclerView list, int i) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A new holder is created and bound for the row, so any row can be checked whether or not
        // the list has laid it out.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(row, i);
        return row.itemView;
    }

    /** Taps the "sing" button of the list's row i. */
    private static void sing(RecyclerView list, int i) {
        row(list, i).findViewById(R.id.button_upload).performClick();
    }

    private static Intent opened(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void hotSongsSingAlongWithAnAccompanimentAfterALoginAndToastWithout() {
        RecyclerView list = (RecyclerView) stage.findViewById(R.id.recyView_hot);
        // The hot list is expected to hold every song in the catalog.
        Backend.waitFor(() -> list.getAdapter().getItemCount() == c.songs.size());
        List<Catalog.Song> hot = new ArrayList<>(c.songs);
        // Sorted by viewCount, highest first, the order the list is expected to show, so indexes
        // into hot match rows.
        hot.sort((a, b) -> b.viewCount - a.viewCount);
        assertTrue(Backend.texts(stage).containsAll(Arrays.asList("点歌台", hot.get(0).name, hot.get(1).name)));

        // Each index ends as the last song with, or without, an accompaniment URL; if no song
        // falls into a group, its index stays 0.
        int withAccompaniment = 0, without = 0;
        for (int i = 0; i < hot.size(); i++) {
            if (hot.get(i).accompanyUrl == null) without = i;
            else withAccompaniment = i;
        }
        sing(list, withAccompaniment);
        // With no login, singing starts no screen and a dialog is shown instead.
        assertNull(shadowOf(stage).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Backend.login("u1");
        sing(list, withAccompaniment);
        Opera.OperaVideoInfo song = (Opera.OperaVideoInfo) opened(stage, FollowMusicSingActivity.class).getSerializableExtra("data");
        assertEquals(hot.get(withAccompaniment).audioId, song.getAudioId());
        // Even when logged in, a song without an accompaniment only shows a toast and starts
        // nothing.
        sing(list, without);
        assertEquals("没有伴唱", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(stage).getNextStartedActivity());
    }

    /** The first category is empty at first; a pull on its empty text shows its songs. */
    @Test
    public void eachOperaCategoryHasATabListingItsSongs() throws Exception {
        Catalog.Category first = c.operaCategories.get(0), second = c.operaCategories.get(1);
        JuerServer.Handler songs = Backend.server().routes.get("/info/music/byCategory");
        // The replacement answers an empty list for the first category only and hands every other
        // category to the saved handler.
        Backend.server().routes.put("/info/music/byCategory",
                r -> ("" + first.categoryId).equals(r.param("categoryId")) ? new ArrayList<>() : songs.handle(r));
        stage.findViewById(R.id.tv2_vod).performClick();
        // Runs the main-thread work posted by the tab click, so the category tab is shown before
        // the wait.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) stage.findViewById(R.id.view_pager);
        try {
            Backend.waitFor(() -> Backend.texts(stage).contains("暂无数据，下拉刷新"));
        } finally {
            // Restored in finally, so the pull below gets the first category's real songs.
            Backend.server().routes.put("/info/music/byCategory", songs);
        }
        Backend.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == c.operaCategories.size());
        // The pull listener is a private field of SwipeRefreshLayout; it is read by reflection and
        // called directly, as a pull gesture would call it.
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(((Fragment) pager.getAdapter().instantiateItem(pager, 0))
                .getView().findViewById(R.id.empty_reshresh))).onRefresh();
        // Rows are expected as the category name, a space and the song name, so the first song's
        // row shows it sits under the first tab.
        Backend.waitFor(() -> Backend.texts(stage).containsAll(Arrays.asList(first.name, second.name,
                first.name + " " + c.songs.get(0).name)));
        for (Catalog.Song s : c.songs) {
            // Checks both ways: a song appears under the first tab exactly when its categoryId
            // matches.
            assertEquals(s.categoryId == first.categoryId, Backend.texts(stage).contains(first.name + " " + s.name));
        }
        View title = null;
        // The tab titles are found among the indicator's touchable views by their text.
        for (View v : stage.findViewById(R.id.magic_indicator).getTouchables()) {
            if (v instanceof TextView && second.name.equals(((TextView) v).getText().toString())) title = v;
        }
        title.performClick();
        // Clicking the second title moves the pager to page 1.
        assertEquals(1, pager.getCurrentItem());
        // the page's list (the pager's scroll waits for a drawing pass)
        RecyclerView list = (RecyclerView) ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView()
                .findViewById(R.id.recyView_hot);
        // The second category holds exactly one song, c.songs.get(2), whose row text is checked
        // next.
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(second.name + " " + c.songs.get(2).name, ((TextView) row(list, 0).findViewById(R.id.text_name)).getText().toString());
    }

    @Test
    public void anArtistOpensTheirSongsToSingAndTheirVideoWorks() {
        // Logged in first, so the sing button on the artist's page opens the sing screen rather
        // than a dialog.
        Backend.login("u1");
        stage.findViewById(R.id.tv3_vod).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView artists = (ListView) stage.findViewById(R.id.lv_artist);
        Backend.waitFor(() -> artists.getAdapter() != null && artists.getAdapter().getCount() == c.artists.size());
        Catalog.Artist artist = c.artist("s3");
        assertTrue(Backend.texts(stage).containsAll(Arrays.asList(artist.name, artist.description)));
        int i = c.artists.indexOf(artist);
        // The row view comes from the adapter, and the position and id passed are both i.
        artists.performItemClick(artists.getAdapter().getView(i, null, artists), i, i);
        Intent intent = opened(stage, ArtistMusicListActivity.class);
        assertEquals(artist.id, intent.getStringExtra("artistId"));

        // Built from the captured intent, so the page gets the same artistId.
        ArtistMusicListActivity page = Robolectric.buildActivity(ArtistMusicListActivity.class, intent).setup().get();
        Catalog.Video video = c.video("v4");
        // The page shows the artist, the songs m3 and m5, a duration and artist line, a section
        // title and the artist's video v4.
        Backend.waitFor(() -> Backend.texts(page).containsAll(Arrays.asList(artist.name, c.song("m3").name,
                c.song("m5").name, "0′8″/赵花旦", "戏剧作品", video.name)));
        ListView songs = (ListView) page.findViewById(R.id.list);
        // The first song row is m3, the song the opened sing screen must carry.
        songs.getAdapter().getView(0, null, songs).findViewById(R.id.button_upload).performClick();
        Opera.OperaVideoInfo song = (Opera.OperaVideoInfo) opened(page, FollowMusicSingActivity.class).getSerializableExtra("data");
        assertEquals("m3", song.getAudioId());
        ListView works = (ListView) page.findViewById(R.id.vl_videos);
        // Clicking the video row opens the player with the video's id under Constants.VIDEO_ID.
        works.getAdapter().getView(0, null, works).performClick();
        assertEquals(video.videoId, opened(page, PlayActivity.class).getStringExtra(Constants.VIDEO_ID));
    }

    @Test
    public void anArtistsVideoWorksComePageByPageAndAFailedPageIsAskedForAgain() throws Exception {
        JuerServer server = Backend.server();
        // Twelve videos under a new starring id: a first page of 10 and a second of 2.
        for (int i = 1; i <= 12; i++) {
            Catalog.Video v = new Catalog.Video();
            v.videoId = "aw" + i;
            v.name = "作品" + i;
            v.starringId = "s-works";
            c.videos.add(v);
        }
        JuerServer.Handler videos = server.routes.get("/info/artist/videos");
        // A one-element array, so the route's lambda can read a flag the test changes.
        boolean[] down = {false};
        server.routes.put("/info/artist/videos", r -> {
            if (down[0]) {
                // r.fail builds the exception that is thrown to make this request fail.
                throw r.fail("服务器维护中");
            }
            return videos.handle(r);
        });
        try {
            Intent intent = new Intent(stage, ArtistMusicListActivity.class).putExtra("artistId", "s-works");
            ArtistMusicListActivity page = Robolectric.buildActivity(ArtistMusicListActivity.class, intent).setup().get();
            ListView works = (ListView) page.findViewById(R.id.vl_videos);
            Backend.waitFor(() -> works.getAdapter() != null && works.getAdapter().getCount() == 10);
            MyRefreshLayout refresh = (MyRefreshLayout) page.findViewById(R.id.mSwipeRefreshLayout);
            // Both fields are private: the load listener triggers load-more, and isLoading shows
            // whether the spinner stopped.
            Field listener = MyRefreshLayout.class.getDeclaredField("mOnLoadListener");
            Field loading = MyRefreshLayout.class.getDeclaredField("isLoading");
            listener.setAccessible(true);
            loading.setAccessible(true);
            MyRefreshLayout.OnLoadListener more = (MyRefreshLayout.OnLoadListener) listener.get(refresh);
            // the server down: the list stays and its spinner stops, so the user can pull again
            down[0] = true;
            // The loading flag is set before onLoad, as reaching the list's end would set it.
            refresh.setLoading(true);
            more.onLoad();
            // Waits for the server's answer, then runs the main-thread work so the failure is
            // handled before the checks.
            Backend.waitFor(Backend::answered);
            ShadowLooper.idleMainLooper();
            assertFalse(loading.getBoolean(refresh));
            assertEquals(10, works.getAdapter().getCount());
            down[0] = false;
            refresh.setLoading(true);
            more.onLoad();
            // The retry asks for the second page again and brings the list to 12; item 10 is the
            // eleventh video.
            Backend.waitFor(() -> works.getAdapter().getCount() == 12);
            assertEquals("作品11", ((Opera) works.getAdapter().getItem(10)).getName());
        } finally {
            server.routes.put("/info/artist/videos", videos);
            // Removes the added videos so the shared catalog is back as it was.
            c.videos.removeIf(v -> "s-works".equals(v.starringId));
        }
    }
}
