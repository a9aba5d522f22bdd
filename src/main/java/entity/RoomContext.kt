package entity

/**
 * A room user's cached profile data as the SDK hands it: user id, data version, the (compressed)
 * data and when it was stored.
 */
class RoomContext(
    val id: Long,
    val version: Int,
    val bytes: ByteArray,
    val timestamp: Long,
) {
    override fun equals(other: Any?): Boolean =
        other is RoomContext && other.id == id && other.version == version &&
            other.timestamp == timestamp && (other.bytes contentEquals bytes)

    override fun hashCode(): Int = (id.hashCode() * 31 + version) * 31 + timestamp.hashCode()

    override fun toString() = "RoomContext(id=$id, version=$version, size=${bytes.size}, timestamp=$timestamp)"
}
