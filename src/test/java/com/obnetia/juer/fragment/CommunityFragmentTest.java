/*
 * Robolectric tests of the main screen's community tab, run against the test server's catalog. The
 * start helper builds MainActivity, selects the community tab and captures the CommunityFragment's
 * view. It then polls until the hot-tile layout and the works layout hold as many children as the
 * catalog predicts. Other helpers read a tile's name and badge resource, and the next started
 * intent. Guide flags are preset before every test, and tests that add to the shared catalog undo
 * the change in a finally block.
 */
package com.obnetia.juer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obnetia.juer.Backend;
import com.obnetia.juer.R;
import com.obnetia.juer.activity.ChoiseLoginActivity;
import com.obnetia.juer.activity.FmActivity;
import com.obnetia.juer.activity.HaveSangMusicActivity;
import com.obnetia.juer.activity.LocalRecordActivity;
import com.obnetia.juer.activity.MainActivity;
import com.obnetia.juer.activity.RankActivity;
import com.obnetia.juer.activity.RecordActivity;
import com.obnetia.juer.activity.SearchActivity;
import com.obnetia.juer.activity.UserMusicActivity;
import com.obnetia.juer.activity.VODFmActivity;
import com.obnetia.juer.activity.WebActivity;
import com.obnetia.juer.model.Recommend;
import com.obnetia.juer.server.Catalog;
import com.obnetia.juer.utils.PreferencesUtils;
import com.obnetia.juer.utils.Utils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The community tab: hot tiles and new works from the server, what a tile or button opens, the guides. */
@RunWith(RobolectricTestRunner.class)
public class CommunityFragmentTest {
    /**
     * The server's catalog, read again before every test so that expected names and counts follow
     * its current content.
     */
    private Catalog c;
    private MainActivity main;
    private View tab;

    @BeforeClass
    public static void server() {
        Backend.start();
    }

    @Before
    public void open() {
        Backend.music();
        c = Backend.server().catalog;
        // the main screen's guides are shown, the community's not yet
        for (int i = 0; i < 6; i++) {
            PreferencesUtils.saveBooleanPreferences(PreferencesUtils.TYPE_GUIDE[i], i < 3);
        }
    }

    /** The main screen on its community tab, once both lists have arrived. */
    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_home_shequ).performClick();
        // If several CommunityFragments are listed, the view of the last one is kept.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommunityFragment) tab = f.getView();
        }
        // The works row shows at most nine entries: a catalog of twelve works expects nine
        // children, and one of five expects five.
        Backend.waitFor(() -> hot().getChildCount() == c.home.community.size()
                && works().getChildCount() == Math.min(9, c.works.size()));
    }

    private ViewGroup hot() {
        return (ViewGroup) tab.findViewById(R.id.id_tagflowlayout);
    }

    private ViewGroup works() {
        return (ViewGroup) tab.findViewById(R.id.id_flowlayout_work);
    }

    private static String name(View tile) {
        return ((TextView) tile.findViewById(R.id.tv_name)).getText().toString();
    }

    /**
     * Robolectric's drawable shadow records the resource a drawable was created from, so badges
     * are compared by resource id instead of by image.
     */
    private static int badge(View tile) {
        return shadowOf(((ImageView) tile.findViewById(R.id.img_tag)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Consumes the next recorded start and checks its target class; a click that started nothing
     * makes intent null and the call throws.
     */
    private Intent opened(Class<?> screen) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void tilesShowTheirBadgesASongOpensItsPageAWorkItsPlayerAndAPullReloads() throws Exception {
        start();
        View song = hot().getChildAt(0), work = works().getChildAt(0);
        // The works row lists the newest first, so its first tile must match the last work in the
        // catalog list.
        Catalog.Work newest = c.works.get(c.works.size() - 1);
        assertEquals(c.song("m1").name, name(song));
        assertEquals(R.drawable.icon_superscript_banzou, badge(song));
        assertEquals(newest.title, name(work));
        assertEquals(R.drawable.icon_superscript_works, badge(work));

        song.performClick();
        Intent page = opened(WebActivity.class);
        assertEquals("m1", page.getStringExtra("id"));
        // A song tile opens the web page with type 3, the song's id, and a From extra of 1.
        assertEquals("3", page.getStringExtra("type"));
        assertEquals(1, page.getIntExtra("From", 0));
        work.performClick();
        assertEquals(newest.id, opened(UserMusicActivity.class).getStringExtra("id"));

        // The added work stands for one published after the tab loaded; the finally block removes
        // it so later tests see the original list.
        Catalog.Work published = new Catalog.Work();
        published.id = "wCommunity";
        published.userId = "u2";
        published.title = "刚刚发布";
        c.works.add(published);
        try {
            SwipeRefreshLayout refresh = (SwipeRefreshLayout) tab.findViewById(R.id.refreshLayout);
            // SwipeRefreshLayout has no public way to fire its listener, so the private field is
            // read by reflection and onRefresh is called as a real pull would. Setting refreshing
            // first lets the wait also prove that the spinner is turned off once the reload has
            // landed.
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            refresh.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(refresh)).onRefresh();
            // The new work must sort to the front, so the reload is proved by its title appearing
            // in the first tile.
            Backend.waitFor(() -> "刚刚发布".equals(name(works().getChildAt(0))) && !refresh.isRefreshing());
        } finally {
            c.works.remove(published);
        }
    }

    @Test
    public void eventAndTalentTilesOpenTheirPagesAndOtherTypesNothing() {
        start();
        View event = hot().getChildAt(1), talent = hot().getChildAt(2);
        // an event tile is two thirds wide, with no tag
        assertEquals(R.drawable.icon_superscript_collection, badge(event));
        assertEquals(View.INVISIBLE, event.findViewById(R.id.tv_people).getVisibility());
        // The event's width may differ from twice the talent tile's width by up to two pixels.
        assertEquals(2 * talent.getLayoutParams().width, event.getLayoutParams().width, 2);
        assertEquals(R.drawable.icon_superscript_mingpiao, badge(talent));
        event.performClick();
        // An event tile opens type 8; a talent tile opens type 10 with the talent's id, here s2.
        assertEquals("8", opened(WebActivity.class).getStringExtra("type"));
        talent.performClick();
        Intent page = opened(WebActivity.class);
        assertEquals("10", page.getStringExtra("type"));
        assertEquals("s2", page.getStringExtra("id"));

        // A recommendation of type 5 is passed straight to the shared click handler, and the test
        // expects no screen to start for it.
        Utils.onCommunityClicked(main, new Gson().fromJson("{\"id\":\"x\",\"type\":\"5\"}", Recommend.class));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void buttonsOpenTheirScreensAndRecordingAloneAsksForALogin() {
        start();
        // The two arrays are parallel: button i must open screen i. Both the title's second icon
        // and the radio icon therefore lead to FmActivity.
        int[] buttons = {R.id.img_right2_title, R.id.img_diantai, R.id.img_right1_title, R.id.tv_order_song,
                R.id.tv_already_songs, R.id.tv_local_record, R.id.img_phb};
        Class<?>[] screens = {FmActivity.class, FmActivity.class, SearchActivity.class, VODFmActivity.class,
                HaveSangMusicActivity.class, LocalRecordActivity.class, RankActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            tab.findViewById(buttons[i]).performClick();
            opened(screens[i]);
        }
        // While logged out, the record button starts nothing and shows a dialog; the dialog's
        // confirm button leads to the login choice.
        tab.findViewById(R.id.tv_qingcha).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_logain).performClick();
        opened(ChoiseLoginActivity.class);

        // After logging in, the same button opens the recorder directly.
        Backend.login("u1");
        tab.findViewById(R.id.tv_qingcha).performClick();
        opened(RecordActivity.class);
    }

    @Test
    public void guidesThreeToFiveShowInTurnOnceEach() {
        start();
        // Guides 3, 4 and 5 appear one at a time. When guide i shows, its flag is already saved,
        // and guide i+1's flag stays false until a click on guide i's background dismisses it. For
        // i = 5 there is no next key, so the i < 5 guard makes that check pass.
        for (int i = 3; i < 6; i++) {
            Dialog guide = ShadowDialog.getLatestDialog();
            assertTrue(guide.isShowing());
            assertTrue(PreferencesUtils.getBooleanPreferences(PreferencesUtils.TYPE_GUIDE[i]));
            assertFalse(i < 5 && PreferencesUtils.getBooleanPreferences(PreferencesUtils.TYPE_GUIDE[i + 1]));
            guide.findViewById(R.id.img_bg).performClick();
            assertFalse(guide.isShowing());
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Every guide flag is now true, so reopening the tab must not show any new dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        start();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
