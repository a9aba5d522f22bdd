/*
 * Gives a GiftState's giftFlow as the key that distinctUntilChangedBy compares states by.
 */
package app.live.binding

import com.app.hero.ui.page.live.utils.SongInfoSource
import giftpanel.GiftState
import kotlinx.coroutines.flow.Flow

internal object GiftFlowSelector {
    fun select(state: GiftState): Flow<SongInfoSource> = state.giftFlow
}
