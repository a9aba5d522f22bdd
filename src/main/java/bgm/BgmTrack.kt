package bgm

/** One background-music track of the room's compere queue (BgmController's item). */
data class BgmTrack(
    val id: String,
    val name: String = "",
    val url: String = "",
    val duration: Int = 0,
)
