package entity

import com.mir.okelive.QueueUser

/**
 * A user in the room as stored by LiveDao's room-user table: the id, the version of the user's profile
 * data the SDK reported, and the car flag (1 = has a car, 0 = none, negative = unknown).
 */
data class RoomUserEntry(
    val userId: Long,
    val version: Int,
    val vehicle: Int = -1,
) {
    constructor(user: QueueUser) : this(user.userId, user.version, user.vehicleFlag())
}
