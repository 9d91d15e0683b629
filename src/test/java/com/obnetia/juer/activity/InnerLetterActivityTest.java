/*
 * Checks the inbox screen using the chat test's helpers. It creates two new users, logs one in,
 * and has the other send two messages. It waits until both are delivered before the inbox opens.
 * Pausing and resuming the controller makes the screen reload its conversations; the test does
 * this after the own reply, after opening the chat and after deleting.
 */
package com.obnetia.juer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obnetia.juer.Backend;
import com.obnetia.juer.R;
import com.obnetia.juer.server.Catalog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.rong.imlib.model.Conversation;

import java.util.List;

/** The inbox: private and system conversations, unread counts, opening and deleting one. */
@RunWith(RobolectricTestRunner.class)
public class InnerLetterActivityTest {

    @BeforeClass
    public static void server() {
        Backend.start();
    }

    private static View first(InnerLetterActivity inbox) {
        // The checks read only the list's first row, the private conversation under test.
        return ((ListView) inbox.findViewById(R.id.lv_focous)).getChildAt(0);
    }

    private static String count(InnerLetterActivity inbox) {
        TextView num = (TextView) first(inbox).findViewById(R.id.tv_num_item);
        // Returns an empty string when the unread badge is hidden, so "no unread" can be compared
        // like a count.
        return num.getVisibility() == View.VISIBLE ? num.getText().toString() : "";
    }

    @Test
    public void theInboxCountsUnreadOpensAChatThatClearsItAndDeletes() throws Exception {
        Catalog.User me = ChatActivityTest.newUser("票友丁"), other = ChatActivityTest.newUser("票友乙");
        // The list returned here is the one waited on until both messages arrive.
        List<String> got = ChatActivityTest.login(me);
        ChatActivityTest.says(other, me.id, "第一句");
        ChatActivityTest.says(other, me.id, "第二句");
        // delivered before the inbox opens, so no delivery reloads it later
        Backend.waitFor(() -> got.size() == 2);
        ActivityController<InnerLetterActivity> controller = Robolectric.buildActivity(InnerLetterActivity.class).setup();
        InnerLetterActivity inbox = controller.get();
        Backend.waitFor(() -> Backend.texts(inbox).contains("票友乙") && Backend.texts(inbox).contains("第二句"));
        // Two messages from the other user give an unread count of 2.
        assertEquals("2", count(inbox));
        assertTrue(Backend.texts(inbox).contains("系统消息"));

        // the user's own reply is the latest message but no unread one
        ChatActivityTest.says(me, other.id, "我的回复");
        // Pause then resume triggers the reload that picks up the reply.
        controller.pause().resume();
        // the reload names the latest sender until the other user's name and face arrive
        Backend.waitFor(() -> Backend.texts(inbox).contains("我的回复") && Backend.texts(inbox).contains("票友乙"));
        // Still 2: the reply changes the row's preview but not its unread count.
        assertEquals("2", count(inbox));

        ListView list = (ListView) inbox.findViewById(R.id.lv_focous);
        // Clicking row 0 opens the chat, carrying a Conversation for the other user.
        list.performItemClick(first(inbox), 0, 0);
        Intent chat = shadowOf(inbox).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        Conversation conversation = chat.getParcelableExtra("type");
        assertEquals(other.id, conversation.getTargetId());
        assertEquals("票友乙", conversation.getSenderUserName());
        controller.pause().resume();
        // After returning from the chat, the reload shows no unread badge.
        Backend.waitFor(() -> count(inbox).isEmpty());

        ((ViewGroup) ((ViewGroup) first(inbox)).getChildAt(1)).getChildAt(0).performClick();
        Backend.waitFor(() -> !Backend.texts(inbox).contains("票友乙") && !Backend.texts(inbox).contains("我的回复"));
        controller.pause().resume();
        Backend.waitFor(() -> Backend.texts(inbox).contains("系统消息"));
        // A further reload keeps it gone while the system conversation stays.
        assertFalse(Backend.texts(inbox).contains("票友乙"));
    }
}
