/*
 * Sends one API call through the repository for each upstream element and emits the ResponseBody
 * that call returns. collect wraps the given collector in a new private collector holding the
 * fixed path, encryption switch, count and flag, then collects upstream into it. Every collection
 * therefore re-runs upstream, and each element's call finishes and is emitted downstream before
 * the next element is taken.
 */
package com.app.hero.ui.page.live.utils

import api.QueryMap
import api.RequestParams
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

/**
 * Same behavior as PostRequestFlow: one request per upstream element, which must be RequestParams, or
 * the cast fails.
 */
class AltRequestFlow(
    private val upstream: Flow<Any?>,
    private val encrypt: Boolean,
    private val repository: RemoteRepository,
    private val path: String,
    private val count: Int?,
    private val flag: Boolean?,
) : Flow<ResponseBody> {

    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        upstream.collect(
            AltRequestFlowCollector(
                downstream = collector,
                encrypt = encrypt,
                repository = repository,
                path = path,
                count = count,
                flag = flag
            )
        )
    }

    private class AltRequestFlowCollector<T>(
        private val downstream: FlowCollector<T>,
        private val encrypt: Boolean,
        private val repository: RemoteRepository,
        private val path: String,
        private val count: Int?,
        private val flag: Boolean?,
    ) : FlowCollector<Any?> {

        @Suppress("UNCHECKED_CAST")
        override suspend fun emit(value: Any?) {
            val result: ResponseBody = (value as RequestParams).let { body ->
                // Unencrypted query maps are sent as request parameters
                val transmitViaParameter = !encrypt && body is QueryMap
                // An unencrypted QueryMap returns here, so count, flag and the path's method play
                // no part for it; an encrypted QueryMap takes the body path below like any other
                // RequestParams.
                if (transmitViaParameter) {
                    return@let repository.apiService().requestWithQuery(
                        path, body
                    )
                }
                var request = repository.toRequestBody(body)
                // Encryption works on the already serialised body, so it has to come after
                // toRequestBody.
                if (encrypt) {
                    request = repository.encrypt(request)
                }
                when {
                    // Any non-null count overrides the path's method: with count 3 and flag null
                    // the call is postWithCount(path, request, 3, false), since only flag == true
                    // passes true.
                    count == null -> when (repository.methodOf(path)) {
                        // The path's configured method decides: GET, PUT, otherwise POST.
                        RemoteRepository.Method.Get -> repository.apiService().get(path, request)
                        RemoteRepository.Method.Put -> repository.apiService().put(path, request)
                        RemoteRepository.Method.Post -> repository.apiService().post(path, request)
                    }
                    else -> repository.apiService().postWithCount(
                        path, request,
                        count, flag == true
                    )
                }
            }
            downstream.emit(result as T)
        }
    }
}
