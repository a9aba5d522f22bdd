package com.app.hero.ui.page.live.utils

import api.QueryMap
import api.RequestParams
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector
import http.ResponseBody

class ParamRemoteRequestCollector(
    private val collector: FlowCollector<ResponseBody>,
    private val encrypt: Boolean,
    private val repository: RemoteRepository,
    private val path: String,
    private val version: Int?,
    private val flag: Boolean?
) : FlowCollector<RequestParams> {
    override suspend fun emit(value: RequestParams) {
        // An unencrypted QueryMap is sent as a GET. Encrypted params always go through
        // serialization.
        if (!encrypt && value is QueryMap) {
            collector.emit(repository.apiService().getWithQuery(path, value))
            return
        }
        // Serialize first, then encrypt the resulting bytes.
        var bytes = repository.serialize(value)
        if (encrypt) {
            bytes = repository.encrypt(bytes)
        }
        // Without a version, POST is used if the path is mapped to POST, else PUT.
        if (version == null) {
            if (repository.methodFor(path) == RemoteRepository.Method.post()) {
                collector.emit(
                    repository.apiService().postBytes(
                        path,
                        bytes
                    )
                )
            } else {
                collector.emit(
                    repository.apiService().putBytes(
                        path,
                        bytes
                    )
                )
            }
        } else {
            // flag defaults to false when null.
            collector.emit(
                repository.apiService().postBytesVersioned(
                    path,
                    bytes,
                    version,
                    true == flag
                )
            )
        }
    }
}
