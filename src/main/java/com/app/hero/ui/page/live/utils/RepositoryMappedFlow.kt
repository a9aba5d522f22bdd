/*
 * A cold Flow<LiveRoomInfo?>: on collect, it subscribes to the ResponseBody? source and maps each
 * element through RepositoryMappedCollector. Conversion therefore happens lazily, in the
 * collecting coroutine.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveRoomInfo
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

class RepositoryMappedFlow(
    private val source: Flow<ResponseBody?>,
    private val repository: RemoteRepository
) : Flow<LiveRoomInfo?> {
    override suspend fun collect(collector: FlowCollector<LiveRoomInfo?>) {
        source.collect(
            RepositoryMappedCollector(collector, repository)
        )
    }
}
