/*
 * Forwards every item of one gift flow to the collector, suspending until that flow completes or
 * transformLatest cancels it for a newer one.
 */
package app.live.binding

import com.app.hero.ui.page.live.utils.SongInfoSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal object ItemFlowCombiner {
    suspend fun combine(
        collector: FlowCollector<SongInfoSource>,
        item: Flow<SongInfoSource>,
    ) {
        collector.emitAll(item)
    }
}
