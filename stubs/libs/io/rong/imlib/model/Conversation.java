// IM client (RongCloud IMLib API, on the replacement server): a conversation with one user, a chat room or the system.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Conversation implements Parcelable {

    /**
     * Only three conversation types exist in this stub. RongCloud's ConversationType also has
     * others, such as GROUP and DISCUSSION, and each of its values carries an int code.
     */
    public enum ConversationType {
        PRIVATE, CHATROOM, SYSTEM
    }

    private ConversationType conversationType;
    private String targetId;
    private String senderUserId;
    private String senderUserName;
    private String portraitUrl;
    private int unreadMessageCount;
    private long receivedTime;
    private MessageContent latestMessage;

    public Conversation() {
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public String getSenderUserName() {
        return senderUserName;
    }

    public void setSenderUserName(String senderUserName) {
        this.senderUserName = senderUserName;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(MessageContent latestMessage) {
        this.latestMessage = latestMessage;
    }

    // The latest message stays behind: a parcel carries who and what the conversation is.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(conversationType == null ? -1 : conversationType.ordinal());
        dest.writeString(targetId);
        dest.writeString(senderUserId);
        dest.writeString(senderUserName);
        dest.writeString(portraitUrl);
        dest.writeInt(unreadMessageCount);
        dest.writeLong(receivedTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel in) {
            Conversation c = new Conversation();
            int type = in.readInt();
            c.conversationType = type < 0 ? null : ConversationType.values()[type];
            c.targetId = in.readString();
            c.senderUserId = in.readString();
            c.senderUserName = in.readString();
            c.portraitUrl = in.readString();
            c.unreadMessageCount = in.readInt();
            c.receivedTime = in.readLong();
            return c;
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };
}
