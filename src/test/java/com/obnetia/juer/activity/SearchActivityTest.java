/*
 * Drives the search screen under Robolectric against the backend started once for the class, with
 * Backend.music() run before each test and each test's search history written as files whose
 * modification times set their order. Helpers open the screen with its permissions granted, type
 * or tap a query, and wait through Backend.waitFor for the result page or for a started activity,
 * because replies arrive asynchronously. The tests cover the permission request, the hot words and
 * history order, the result sections and their "more" screens, recreating the screen, a search
 * route that fails, and deleting history entries. Several tests reopen the screen to prove what
 * was kept on disk.
 */
package com.obnetia.juer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnetia.juer.Backend;
import com.obnetia.juer.R;
import com.obnetia.juer.fragment.VideoFragmentTest;
import com.obnetia.juer.model.Opera;
import com.obnetia.juer.server.JuerServer;
import com.obnetia.juer.utils.LocalCacheUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search: the permissions, hot words and history, searching, the result page, "more" and history edits. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class SearchActivityTest {
    /**
     * The order matters: the permission test answers these positions in turn, granting the first
     * and refusing the second.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @BeforeClass
    public static void server() {
        // The server and its routes are shared by every test in the class, which is why a test
        // that replaces a route puts the old handler back.
        Backend.start();
    }

    /** A device with no search history yet. */
    @Before
    public void music() {
        Backend.music();
        // mkdirs comes first because listFiles returns null for a missing directory, and the loop
        // would then throw.
        LocalCacheUtil.searchHistoryPath.mkdirs();
        for (File f : LocalCacheUtil.searchHistoryPath.listFiles()) {
            f.delete();
        }
    }

    /** Earlier searches, the first the oldest. */
    private static void searched(String... queries) throws Exception {
        for (int i = 0; i < queries.length; i++) {
            File f = new File(LocalCacheUtil.searchHistoryPath, queries[i]);
            f.createNewFile();
            // Each later query is one second newer; for example, searched("A", "B") gives A now
            // minus 60 s and B now minus 59 s, so the screen lists B above A.
            f.setLastModified(System.currentTimeMillis() - 60000 + i * 1000);
        }
    }

    /** The search screen, the permissions already granted, as the app starts it. */
    private static SearchActivity open() {
        // Granting before the build means onCreate has nothing to ask for; the hot-words test
        // checks that no request was made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        return Robolectric.buildActivity(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class))
                .setup().get();
    }

    /**
     * Reads the adapter's items rather than its child views, so it sees the data even before the
     * list has laid out any rows; rows() below reads what is drawn.
     */
    private static List<String> history(SearchActivity s) {
        ListView list = (ListView) s.findViewById(R.id.lv_history);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add((String) list.getAdapter().getItem(i));
        }
        return out;
    }

    /** Types the query and sends it from the keyboard, then waits for the result page to show the text. */
    private static void search(SearchActivity s, String query, String shown) {
        EditText edit = (EditText) s.findViewById(R.id.et_search);
        edit.setText(query);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // about_video_layout only exists once the result page is inflated; a null shown accepts
        // any result page, including an empty one.
        Backend.waitFor(() -> s.findViewById(R.id.about_video_layout) != null && (shown == null || Backend.texts(s).contains(shown)));
    }

    private static int shown(SearchActivity s, int id) {
        return s.findViewById(id).getVisibility();
    }

    private static Intent started(SearchActivity s) {
        // A one-element array lets the lambda store the intent. getNextStartedActivity removes
        // what it returns, so successive calls yield successive starts.
        Intent[] next = new Intent[1];
        Backend.waitFor(() -> (next[0] = shadowOf(s).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void theScreenAsksForTheMicrophoneAndStorageAndClosesWhenRefused() {
        // Built without granting anything, so the screen has to ask.
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(s).getLastRequestedPermission();
        assertEquals(1002, asked.requestCode);
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(asked.requestedPermissions));
        // The microphone is granted and storage refused, and that single refusal is enough to
        // toast and close.
        s.onRequestPermissionsResult(1002, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("请打开SD卡权限", ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());
    }

    @Test
    public void showsTheHotWordsAndTheHistoryNewestFirst() throws Exception {
        // The second query is written one second later, so it is expected first in the history.
        searched("王素秋", "赵花旦");
        SearchActivity s = open();
        assertNull(shadowOf(s).getLastRequestedPermission());
        // The hot words come from the backend catalogue, so the test follows whatever the
        // catalogue holds.
        Backend.waitFor(() -> Backend.texts(s).containsAll(Backend.server().catalog.hotWords));
        assertEquals(Arrays.asList("赵花旦", "王素秋"), history(s));
        assertFalse(s.isFinishing());
    }

    /** Three of each, "more" when there are more; the query joins the history at its top, and stays there. */
    @Test
    public void aHotWordTypedQueryOrHistoryRowSearches() throws Exception {
        searched("李青衣");
        SearchActivity s = open();
        // Tapping a hot word searches for it directly.
        VideoFragmentTest.tap(s, "牡丹亭");
        Backend.waitFor(() -> Backend.texts(s).containsAll(Arrays.asList("相关视频", "牡丹亭·游园惊梦", "牡丹亭·寻梦",
                "牡丹亭·拾画叫画", "相关伴奏", "牡丹亭·惊梦", "牡丹亭·拾画", "0′8″  /  赵花旦")));
        List<String> texts = Backend.texts(s);
        // These two titles are the fourth and later entries of their sections, which are cut off
        // at three.
        assertFalse(texts.contains("牡丹亭·离魂"));
        assertFalse(texts.contains("牡丹亭·皂罗袍"));
        assertEquals(2, texts.stream().filter("4"::equals).count());
        assertEquals(View.VISIBLE, shown(s, R.id.more_video_tv));
        assertEquals(View.VISIBLE, shown(s, R.id.more_music_tv));
        assertEquals(View.GONE, shown(s, R.id.about_ziliao_layout));

        // Back leaves the result page for the history, where the tapped word now sits above the
        // older entry.
        s.onBackPressed();
        Backend.waitFor(() -> history(s).equals(Arrays.asList("牡丹亭", "李青衣")));
        // typed, then the magnifier tapped
        ((EditText) s.findViewById(R.id.et_search)).setText("赵花旦");
        s.findViewById(R.id.img_search).performClick();
        Backend.waitFor(() -> Backend.texts(s).contains("梁祝·十八相送"));
        // The result page loads the catalogue's h5 address with the result's resourceId in the
        // query string.
        assertEquals(Backend.server().catalog.h5 + "?type=10&resourceId=s3",
                shadowOf((WebView) s.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertTrue(Backend.texts(s).containsAll(Arrays.asList("5", "梁祝·楼台会")));

        s.onBackPressed();
        Backend.waitFor(() -> history(s).equals(Arrays.asList("赵花旦", "牡丹亭", "李青衣")));
        // Tapping a history row fills the edit box with it and searches.
        VideoFragmentTest.tap(s, "李青衣");
        Backend.waitFor(() -> Backend.texts(s).containsAll(Arrays.asList("中秋戏曲晚会", "天仙配·满工对唱")));
        assertEquals("李青衣", ((EditText) s.findViewById(R.id.et_search)).getText().toString());
        // the searched-again entry stays on top after a restart
        assertEquals(Arrays.asList("李青衣", "赵花旦", "牡丹亭"), history(open()));
    }

    /** Slips: sections an empty result hid came back for the next search, made from the result page. */
    @Test
    public void anEmptyResultShowsNoSectionsAndANewSearchFromItShowsItsResults() {
        SearchActivity s = open();
        search(s, "没有这出戏", null);
        // The layout exists before the reply arrives, so the test waits for it to turn GONE rather
        // than checking once.
        Backend.waitFor(() -> shown(s, R.id.about_video_layout) == View.GONE);
        for (int id : new int[]{R.id.about_music_layout, R.id.about_ziliao_layout, R.id.video_divider, R.id.music_divider}) {
            assertEquals(View.GONE, shown(s, id));
        }
        // This search is sent from the result page itself, not from the history.
        search(s, "王素秋", "锁麟囊（全剧）第一场");
        assertTrue(Backend.texts(s).containsAll(Arrays.asList("锁麟囊·春秋亭", "相关资料", "2", "1")));
        assertEquals(Backend.server().catalog.h5 + "?type=10&resourceId=s1",
                shadowOf((WebView) s.findViewById(R.id.web_view)).getLastLoadedUrl());
        s.onBackPressed();
        // The empty search joined the history as well as the one that found results.
        Backend.waitFor(() -> history(s).containsAll(Arrays.asList("王素秋", "没有这出戏")));
    }

    /** Turning the device on the result page (the screen made anew) keeps the screen, and it searches on. */
    @Test
    public void theResultPageTurnsAndSearchesOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // The controller is kept so recreate can replace the instance; turned.get() afterwards
        // returns the new screen.
        ActivityController<SearchActivity> turned = Robolectric.buildActivity(SearchActivity.class).setup();
        search(turned.get(), "牡丹亭", "牡丹亭·寻梦");
        turned.recreate();
        // These clicks go to the recreated instance and must still work there.
        turned.get().findViewById(R.id.more_video_tv).performClick();
        search(turned.get(), "赵花旦", "梁祝·十八相送");
    }

    @Test
    public void aResultVideoPlaysAndMoreListsAllVideos() {
        SearchActivity s = open();
        search(s, "牡丹亭", "牡丹亭·寻梦");
        VideoFragmentTest.tap(s, "牡丹亭·寻梦");
        Intent play = started(s);
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        // The video, category and album ids come from the tapped catalogue entry.
        assertEquals(Arrays.asList("v8", "22", "a3"), Arrays.asList(play.getStringExtra("videoId"),
                play.getStringExtra("categoryId"), play.getStringExtra("albumId")));

        s.findViewById(R.id.more_video_tv).performClick();
        // StartTest.open fails unless the intent targets SearchMoreActivity, then builds that
        // screen from the same intent and its extras.
        SearchMoreActivity more = StartTest.open(started(s), SearchMoreActivity.class);
        Backend.waitFor(() -> Backend.texts(more).containsAll(Arrays.asList("相关视频", "牡丹亭·游园惊梦", "牡丹亭·离魂")));
        VideoFragmentTest.tap(more, "牡丹亭·离魂");
        Intent[] next = new Intent[1];
        Backend.waitFor(() -> (next[0] = shadowOf(more).getNextStartedActivity()) != null);
        assertEquals("v10", next[0].getStringExtra("videoId"));
    }

    /** Singing needs a login; "more" lists all accompaniments, and a row sings too. */
    @Test
    public void anAccompanimentSingsAfterALoginAndMoreListsAll() {
        SearchActivity s = open();
        search(s, "牡丹亭", "牡丹亭·惊梦");
        VideoFragmentTest.tap(s, "演唱");
        // Logged out, the sing tap shows a dialog, and its confirm button leads to the login
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_logain).performClick();
        assertEquals(ChoiseLoginActivity.class.getName(), started(s).getComponent().getClassName());

        // With a session in place, the same tap opens the singing screen.
        Backend.login("u1");
        VideoFragmentTest.tap(s, "演唱");
        Intent sing = started(s);
        assertEquals(FollowMusicSingActivity.class.getName(), sing.getComponent().getClassName());
        assertEquals("m7", ((Opera.OperaVideoInfo) sing.getSerializableExtra("data")).getAudioId());

        s.findViewById(R.id.more_music_tv).performClick();
        SearchMoreActivity more = StartTest.open(started(s), SearchMoreActivity.class);
        VideoFragmentTest.tap(more, "牡丹亭·皂罗袍");
        Intent[] next = new Intent[1];
        Backend.waitFor(() -> (next[0] = shadowOf(more).getNextStartedActivity()) != null);
        assertEquals("m10", ((Opera.OperaVideoInfo) next[0].getSerializableExtra("data")).getAudioId());
    }

    @Test
    public void theArtistsPageOpensInFull() {
        SearchActivity s = open();
        search(s, "李青衣", "天仙配选段");
        s.findViewById(R.id.ziliao_more).performClick();
        SearchMoreActivity more = StartTest.open(started(s), SearchMoreActivity.class);
        assertTrue(Backend.texts(more).contains("相关资料"));
        // The artists page is the first child of the web fragment's container.
        WebView page = (WebView) ((LinearLayout) more.findViewById(R.id.ll_web_fragment)).getChildAt(0);
        assertEquals(Backend.server().catalog.h5 + "?type=10&resourceId=s2", shadowOf(page).getLastLoadedUrl());
    }

    /** The rows the list shows, after a frame. */
    private static List<String> rows(ListView list) {
        // Idling 20 ms lets pending layout run so the ListView creates its child views; only the
        // rows it has drawn are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_item)).getText().toString());
        }
        return rows;
    }

    /** With the search refused the page stays, its history showing the query on top, kept on disk, tapped or typed. */
    @Test
    public void aRefusedSearchStillJoinsTheHistory() throws Exception {
        // The original handler is saved; its replacement fails every search.
        JuerServer.Handler search = Backend.server().routes.get("/info/search");
        Backend.server().routes.put("/info/search", r -> {
            throw r.fail("服务器维护中");
        });
        try {
            searched("李青衣");
            SearchActivity s = open();
            ListView list = (ListView) s.findViewById(R.id.lv_history);
            VideoFragmentTest.tap(s, "牡丹亭");
            Backend.waitFor(() -> rows(list).equals(Arrays.asList("牡丹亭", "李青衣")));
            EditText edit = (EditText) s.findViewById(R.id.et_search);
            edit.setText("赵花旦");
            edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
            Backend.waitFor(() -> rows(list).equals(Arrays.asList("赵花旦", "牡丹亭", "李青衣")));
            // The refused query is still written to disk as a file named by the query.
            assertTrue(new File(LocalCacheUtil.searchHistoryPath, "赵花旦").exists());
        } finally {
            // Puts the shared route back even if an assertion failed, so later tests search
            // normally.
            Backend.server().routes.put("/info/search", search);
        }
    }

    @Test
    public void historyEntriesDeleteOneOrAllAndStaySoAfterARestart() throws Exception {
        searched("梁祝", "天仙配", "空城计");
        SearchActivity s = open();
        ListView list = (ListView) s.findViewById(R.id.lv_history);
        // The files are written oldest first, so the list shows the third, second and first
        // queries, and child 1 is the second query.
        list.getChildAt(1).findViewById(R.id.img_clear_search).performClick();
        assertEquals(Arrays.asList("空城计", "梁祝"), history(s));
        assertFalse(new File(LocalCacheUtil.searchHistoryPath, "天仙配").exists());

        // A new instance reads the history from disk, proving the deletion was kept.
        SearchActivity again = open();
        assertEquals(Arrays.asList("空城计", "梁祝"), history(again));
        again.findViewById(R.id.tv_clearhistory_search).performClick();
        assertEquals(0, history(again).size());
        // After clearing all, the clear button is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, shown(again, R.id.tv_clearhistory_search));

        SearchActivity third = open();
        assertEquals(0, history(third).size());
        assertEquals(View.INVISIBLE, shown(third, R.id.tv_clearhistory_search));
    }
}
