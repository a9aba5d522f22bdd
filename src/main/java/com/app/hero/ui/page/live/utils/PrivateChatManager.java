/*
 * Keeps private-chat state in memory: a session list ordered newest first and a bounded history of
 * messages. onPrivateMessage stamps each message and trims its text. It then finds the session for
 * the other party or asks LiveRoomManager to create one. It updates that session's unread count,
 * last text and time, moves it to the front, and finally appends the message to the history. The
 * current user's id is read once, when the manager is built.
 */
package com.app.hero.ui.page.live.utils;

import android.app.Activity;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityTracker;
import com.app.hero.ui.live.LivePrivateChatActivity;

import java.util.ArrayList;

import live.LiveRoomManager;

import account.UserManager;

import model.ChatSession;
import model.PrivateMessage;

import util.AppHelper;
import util.TimeUtils;

public class PrivateChatManager
{
    private String selfId = UserManager.getInstance().getUserId();
    private String privateChatTip = null;
    private ArrayList<ChatSession> sessions = null;	//缓存的会话列表
    private ArrayList<PrivateMessage> recentMessages = null;	//缓存的私聊消息列表
    /**
     * The history holds at most this many messages; when the 201st arrives, the oldest is removed.
     */
    private final int maxMessages = 200;

    public PrivateChatManager()
    {
        this.sessions = new ArrayList<>();
    }
    public void onPrivateMessage(PrivateMessage privateMsg)
    {
        if (privateMsg == null) return;
        privateMsg.setReceiveTime(TimeUtils.currentTime());
        String msg = privateMsg.getContent();
        if (msg != null && msg.trim().length() > 0)
        {
            if(privateChatTip != null && privateChatTip.trim().length() > 0) {
            } else {
                privateChatTip = AppHelper.getString(R.string.live_room_private_chat_tip2_key);
            }
            int index = msg.indexOf(privateChatTip);
            // A tip found after the first character is cut away together with everything before
            // it. For example, a 4-character tip at index 5 leaves the text from index 9 on; a
            // message that starts with the tip stays unchanged.
            if (index > 0) {
                msg = msg.substring(index + privateChatTip.length(), msg.length());
            }
            privateMsg.setContent(msg);
        }
        if (sessions == null) {
            sessions = new ArrayList<ChatSession>();
        }
        boolean exist = false;
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        // "0" is used when no private-chat screen is in front, so the open-panel check below
        // clears unread counts only for the chat actually shown.
        String currentChatId = "0";
        if (activity != null && activity instanceof LivePrivateChatActivity) {
            currentChatId = ((LivePrivateChatActivity) activity).getCurrentChatId();
        }
        // The session key is the other party: the receiver for messages this user sent, the sender
        // otherwise.
        String chatID = selfId.equals(privateMsg.getSenderId()) ? privateMsg.getReceiverId() : privateMsg.getSenderId();

        // The search stops at the first match from the end and moves that session to index 0.
        for (int i = sessions.size() - 1; i >= 0; --i)
        {
            if (!sessions.get(i).getChatId().equals( chatID))
            {
                continue;
            }
            ChatSession session = sessions.get(i);
            exist = true;
            // A message from the other party is unread; one this user sent is not.
            if (!selfId.equals(privateMsg.getSenderId()))
            {
                session.setUnreadCount(sessions.get(i).getUnreadCount()+1);
            }
            session.setLastMessage(privateMsg.getContent());

            session.setLastTime(TimeUtils.currentTime());
            if (session.getChatId() != null && session.getChatId().equals(currentChatId)) //此时私信面板已经打开
            {
                session.setUnreadCount(0);
            }
            if (i != 0) {
                sessions.remove(i);
                sessions.add(0, session);
            }
            break;
        }
        if (!exist)
        {
            ChatSession session = LiveRoomManager.getInstance().createSession(privateMsg);
            // If no session can be created, the message still goes into the history but no session
            // shows it.
            if (session != null) {
                if (!selfId.equals(privateMsg.getSenderId()))
                {
                    session.setUnreadCount(session.getUnreadCount()+1);
                }
                session.setLastMessage(privateMsg.getContent());
                session.setLastTime(TimeUtils.currentTime());
                if (session.getChatId() != null && session.getChatId().equals(currentChatId))
                {
                    session.setUnreadCount(0);
                }
                sessions.add(0, session);
            }
        }

        if (this.recentMessages == null) this.recentMessages = new ArrayList<PrivateMessage>();
        recentMessages.add(privateMsg);
        if(recentMessages.size() > maxMessages)
        {
            recentMessages.remove(0);
        }
    }
    public ArrayList<ChatSession> getSessions()
    {
        return sessions;
    }
}
