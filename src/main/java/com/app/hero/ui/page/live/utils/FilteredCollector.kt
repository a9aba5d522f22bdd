package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.FlowCollector

class FilteredCollector(
    private val collector: FlowCollector<PageEvent.RefreshEvent>
) : FlowCollector<PageEvent> {
    /**
     * All other PageEvent values are dropped without being passed on.
     */
    override suspend fun emit(value: PageEvent) {
        if (value is PageEvent.RefreshEvent) {
            collector.emit(value)
        }
    }
}
