/*
 * Parses each upstream ResponseBody? into a LiveRoomInfo? using repository.parseResponse with the
 * given options, and emits the model downstream.
 */
package com.app.hero.ui.page.live.utils

import api.CacheAware
import com.app.hero.model.CacheableModel
import com.app.hero.model.LiveRoomInfo
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody
import httputil.RequestCleaner

class RepositoryQueryCollector(
    private val collector: FlowCollector<LiveRoomInfo?>,
    private val repository: RemoteRepository,
    private val options: RemoteRepository.RequestOptions
) : FlowCollector<ResponseBody?> {
    override suspend fun emit(value: ResponseBody?) {
        val model = try {
            repository.parseResponse(value, options, LiveRoomInfo::class.java).also {
                // A model is marked as coming from cache only when it is a CacheableModel and the
                // incoming body implements CacheAware.
                if (it is CacheableModel && value is CacheAware) {
                    it.setFromCache(true)
                }
            }
        } finally {
            // The body is closed after parsing unless the body itself is the result
            if (ResponseBody::class.java != LiveRoomInfo::class.java) {
                RequestCleaner.closeQuietly(value)
            }
        }
        // The two compared classes differ, so the body is closed on every call, even when parsing
        // throws. In that case the exception propagates and nothing is emitted.
        collector.emit(model)
    }
}
