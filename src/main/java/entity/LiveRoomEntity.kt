package entity

/** The room settings kept locally (table live_room), one row per room. */
data class LiveRoomEntity(
    val roomId: Int,
    val roomName: String = "",
    val notice: String = "",
    val privateFlag: Int = 0,
    val password: String = "",
    val allowMic: Int = 1,
    val coverUrl: String = "",
    val backgroundUrl: String = "",
    val themeUrl: String? = null,
    val themePreviewUrl: String? = null,
    val roomMode: Int = 0,
    val seatMode: Int = 0,
    val showGiftEffect: Int = 1,
)
