package giftpanel

/** What the live room's gift view model is asked to do. */
sealed interface LiveGiftIntent {
    /** A gift animation started: play its sound ([soundUrl], [soundVersion]). */
    data class GiftSelectedIntent(val soundUrl: String?, val soundVersion: Int?) : LiveGiftIntent
}
