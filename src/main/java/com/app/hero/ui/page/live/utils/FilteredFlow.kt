package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each collect call collects the source again and passes on only its RefreshEvent values.
 */
class FilteredFlow(
    private val source: Flow<LiveState>
) : Flow<LiveState.RefreshEvent> {

    override suspend fun collect(
        collector: FlowCollector<LiveState.RefreshEvent>
    ) {
        source.collect(FilteredCollector(collector))
    }
}
