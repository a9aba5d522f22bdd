/*
 * Passes RoomSong(songId) to the SDK's addSong, and does nothing when no SDK exists.
 */
package com.app.hero.ui.page.live.utils

internal class InsertSongCoroutine(private val songId: Long) {
    suspend operator fun invoke() {
        LiveManagerMediator.getSdk()?.addSong(RoomSong(songId))
    }
}
