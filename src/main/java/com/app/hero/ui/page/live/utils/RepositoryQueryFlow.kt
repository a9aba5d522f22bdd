/*
 * Lazily parses a stream of response bodies into LiveRoomInfo? values. Collecting it collects
 * source and sends each body through RepositoryQueryCollector with the stored repository and
 * options, producing one model per body.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveRoomInfo
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

class RepositoryQueryFlow(
    private val source: Flow<ResponseBody?>,
    private val repository: RemoteRepository,
    private val options: RemoteRepository.RequestOptions
) : Flow<LiveRoomInfo?> {
    override suspend fun collect(collector: FlowCollector<LiveRoomInfo?>) {
        source.collect(
            RepositoryQueryCollector(collector, repository, options)
        )
    }
}
