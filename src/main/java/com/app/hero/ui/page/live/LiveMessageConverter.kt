package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.LiveMessage
import com.app.hero.ui.page.live.utils.LiveSongSource
import seat.MicSeat

/** Turns a gift message into what the gift banner and the animations show. */
object LiveMessageConverter {
    /**
     * The sender, the receiver and the gift of [message]. The count is the message's gift count,
     * else the count in its gift extra.
     */
    fun toMicSeat(message: LiveMessage): MicSeat = MicSeat(
        userId = message.getSendUserId(),
        userName = message.getSendUserName(),
        userAvatar = message.getSendUserIcon(),
        receiverName = message.getRcvUserName(),
        giftId = message.giftIndex?.toString(),
        giftName = message.name,
        giftIcon = message.pictureUrl,
        count = message.count ?: (message.body() as? LiveSongSource)?.giftExtra?.count() ?: 0,
    )
}
