/*
 * Emits an empty list when there is no current song id. Otherwise it forwards every emission of
 * observeSongsById, and emitAll suspends until that flow ends.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

suspend fun CurrentSongFlow(collector: FlowCollector<Any?>, currentSong: LiveCurrentSong?, sdk: OkeLiveSdk) {
    val songId = currentSong?.songId
    val flow = if (songId == null) {
        flowOf(emptyList<Any>())
    } else {
        sdk.liveDao.observeSongsById(songId)
    }
    collector.emitAll(flow)
}
