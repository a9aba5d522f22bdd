package com.app.hero.ui.page.live.utils

import a4.CacheAware
import com.app.hero.model.CacheableModel
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import mm.ResponseBody
import nm.RequestCleaner

/**
 * Parses each upstream ResponseBody into a model using the given options and emits that model.
 */
class ResponseFlow2(
    private val upstream: Flow<Any?>,
    private val repository: RemoteRepository,
    private val options: RemoteRepository.RequestOptions,
) : Flow<ResponseBody> {

    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        upstream.collect(
            ResponseFlowCollector(
                downstream = collector, repository = repository, options = options
            )
        )
    }

    private class ResponseFlowCollector<T>(
        private val downstream: FlowCollector<T>,
        private val repository: RemoteRepository,
        private val options: RemoteRepository.RequestOptions,
    ) : FlowCollector<Any?> {

        @Suppress("UNCHECKED_CAST")
        override suspend fun emit(value: Any?) {
            val body = value as ResponseBody
            // If parsing throws, the finally block still runs and the exception propagates with
            // nothing emitted.
            val model = try {
                val parsed = repository.parseResponse(
                    body, options, ResponseBody::class.java
                )
                // Only bodies that are CacheAware mark the model as cached. Other bodies leave the
                // model untouched.
                if (parsed is CacheableModel && body is CacheAware) {
                    parsed.setCached(true)
                }
                parsed
            } finally {
                // 除非 raw = ResponseBody::class.java，否则无论如何都需要关释资源
                if (ResponseBody::class.java != ResponseBody::class.java) {
                    RequestCleaner.closeQuietly(body)
                }
            }
            // Emitting outside the try keeps downstream exceptions out of the cleanup path.
            downstream.emit(model as T)
        }
    }
}
