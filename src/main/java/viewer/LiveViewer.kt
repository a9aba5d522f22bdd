package viewer

/** A viewer (audience member) of the room as the audience list pages them. */
data class LiveViewer(
    val uid: Long,
    val userName: String = "",
    val userAvatar: String = "",
    val userLevel: Int = 1,
)
