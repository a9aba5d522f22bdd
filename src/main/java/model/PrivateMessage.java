/*
 * A plain mutable bean that holds both ends of a private-chat message, each as an id, a name and
 * an avatar, plus the text and the arrival time. No setter checks or normalises its value, so
 * every String field may be null, and receiveTime stays 0 until it is set.
 */
package model;

/** One private-chat message between the logged-in user and another user. */
public class PrivateMessage {
    private String senderId;
    private String senderName;
    private String senderAvatar;
    private String receiverId;
    private String receiverName;
    private String receiverAvatar;
    private String content;
    /** When it arrived (server clock, milliseconds). */
    private long receiveTime;

    public String getSenderId() { return senderId; }
    public void setSenderId(String senderId) { this.senderId = senderId; }

    public String getSenderName() { return senderName; }
    public void setSenderName(String senderName) { this.senderName = senderName; }

    public String getSenderAvatar() { return senderAvatar; }
    public void setSenderAvatar(String senderAvatar) { this.senderAvatar = senderAvatar; }

    public String getReceiverId() { return receiverId; }
    public void setReceiverId(String receiverId) { this.receiverId = receiverId; }

    public String getReceiverName() { return receiverName; }
    public void setReceiverName(String receiverName) { this.receiverName = receiverName; }

    public String getReceiverAvatar() { return receiverAvatar; }
    public void setReceiverAvatar(String receiverAvatar) { this.receiverAvatar = receiverAvatar; }

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }

    public long getReceiveTime() { return receiveTime; }
    public void setReceiveTime(long receiveTime) { this.receiveTime = receiveTime; }

    @Override
    public String toString() {
        // The text covers only the two ids, the content and receiveTime, with names and avatars
        // left out, and a null field prints as "null".
        return "PrivateMessage(senderId=" + senderId + ", receiverId=" + receiverId + ", content=" + content
                + ", receiveTime=" + receiveTime + ")";
    }
}
