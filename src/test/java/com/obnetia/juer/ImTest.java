package com.obnetia.juer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnetia.juer.model.UserEntity;
import com.obnetia.juer.server.Catalog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/** The IM service: tokens from the login, and conversations kept by the server as chat and inbox use them. */
@RunWith(RobolectricTestRunner.class)
public class ImTest {

    @BeforeClass
    public static void server() {
        Backend.start();
    }

    /** What the call's callback answers on the main thread (an error code when it fails). */
    @SuppressWarnings("unchecked")
    private static <T> T result(Consumer<RongIMClient.ResultCallback<T>> call) {
        List<Object> got = new ArrayList<>();
        call.accept(new RongIMClient.ResultCallback<T>() {
            @Override
            public void onSuccess(T t) {
                got.add(t);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                got.add(errorCode);
            }
        });
        Backend.waitFor(() -> !got.isEmpty());
        return (T) got.get(0);
    }

    private static String connect(String token) {
        List<String> got = new ArrayList<>();
        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                got.add("incorrect");
            }

            @Override
            public void onSuccess(String userId) {
                got.add(userId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                got.add(errorCode.name());
            }
        });
        Backend.waitFor(() -> !got.isEmpty());
        return got.get(0);
    }

    /** A text that u2's own client sends. */
    private static void fromU2(String type, String to, String text) throws Exception {
        Catalog c = Backend.server().catalog;
        try (InputStream in = new URL(Backend.server().base + "im/send?token=" + c.imToken(c.user("u2")) + "&type=" + type
                + "&targetId=" + to + "&userId=u2&userName=u2&content=" + URLEncoder.encode(text, "UTF-8")).openStream()) {
            in.read();
        }
    }

    private static String text(Message m) {
        return ((TextMessage) m.getContent()).getContent();
    }

    @Test
    public void theLoginsTokenConnectsAndAWrongOneIsRefused() {
        UserEntity user = Backend.login("u1");
        assertEquals("incorrect", connect(user.getRongcloudToken() + "x"));
        assertEquals("u1", connect(user.getRongcloudToken()));
    }

    @Test
    public void privateAndSystemConversationsAreKeptByTheServer() throws Exception {
        connect(Backend.login("u1").getRongcloudToken());
        List<String> received = new ArrayList<>();
        RongIMClient.setOnReceiveMessageListener((message, left) -> received.add(message.getSenderUserId() + ":" + text(message)));
        fromU2("PRIVATE", "u1", "在吗");
        Backend.waitFor(() -> received.contains("u2:在吗"));

        List<Conversation> inbox = result(cb -> RongIMClient.getInstance().getConversationList(cb));
        assertEquals(Conversation.ConversationType.PRIVATE, inbox.get(0).getConversationType());
        assertEquals("u2", inbox.get(0).getTargetId());
        assertEquals(1, inbox.get(0).getUnreadMessageCount());
        assertEquals("在吗", ((TextMessage) inbox.get(0).getLatestMessage()).getContent());
        assertEquals(Conversation.ConversationType.SYSTEM, inbox.get(1).getConversationType());
        assertEquals(Backend.server().catalog.notices.get(0), ((TextMessage) inbox.get(1).getLatestMessage()).getContent());

        Message sent = result(cb -> RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "u2",
                TextMessage.obtain("在的"), "", "", new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onError(Integer messageId, RongIMClient.ErrorCode e) {
                    }

                    @Override
                    public void onSuccess(Integer messageId) {
                    }
                }, cb));
        assertEquals("u1", sent.getSenderUserId());
        List<Message> history = result(cb -> RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "u2", 2, cb));
        assertEquals("在的", text(history.get(0)));
        assertEquals("在吗", text(history.get(1)));

        assertTrue(result(cb -> RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, "u2", cb)));
        inbox = result(cb -> RongIMClient.getInstance().getConversationList(cb));
        assertEquals(0, inbox.get(0).getUnreadMessageCount());
        assertTrue(result(cb -> RongIMClient.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, "u2", cb)));
        inbox = result(cb -> RongIMClient.getInstance().getConversationList(cb));
        assertFalse(inbox.get(0).getConversationType() == Conversation.ConversationType.PRIVATE);
    }
}
