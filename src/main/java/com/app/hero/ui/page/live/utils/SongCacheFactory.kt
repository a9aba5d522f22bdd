/*
 * Creates a KeyedSyncList of songs keyed by iid through SongIdSelector.
 */
package com.app.hero.ui.page.live.utils

internal object SongCacheFactory : () -> KeyedSyncList<Long, RoomSong> {
    override fun invoke(): KeyedSyncList<Long, RoomSong> {
        return KeyedSyncList(keyFunction = SongIdSelector)
    }
}
