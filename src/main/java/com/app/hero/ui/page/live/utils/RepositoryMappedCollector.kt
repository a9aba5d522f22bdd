/*
 * Passes each nullable ResponseBody from upstream through repository.convert and emits the
 * resulting LiveRoomInfo? downstream, one output per input. It does no closing or error handling
 * of its own.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveRoomInfo
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

class RepositoryMappedCollector(
    private val collector: FlowCollector<LiveRoomInfo?>,
    private val repository: RemoteRepository
) : FlowCollector<ResponseBody?> {
    override suspend fun emit(value: ResponseBody?) {
        collector.emit(
            repository.convert(value)
        )
    }
}
