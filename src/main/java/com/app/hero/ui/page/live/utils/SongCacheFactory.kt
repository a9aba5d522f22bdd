package com.app.hero.ui.page.live.utils

/**
 * Each call builds a fresh, separate cache keyed by song iid.
 */
internal object SongCacheFactory : () -> KeyedCache<Long, RoomSong> {
    override fun invoke(): KeyedCache<Long, RoomSong> {
        return KeyedCache(keySelector = SongIdSelector)
    }
}
