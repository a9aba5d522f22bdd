package car

/** What the entrance animation shows about the user: name, avatar, car name and picture. */
data class CarDisplayInfo(
    val userId: Long,
    val userName: String,
    val userAvatar: String,
    val carId: String?,
    val carName: String?,
    val carUrl: String?,
)
