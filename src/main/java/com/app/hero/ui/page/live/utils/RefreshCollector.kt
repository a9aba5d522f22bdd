/*
 * Calls optimize on the given NetworkOptimizer for each refresh event, ignoring the event's
 * contents.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.FlowCollector

/**
 * 刷新事件收集器
 */
class RefreshCollector(
    private val optimizer: NetworkOptimizer
) : FlowCollector<PageEvent.RefreshEvent> {

    override suspend fun emit(value: PageEvent.RefreshEvent) {
        optimizer.optimize()
    }
}
