/*
 * Robolectric tests of the profile page fragment, on the main screen's me tab and inside the
 * screen that shows another user. A Backend setup call runs once before the class's tests and
 * another before each test. Each test builds an activity and polls until the fragment's view or
 * the expected server texts appear. It then clicks views and checks which activity each click
 * starts and with which extras. The page and tap helpers are static and package-visible.
 */
package com.obnetia.juer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.obnetia.juer.Backend;
import com.obnetia.juer.R;
import com.obnetia.juer.activity.ChoiseLoginActivity;
import com.obnetia.juer.activity.EditPeopleActivity;
import com.obnetia.juer.activity.EditPeopleActivityTest;
import com.obnetia.juer.activity.FocousActivity;
import com.obnetia.juer.activity.InnerLetterActivity;
import com.obnetia.juer.activity.MainActivity;
import com.obnetia.juer.activity.OtherPeopleInfoActivity;
import com.obnetia.juer.activity.SetActivity;
import com.obnetia.juer.server.Catalog;
import com.obnetia.juer.services.UserService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The "me" tab and another user's page. */
@RunWith(RobolectricTestRunner.class)
public class AboutMeFragmentTest {

    @BeforeClass
    public static void server() {
        Backend.start();
    }

    @Before
    public void music() {
        Backend.music();
    }

    /**
     * Scans the host's support fragments for the first AboutMeFragment that already has a view. It
     * returns null until the fragment is added and inflated, which is what the waitFor polls
     * depend on.
     */
    static View page(FragmentActivity host) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof AboutMeFragment && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    /**
     * Clicks the view with the given id, takes the next intent recorded by Robolectric's activity
     * shadow, and fails unless its component is the expected screen. Each call consumes one
     * recorded start, so consecutive taps are each checked against their own click. If a click
     * starts nothing, the intent is null and getComponent throws.
     */
    static Intent tap(Activity host, View page, int id, Class<?> opens) {
        page.findViewById(id).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(opens.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void theMeTabOffersALoginThenShowsTheUserAndTheWaysIn() {
        // The user is set to null so that the tab opens in the state the next lines check: the
        // own-profile block is gone and the login entry works.
        UserService.getInstance().setUserBean(null, RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.ll_home_me).performClick();
        // The fragment is created only after the tab click, so its view is polled for instead of
        // read at once.
        Backend.waitFor(() -> page(main) != null);
        View me = page(main);
        assertEquals(View.GONE, me.findViewById(R.id.ll_self).getVisibility());
        tap(main, me, R.id.tv_login, ChoiseLoginActivity.class);
        // Settings opens even while logged out.
        tap(main, me, R.id.tv_set, SetActivity.class);

        Catalog.User user = EditPeopleActivityTest.user("我的页");
        user.sign = "爱唱越剧";
        // The login happens after the page was built, so the activity is cycled through pause and
        // resume before polling for the user's name and sign text.
        Backend.login(user.id);
        controller.pause().resume();
        Backend.waitFor(() -> Backend.texts(main).containsAll(Arrays.asList("我的页", "爱唱越剧")));
        assertEquals(View.GONE, me.findViewById(R.id.tv_login).getVisibility());
        tap(main, me, R.id.tv_edit, EditPeopleActivity.class);
        tap(main, me, R.id.tv_letter, InnerLetterActivity.class);
        Intent follows = tap(main, me, R.id.tv_focous, FocousActivity.class);
        // Follows and fans open the same screen and differ only in the type extra: 2 for follows
        // and 1 for fans, each with the user's id. For an id of u7, this follows check expects
        // 2u7.
        assertEquals("2" + user.id, follows.getStringExtra("type") + follows.getStringExtra("id"));
        Intent fans = tap(main, me, R.id.tv_fans, FocousActivity.class);
        assertEquals("1" + user.id, fans.getStringExtra("type") + fans.getStringExtra("id"));
    }

    @Test
    public void anotherUsersPageShowsThatUserFromTheServer() {
        // The extras name the user to show; the fragment is hosted in this activity, so
        // page(other) finds it there.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherPeopleInfoActivity.class)
                .putExtra("toUserId", "u2").putExtra("toUserName", "越韵");
        OtherPeopleInfoActivity other = Robolectric.buildActivity(OtherPeopleInfoActivity.class, intent).setup().get();
        // The wait is for a text that the extras do not carry, so it can only pass once the
        // server's reply has been shown.
        Backend.waitFor(() -> Backend.texts(other).contains("越剧票友"));
        View page = page(other);
        assertTrue(Backend.texts(other).contains("越韵"));
        // On another user's page, the login entry, the own-profile block and settings are all
        // hidden.
        for (int id : new int[]{R.id.tv_login, R.id.ll_self, R.id.tv_set}) {
            assertEquals(View.GONE, page.findViewById(id).getVisibility());
        }
        Intent fans = tap(other, page, R.id.tv_fans, FocousActivity.class);
        assertEquals("1u2", fans.getStringExtra("type") + fans.getStringExtra("id"));
    }
}
