package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.LiveMessage
import com.app.hero.ui.page.live.utils.SongInfoSource
import gift.GiftItem
import giftpanel.PanelGift
import seat.MicSeat
import storage.FileStore
import java.io.File

/** Helpers of the live room's gift display. */
object LiveUtils {
    /** The folder of [store]. */
    fun cacheDir(store: FileStore): File = store.dir

    /** The file name a resource downloaded from [url] has in [store]. */
    fun cacheName(store: FileStore, url: String?): String = store.fileName(url)

    /** The panel gift [gift] as the animation engine plays it (size and sound). */
    fun toGiftItem(gift: PanelGift): GiftItem = GiftItem().apply {
        id = gift.id.toString()
        width = gift.width ?: 0
        height = gift.height ?: 0
        soundUrl = gift.soundUrl
        soundVersion = gift.soundVersion ?: 0
    }

    /** Who sent which gift in [song], for the animations; null when it is not a gift message. */
    fun seatOf(song: SongInfoSource): MicSeat? =
        (song as? LiveMessage)?.let { LiveMessageConverter.toMicSeat(it) }
}
