/*
 * Turns a stream of request parameters into network responses: each RequestParams value emitted
 * upstream becomes one call on repository.apiService(), and that call's ResponseBody is passed to
 * the wrapped collector. Which call is made depends on three things: the encrypt switch, whether
 * the value is a QueryMap, and whether a version was supplied.
 */
package com.app.hero.ui.page.live.utils

import api.QueryMap
import api.RequestParams
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

class ParamRemoteRequestCollector(
    private val collector: FlowCollector<ResponseBody>,
    private val encrypt: Boolean,
    private val repository: RemoteRepository,
    private val path: String,
    private val version: Int?,
    private val flag: Boolean?
) : FlowCollector<RequestParams> {
    override suspend fun emit(value: RequestParams) {
        // Only an unencrypted QueryMap goes out as query parameters. An encrypted QueryMap falls
        // through and is serialized into a body like any other value.
        if (!encrypt && value is QueryMap) {
            collector.emit(repository.apiService().requestWithQuery(path, value))
            return
        }
        var bytes = repository.toRequestBody(value)
        if (encrypt) {
            bytes = repository.encrypt(bytes)
        }
        // Without a version, the path's configured method is used: GET, PUT, otherwise POST.
        if (version == null) {
            collector.emit(
                when (repository.methodOf(path)) {
                    RemoteRepository.Method.Get -> repository.apiService().get(path, bytes)
                    RemoteRepository.Method.Put -> repository.apiService().put(path, bytes)
                    RemoteRepository.Method.Post -> repository.apiService().post(path, bytes)
                }
            )
        } else {
            // flag is nullable, so true == flag passes false for both null and false. For example,
            // version 2 with flag null calls postWithCount(path, bytes, 2, false).
            collector.emit(
                repository.apiService().postWithCount(
                    path,
                    bytes,
                    version,
                    true == flag
                )
            )
        }
    }
}
