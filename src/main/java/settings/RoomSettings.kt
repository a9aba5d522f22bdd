package settings

/** The room settings the owner edits; saved into the room info and the local database. */
data class RoomSettings(
    val name: String? = null,
    val notice: String? = null,
    val isPrivate: Boolean = false,
    val password: String? = null,
    val allowMic: Boolean = true,
    val coverUrl: String? = null,
    val backgroundUrl: String? = null,
    val themeUrl: String? = null,
    val themePreviewUrl: String? = null,
    val mode: Int = 0,
    val seatMode: Int = 0,
    val showGiftEffect: Boolean = true,
) {
    /** Gifts (their animations and banners) are shown in the room. */
    fun isGiftEnabled(): Boolean = showGiftEffect
}
