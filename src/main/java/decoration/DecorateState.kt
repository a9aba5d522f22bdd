package decoration

import com.app.hero.model.UserProfile
import com.app.hero.ui.page.live.utils.SongInfoSource
import giftpanel.GiftPanel
import giftpanel.PanelGift
import kotlinx.coroutines.flow.Flow

/**
 * The decorate page's state.
 *
 * @property loading the text shown while a request runs (null = none).
 * @property user the signed-in user, who sends the preview gifts.
 * @property panel the room's gift panel; [info] the gift being previewed.
 * @property payload the page's configuration.
 * @property giftFlow the preview gifts to show (null = nothing to show).
 */
data class DecorateState(
    val loading: String? = null,
    val user: UserProfile? = null,
    val panel: GiftPanel? = null,
    val info: PanelGift? = null,
    val payload: ParsedPayload? = null,
    val giftFlow: Flow<SongInfoSource>? = null,
) {
    /** The preview gifts, for the banner. */
    fun giftMessageFlow(): Flow<SongInfoSource>? = giftFlow

    /** The preview gifts, for the animation. */
    val currentGift: Flow<SongInfoSource>? get() = giftFlow
}
