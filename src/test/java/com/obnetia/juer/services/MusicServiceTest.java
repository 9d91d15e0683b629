/*
 * Checks the music service's playback, its broadcasts and its FM list rules against the test
 * backend, which is started once for the class. Before each test the service comes from
 * Backend.music(). A receiver on the application also records every broadcast of four player
 * actions in heard, as the action's last part, with ":data" added when the intent carries a data
 * extra. Tests start playback or list loads, then wait on heard or on the service's state, and use
 * play to move the main looper's clock so the media player progresses.
 */
package com.obnetia.juer.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.obnetia.juer.Backend;
import com.obnetia.juer.model.Opera;
import com.obnetia.juer.model.Radio;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    private MusicService service;
    private final List<String> heard = new ArrayList<>();

    @BeforeClass
    public static void server() {
        Backend.start();
    }

    @Before
    public void setUp() {
        service = Backend.music();
        IntentFilter filter = new IntentFilter();
        for (String a : new String[]{"newsong", "playpausechanged", "onCompletion", "onGetInfoSuccess"}) {
            filter.addAction("com.obnetia.musicplayer." + a);
        }
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // For example, com.obnetia.musicplayer.onGetInfoSuccess with data 0 is recorded as
                // onGetInfoSuccess:0.
                String a = intent.getAction().substring("com.obnetia.musicplayer.".length());
                heard.add(intent.hasExtra("data") ? a + ":" + intent.getStringExtra("data") : a);
            }
        }, filter);
    }

    /**
     * Moves the main looper's clock by d and runs what falls due. In these tests the player's
     * position and its completion move with that clock.
     */
    private static void play(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** Plays, pauses, resumes, seeks; tells the screens; stops at the end without moving on. */
    @Test
    public void playsAnItemAndTellsTheScreens() {
        assertFalse(service.isPlaying());
        assertEquals(0, service.getCurrentPosition());
        // A pause with nothing loaded must pass without error.
        service.pause();

        service.playRadio(new Radio(Backend.server().base + "files/song.mp3", "春秋亭", "王素秋"));
        Backend.waitFor(() -> heard.contains("newsong"));
        assertTrue(service.isPlaying() && service.hasPlayed);
        // 8000 ms is the length the media player reports for the served file.
        assertEquals(8000, service.getDuration());
        assertEquals("春秋亭", service.getCurrentPlayingItem().getTitle());

        play(Duration.ofSeconds(2));
        service.playPause();
        assertFalse(service.isPlaying());
        int at = service.getCurrentPosition();
        play(Duration.ofSeconds(2));
        assertEquals(at, service.getCurrentPosition());
        service.playPause();
        assertTrue(service.isPlaying());
        service.seekTo(5000);
        // A zero-length idle runs the tasks the seek posted, so the position reads 5000.
        play(Duration.ZERO);
        assertEquals(5000, service.getCurrentPosition());

        heard.clear();
        // Four seconds from 5000 passes the 8000 ms end, so completion is heard. No newsong means
        // the service did not start another item.
        play(Duration.ofSeconds(4));
        assertTrue(heard.contains("onCompletion"));
        assertFalse(heard.contains("newsong"));
        assertFalse(service.isPlaying());
    }

    /** A pause while the item still prepares keeps it from starting. */
    @Test
    public void pauseWhilePreparingHolds() {
        service.playRadio(new Radio(Backend.server().base + "files/song.mp3", "t", "a"));
        // The pause lands before the prepared item starts. newsong is still broadcast when it is
        // ready, but playback stays off until playPause.
        service.pause();
        Backend.waitFor(() -> heard.contains("newsong"));
        assertFalse(service.isPlaying());
        service.playPause();
        assertTrue(service.isPlaying());
    }

    /** Mode 0 wraps at both ends, 1 repeats, 2 always moves to another song. */
    @Test
    public void fmModesAtTheEndsOfTheList() {
        List<Opera.OperaVideoInfo> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Opera.OperaVideoInfo s = new Opera.OperaVideoInfo();
            s.setAudioId("a" + i);
            s.setPlayUrl(Backend.server().base + "files/song.mp3");
            list.add(s);
        }
        service.playFmList(list);
        // Clearing the caller's list leaves the service's list at 3, so the service does not
        // depend on the caller's list object.
        list.clear();
        assertEquals(3, MusicServiceData.getCurrentFmList().size());
        assertEquals(0, MusicServiceData.getCurrentIndex());
        // In mode 0, previous from 0 wraps to 2, and next from 2 wraps back to 0.
        service.previousFm();
        assertEquals(2, MusicServiceData.getCurrentIndex());
        service.nextFm();
        assertEquals(0, MusicServiceData.getCurrentIndex());
        MusicServiceData.fmType = 1;
        service.nextFm();
        // In mode 1, next then previous leaves the index at 0.
        service.previousFm();
        assertEquals(0, MusicServiceData.getCurrentIndex());
        MusicServiceData.fmType = 2;
        for (int i = 0; i < 10; i++) {
            int before = MusicServiceData.getCurrentIndex();
            service.nextFm();
            assertNotEquals(before, MusicServiceData.getCurrentIndex());
        }
        // The last song chosen in mode 2 starts playing.
        Backend.waitFor(service::isPlaying);
    }

    /** Categories then the hot list; a category's songs play and are cached apart from the others. */
    @Test
    public void fmListsComeFromTheServer() {
        service.getHotDataList("0");
        // The category list and category 0's songs arrive with onGetInfoSuccess:0. Loading them
        // here starts no playback.
        Backend.waitFor(() -> heard.contains("onGetInfoSuccess:0"));
        assertEquals("热门", MusicServiceData.getTopList().get(0).getName());
        assertEquals("m2", MusicServiceData.getMusicMap().get("0").get(0).getAudioId());
        assertFalse(service.isPlaying());

        // With the current top index set to 2, loading category 2 also makes its songs the playing
        // list, m1 first.
        MusicServiceData.setCurrentTopIndex(2);
        service.getHotDataList("2");
        Backend.waitFor(() -> heard.contains("onGetInfoSuccess:2") && service.isPlaying());
        assertEquals("m1", MusicServiceData.getCurrentFmList().get(0).getAudioId());
        MusicServiceData.setCurrentTopIndex(3);
        service.getHotDataList("3");
        Backend.waitFor(() -> heard.contains("onGetInfoSuccess:3"));
        // Category 3's list replaces the playing one, while category 2's two songs stay under key
        // 2 in the map.
        assertEquals("m3", MusicServiceData.getCurrentFmList().get(0).getAudioId());
        assertEquals("m1", MusicServiceData.getMusicMap().get("2").get(0).getAudioId());
        assertEquals(2, MusicServiceData.getMusicMap().get("2").size());
    }
}
