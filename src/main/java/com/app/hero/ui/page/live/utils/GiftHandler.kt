package com.app.hero.ui.page.live.utils

import com.app.hero.model.ChatMessage
import com.app.hero.model.MessageType
import dao.LiveDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Sums the value of the gifts the current song receives while a compere hosts the room: each gift
 * message adds its value, and [onStateChanged] hears the new total.
 */
class GiftHandler(
    private val scope: CoroutineScope,
    private val session: LiveSession,
    private val liveDao: LiveDao,
    private val messenger: LiveRoomMessenger,
    private val onStateChanged: (Int) -> Unit,
) {
    @Volatile
    private var giftValue: Int = 0

    /** Takes a room message; only gift messages count. Returns true when it counted. */
    fun onMessage(message: ChatMessage): Boolean {
        if (message.type != MessageType.GIFT || !session.hasCompere()) return false
        val count = message.giftAmount ?: 1
        val total = synchronized(this) {
            giftValue += count * (message.giftPrice ?: 0)
            giftValue
        }
        scope.launch { onStateChanged(total) }
        return true
    }
}
