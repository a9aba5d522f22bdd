package com.app.hero.ui.page.live.utils

/** Whether gift banners and combo-gift effects are shown (1 = shown, 0 = hidden). */
data class GiftVisibleState(
    val giftVisible: Int = 1,
    val comboGiftVisible: Int = 1,
)

/**
 * The room session's state: which room, whether it is entered and its song loaded, the AI Q&A
 * service types it offers ("3,5"), HD and gift visibility.
 */
data class RoomState(
    val roomId: Int = 0,
    val entered: Boolean = false,
    val songLoaded: Boolean = false,
    val aiqaTypes: String? = null,
    val hd: Boolean = false,
    val giftVisibleState: GiftVisibleState = GiftVisibleState(),
) {
    fun isLoaded(): Boolean = entered && songLoaded

    /** Nothing turns recording on for a room. */
    fun isRecordEnabled(): Boolean = false
}
