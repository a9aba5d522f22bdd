/*
 * Creates a page-event state flow that holds LoadStartEvent until another event is set.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.MutableStateFlow

internal object StateFlowFactory : () -> MutableStateFlow<PageEvent> {
    override fun invoke(): MutableStateFlow<PageEvent> {
        return MutableStateFlow(PageEvent.LoadStartEvent)
    }
}
