/*
 * A mutable bean for one session-list row, in which two setters normalise their input so that
 * chatId is never null and unreadCount is never negative. The other fields store whatever they are
 * given.
 */
package model;

/**
 * A private-chat conversation with one other user (chatId = that user's id), as the session list
 * shows it: name, avatar, last message and its time, unread count.
 */
public class ChatSession {
    private String chatId = "";
    private String chatName;
    private String chatAvatar;
    private int unreadCount;
    private String lastMessage;
    private long lastTime;

    public String getChatId() { return chatId; }
    /**
     * A null id becomes the empty string, the field's initial value, so getChatId never returns
     * null.
     */
    public void setChatId(String chatId) { this.chatId = chatId != null ? chatId : ""; }

    public String getChatName() { return chatName; }
    public void setChatName(String chatName) { this.chatName = chatName; }

    public String getChatAvatar() { return chatAvatar; }
    public void setChatAvatar(String chatAvatar) { this.chatAvatar = chatAvatar; }

    public int getUnreadCount() { return unreadCount; }
    /**
     * Negative counts are clamped, so setUnreadCount(-3) stores 0 while 5 stays 5.
     */
    public void setUnreadCount(int unreadCount) { this.unreadCount = Math.max(0, unreadCount); }

    public String getLastMessage() { return lastMessage; }
    public void setLastMessage(String lastMessage) { this.lastMessage = lastMessage; }

    public long getLastTime() { return lastTime; }
    public void setLastTime(long lastTime) { this.lastTime = lastTime; }

    @Override
    public String toString() {
        return "ChatSession(chatId=" + chatId + ", chatName=" + chatName + ", unreadCount=" + unreadCount
                + ", lastMessage=" + lastMessage + ", lastTime=" + lastTime + ")";
    }
}
