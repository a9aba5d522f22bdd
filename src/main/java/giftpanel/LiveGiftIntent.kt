package giftpanel

/** What the live room's gift view model is asked to do. */
sealed interface LiveGiftIntent {
    /** A gift animation started: play its sound ([lyric] = sound url, [offset] = sound version). */
    data class GiftSelectedIntent(val lyric: String?, val offset: Int?) : LiveGiftIntent
}
