/*
 * Wraps a RequestParams flow so that collecting it issues one remote request per upstream value
 * through RemoteRequestCollector and emits the response bodies in order. The constructor values
 * are handed to the collector unchanged on every collect call.
 */
package com.app.hero.ui.page.live.utils

import api.RequestParams
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

class RemoteRequestFlow(
    private val source: Flow<RequestParams>,
    private val encrypt: Boolean,
    private val repository: RemoteRepository,
    private val path: String,
    private val version: Int?,
    private val flag: Boolean?
) : Flow<ResponseBody> {
    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        source.collect(
            RemoteRequestCollector(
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
