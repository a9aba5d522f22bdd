package com.app.hero.ui.page.live.utils

import database.LiveSongDao
import mediator.LiveBaseMediator

/**
 * Records that [songId] was sung in the current queue entry; the row id becomes the recording's
 * id (LiveSongDao.getRecordIds). Without a dao nothing is recorded.
 */
internal class SongPlayedTask(
    private val songId: Long,
    private val dao: LiveSongDao?,
) {
    suspend fun run(): Long? = dao?.insertPlayed(songId, LiveBaseMediator.currentQueueId)
}
