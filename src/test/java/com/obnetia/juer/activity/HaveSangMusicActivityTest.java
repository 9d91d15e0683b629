/*
 * Checks the list of sung songs. The test opens sing-along three times for two songs, as the song
 * lists do, then opens the history screen. It expects each song once, newest first, and a row
 * button that opens sing-along for that row's song.
 */
package com.obnetia.juer.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.obnetia.juer.Backend;
import com.obnetia.juer.R;
import com.google.gson.Gson;
import com.obnetia.juer.model.Opera;
import com.obnetia.juer.server.JuerServer;
import com.obnetia.juer.utils.Utils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HaveSangMusicActivityTest {
    @BeforeClass
    public static void server() {
        Backend.start();
    }

    @Test
    public void openedSongsEachOnceNewestFirstAndTapToSing() {
        Backend.music();
        Backend.login("u1");
        // sing-along opened as the song lists open it: one song twice, then another; each stores its song
        Activity songs = Robolectric.buildActivity(Activity.class).setup().get();
        for (String id : new String[]{"m1", "m1", "m3"}) {
            // The catalog song is written as JSON by the server's Gson and read back with a plain
            // Gson into the app's model, the form a song list passes on.
            Utils.intentToFollowMusicActivity(songs, new Gson().fromJson(JuerServer.GSON.toJson(Backend.server().catalog.song(id)),
                    Opera.OperaVideoInfo.class));
            // Each sing-along is built from the intent the helper queued and then run through its
            // full lifecycle, as a real visit would be.
            Robolectric.buildActivity(FollowMusicSingActivity.class, shadowOf(songs).getNextStartedActivity()).setup()
                    .pause().stop().destroy();
        }
        HaveSangMusicActivity a = Robolectric.buildActivity(HaveSangMusicActivity.class).setup().get();
        List<String> texts = Backend.texts(a);
        // The song opened last is listed above the one opened first.
        assertTrue(texts.indexOf("梁祝·十八相送") < texts.indexOf("锁麟囊·春秋亭"));
        assertTrue(texts.contains("0′8″/赵花旦"));

        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycleView);
        // Three openings give two rows: the repeated m1 appears once.
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.button_upload).performClick();
        Intent sing = shadowOf(a).getNextStartedActivity();
        assertEquals(FollowMusicSingActivity.class.getName(), sing.getComponent().getClassName());
        // Row 0 is the newest song, m3.
        assertEquals("m3", ((Opera.OperaVideoInfo) sing.getSerializableExtra("data")).getAudioId());
    }
}
