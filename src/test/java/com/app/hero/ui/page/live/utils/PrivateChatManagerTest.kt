/*
 * Tests private chat sessions in two settings: PrivateChatManager fed messages directly, and the
 * path from the live room engine through LiveManagerMediator. A session is keyed by the other
 * party's id, whichever side sent the message, with the signed-in user taken from ServerClock.uid.
 * The second test opens LiveActivity against the stub server and sends five room messages. Only
 * the two of type 4 are expected to open sessions.
 */
package com.app.hero.ui.page.live.utils

import account.ServerClock
import api.ApiConfig
import com.app.hero.ui.page.live.LiveActivity
import com.mir.okelive.QueueUser
import live.LiveManager
import model.PrivateMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class PrivateChatManagerTest {
    private fun msg(from: String, to: String, text: String) = PrivateMessage().apply {
        senderId = from; receiverId = to; content = text
    }

    @Test
    fun keepsLatestSessionFirstAndCountsUnreadFromOthers() {
        ServerClock.uid = 1002
        val manager = PrivateChatManager()
        manager.onPrivateMessage(msg("7", "1002", "Ann to you: hi"))
        manager.onPrivateMessage(msg("8", "1002", "yo"))
        manager.onPrivateMessage(msg("7", "1002", "again"))
        manager.onPrivateMessage(msg("1002", "8", "reply"))
        manager.onPrivateMessage(msg("1002", "9", "first"))

        val sessions = manager.getSessions()
        // Sessions are ordered by most recent activity: 9 had the last message, then 8 through the
        // reply, then 7.
        assertEquals(listOf("9", "8", "7"), sessions.map { it.chatId })
        // Only incoming messages count as unread. 7 has two, 8 keeps one despite the reply, and 9
        // has none because it only received.
        assertEquals(listOf(0, 1, 2), sessions.map { it.unreadCount })
        assertEquals("reply", sessions[1].lastMessage)
        assertEquals("again", sessions[2].lastMessage)

        // The list taken earlier must show 7 moved to the front with its stripped text.
        manager.onPrivateMessage(msg("7", "1002", "Ann to you: ok"))
        assertEquals("7", sessions[0].chatId)
        assertEquals("ok", sessions[0].lastMessage)
    }

    @Test
    fun onlyPrivateChatsFromTheRoomOpenNamedSessions() {
        val server = StubServer.start()
        ApiConfig.baseUrl = server.baseUrl
        ServerClock.uid = 1002
        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildActivity(LiveActivity::class.java, LiveActivity.intent(app, 501)).setup()
        val engine = (controller.get().liveRoom as OkeLiveRoom).sdk.liveSdk
        val mediator = LiveManager.getInstance() as LiveManagerMediator
        fun receive(json: String, from: Long) = engine.receiveMsg(json.toByteArray(), QueueUser(userId = from))
        // A chat line, a gift and a server-type message, none of which should open a session.
        receive("""{"type":1,"msgContent":"Mia:hi","sendUserId":"1001","sendUserName":"Mia"}""", 1001)
        receive("""{"type":2,"sendUserId":"1003","userId":"1002","giftId":1}""", 1003)
        receive("""{"type":1,"serverMsgType":1,"sendUserId":"1003","otherMsgContent":{"a":3}}""", 1003)
        receive("""{"type":4,"msgContent":"psst","sendUserId":"1001","sendUserName":"Mia","sendUserHeadUrl":"m.png","userId":"1002"}""", 1001)
        receive("""{"type":4,"msgContent":"hey","sendUserId":"1003","sendUserName":"Ava","sendUserHeadUrl":"a.png","userId":"1002"}""", 1003)
        // Formats the latest emitted session list as id:name:avatar:unread for compact comparison.
        // The result is empty if nothing has been emitted yet.
        fun sessions() = mediator.privateChatState.replayCache.lastOrNull().orEmpty().map { "${it.chatId}:${it.chatName}:${it.chatAvatar}:${it.unreadCount}" }
        // Waits until Ava's later message puts her session first.
        waitFor("Ava's session") { sessions().firstOrNull()?.startsWith("1003") == true }
        // Names and avatars come from the sender fields, and each session holds one unread
        // message.
        assertEquals(listOf("1003:Ava:a.png:1", "1001:Mia:m.png:1"), sessions())
        controller.pause().stop().destroy()
        server.stop()
    }
}
