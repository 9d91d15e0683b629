/*
 * Tests another user's profile page, opened with the extras a follow-list row passes, against the
 * server started once per class. Before each test the server's follow set for u1 is emptied and
 * the app logged out, so follow state starts clean. The first test shows follow and chat only
 * raising the login dialog while logged out; the second logs in as u1 and checks follow, unfollow,
 * a report and opening a chat.
 */
package com.obnetia.juer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obnetia.juer.Backend;
import com.obnetia.juer.R;
import com.obnetia.juer.server.Catalog;
import com.obnetia.juer.services.UserService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashSet;
import java.util.Map;

import io.rong.imlib.model.Conversation;

/** Another user's page: follow toggle and chat behind a login, report with a reason. */
@RunWith(RobolectricTestRunner.class)
public class OtherPeopleInfoActivityTest {
    /**
     * The server's catalog, read again before each test to inspect follows and reports.
     */
    private Catalog c;

    @BeforeClass
    public static void server() {
        Backend.start();
    }

    @Before
    public void loggedOut() {
        c = Backend.server().catalog;
        // computeIfAbsent ensures the set exists, so later get("u1") calls do not return null.
        c.follows.computeIfAbsent("u1", k -> new LinkedHashSet<>()).clear();
        UserService.getInstance().setUserBean(null, RuntimeEnvironment.getApplication());
    }

    /** u2's page as a row of a follow list opens it. */
    static OtherPeopleInfoActivity open(String userId, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherPeopleInfoActivity.class);
        intent.putExtra("toUserId", userId);
        intent.putExtra("toUserName", name);
        intent.putExtra("faceUrl", Backend.server().base + "files/pink.png");
        // Opens the page as not yet followed, so its button starts on the follow label.
        intent.putExtra("isAttention", 0);
        return Robolectric.buildActivity(OtherPeopleInfoActivity.class, intent).setup().get();
    }

    private static String attention(OtherPeopleInfoActivity page) {
        return ((TextView) page.findViewById(R.id.tv_is_attention)).getText().toString();
    }

    @Test
    public void followAndChatAskForALoginFirst() {
        OtherPeopleInfoActivity page = open("u2", "越韵");
        page.findViewById(R.id.layout_addfocous).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        // Cancelling the first login dialog lets the chat tap show one again.
        login.findViewById(R.id.cancle_logain).performClick();
        page.findViewById(R.id.layout_chat).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Nothing was started, the label is unchanged and the server recorded no follow.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals("关注", attention(page));
        assertTrue(c.follows.get("u1").isEmpty());
    }

    @Test
    public void followTogglesReportsSendTheReasonAndChatOpensTheConversation() {
        // Logs in as u1, so the follows made here are stored under u1.
        Backend.login("u1");
        OtherPeopleInfoActivity page = open("u2", "越韵");
        page.findViewById(R.id.layout_addfocous).performClick();
        // The label flips only after the server answers, so each toggle is awaited.
        Backend.waitFor(() -> attention(page).equals("取消关注"));
        assertTrue(c.follows.get("u1").contains("u2"));
        page.findViewById(R.id.layout_addfocous).performClick();
        Backend.waitFor(() -> attention(page).equals("关注"));
        assertTrue(c.follows.get("u1").isEmpty());

        page.findViewById(R.id.layout_report).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        ((RadioButton) report.findViewById(R.id.radio2)).setChecked(true);
        Backend.waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!report.isShowing());
        // The newest report carries the reason's type 2, the target id and the reason text.
        Map<String, String> sent = c.reports.get(c.reports.size() - 1);
        assertEquals("2", sent.get("type"));
        assertEquals("u2", sent.get("toUserId"));
        assertEquals("垃圾广告", sent.get("content"));

        page.findViewById(R.id.layout_chat).performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries a private Conversation for u2 under the extra "type", named
        // after the page's user.
        Conversation conversation = chat.getParcelableExtra("type");
        assertEquals(Conversation.ConversationType.PRIVATE, conversation.getConversationType());
        assertEquals("u2", conversation.getTargetId());
        assertEquals("越韵", conversation.getSenderUserName());
    }
}
