/*
 * Checks the follow-list screen against the backend catalog; before each test u1 follows nobody,
 * u2 follows only u1, and u1 is logged in. Each test opens the screen with an Intent carrying the
 * list type and a user id, waits for a row's name to load, then clicks that row's follow buttons
 * or avatar. It checks the catalog's follow sets and the activity that was started.
 */
package com.obnetia.juer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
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
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashSet;
import java.util.Set;

/** Follows and fans: a user's list, following from a row, the own row, a row's page. */
@RunWith(RobolectricTestRunner.class)
public class FocousActivityTest {
    /**
     * The backend catalog whose follow sets the tests reset and read.
     */
    private Catalog c;

    @BeforeClass
    public static void server() {
        Backend.start();
    }

    @Before
    public void u2FollowsU1Only() {
        c = Backend.server().catalog;
        follows("u1").clear();
        follows("u2").clear();
        follows("u2").add("u1");
        Backend.login("u1");
    }

    private Set<String> follows(String id) {
        // Gives a user with no entry an empty insertion-ordered set, so clear and add work on a
        // set for every id.
        return c.follows.computeIfAbsent(id, k -> new LinkedHashSet<>());
    }

    /** The list as the Me tab opens it: type "2" whom the user follows, "1" the user's fans. */
    private static FocousActivity open(String type, String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FocousActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", userId);
        return Robolectric.buildActivity(FocousActivity.class, intent).setup().get();
    }

    private static View row(FocousActivity list, String name) {
        Backend.waitFor(() -> Backend.texts(list).contains(name));
        // The first child is the row under test; with the follows set up before each test, each
        // list opened here has one row.
        return ((ListView) list.findViewById(R.id.lv_focous)).getChildAt(0);
    }

    @Test
    public void aFanIsFollowedBackFromTheRowAndTheRowOpensTheirPage() {
        FocousActivity fans = open("1", "u1");
        assertTrue(Backend.texts(fans).contains("粉丝"));
        View row = row(fans, "越韵");
        assertTrue(Backend.texts(fans).contains("越剧票友"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_add_focous).getVisibility());
        row.findViewById(R.id.layout_add_focous).performClick();
        Backend.waitFor(() -> Backend.texts(fans).contains("已关注"));
        // Following back puts u2 into u1's follow set on the server.
        assertTrue(follows("u1").contains("u2"));

        row(fans, "越韵").findViewById(R.id.layout_has_focous).performClick();
        Backend.waitFor(() -> Backend.texts(fans).contains("关注"));
        // Tapping the followed button unfollows, emptying u1's set again.
        assertTrue(follows("u1").isEmpty());

        row(fans, "越韵").findViewById(R.id.roundimg_item).performClick();
        Intent page = shadowOf(fans).getNextStartedActivity();
        assertEquals(OtherPeopleInfoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("u2", page.getStringExtra("toUserId"));
        assertEquals("越韵", page.getStringExtra("toUserName"));
        // 0 tells the page that u1 does not follow u2, matching the unfollow just done.
        assertEquals(0, page.getIntExtra("isAttention", -1));
    }

    @Test
    public void theOwnRowHasNoButtonsAndOpensNothing() {
        // u2 follows only u1, the logged-in user, so this list's single row is the user's own.
        FocousActivity following = open("2", "u2");
        assertTrue(Backend.texts(following).contains("关注"));
        View own = row(following, "戏迷小王");
        assertEquals(View.INVISIBLE, own.findViewById(R.id.layout_add_focous).getVisibility());
        assertEquals(View.INVISIBLE, own.findViewById(R.id.layout_has_focous).getVisibility());
        own.findViewById(R.id.roundimg_item).performClick();
        // No started activity is queued, so the avatar tap on the own row opens nothing.
        assertNull(shadowOf(following).getNextStartedActivity());
    }
}
