package app.live.binding

import com.app.hero.ui.page.live.utils.SongInfoSource
import gift.GiftItem

/**
 * Used by the decorate page, so this never yields null. Missing sizes and offset become 0, and a
 * null giftIndex gives a null id.
 */
internal object GiftItemMapper {
    fun map(it: SongInfoSource): GiftItem =
        GiftItem().apply {
            id = it.giftIndex?.toString()
            width = it.width ?: 0
            height = it.height ?: 0
            lyric = it.lyric
            offset = it.offset ?: 0
        }
}
