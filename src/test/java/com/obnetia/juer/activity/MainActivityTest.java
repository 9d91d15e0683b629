/*
 * Exercises MainActivity under Robolectric against the server started once per class, with
 * Backend.music() run before each test. TABS ties each of the four tabs to its icon, label and
 * container; highlighted and redness read the label colours to tell which tab is selected and how
 * far a swipe has moved the highlight. Other tests cover the double Back that ends the process,
 * the version check that offers and downloads an update, and the three first-run guide dialogs
 * whose seen flags live in preferences.
 */
package com.obnetia.juer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.obnetia.juer.Backend;
import com.obnetia.juer.R;
import com.obnetia.juer.server.Catalog;
import com.obnetia.juer.utils.PreferencesUtils;
import com.obnetia.juer.view.VersionUpdateDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

/** The main screen: its tabs, Back, the version check and the first-run guides. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One row per tab in pager order: icon, label, container. Column 1 is read for colours, column
     * 2 is clicked to move away, and every column is clicked to select.
     */
    private static final int[][] TABS = {
            {R.id.id_iconfont_chat, R.id.id_chats_tv, R.id.ll_home_chats},
            {R.id.id_iconfont_friend, R.id.id_contacts_tv, R.id.ll_home_contacts},
            {R.id.id_iconfont_faxian, R.id.id_discover_tv, R.id.ll_home_shequ},
            {R.id.id_iconfont_me, R.id.id_about_me_tv, R.id.ll_home_me}};

    @BeforeClass
    public static void server() {
        Backend.start();
    }

    @Before
    public void music() {
        Backend.music();
    }

    static MainActivity main() {
        // Each call builds a new activity, which the guide tests use to check that guides do not
        // show twice.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The tab whose label shows the selected colour; -1 when none or several do. */
    private static int highlighted(MainActivity main) {
        int red = main.getResources().getColor(R.color.red), found = -1;
        for (int i = 0; i < TABS.length; i++) {
            if (((TextView) main.findViewById(TABS[i][1])).getCurrentTextColor() == red) {
                // The first red label records its index; a second turns found into -2, so tabs 0
                // and 2 both red return -1.
                found = found == -1 ? i : -2;
            }
        }
        return found < 0 ? -1 : found;
    }

    /** How far a tab's label has gone from its normal colour to the selected one, 0..1. */
    private static float redness(MainActivity main, int tab) {
        int color = ((TextView) main.findViewById(TABS[tab][1])).getCurrentTextColor();
        int normal = main.getResources().getColor(R.color.hei_7f), red = main.getResources().getColor(R.color.red);
        // Compares green channels only: if normal had green 100 and red had 20, a label with green
        // 36 gives (36-100)/(20-100) = 0.8.
        return (Color.green(color) - Color.green(normal)) / (float) (Color.green(red) - Color.green(normal));
    }

    @Test
    public void tapsAndSwipesShowTheTabAndMoveTheHighlight() {
        MainActivity main = main();
        ViewPager pager = (ViewPager) main.findViewById(R.id.id_viewpager);
        assertEquals(0, highlighted(main));
        // For each tab from 3 down to 0, first clicks the next tab's container (tab+1 mod 4, so 0
        // after 3) so the target is not already selected, then clicks one of the target's three
        // views.
        for (int tab = 3; tab >= 0; tab--) {
            for (int view : TABS[tab]) {
                main.findViewById(TABS[(tab + 1) % 4][2]).performClick();
                main.findViewById(view).performClick();
                assertEquals(tab, pager.getCurrentItem());
                assertEquals(tab, highlighted(main));
            }
        }
        pager.beginFakeDrag();
        // Dragging 90% of the width to the left moves toward tab 1; mid-drag the label colours
        // blend, so tab 1 is mostly red and tab 0 mostly normal.
        pager.fakeDragBy(-pager.getWidth() * 0.9f);
        assertTrue(redness(main, 1) > 0.8f && redness(main, 0) < 0.2f);
        pager.endFakeDrag();
        // Ending the drag settles the pager on tab 1.
        Backend.waitFor(() -> pager.getCurrentItem() == 1);
    }

    @Test
    public void backOnceToastsAndTwiceWithinTwoSecondsLeaves() {
        MainActivity main = main();
        // The first Back only toasts and keeps the activity.
        main.onBackPressed();
        assertEquals("再次点击返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        SecurityManager before = System.getSecurityManager();
        // The second Back within two seconds calls System.exit; this manager turns the exit into a
        // SecurityException carrying the status so the test process keeps running, and permits
        // every other check.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onBackPressed();
            fail("the process should end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager is put back even if an assertion fails.
            System.setSecurityManager(before);
        }
        assertTrue(main.isFinishing());
    }

    @Test
    public void anotherVersionOnTheServerOffersTheUpdateAndInstallsIt() throws Exception {
        Catalog.AndroidVersion android = Backend.server().catalog.android;
        String version = android.version;
        // The server now reports a version the test expects to differ from the app's; the original
        // is restored in finally because the catalog outlives the test.
        android.version = "1.0.3";
        try {
            MainActivity main = main();
            Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog);
            Dialog update = ShadowDialog.getLatestDialog();
            assertEquals(android.content, ((TextView) update.findViewById(R.id.tv_version_content)).getText().toString());
            update.findViewById(R.id.tv_version_update).performClick();
            // Tapping update downloads the package; the install intent appears only once the file
            // is written.
            Backend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            Intent install = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The downloaded file must be as long as the server's juer.apk.
            assertEquals(Backend.server().files.get("juer.apk").length,
                    Files.readAllBytes(new File(install.getData().getPath()).toPath()).length);
        } finally {
            android.version = version;
        }
    }

    @Test
    public void theSameVersionShowsNoUpdate() {
        MainActivity main = main();
        // Waiting until the placeholder text is gone gives the server's answers time to arrive
        // before the dialogs are checked.
        Backend.waitFor(() -> !Backend.texts(main).contains("暂无数据"));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof VersionUpdateDialog);
        }
    }

    /**
     * Counts guide keys whose flag is set in preferences.
     */
    private static int guidesSeen() {
        int n = 0;
        for (String key : PreferencesUtils.TYPE_GUIDE) {
            n += PreferencesUtils.getBooleanPreferences(key) ? 1 : 0;
        }
        return n;
    }

    /**
     * Counts shown dialogs holding an img_bg view, which is how guide dialogs are told apart from
     * the others.
     */
    private static int guidesShown() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += d.findViewById(R.id.img_bg) != null ? 1 : 0;
        }
        return n;
    }

    @Test
    public void guidesZeroToTwoFollowTapsAndShowOnce() {
        main();
        // Each guide's flag is already set while it shows, so the seen count rises 1, 2, 3;
        // tapping its image dismisses it and brings the next.
        for (int seen = 1; seen <= 3; seen++) {
            Dialog guide = ShadowDialog.getLatestDialog();
            assertTrue(guide.isShowing());
            assertEquals(seen, guidesSeen());
            guide.findViewById(R.id.img_bg).performClick();
            assertFalse(guide.isShowing());
        }
        assertEquals(3, guidesShown());
        // A second main screen adds no guide because all three flags are set.
        main();
        assertEquals(3, guidesShown());
    }

    @Test
    public void aGuideAlreadySeenIsSkipped() {
        // With guide 1 marked seen, launching sets guide 0's flag (2 seen), tapping it brings
        // guide 2 (3 seen), and only two guides are ever shown.
        PreferencesUtils.saveBooleanPreferences(PreferencesUtils.TYPE_GUIDE[1], true);
        main();
        assertEquals(2, guidesSeen());
        ShadowDialog.getLatestDialog().findViewById(R.id.img_bg).performClick();
        assertEquals(3, guidesSeen());
        ShadowDialog.getLatestDialog().findViewById(R.id.img_bg).performClick();
        assertEquals(2, guidesShown());
    }
}
