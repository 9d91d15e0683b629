// IM client (RongCloud IMLib API) on the replacement server's IM service (im/* at the juer.server setting): requests run in order on one background thread and answer on the main thread; once connected it polls for the messages others send and hands them to the receive listener.
package io.rong.imlib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

public class RongIMClient {

    private static final RongIMClient sInstance = new RongIMClient();
    private static OnReceiveMessageListener sReceiveMessageListener;
    private static final ScheduledExecutorService sWorker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "im");
        t.setDaemon(true);
        return t;
    });

    private ConnectionStatusListener.ConnectionStatus mStatus = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private volatile String mToken;
    private String mUserId;
    private boolean mPolling;

    public enum ErrorCode {
        /**
         * Only three codes exist, unlike RongCloud's much longer ErrorCode; a server message that
         * names none of them, and any I/O failure, both become RC_NET_UNAVAILABLE.
         */
        RC_CONN_TOKEN_INCORRECT, RC_NET_UNAVAILABLE, NOT_IN_CHATROOM
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            /**
             * Only these two states exist, unlike RongCloud's ConnectionStatus, which also reports
             * connecting, network-unavailable and kicked-offline states; this client never moves
             * from CONNECTED back to DISCONNECTED.
             */
            CONNECTED, DISCONNECTED
        }
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class SendMessageCallback {
        public abstract void onError(Integer messageId, ErrorCode e);

        public abstract void onSuccess(Integer messageId);
    }

    public interface OnReceiveMessageListener {
        /** left: how many messages are still to come. */
        boolean onReceived(Message message, int left);
    }

    /** Called once by the Application before any other call; the service's address is the juer.server setting. */
    public static void init(Context context) {
    }

    public static RongIMClient getInstance() {
        return sInstance;
    }

    /** The server knows each user's token; a wrong one gets onTokenIncorrect. Calls made meanwhile run after it, as its user. */
    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        sInstance.mToken = token;
        sInstance.call(new Call() {
            @Override
            void done(JsonElement userId) {
                sInstance.mStatus = ConnectionStatusListener.ConnectionStatus.CONNECTED;
                sInstance.mUserId = userId.getAsString();
                sInstance.startPolling();
                callback.onSuccess(sInstance.mUserId);
            }

            @Override
            void failed(ErrorCode code) {
                if (code == ErrorCode.RC_CONN_TOKEN_INCORRECT) {
                    callback.onTokenIncorrect();
                } else {
                    callback.onError(code);
                }
            }
        }, "connect", "token", token);
        return sInstance;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sReceiveMessageListener = listener;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return mStatus;
    }

    /** The room's last defMessageCount messages then reach the receive listener. */
    public void joinChatRoom(String chatRoomId, int defMessageCount, final OperationCallback callback) {
        call(operation(callback), "joinChatRoom", "token", mToken, "chatRoomId", chatRoomId, "count", String.valueOf(defMessageCount));
    }

    /** Leaves the chat room: its messages no longer reach this client. */
    public void quitChatRoom(String chatRoomId, final OperationCallback callback) {
        call(operation(callback), "quitChatRoom", "token", mToken, "chatRoomId", chatRoomId);
    }

    /** Sends a text to a user (PRIVATE) or to the chat room joined (CHATROOM). */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent,
                            String pushData, final SendMessageCallback sendCallback, final ResultCallback<Message> resultCallback) {
        // pushContent and pushData are ignored here, while RongCloud uses them for the push
        // notification.
        final Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(mUserId);
        message.setSentTime(System.currentTimeMillis());
        // Only text can be sent: unlike RongCloud's SDK, which sends any registered message type,
        // other content fails this cast with a ClassCastException.
        TextMessage text = (TextMessage) content;
        UserInfo user = content.getUserInfo();
        call(new Call() {
            @Override
            void done(JsonElement id) {
                resultCallback.onSuccess(message);
                sendCallback.onSuccess(id.getAsInt());
            }

            @Override
            void failed(ErrorCode code) {
                sendCallback.onError(0, code);
                resultCallback.onError(code);
            }
        }, "send", "token", mToken, "type", type.name(), "targetId", targetId, "content", text.getContent(),
                "extra", text.getExtra(), "userId", user == null ? null : user.getUserId(),
                "userName", user == null ? null : user.getName(),
                "portrait", user == null || user.getPortraitUri() == null ? null : user.getPortraitUri().toString());
    }

    /** Newest first, at most count. */
    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count, final ResultCallback<List<Message>> callback) {
        call(new Call() {
            @Override
            void done(JsonElement data) {
                List<Message> list = new ArrayList<Message>();
                for (JsonElement e : data.getAsJsonArray()) {
                    list.add(message(e.getAsJsonObject()));
                }
                callback.onSuccess(list);
            }

            @Override
            void failed(ErrorCode code) {
                callback.onError(code);
            }
        }, "history", "token", mToken, "type", type.name(), "targetId", targetId, "count", String.valueOf(count));
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        call(booleanCall(callback), "clearUnread", "token", mToken, "type", type.name(), "targetId", targetId);
    }

    /** Takes the conversation off the list until a new message comes. */
    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        call(booleanCall(callback), "removeConversation", "token", mToken, "type", type.name(), "targetId", targetId);
    }

    /** Latest first; null when there is none. */
    public void getConversationList(final ResultCallback<List<Conversation>> callback) {
        call(new Call() {
            @Override
            void done(JsonElement data) {
                List<Conversation> list = new ArrayList<Conversation>();
                for (JsonElement e : data.getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    Conversation c = new Conversation();
                    c.setConversationType(Conversation.ConversationType.valueOf(string(o, "conversationType")));
                    c.setTargetId(string(o, "targetId"));
                    c.setSenderUserId(string(o, "senderUserId"));
                    c.setUnreadMessageCount(o.get("unreadMessageCount").getAsInt());
                    c.setReceivedTime(o.get("receivedTime").getAsLong());
                    c.setLatestMessage(message(o.getAsJsonObject("latestMessage")).getContent());
                    UserInfo sender = c.getLatestMessage().getUserInfo();
                    if (sender != null) {
                        c.setSenderUserName(sender.getName());
                        c.setPortraitUrl(sender.getPortraitUri().toString());
                    }
                    list.add(c);
                }
                callback.onSuccess(list.isEmpty() ? null : list);
            }

            @Override
            void failed(ErrorCode code) {
                callback.onError(code);
            }
        }, "conversations", "token", mToken);
    }

    /** Removes the conversations of these types with their messages; the server is told in the background. */
    public boolean clearConversations(Conversation.ConversationType... types) {
        StringBuilder names = new StringBuilder();
        for (Conversation.ConversationType type : types) {
            names.append(names.length() == 0 ? "" : ",").append(type.name());
        }
        call(booleanCall(null), "clearConversations", "token", mToken, "types", names.toString());
        // Returns true at once, even when the server later refuses, because booleanCall(null)
        // drops the answer; RongCloud's synchronous call returns the real result.
        return true;
    }

    private void startPolling() {
        if (mPolling) {
            return;
        }
        mPolling = true;
        // Messages come by polling, 300 ms after each poll ends, unlike RongCloud's SDK, which
        // keeps a persistent connection and pushes them.
        sWorker.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<JsonElement> list = new ArrayList<JsonElement>();
                    for (JsonElement e : fetch("poll", "token", mToken).getAsJsonArray()) {
                        list.add(e);
                    }
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < list.size(); i++) {
                                if (sReceiveMessageListener != null) {
                                    sReceiveMessageListener.onReceived(message(list.get(i).getAsJsonObject()), list.size() - 1 - i);
                                }
                            }
                        }
                    });
                } catch (Failure ignored) {
                    // tried again at the next poll
                }
            }
        }, 300, 300, TimeUnit.MILLISECONDS);
    }

    private static Message message(JsonObject o) {
        // Every received message becomes a TextMessage, whatever the server's record holds.
        TextMessage text = TextMessage.obtain(string(o, "content"));
        text.setExtra(string(o, "extra"));
        if (!TextUtils.isEmpty(string(o, "userId"))) {
            String portrait = string(o, "portrait");
            text.setUserInfo(new UserInfo(string(o, "userId"), string(o, "userName"), Uri.parse(portrait == null ? "" : portrait)));
        }
        Message message = Message.obtain(string(o, "targetId"), Conversation.ConversationType.valueOf(string(o, "conversationType")), text);
        message.setSenderUserId(string(o, "senderUserId"));
        message.setSentTime(o.get("sentTime").getAsLong());
        return message;
    }

    private static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    /** One request to the IM service: done with the reply's data, or failed with an error code. */
    private abstract static class Call {
        abstract void done(JsonElement data);

        abstract void failed(ErrorCode code);
    }

    private static class Failure extends Exception {
        final ErrorCode code;

        Failure(ErrorCode code) {
            this.code = code;
        }
    }

    /** A call that reports only its success or failure to the callback. */
    private static Call operation(final OperationCallback callback) {
        return new Call() {
            @Override
            void done(JsonElement data) {
                callback.onSuccess();
            }

            @Override
            void failed(ErrorCode code) {
                callback.onError(code);
            }
        };
    }

    private static Call booleanCall(final ResultCallback<Boolean> callback) {
        return new Call() {
            @Override
            void done(JsonElement data) {
                if (callback != null) {
                    callback.onSuccess(data.getAsBoolean());
                }
            }

            @Override
            void failed(ErrorCode code) {
                if (callback != null) {
                    callback.onError(code);
                }
            }
        };
    }

    private void call(final Call call, final String path, final String... params) {
        sWorker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final JsonElement data = fetch(path, params);
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            call.done(data);
                        }
                    });
                } catch (final Failure f) {
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            call.failed(f.code);
                        }
                    });
                }
            }
        });
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** GET im/path?params; the reply's data, or the error code the server names. */
    private static JsonElement fetch(String path, String... params) throws Failure {
        try {
            StringBuilder url = new StringBuilder(System.getProperty("juer.server", "http://localhost:8080/")).append("im/").append(path);
            for (int i = 0; i < params.length; i += 2) {
                url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
                        .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
            }
            JsonObject reply;
            try (Reader in = new InputStreamReader(new URL(url.toString()).openStream(), "UTF-8")) {
                reply = JsonParser.parseReader(in).getAsJsonObject();
            }
            if (reply.get("status").getAsInt() != 1) {
                String message = reply.get("message").getAsString();
                for (ErrorCode code : ErrorCode.values()) {
                    if (code.name().equals(message)) {
                        throw new Failure(code);
                    }
                }
                throw new Failure(ErrorCode.RC_NET_UNAVAILABLE);
            }
            return reply.has("data") ? reply.get("data") : null;
        } catch (IOException e) {
            throw new Failure(ErrorCode.RC_NET_UNAVAILABLE);
        }
    }
}
