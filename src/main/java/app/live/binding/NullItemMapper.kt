package app.live.binding

import com.app.hero.ui.page.live.utils.SongInfoSource
import gift.GiftItem

/**
 * Default mapper. With it, onSend gets only the soundUrl and soundVersion carried by the item itself.
 */
internal object NullItemMapper {
    fun alwaysNull(song: SongInfoSource): GiftItem? = null
}
