/*
 * Maps each upstream element through repository.convert to a ResponseBody and emits it, with one
 * conversion per element in upstream order. collect installs a new private converting collector on
 * each collection, so upstream is collected again every time.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

class ConvertFlow(
    private val upstream: Flow<Any?>,
    private val repository: RemoteRepository,
) : Flow<ResponseBody> {

    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        upstream.collect(
            ConvertFlowCollector(
                downstream = collector, repository = repository
            )
        )
    }

    private class ConvertFlowCollector<T>(
        private val downstream: FlowCollector<T>,
        private val repository: RemoteRepository,
    ) : FlowCollector<Any?> {

        @Suppress("UNCHECKED_CAST")
        override suspend fun emit(value: Any?) {
            downstream.emit(repository.convert<ResponseBody>(value) as T)
        }
    }
}
