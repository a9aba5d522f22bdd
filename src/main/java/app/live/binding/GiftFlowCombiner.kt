/*
 * Replays every item of a GiftState's giftFlow into the collector, until that flow ends or
 * transformLatest cancels it for a newer state.
 */
package app.live.binding

import com.app.hero.ui.page.live.utils.SongInfoSource
import giftpanel.GiftState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal object GiftFlowCombiner {
    suspend fun combine(
        collector: FlowCollector<SongInfoSource>,
        state: GiftState,
    ) {
        collector.emitAll(state.giftFlow)
    }
}
