/*
 * Narrows a PageEvent flow to refresh events by wrapping each collector in FilteredCollector,
 * which drops every other event.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FilteredFlow(
    private val source: Flow<PageEvent>
) : Flow<PageEvent.RefreshEvent> {

    override suspend fun collect(
        collector: FlowCollector<PageEvent.RefreshEvent>
    ) {
        source.collect(FilteredCollector(collector))
    }
}
