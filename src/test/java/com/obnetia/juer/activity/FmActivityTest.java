/*
 * Drives the FM radio screen under Robolectric against the test backend, which is started once per
 * class. Each test opens the screen, waits for the hot list's first song to load and play in the
 * shared MusicService, then taps controls. It then checks the song name, lyrics, like icon, stored
 * likes, server catalog, toasts and started activities. The main looper is advanced by hand with
 * step, so delays the screen schedules, such as category selection or a song's end, fire only when
 * a test steps past them, while background work is awaited with Backend.waitFor.
 */
package com.obnetia.juer.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnetia.juer.Backend;
import com.obnetia.juer.R;
import com.obnetia.juer.model.Opera;
import com.obnetia.juer.services.MusicService;
import com.obnetia.juer.services.MusicServiceData;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.PreferencesUtils;
import com.obnetia.juer.view.LyricView;
import com.obnetia.juer.view.ReCycleGallery;

import cn.sharesdk.framework.ShareSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FmActivityTest {
    private MusicService service;
    private FmActivity fm;
    /**
     * Set by show; leave tears the screen down only when this has been set.
     */
    private ActivityController<FmActivity> screen;

    @BeforeClass
    public static void server() {
        // The songs, likes and logins these tests use come from this backend.
        Backend.start();
    }

    @Before
    public void setUp() {
        // The service whose isPlaying and getCurrentPosition the assertions read.
        service = Backend.music();
    }

    /** Leaves the screen as a user does: its polling thread stops and its window goes, so neither reaches later tests. */
    @After
    public void leave() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    static void step(long ms) {
        // Runs the main-looper tasks due within ms of fake time, so a delayed post such as the
        // half-second category selection runs only when a test steps over it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the radio as the home tab does; the hot list's first song plays. */
    private void open() {
        show();
        firstSong();
    }

    private void firstSong() {
        // Waits for the playlist entry keyed "0", steps 600 ms so the selection posted half a
        // second after the list arrives can run, then waits for playback.
        Backend.waitFor(() -> MusicServiceData.getMusicMap().containsKey("0"));
        step(600);
        Backend.waitFor(service::isPlaying);
    }

    /** The radio's screen before its first song: the hot list's category is selected half a second after it arrives. */
    private void show() {
        screen = Robolectric.buildActivity(FmActivity.class).setup();
        fm = screen.get();
    }

    private String song() {
        return ((TextView) fm.findViewById(R.id.tv_song_name)).getText().toString();
    }

    private void tap(int id) {
        fm.findViewById(id).performClick();
    }

    private void waitForSong(String name) {
        Backend.waitFor(() -> name.equals(song()) && service.isPlaying());
    }

    private void selectCategory(int index) {
        ((ReCycleGallery) fm.findViewById(R.id.mygallery)).setSelection(MusicServiceData.getTopList().size() * 500 + index);
        // 600 ms covers the half-second delay before the selection takes effect.
        step(600);
    }

    private int likeIcon() {
        // Compares resource ids rather than bitmaps: this reads which drawable resource the like
        // button was last set from.
        return shadowOf(((ImageView) fm.findViewById(R.id.img_like_comm)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void radioPlaysCategoriesWithLyricsAndControls() {
        show();
        // before the first song the like, share and sing buttons do nothing
        tap(R.id.img_like_comm);
        tap(R.id.img_share);
        tap(R.id.img_sing_fm);
        assertNull(ShadowDialog.getLatestDialog());
        firstSong();
        assertEquals("天仙配·满工对唱", song());
        assertTrue(Backend.texts(fm).contains("黄梅戏"));
        // the lyrics follow the song
        LyricView lyric = (LyricView) fm.findViewById(R.id.lyric);
        // After 2.5 s of looper time the lyric view must have scrolled, with an offset above 0 but
        // under 220.
        step(2500);
        Backend.waitFor(() -> lyric.getOffsetY() > 0 && lyric.getOffsetY() < 220);
        assertEquals("柳枝轻摆入斜阳", lyric.getStringbyTime(2000));

        tap(R.id.img_next_comm);
        waitForSong("空城计·城楼");
        // a song with no lyrics shows none, not the last song's
        assertEquals("", lyric.getStringbyTime(2000));
        // Previous from the second song returns to the first, and a second tap goes back once
        // more, to the song before it.
        tap(R.id.img_last);
        waitForSong("天仙配·满工对唱");
        tap(R.id.img_last);
        waitForSong("牡丹亭·游园");
        tap(R.id.img_play_pause_comm);
        assertFalse(service.isPlaying());
        tap(R.id.img_play_pause_comm);
        assertTrue(service.isPlaying());

        // at the end of a song: normal mode moves on, single loop plays it again
        step(8100);
        waitForSong("天仙配·满工对唱");
        // Switches the play mode; the toast confirms single loop.
        tap(R.id.img_style_music);
        assertEquals("切换到单曲循环", ShadowToast.getTextOfLatestToast());
        step(8100);
        // A position under one second after the same wait shows that the song restarted instead of
        // moving on.
        Backend.waitFor(() -> service.isPlaying() && service.getCurrentPosition() < 1000);
        assertEquals("天仙配·满工对唱", song());

        // Category 2 plays a different list; selecting 0 again returns to the hot list's first
        // song.
        selectCategory(2);
        waitForSong("锁麟囊·春秋亭");
        selectCategory(0);
        waitForSong("天仙配·满工对唱");
    }

    @Test
    public void likesWithoutLoginStayOnTheDevice() {
        open();
        tap(R.id.img_like_comm);
        assertEquals("喜欢成功", ShadowToast.getTextOfLatestToast());
        // The local like store is a JSON list of song ids, and the first song's id appears in it
        // quoted.
        assertTrue(PreferencesUtils.getPreferences(PreferencesUtils.TYPE_DATA_Local_Like).contains("\"m2\""));
        tap(R.id.img_next_comm);
        waitForSong("空城计·城楼");
        // The second song was never liked, so it shows the plain icon, while the liked first song
        // shows the highlighted one.
        assertEquals(R.drawable.but_shoucang, likeIcon());
        tap(R.id.img_last);
        waitForSong("天仙配·满工对唱");
        assertEquals(R.drawable.but_shoucanghl, likeIcon());

        // the favourites category plays the liked songs, and its popup lists them
        selectCategory(1);
        // Category 1 holds the favourites and shows its own bottom bar, with its own like, next
        // and more buttons.
        Backend.waitFor(() -> fm.findViewById(R.id.likeBottomLayout_myLike).isShown());
        tap(R.id.img_more);
        assertTrue(fm.myLikeMusicPop.isShowing());
        assertEquals("天仙配·满工对唱", fm.myLikeMusicPop.getPopDatas().get(0).getName());

        tap(R.id.img_like_mylike);
        assertEquals("取消喜欢成功", ShadowToast.getTextOfLatestToast());
        // Unliking the only liked song empties both the stored list and the in-memory favourites.
        assertEquals("[]", PreferencesUtils.getPreferences(PreferencesUtils.TYPE_DATA_Local_Like));
        assertTrue(MusicServiceData.getLikeMusicList().isEmpty());
    }

    /** Taps the heart of the favourites list's row i. */
    private void likeFromList(int i) {
        tap(R.id.img_more);
        RecyclerView list = fm.myLikeMusicPop.mRecycleView;
        // Builds and binds row i straight from the adapter instead of reading the list's laid-out
        // children, then clicks that row's heart.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
        list.getAdapter().bindViewHolder(row, i);
        row.itemView.findViewById(R.id.img_shoucang_item).performClick();
    }

    @Test
    public void aLikeFromTheFavouritesListIsTheSongNowPlayingsWhereverItStands() {
        open();
        tap(R.id.img_like_comm);
        tap(R.id.img_next_comm);
        waitForSong("空城计·城楼");
        // Both songs are now liked, so the favourites category holds two songs.
        tap(R.id.img_like_comm);
        selectCategory(1);
        waitForSong("天仙配·满工对唱");
        // the first song no longer liked leaves the list one shorter than the songs playing
        tap(R.id.img_like_mylike);
        tap(R.id.img_next_mylike);
        waitForSong("空城计·城楼");
        // The second song is still liked, so the playing icon is highlighted.
        assertEquals(R.drawable.but_shoucanghl, likeIcon());
        // Row 0 now holds the second song, which plays as item 1 of the favourites playlist; its
        // heart unlikes it, and the playing icon follows.
        likeFromList(0);
        assertEquals(R.drawable.but_shoucang, likeIcon());
        // logged in, the list's like goes to the server and to that song in the playlist
        Backend.login("u2");
        likeFromList(0);
        // Logged in, the change lands only after the server replies, so the test waits for it.
        Backend.waitFor(() -> fm.myLikeMusicPop.getPopDatas().get(0).getIsLike() == 1);
        assertEquals(R.drawable.but_shoucanghl, likeIcon());
        // Index 1 of the playing list is that same song, updated there too.
        assertEquals(1, MusicServiceData.getCurrentFmList().get(1).getIsLike());
        assertTrue(Backend.server().catalog.likes.get("u2").contains("m6"));
    }

    @Test
    public void likesWhenLoggedInGoToTheServerShareAndSing() {
        Backend.login("u2");
        open();
        tap(R.id.img_like_comm);
        // Logged in, the icon turns highlighted only after the server answers.
        Backend.waitFor(() -> likeIcon() == R.drawable.but_shoucanghl);
        assertTrue(Backend.server().catalog.likes.get("u2").contains("m2"));
        selectCategory(1);
        Backend.waitFor(() -> MusicServiceData.getLikeMusicList().size() == 1);
        waitForSong("天仙配·满工对唱");

        tap(R.id.img_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_qq).performClick();
        // The shared link is the FM share URL with the song's audioId as its query.
        assertEquals(Constants.URL_FM_Shareare + "?audioId=m2", ShareSDK.shares.get(ShareSDK.shares.size() - 1).getUrl());
        tap(R.id.img_sing_fm);
        Intent sing = shadowOf(fm).getNextStartedActivity();
        assertEquals(FollowMusicSingActivity.class.getName(), sing.getComponent().getClassName());
        assertEquals("m2", ((Opera.OperaVideoInfo) sing.getSerializableExtra("data")).getAudioId());
        // Starting sing-along hands over the playing song and stops the radio's playback.
        assertFalse(service.isPlaying());
    }
}
