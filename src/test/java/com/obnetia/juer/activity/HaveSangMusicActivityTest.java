package com.obnetia.juer.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.obnetia.juer.Backend;
import com.obnetia.juer.R;
import com.obnetia.juer.model.Opera;
import com.obnetia.juer.utils.PreferencesUtils;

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
    public void openedSongsNewestFirstAndTapToSing() {
        Backend.music();
        Backend.login("u1");
        // what the sing-along screen stores, one entry per song in the order opened
        PreferencesUtils.savePreferences(PreferencesUtils.TYPE_looked_music,
                "[{\"audioId\":\"m1\",\"name\":\"锁麟囊·春秋亭\",\"starringName\":\"王素秋\",\"whenlong\":\"8\",\"buildTime\":\"1480000000000\"},"
                        + "{\"audioId\":\"m3\",\"name\":\"梁祝·十八相送\",\"starringName\":\"赵花旦\",\"whenlong\":\"75\",\"buildTime\":\"1490000000000\"}]");
        HaveSangMusicActivity a = Robolectric.buildActivity(HaveSangMusicActivity.class).setup().get();
        List<String> texts = Backend.texts(a);
        assertTrue(texts.indexOf("梁祝·十八相送") < texts.indexOf("锁麟囊·春秋亭"));
        assertTrue(texts.contains("1′15″/赵花旦"));

        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycleView);
        list.getChildAt(0).findViewById(R.id.button_upload).performClick();
        Intent sing = shadowOf(a).getNextStartedActivity();
        assertEquals(FollowMusicSingActivity.class.getName(), sing.getComponent().getClassName());
        assertEquals("m3", ((Opera.OperaVideoInfo) sing.getSerializableExtra("data")).getAudioId());
    }
}
