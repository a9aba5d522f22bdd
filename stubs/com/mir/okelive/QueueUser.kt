// Stand-in for the native karaoke live SDK (com.mir.okelive): a user in the room as the SDK
// reports it (id, opaque profile data and its version, car flag).
package com.mir.okelive

class QueueUser(
    var userId: Long = 0,
    var userData: ByteArray? = null,
    var version: Int = 0,
    var haveCar: Boolean = false,
) {
    /** The car flag the server set: 1 = has a car, 0 = none, negative = unknown. */
    fun vehicleFlag(): Int = -1

    override fun toString() = "QueueUser(userId=$userId, version=$version)"
}
