/*
 * Follows a request flow. Every upstream element must be a ResponseBody, which the collector
 * parses, marks and passes on. Parsing, the cache mark and closing the body all happen inside emit
 * before the model goes downstream, so a parse failure ends collection with that exception and
 * nothing is emitted for that element.
 */
package com.app.hero.ui.page.live.utils

import api.CacheAware
import com.app.hero.model.CacheableModel
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import httputil.RequestCleaner
import okhttp3.ResponseBody

/**
 * Parses each upstream ResponseBody into a model of [type] using the given options and emits that model.
 */
class ConvertResponseFlow<R>(
    private val upstream: Flow<Any?>,
    private val repository: RemoteRepository,
    private val options: RemoteRepository.RequestOptions,
    private val type: Class<R>,
) : Flow<R> {

    override suspend fun collect(collector: FlowCollector<R>) {
        upstream.collect(
            ResponseFlowCollector(
                downstream = collector, repository = repository, options = options, type = type
            )
        )
    }

    private class ResponseFlowCollector<T>(
        private val downstream: FlowCollector<T>,
        private val repository: RemoteRepository,
        private val options: RemoteRepository.RequestOptions,
        private val type: Class<*>,
    ) : FlowCollector<Any?> {

        @Suppress("UNCHECKED_CAST")
        override suspend fun emit(value: Any?) {
            // A non-ResponseBody element throws ClassCastException here, before any parsing
            // happens.
            val body = value as ResponseBody
            val model = try {
                val parsed = repository.parseResponse(
                    body, options, type
                )
                // A model is flagged as coming from cache only when it is a CacheableModel and the
                // body it was parsed from is CacheAware.
                if (parsed is CacheableModel && body is CacheAware) {
                    parsed.setFromCache(true)
                }
                parsed
            } finally {
                // 除非 raw = ResponseBody::class.java，否则无论如何都需要关释资源
                if (type != ResponseBody::class.java) {
                    RequestCleaner.closeQuietly(body)
                }
            }
            downstream.emit(model as T)
        }
    }
}
