package app.live.binding

import com.app.hero.ui.page.live.utils.SongInfoSource
import gift.GiftItem

/**
 * Used by the decorate page, so this never yields null. Missing sizes and soundVersion become 0, and a
 * null giftIndex gives a null id.
 */
internal object GiftItemMapper {
    fun map(song: SongInfoSource): GiftItem =
        GiftItem().apply {
            id = song.giftIndex?.toString()
            width = song.width ?: 0
            height = song.height ?: 0
            soundUrl = song.soundUrl
            soundVersion = song.soundVersion ?: 0
        }
}
