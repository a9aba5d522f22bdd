package giftpanel

import com.app.hero.ui.page.live.utils.SongInfoSource

/** What the live room's gift view model is asked to do. */
sealed interface LiveGiftIntent {
    /** A gift animation started: play its sound ([lyric] = sound url, [offset] = sound version). */
    data class GiftSelectedIntent(val lyric: String?, val offset: Int?) : LiveGiftIntent

    /** A gift message arrived (e.g. the user's own gift): show it like the room's gifts. */
    data class GiftReceivedIntent(val message: SongInfoSource) : LiveGiftIntent

    /** Load the room's gift panel again. */
    data object ReloadPanelIntent : LiveGiftIntent
}
