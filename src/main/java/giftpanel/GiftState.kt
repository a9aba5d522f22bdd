package giftpanel

import com.app.hero.ui.page.live.utils.SongInfoSource
import kotlinx.coroutines.flow.Flow

/**
 * The live room's gift state: [giftFlow], the incoming gift messages, and [gifts], the room's gift
 * panel by gift id.
 */
data class GiftState(
    val giftFlow: Flow<SongInfoSource>,
    val gifts: Map<Int, PanelGift> = emptyMap(),
) {
    /** The incoming gift messages (the same flow as [giftFlow]). */
    fun giftMessages(): Flow<SongInfoSource> = giftFlow
}
