package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong

/**
 * What the gift engine (app/live/binding) and the banner read from one incoming message. Its one
 * implementation is [LiveMessage]; each member maps to the LiveMessage field named below.
 * Text fields and numbers are null when the message does not carry them.
 */
sealed interface SongInfoSource {
    /** LiveMessage.giftFrame. */
    val frame: String?
    /** LiveMessage.giftUrl: the gift picture; bitmap gifts load it from FileStore.VIDEO. */
    val pictureUrl: String?
    /** LiveMessage.giftName. */
    val name: String?
    /** LiveMessage.giftSoundUrl: the gift sound handed back with GiftSelectedIntent. */
    val soundUrl: String?
    /** LiveMessage.giftAnimDataUrl: the animation file, cached under FileStore.VIDEO. */
    val animationUrl: String?
    /** LiveMessage.getOtherMsgContent(). */
    val extra: MessageContent? get() = body()

    val bpm: Int? get() = null
    val totalDuration: Int? get() = null
    val sampleRate: Int? get() = null
    val channelCount: Int? get() = null
    val fileSize: Int? get() = null
    val version: Int? get() = null

    val status: Int? get() = null
    val startOffset: Int? get() = null
    val playCount: Int? get() = null
    val pitch: Int? get() = null

    /** LiveMessage.giftCount: 36..98 loops when [repeat] is 1, 99 and above always loops. */
    val count: Int?
    /** LiveMessage.giftBuyType: the gift's show type (3 = always a single gift). */
    val showType: Int?
    /** LiveMessage.giftAnimHaveLight: 1 lets a gift with a count of 36..98 loop. */
    val repeat: Int?
    /** LiveMessage.giftId: the gift's id in the gift panel. */
    val giftIndex: Int?
    /** LiveMessage.giftAnimType: 1, 3, 4 play the animation file (3, 4 full screen); others a bitmap. */
    val animType: Int?
    /** LiveMessage.giftSoundVersion: the sound's version, handed back with [soundUrl]. */
    val soundVersion: Int?
    /** LiveMessage.giftWidth. */
    val width: Int?
    /** LiveMessage.giftHeight. */
    val height: Int?

    /** LiveMessage.getOtherMsgContent(): the gift extra (MessageContent.Gift for gifts). */
    fun body(): MessageContent?

    companion object {
        /** True when [song] is a real song: its id is a positive number. */
        fun isSong(song: LiveSong?): Boolean =
            (song?.songId?.toString()?.toLongOrNull() ?: 0L) > 0L
    }
}
