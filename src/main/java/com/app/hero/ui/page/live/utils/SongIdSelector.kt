package com.app.hero.ui.page.live.utils

/**
 * Keys each song by its iid for KeyedSyncList.
 */
internal object SongIdSelector : (RoomSong) -> Long {
    override fun invoke(item: RoomSong): Long {
        return item.iid
    }
}
