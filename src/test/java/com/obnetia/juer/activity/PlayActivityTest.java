/*
 * Tests PlayActivity opened the ways the app opens it: from a category list, through
 * Utils.playVidoSimilar, from an album, and after the main screen is recreated. Every open waits
 * until the play state label is gone and the comment list has stopped refreshing, so assertions
 * see a prepared player and loaded comments. Comments are read from the list adapter and the
 * server catalog, gifts are picked in GiftDialog and paid from the user's balance, and the trial
 * timer is driven by idling the main looper. The catalog carries over between tests, so comment
 * tests compare sizes before and after.
 */
package com.obnetia.juer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnetia.juer.Backend;
import com.obnetia.juer.R;
import com.obnetia.juer.fragment.VideoFragmentTest;
import com.obnetia.juer.model.VideoPinglun;
import com.obnetia.juer.server.Catalog;
import com.obnetia.juer.server.JuerServer;
import com.obnetia.juer.services.MusicServiceData;
import com.obnetia.juer.utils.Utils;
import com.obnetia.juer.view.GiftDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The player: a video or an album, the purchase after the trial, comments and gifts. */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    @BeforeClass
    public static void server() {
        Backend.start();
    }

    @Before
    public void music() {
        Backend.music();
    }

    /** The player the intent opens, once the player is prepared and the comments are in. */
    static PlayActivity open(Intent intent) {
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        // All three must hold together: the play state label hidden, the comment list present, and
        // pull-to-refresh no longer refreshing.
        Backend.waitFor(() -> play.findViewById(R.id.tv_play_state).getVisibility() == View.GONE
                && play.findViewById(R.id.listview) != null && !((SwipeRefreshLayout) play.findViewById(R.id.listview_pinglun)).isRefreshing());
        return play;
    }

    /** The player as Utils.playVidoSimilar opens it (a category list's or the home feed's tap). */
    static PlayActivity open(String videoId) {
        // The application records the started intent, which is then used to build the player.
        Utils.playVidoSimilar(RuntimeEnvironment.getApplication(), videoId, "", "", "");
        return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    static List<String> comments(PlayActivity play) {
        ListView list = (ListView) play.findViewById(R.id.listview);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's shown text is the last entry of its content list.
            List<com.obnetia.juer.model.Content> c = ((VideoPinglun) list.getAdapter().getItem(i)).getContent();
            out.add(c.get(c.size() - 1).getContent());
        }
        return out;
    }

    static void send(PlayActivity play, String text) {
        EditText input = (EditText) play.findViewById(R.id.footbar_play);
        input.setText(text);
        // Sending goes through the editor action, as the keyboard's send key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    static Catalog.Comment lastComment() {
        List<Catalog.Comment> all = Backend.server().catalog.comments;
        // The newest comment on the server, since posts are appended.
        return all.get(all.size() - 1);
    }

    @Test
    public void aVideoTappedInItsCategoryPlaysWithItsNameAndTheCategorysVideos() {
        MainActivity main = VideoFragmentTest.videoTab();
        VideoFragmentTest.tap(main, "点播");
        VideoFragmentTest.tap(main, "天仙配选段");
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The tapped video must carry its category id 21 into the player.
        assertEquals("21", intent.getStringExtra("categoryId"));
        PlayActivity play = open(intent);
        assertTrue(Backend.texts(play).contains("天仙配选段"));
        ListView videos = (ListView) play.findViewById(R.id.lv_play_videos);
        // The player's list holds the category's two videos; tapping the other one switches the
        // title.
        Backend.waitFor(() -> videos.getAdapter().getCount() == 2);
        VideoFragmentTest.tap(play, "梁祝·楼台会");
        Backend.waitFor(() -> ((TextView) play.findViewById(R.id.tv_title)).getText().toString().equals("梁祝·楼台会"));
    }

    @Test
    public void aPageTheSystemMadeAgainStillOpensTheVideo() {
        // the main screen binds the music service itself, so that it can let it go when made again
        MusicServiceData.fmMusicService = null;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.ll_home_contacts).performClick();
        VideoFragmentTest.tap(controller.get(), "点播");
        Backend.waitFor(() -> Backend.texts(controller.get()).contains("天仙配选段"));
        // recreate() destroys and rebuilds the main screen; the rebuilt one must still open v3
        // when its title is tapped.
        controller.recreate();
        VideoFragmentTest.tap(controller.get(), "天仙配选段");
        assertEquals("v3", shadowOf(controller.get()).getNextStartedActivity().getStringExtra("videoId"));
    }

    @Test
    public void anAlbumPlaysItsVideos() {
        Utils.playAlbum(RuntimeEnvironment.getApplication(), "a1");
        PlayActivity play = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(Backend.texts(play).contains("锁麟囊（全剧）第一场"));
        ListView videos = (ListView) play.findViewById(R.id.lv_play_videos);
        assertEquals(2, videos.getAdapter().getCount());
        // Clicking position 1 plays the album's second video.
        videos.performItemClick(null, 1, 1);
        Backend.waitFor(() -> Backend.texts(play).contains("锁麟囊（全剧）第二场"));
    }

    @Test
    public void afterItsTrialAVideoStopsAndOffersThePurchaseWhichNeedsALogin() {
        PlayActivity play = open("v3");
        // At 299 seconds no purchase dialog shows; one more second reaches 300 and brings it up.
        ShadowLooper.idleMainLooper(299, TimeUnit.SECONDS);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(buy.isShowing());
        buy.findViewById(R.id.tv_buy_now).performClick();
        // Choosing a payment while logged out leads to the login dialog, and the player stays
        // open.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ali).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_logain));
        assertFalse(play.isFinishing());
    }

    @Test
    public void commentsShowOldestAtTheTopAndAPostedOneJoinsThemAndTheServer() {
        Backend.login("u1");
        PlayActivity play = open("v1");
        // Comments are listed oldest first, and a posted one is added at the end.
        assertEquals(java.util.Arrays.asList("程派唱腔真好听", "春秋亭一段百听不厌"), comments(play));
        send(play, "好戏连台");
        Backend.waitFor(() -> comments(play).size() == 3);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("好戏连台", comments(play).get(2));
        assertEquals("u1", lastComment().userId);
        assertEquals("好戏连台", lastComment().content.get(0).get("content"));
    }

    @Test
    public void postingNeedsALoginAndRefusesEmptyOrOverlongTextAndFiltersTheRest() {
        PlayActivity play = open("v2");
        int before = Backend.server().catalog.comments.size();
        // Logged out, a post opens the login dialog and the input is cleared.
        send(play, "好");
        Dialog gate = ShadowDialog.getLatestDialog();
        assertNotNull(gate.findViewById(R.id.confirm_logain));
        assertEquals("", ((EditText) play.findViewById(R.id.footbar_play)).getText().toString());
        // so does a gift
        play.findViewById(R.id.giftView).performClick();
        // The gift button opens a new login dialog rather than reusing the first.
        assertNotSame(gate, ShadowDialog.getLatestDialog());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_logain));
        Backend.login("u2");
        send(play, "  ");
        // Whitespace alone counts as empty.
        assertEquals("评论为空", ShadowToast.getTextOfLatestToast());
        // 141 characters is one over a 140 limit, so the toast names an excess of 1 and nothing
        // reaches the server.
        send(play, String.join("", Collections.nCopies(141, "好")));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("已经超出1个字"));
        assertEquals(before, Backend.server().catalog.comments.size());
        send(play, "<b>傻逼</b>");
        Backend.waitFor(() -> Backend.server().catalog.comments.size() == before + 1);
        // The stored text has its tags escaped with a space after each ampersand and the word
        // masked with asterisks.
        assertEquals("& lt;b& gt;**& lt;/b& gt;", lastComment().content.get(0).get("content"));
    }

    @Test
    public void olderCommentsComePageByPageUntilTheTotal() throws Exception {
        Catalog c = Backend.server().catalog;
        // Adds 25 comments to v4, the i-th placed i minutes in the past, so 第1条 is the newest and
        // 第25条 the oldest.
        for (int i = 1; i <= 25; i++) {
            Catalog.Comment m = new Catalog.Comment();
            m.id = "p" + i;
            m.resourceId = "v4";
            m.userId = "u2";
            m.content = Collections.singletonList(Collections.singletonMap("content", "第" + i + "条"));
            m.buildTime = System.currentTimeMillis() - i * 60000L;
            c.comments.add(m);
        }
        JuerServer.Handler list = Backend.server().routes.get("/comment/list");
        int[] asked = {0};
        // Wraps the route to count list requests while still answering them.
        Backend.server().routes.put("/comment/list", r -> {
            asked[0]++;
            return list.handle(r);
        });
        try {
            PlayActivity play = open("v4");
            // The first page holds 20, the newest at the bottom.
            assertEquals(20, comments(play).size());
            assertEquals("第1条", comments(play).get(19));
            SwipeRefreshLayout pull = (SwipeRefreshLayout) play.findViewById(R.id.listview_pinglun);
            // The refresh listener is private, so it is read by reflection and called directly, as
            // a pull would.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
            // The second page brings the remaining 5, the oldest at the top.
            Backend.waitFor(() -> comments(play).size() == 25);
            assertEquals("第25条", comments(play).get(0));
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
            // With all 25 loaded, another pull sends no request: the counter stays at 2 and
            // refreshing stops.
            ShadowLooper.idleMainLooper();
            assertEquals(2, asked[0]);
            assertFalse(pull.isRefreshing());
        } finally {
            // Restores the route and removes the added comments, since the catalog outlives the
            // test.
            Backend.server().routes.put("/comment/list", list);
            c.comments.removeIf(m -> m.resourceId.equals("v4"));
        }
    }

    /** Opens the gift panel from the comments' gift button and picks the gift by name. */
    static GiftDialog gifts(PlayActivity play, String name) {
        play.findViewById(R.id.giftView).performClick();
        // Waits until the gift panel is the latest dialog and has loaded a view showing the given
        // name.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof GiftDialog
                && VideoFragmentTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), name) != null);
        // The gift's icon is found through the parent of its name label.
        GiftDialog dialog = (GiftDialog) ShadowDialog.getLatestDialog();
        ((View) VideoFragmentTest.find(dialog.getWindow().getDecorView(), name).getParent())
                .findViewById(R.id.img_gift_item).performClick();
        return dialog;
    }

    @Test
    public void aGiftWithinTheBalanceIsPaidAndAnnouncedInTheComments() {
        Backend.login("u2");
        // With 100 beans, picking 掌声 and pressing add once sends two; the balance then drops to
        // 90, so each costs 5.
        Backend.server().catalog.user("u2").mb = 100;
        PlayActivity play = open("v5");
        GiftDialog dialog = gifts(play, "掌声");
        assertEquals("(剩余M豆:100)", ((TextView) dialog.findViewById(R.id.tv_left_mbs)).getText().toString());
        dialog.findViewById(R.id.img_add).performClick();
        dialog.findViewById(R.id.tv_gift_send).performClick();
        Backend.waitFor(() -> comments(play).contains("  赠送了2个 \"掌声\" "));
        assertEquals(90, Backend.server().catalog.user("u2").mb);
        assertEquals("礼物赠送成功", ShadowToast.getTextOfLatestToast());
        // The overlay line shows the sender's name and the gift count.
        assertEquals("越韵：  赠送2个\"掌声\"", ((TextView) play.findViewById(R.id.tv_tanmu)).getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aGiftOverTheBalanceIsNotSent() {
        Backend.login("u2");
        // With 10 beans this gift is refused with a toast, and neither the balance nor the
        // comments change.
        Backend.server().catalog.user("u2").mb = 10;
        PlayActivity play = open("v5");
        int before = Backend.server().catalog.comments.size();
        GiftDialog dialog = gifts(play, "锦旗");
        dialog.findViewById(R.id.tv_gift_send).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("M豆余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals(10, Backend.server().catalog.user("u2").mb);
        assertEquals(before, Backend.server().catalog.comments.size());
    }
}
