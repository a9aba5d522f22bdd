/*
 * Emits each DecorateState's currentGift flow downstream; a state whose currentGift is null emits
 * nothing.
 */
package app.live.binding

import com.app.hero.ui.page.live.utils.SongInfoSource
import decoration.DecorateState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ItemFlowCollector(
    private val collector: FlowCollector<Flow<SongInfoSource>>,
) : FlowCollector<DecorateState> {
    override suspend fun emit(value: DecorateState) {
        value.currentGift?.let { collector.emit(it) }
    }
}
