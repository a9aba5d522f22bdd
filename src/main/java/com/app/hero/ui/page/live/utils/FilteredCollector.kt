package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.FlowCollector

class FilteredCollector(
    private val collector: FlowCollector<LiveState.RefreshEvent>
) : FlowCollector<LiveState> {
    /**
     * All other LiveState values are dropped without being passed on.
     */
    override suspend fun emit(value: LiveState) {
        if (value is LiveState.RefreshEvent) {
            collector.emit(value)
        }
    }
}
