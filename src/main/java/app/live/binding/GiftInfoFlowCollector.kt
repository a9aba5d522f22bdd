/*
 * Forwards an item only if the current page settings enable gifts, checked again for each item.
 * Disabled items are dropped, not held back. The Lazy view model is first resolved on the first
 * item.
 */
package app.live.binding

import com.app.hero.ui.page.live.LiveInfoViewModel
import com.app.hero.ui.page.live.utils.SongInfoSource
import kotlinx.coroutines.flow.FlowCollector

internal class GiftInfoFlowCollector(
    private val collector: FlowCollector<SongInfoSource>,
    private val liveInfo: Lazy<LiveInfoViewModel>,
) : FlowCollector<SongInfoSource> {
    override suspend fun emit(value: SongInfoSource) {
        if (liveInfo.value.pageInfoFlow.value.settings.isGiftEnabled()) {
            collector.emit(value)
        }
    }
}
