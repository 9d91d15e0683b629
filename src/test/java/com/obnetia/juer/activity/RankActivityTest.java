/*
 * Robolectric tests drive RankActivity against the in-process backend, which is started once for
 * the class. Each test calls Backend.music() and then builds a fresh activity. ranked() works out
 * the expected order from the server catalog and waits until the list has loaded, so every check
 * on the views comes after it. The refresh test cuts the shared catalog down and puts it back in a
 * finally block, so later tests see the full list.
 */
package com.obnetia.juer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obnetia.juer.Backend;
import com.obnetia.juer.R;
import com.obnetia.juer.server.Catalog;
import com.obnetia.juer.services.MusicServiceData;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.view.ShareDialog;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The rank: the three most viewed works on top, the rest numbered from 4; refresh, share, open. */
@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {
    /**
     * The server's own catalog object, shared by all tests, so any change a test makes to it must
     * be undone.
     */
    private Catalog c;
    private RankActivity rank;
    private ListView list;

    @BeforeClass
    public static void server() {
        Backend.start();
    }

    @Before
    public void open() {
        Backend.music();
        c = Backend.server().catalog;
        // setup() runs the activity through create, start and resume, so its first load has begun
        // when the test starts.
        rank = Robolectric.buildActivity(RankActivity.class).setup().get();
        list = (ListView) rank.findViewById(R.id.listview);
    }

    /** The works by views, as the server ranks them, once the list shows all past the third. */
    private List<Catalog.Work> ranked() {
        List<Catalog.Work> works = new ArrayList<>(c.works);
        // Highest view count first; List.sort is stable, so works with equal counts keep their
        // catalog order.
        works.sort((a, b) -> b.viewCount - a.viewCount);
        // The list shows at most 20 works, with the first three in fixed views, and one row more
        // than the works past the third. For 25 works the adapter holds 18 rows; for 3 works it
        // holds 1.
        Backend.waitFor(() -> list.getAdapter().getCount() - 1 == Math.max(0, Math.min(20, works.size()) - 3));
        return works;
    }

    private String text(int id) {
        return ((TextView) rank.findViewById(id)).getText().toString();
    }

    private String opened() {
        // Each call takes the next started intent off the queue, so repeated calls check
        // successive openings in order.
        Intent intent = shadowOf(rank).getNextStartedActivity();
        assertEquals(UserMusicActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("id");
    }

    @Test
    public void topThreeAboveTheRestAWorkOpensItsPlayerAndShareSharesTheRank() throws Exception {
        List<Catalog.Work> works = ranked();
        assertEquals(works.get(0).title, text(R.id.tv_rank_yi_song));
        assertEquals(c.user(works.get(0).userId).userName, text(R.id.tv_rank_yi_name));
        assertEquals("" + works.get(1).viewCount, text(R.id.tv_rank_er_sore));
        assertEquals(works.get(2).title, text(R.id.tv_rank_san_song));
        // Position 1 is the fourth work; position 0 is not a numbered work, as the count rule in
        // ranked() also shows.
        View fourth = list.getAdapter().getView(1, null, list);
        assertEquals("4", ((TextView) fourth.findViewById(R.id.tv_xuhao)).getText().toString());
        assertEquals(works.get(3).title, ((TextView) fourth.findViewById(R.id.tv_sign_item)).getText().toString());

        rank.findViewById(R.id.layout_second).performClick();
        assertEquals(works.get(1).id, opened());
        // with no music service bound yet (MainActivity binds it) a work opens all the same
        MusicServiceData.fmMusicService = null;
        list.performItemClick(fourth, 1, 1);
        assertEquals(works.get(3).id, opened());

        rank.findViewById(R.id.iv_rank_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog);
        share.findViewById(R.id.tv_share_qq).performClick();
        // ShareSDK.shares collects every share sent, so the last element is the one this click
        // produced.
        Platform.ShareParams shared = ShareSDK.shares.get(ShareSDK.shares.size() - 1);
        assertEquals("QQ", shared.getPlatform());
        assertEquals(Constants.URL_Rank_Share, shared.getUrl());
        // The shared page begins its ordered list with the top work, as title and user name.
        assertTrue(WebActivityTest.page(shared.getUrl()).contains("<ol><li>" + works.get(0).title + " · " + text(R.id.tv_rank_yi_name)));
    }

    @Test
    public void aRefreshWithThreeWorksOrFewerLeavesNoRowsFromBefore() throws Exception {
        // Waits for the first load to finish before the catalog shrinks, so the later wait can
        // only be met by the refresh.
        ranked();
        List<Catalog.Work> all = new ArrayList<>(c.works);
        // Keeps the first three works in catalog order; after the refresh ranked() expects an
        // adapter count of 1.
        c.works.subList(3, c.works.size()).clear();
        try {
            {
                SwipeRefreshLayout refresh = (SwipeRefreshLayout) rank.findViewById(R.id.layout_refresh);
                // The private mListener field of SwipeRefreshLayout is read by reflection, so
                // onRefresh can be called as a swipe would call it.
                Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
                f.setAccessible(true);
                ((SwipeRefreshLayout.OnRefreshListener) f.get(refresh)).onRefresh();
            }
            List<Catalog.Work> three = ranked();
            assertEquals(three.get(2).title, text(R.id.tv_rank_san_song));
        } finally {
            // Runs even if an assertion fails, so the other tests still get the full catalog.
            c.works.clear();
            c.works.addAll(all);
        }
    }
}
