/*
 * Turns a flow of DecorateState into a flow of their non-null currentGift flows by collecting the
 * source through an ItemFlowCollector on each collect.
 */
package app.live.binding

import com.app.hero.ui.page.live.utils.SongInfoSource
import decoration.DecorateState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ItemFlowWrapper(
    private val source: Flow<DecorateState>,
) : Flow<Flow<SongInfoSource>> {
    override suspend fun collect(collector: FlowCollector<Flow<SongInfoSource>>) {
        source.collect(ItemFlowCollector(collector))
    }
}
