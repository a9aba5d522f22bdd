/*
 * Turns any upstream Flow into a Flow of LiveRoomInfo by wrapping the collector. Each value is
 * converted and emitted downstream before upstream can send the next one.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveRoomInfo
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each upstream value, including null, one-to-one through convert.
 */
class RemoteFetchFlow(private val source: Flow<Any?>, private val repository: RemoteRepository) :
    Flow<LiveRoomInfo> {

    private class RemoteFetchCollector(private val collector: FlowCollector<LiveRoomInfo>,private val repository: RemoteRepository) :
        FlowCollector<Any?> {

        override suspend fun emit(value: Any?) {
            collector.emit(
                repository.convert(value)
            )
        }
    }

    /**
     * Each collect starts a new collection of the source with a fresh wrapper, and exceptions from
     * convert propagate to the caller.
     */
    override suspend fun collect(collector: FlowCollector<LiveRoomInfo>) {
        source.collect(RemoteFetchCollector(collector,repository))
    }
}
