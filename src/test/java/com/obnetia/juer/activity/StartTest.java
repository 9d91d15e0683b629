/*
 * Launches the app from its splash screen and follows which screen it opens next, using the shared
 * test backend. afterSplash advances the main looper past the splash and takes the next started
 * intent, and open checks that intent's target class before building the activity from it, so
 * tests can chain screens. The tests cover a first run through welcome and interests to the main
 * screen, a later launch straight to main, and back or home pressed during the splash.
 */
package com.obnetia.juer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.obnetia.juer.Backend;
import com.obnetia.juer.R;
import com.obnetia.juer.server.Catalog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The launch: splash, then the first-run welcome and interest picker, or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() {
        Backend.start();
    }

    @Before
    public void music() {
        Backend.music();
    }

    /** The splash's animation and pause, then the screen it opens (null: none). */
    static Intent afterSplash(ActivityController<GuideActivity> guide) {
        // 2400 ms carries the splash past its end; returns null when nothing was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        return shadowOf(guide.get()).getNextStartedActivity();
    }

    static <T extends Activity> T open(Intent intent, Class<T> expected) {
        // Fails at the wrong screen before anything is built.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void firstRunWelcomesThenPicksInterestsThenLaterRunsGoStraightToMain() {
        ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class).setup();
        WelcomeActivity welcome = open(afterSplash(guide), WelcomeActivity.class);
        assertTrue(guide.get().isFinishing());

        welcome.findViewById(R.id.tv_welcome_start).performClick();
        Intent pick = shadowOf(welcome).getNextStartedActivity();
        // The interest picker is started with "local" set to true.
        assertTrue(pick.getBooleanExtra("local", false));
        ClassificationActivity interests = open(pick, ClassificationActivity.class);
        interests.findViewById(R.id.tv_choise_type_back).performClick();
        open(shadowOf(interests).getNextStartedActivity(), MainActivity.class);

        // A second launch in the same test goes straight to main, so the first run was remembered.
        MainActivity main = open(afterSplash(Robolectric.buildActivity(GuideActivity.class).setup()), MainActivity.class);
        // the home tab's feed: the catalogue's rows under the banner
        Catalog c = Backend.server().catalog;
        ListView feed = (ListView) main.findViewById(R.id.lv_chats);
        // Header views are excluded from the count, and the first row's name shows the content has
        // loaded.
        Backend.waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() - feed.getHeaderViewsCount() == c.home.rows.size()
                && Backend.texts(main).contains(c.focus(c.home.rows.get(0)).get("name")));
    }

    @Test
    public void backDuringTheSplashOpensNothing() {
        ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class).setup();
        // Presses back partway through the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        guide.get().onBackPressed();
        guide.pause().stop().destroy();
        // Once destroyed, nothing is opened even after the full splash time.
        assertNull(afterSplash(guide));
    }

    @Test
    public void homeDuringTheSplashOpensTheNextScreenOnlyOnReturn() {
        ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Leaves mid-splash; nothing opens while the screen is stopped.
        guide.pause().stop();
        assertNull(afterSplash(guide));
        // Coming back finishes the splash, opens the welcome screen and closes the splash.
        guide.restart().start().resume();
        open(afterSplash(guide), WelcomeActivity.class);
        assertTrue(guide.get().isFinishing());
    }
}
