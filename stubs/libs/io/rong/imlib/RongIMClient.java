// IM client (RongCloud IMLib API) kept in memory: connection, chat rooms, conversations and their messages; callbacks run at once on the caller's thread.
package io.rong.imlib;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClient {

    private static final RongIMClient sInstance = new RongIMClient();
    private static OnReceiveMessageListener sReceiveMessageListener;

    private ConnectionStatusListener.ConnectionStatus mStatus = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private String mUserId;
    private int mLastMessageId;
    private final Set<String> mChatRooms = new HashSet<String>();
    private final Map<String, Conversation> mConversations = new HashMap<String, Conversation>();
    private final Map<String, List<Message>> mMessages = new HashMap<String, List<Message>>();

    public enum ErrorCode {
        RC_CONN_TOKEN_INCORRECT, RC_NET_UNAVAILABLE, NOT_IN_CHATROOM
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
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

    /** Called once by the Application before any other call; the client keeps nothing to set up. */
    public static void init(Context context) {
    }

    public static RongIMClient getInstance() {
        return sInstance;
    }

    /** The token names the user here; an empty one is refused. */
    public static RongIMClient connect(String token, ConnectCallback callback) {
        if (TextUtils.isEmpty(token)) {
            callback.onTokenIncorrect();
        } else {
            sInstance.mStatus = ConnectionStatusListener.ConnectionStatus.CONNECTED;
            sInstance.mUserId = token;
            callback.onSuccess(token);
        }
        return sInstance;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sReceiveMessageListener = listener;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return mStatus;
    }

    public void joinChatRoom(String chatRoomId, int defMessageCount, OperationCallback callback) {
        if (mStatus != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        mChatRooms.add(chatRoomId);
        callback.onSuccess();
    }

    /** Sends to a user (PRIVATE) or a joined chat room (CHATROOM); private messages make or update the conversation. */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent,
                            String pushData, SendMessageCallback sendCallback, ResultCallback<Message> resultCallback) {
        int messageId = ++mLastMessageId;
        ErrorCode error = mStatus != ConnectionStatusListener.ConnectionStatus.CONNECTED ? ErrorCode.RC_NET_UNAVAILABLE
                : type == Conversation.ConversationType.CHATROOM && !mChatRooms.contains(targetId) ? ErrorCode.NOT_IN_CHATROOM : null;
        if (error != null) {
            sendCallback.onError(messageId, error);
            resultCallback.onError(error);
            return;
        }
        Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(mUserId);
        message.setSentTime(System.currentTimeMillis());
        messagesOf(type, targetId).add(message);
        if (type != Conversation.ConversationType.CHATROOM) {
            Conversation conversation = mConversations.get(key(type, targetId));
            if (conversation == null) {
                conversation = new Conversation();
                conversation.setConversationType(type);
                conversation.setTargetId(targetId);
                mConversations.put(key(type, targetId), conversation);
            }
            conversation.setSenderUserId(mUserId);
            conversation.setLatestMessage(content);
            conversation.setReceivedTime(message.getSentTime());
        }
        resultCallback.onSuccess(message);
        sendCallback.onSuccess(messageId);
    }

    /** Newest first, at most count. */
    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count, ResultCallback<List<Message>> callback) {
        List<Message> all = messagesOf(type, targetId);
        List<Message> latest = new ArrayList<Message>(all.subList(Math.max(0, all.size() - count), all.size()));
        Collections.reverse(latest);
        callback.onSuccess(latest);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        Conversation conversation = mConversations.get(key(type, targetId));
        if (conversation != null) {
            conversation.setUnreadMessageCount(0);
        }
        callback.onSuccess(true);
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        callback.onSuccess(mConversations.remove(key(type, targetId)) != null);
    }

    /** Latest first; null when there is none. */
    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        List<Conversation> list = new ArrayList<Conversation>(mConversations.values());
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(b.getReceivedTime(), a.getReceivedTime());
            }
        });
        callback.onSuccess(list.isEmpty() ? null : list);
    }

    /** Removes the conversations of these types with their messages. */
    public boolean clearConversations(Conversation.ConversationType... types) {
        List<Conversation.ConversationType> cleared = Arrays.asList(types);
        for (Conversation conversation : new ArrayList<Conversation>(mConversations.values())) {
            if (cleared.contains(conversation.getConversationType())) {
                String key = key(conversation.getConversationType(), conversation.getTargetId());
                mConversations.remove(key);
                mMessages.remove(key);
            }
        }
        return true;
    }

    private List<Message> messagesOf(Conversation.ConversationType type, String targetId) {
        List<Message> list = mMessages.get(key(type, targetId));
        if (list == null) {
            list = new ArrayList<Message>();
            mMessages.put(key(type, targetId), list);
        }
        return list;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + ":" + targetId;
    }
}
