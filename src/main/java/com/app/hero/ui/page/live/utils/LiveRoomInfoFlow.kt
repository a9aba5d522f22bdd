/*
 * Adapts a Flow of raw response bodies into a Flow of LiveRoomInfo. Collecting it collects the
 * source through a wrapper, which parses each body with the repository and the given options and
 * then passes the result downstream. If the body is CacheAware, a cacheable result is marked as
 * coming from cache. The body is closed after parsing, whether parsing succeeds or throws.
 */
package com.app.hero.ui.page.live.utils

import api.CacheAware
import com.app.hero.model.CacheableModel
import com.app.hero.model.LiveRoomInfo
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import httputil.RequestCleaner
import okhttp3.ResponseBody

class LiveRoomInfoFlow(private val source: Flow<ResponseBody>, private val repository: RemoteRepository,private val options: RemoteRepository.RequestOptions) :
    Flow<LiveRoomInfo> {

    private class LiveRoomInfoCollector(private val collector: FlowCollector<LiveRoomInfo>,private val repository: RemoteRepository,private val options: RemoteRepository.RequestOptions) :
        FlowCollector<ResponseBody> {

        /**
         * The finally block runs before the downstream emit, so the body is closed before the
         * value reaches the collector. If the parse fails, nothing is emitted and the exception
         * reaches the collector.
         */
        override suspend fun emit(value: ResponseBody) {
            collector.emit(
                try {
                    repository.parseResponse(value, options, LiveRoomInfo::class.java).also {
                        if (it is CacheableModel && value is CacheAware) {
                            it.setFromCache(true)
                        }
                    }
                } finally {
                    // The body is released unless the raw body type itself was requested
                    if (LiveRoomInfo::class.java != ResponseBody::class.java) {
                        RequestCleaner.closeQuietly(value)
                    }
                }
            )
        }
    }

    override suspend fun collect(collector: FlowCollector<LiveRoomInfo>) {
        source.collect(LiveRoomInfoCollector(collector,repository,options))
    }
}
