package com.app.hero.ui.page.live.utils

import account.ServerClock
import model.PrivateMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
        assertEquals(listOf("9", "8", "7"), sessions.map { it.chatId })
        assertEquals(listOf(0, 1, 2), sessions.map { it.unreadCount })
        assertEquals("reply", sessions[1].lastMessage)
        assertEquals("again", sessions[2].lastMessage)

        manager.onPrivateMessage(msg("7", "1002", "Ann to you: ok"))
        assertEquals("7", sessions[0].chatId)
        assertEquals("ok", sessions[0].lastMessage)
    }
}
