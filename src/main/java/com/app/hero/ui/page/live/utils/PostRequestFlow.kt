/*
 * Sends one API call per upstream element and emits each ResponseBody the call returns. Every
 * element must be a RequestParams, or emit throws a ClassCastException. collect hands upstream a
 * new private collector carrying the path, encryption switch, count and flag. That collector picks
 * the transport for each element and forwards the result, suspending until downstream has taken it
 * before the next element arrives.
 */
package com.app.hero.ui.page.live.utils

import api.QueryMap
import api.RequestParams
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

class PostRequestFlow(
    private val upstream: Flow<Any?>,
    private val encrypt: Boolean,
    private val repository: RemoteRepository,
    private val path: String,
    private val count: Int?,
    private val flag: Boolean?,
) : Flow<ResponseBody> {

    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        upstream.collect(
            RequestFlowCollector(
                downstream = collector,
                encrypt = encrypt,
                repository = repository,
                path = path,
                count = count,
                flag = flag
            )
        )
    }

    private class RequestFlowCollector<T>(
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
                // Query transport is used only when encrypt is false and the element is a
                // QueryMap, and it skips body conversion entirely.
                if (transmitViaParameter) {
                    return@let repository.apiService().requestWithQuery(
                        path, body
                    )
                }
                var request = repository.toRequestBody(body)
                // The encrypted form replaces the plain body, so whichever call follows sends the
                // encrypted body.
                if (encrypt) {
                    request = repository.encrypt(request)
                }
                when {
                    // A null count lets repository.methodOf(path) choose get, put or post. A count
                    // such as 5 always goes to postWithCount, and a flag of null or false is sent
                    // as false.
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
