/*
 * A cold flow that passes source items through only while the live page allows gifts. Each collect
 * wraps the downstream collector in a GiftInfoFlowCollector sharing the same Lazy view model.
 */
package app.live.binding

import com.app.hero.ui.page.live.LiveInfoViewModel
import com.app.hero.ui.page.live.utils.SongInfoSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GiftInfoFlow(
    private val source: Flow<SongInfoSource>,
    private val liveInfo: Lazy<LiveInfoViewModel>,
) : Flow<SongInfoSource> {
    override suspend fun collect(collector: FlowCollector<SongInfoSource>) {
        source.collect(GiftInfoFlowCollector(collector, liveInfo))
    }
}
