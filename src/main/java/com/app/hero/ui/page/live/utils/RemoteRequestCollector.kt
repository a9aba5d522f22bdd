/*
 * Forwards each upstream RequestParams value as one remote call and emits the resulting
 * ResponseBody downstream. A plain QueryMap is sent as a query. Any other value is serialized with
 * repository.toRequestBody and optionally encrypted. It is then sent with the path's configured
 * method, or through postWithCount when a version is set.
 */
package com.app.hero.ui.page.live.utils

import api.QueryMap
import api.RequestParams
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

class RemoteRequestCollector(
    private val collector: FlowCollector<ResponseBody>,
    private val encrypt: Boolean,
    private val repository: RemoteRepository,
    private val path: String,
    private val version: Int?,
    private val flag: Boolean?
) : FlowCollector<RequestParams> {
    override suspend fun emit(value: RequestParams) {
        if (!encrypt && value is QueryMap) {
            collector.emit(repository.apiService().requestWithQuery(path, value))
            return
        }
        // Serialization must come first because encrypt operates on the serialized body, not on
        // the original params.
        var bytes = repository.toRequestBody(value)
        if (encrypt) {
            bytes = repository.encrypt(bytes)
        }
        // With no version, the path's configured method picks the verb: GET, PUT, otherwise POST.
        if (version == null) {
            collector.emit(
                when (repository.methodOf(path)) {
                    RemoteRepository.Method.Get -> repository.apiService().get(path, bytes)
                    RemoteRepository.Method.Put -> repository.apiService().put(path, bytes)
                    RemoteRepository.Method.Post -> repository.apiService().post(path, bytes)
                }
            )
        } else {
            // A non-null version overrides the configured method entirely. For example, version 3
            // with flag true calls postWithCount(path, bytes, 3, true).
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
