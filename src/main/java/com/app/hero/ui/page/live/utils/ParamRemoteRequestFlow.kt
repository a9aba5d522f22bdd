/*
 * Builds a cold Flow of ResponseBody on top of a RequestParams source. Nothing is requested until
 * collect runs; then each upstream value triggers one request through ParamRemoteRequestCollector,
 * using the stored settings.
 */
package com.app.hero.ui.page.live.utils

import api.RequestParams
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

class ParamRemoteRequestFlow(
    private val source: Flow<RequestParams>,
    private val encrypt: Boolean,
    private val repository: RemoteRepository,
    private val path: String,
    private val version: Int?,
    private val flag: Boolean?
) : Flow<ResponseBody> {
    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        // Requests run one after another in the collecting coroutine, because each emit suspends
        // until its call returns.
        source.collect(
            ParamRemoteRequestCollector(
                collector,
                encrypt,
                repository,
                path,
                version,
                flag
            )
        )
    }
}
