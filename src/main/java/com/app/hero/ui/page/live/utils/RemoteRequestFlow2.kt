package com.app.hero.ui.page.live.utils

import cache.CacheAware
import com.app.hero.model.CacheableModel
import com.app.hero.model.LiveRoomInfo
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import mm.f0_2
import nm.d_2

/**
 * Each upstream value is parsed into exactly one LiveRoomInfo; a parse exception propagates to the
 * collector and ends collection.
 */
class RemoteRequestFlow2(private val source: Flow<f0_2>, private val repository: RemoteRepository,private val options: RemoteRepository.RequestOptions) :
    Flow<LiveRoomInfo> {

    private class RemoteRequestCollector(private val collector: FlowCollector<LiveRoomInfo>,private val repository: RemoteRepository,private val options: RemoteRepository.RequestOptions) :
        FlowCollector<f0_2> {

        override suspend fun emit(value: f0_2) {
            collector.emit(
                try {
                    // The cache flag is set only when the model supports it and the raw value is
                    // CacheAware.
                    repository.parseResponse(value, options, LiveRoomInfo::class.java).also {
                        if (it is CacheableModel && value is CacheAware) {
                            it.setFromCache(true)
                        }
                    }
                } finally {
                    // The body is released unless the raw body type itself was requested
                    if (LiveRoomInfo::class.java != f0_2::class.java) {
                        d_2.m(value)
                    }
                }
            )
        }
    }

    override suspend fun collect(collector: FlowCollector<LiveRoomInfo>) {
        // A fresh collector per collect call, so each collection is independent.
        source.collect(RemoteRequestCollector(collector,repository,options))
    }
}
