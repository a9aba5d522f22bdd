/*
 * Returns a state's currentGift, which may be null, as the key for distinctUntilChangedBy.
 */
package app.live.binding

import com.app.hero.ui.page.live.utils.SongInfoSource
import decoration.DecorateState
import kotlinx.coroutines.flow.Flow

internal object ItemFlowSelector {
    fun select(state: DecorateState): Flow<SongInfoSource>? = state.currentGift
}
