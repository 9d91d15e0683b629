/*
 * Drives a private chat end to end. One new user logs in and connects to the IM service, a second
 * sends it a text through the server's IM endpoints, and the chat screen opened from the sender's
 * profile must show that history. It then sends a reply that the other side finds in its own
 * history, and shows a further incoming text while open. Helpers create catalog users, call the IM
 * endpoints with a per-user token, and connect the client while collecting the texts it receives.
 */
package com.obnetia.juer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obnetia.juer.Backend;
import com.obnetia.juer.R;
import com.obnetia.juer.server.Catalog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.message.TextMessage;

/** Private chat through the IM service: the history, sending, and the other user's replies. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @BeforeClass
    public static void server() {
        Backend.start();
    }

    /** A new user: the other side of a conversation of its own. */
    static Catalog.User newUser(String name) {
        Catalog c = Backend.server().catalog;
        Catalog.User u = new Catalog.User();
        // The id is built from the current user count, so each new user gets a distinct id as long
        // as users are only appended.
        u.id = "chat" + c.users.size();
        u.userName = name;
        // The avatar points at a file on the test server.
        u.faceUrl = Backend.server().base + "files/pink.png";
        c.users.add(u);
        return u;
    }

    /** Calls the IM service as the user's own client does; the reply's data. */
    static JsonObject im(Catalog.User as, String path) throws Exception {
        // Appends & when the path already has a query, otherwise ?, then the caller's IM token;
        // e.g. history?type=PRIVATE becomes history?type=PRIVATE&token=… .
        String url = Backend.server().base + "im/" + path + (path.contains("?") ? "&" : "?") + "token=" + Backend.server().catalog.imToken(as);
        try (InputStreamReader in = new InputStreamReader(new URL(url).openStream(), "UTF-8")) {
            // The reply body is parsed as one JSON object; callers read its data member.
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** A text the user sends to to. */
    static void says(Catalog.User from, String to, String text) throws Exception {
        // The name and text are URL-encoded because they may hold non-ASCII characters and spaces;
        // the ids go in as they are.
        im(from, "send?type=PRIVATE&targetId=" + to + "&userId=" + from.id + "&userName=" + URLEncoder.encode(from.userName, "UTF-8")
                + "&content=" + URLEncoder.encode(text, "UTF-8"));
    }

    /** A new user logged in, its IM connected as the main screen's start leaves it; the texts it receives from now on. */
    static List<String> login(Catalog.User me) {
        List<String> got = new ArrayList<>();
        // Connects with the IM token from the login; onSuccess adds the user id only to signal
        // that the connection is up.
        RongIMClient.connect(Backend.login(me.id).getRongcloudToken(), new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
            }

            @Override
            public void onSuccess(String userId) {
                got.add(userId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        // Waits for the connect to succeed, then empties the list so it holds only received
        // message texts.
        Backend.waitFor(() -> !got.isEmpty());
        got.clear();
        // Each received message is cast to TextMessage, so any other content type would throw
        // here.
        RongIMClient.setOnReceiveMessageListener((message, left) -> got.add(((TextMessage) message.getContent()).getContent()));
        return got;
    }

    @Test
    public void theChatShowsTheHistorySendsAndReceivesReplies() throws Exception {
        Catalog.User me = newUser("票友丙"), other = newUser("票友甲");
        List<String> received = login(me);
        // The first text is sent before the chat screen exists, so it must come from the history
        // when the screen opens.
        says(other, me.id, "你好，在吗");
        Backend.waitFor(() -> received.contains("你好，在吗"));

        OtherPeopleInfoActivity page = OtherPeopleInfoActivityTest.open(other.id, other.userName);
        page.findViewById(R.id.layout_chat).performClick();
        // The chat is opened with the intent that the profile's chat button started.
        ChatActivity chat = StartTest.open(shadowOf(page).getNextStartedActivity(), ChatActivity.class);
        assertTrue(Backend.texts(chat).contains("票友甲"));
        Backend.waitFor(() -> Backend.texts(chat).contains("你好，在吗"));

        EditText input = (EditText) chat.findViewById(R.id.edittext);
        input.setText("在的");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Sending with the keyboard's send action clears the input at once.
        assertEquals("", input.getText().toString());
        Backend.waitFor(() -> Backend.texts(chat).contains("在的"));
        Backend.waitFor(() -> {
            try {
                // Reads the newest message in the other user's history with me; a failing call
                // becomes an AssertionError so the wait condition can throw it.
                return im(other, "history?type=PRIVATE&targetId=" + me.id + "&count=1").getAsJsonArray("data").get(0)
                        .getAsJsonObject().get("content").getAsString().equals("在的");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // This reply arrives while the screen is open and must show up there without reopening it.
        says(other, me.id, "收到，晚上见");
        Backend.waitFor(() -> Backend.texts(chat).contains("收到，晚上见"));
    }
}
