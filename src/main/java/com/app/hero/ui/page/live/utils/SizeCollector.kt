/*
 * Sends only the size of each emitted list downstream; a value that is not a list throws
 * ClassCastException.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.FlowCollector

class SizeCollector<T>(
    private val collector: FlowCollector<Int>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        collector.emit((value as List<*>).size)
    }
}
