package util

/** Byte-order helpers for the binary payloads the room shares. */
object ByteUtils {
    /** The first four bytes as an int: low byte first when [littleEndian], else high byte first. */
    @JvmStatic
    fun toInt(bytes: ByteArray, littleEndian: Boolean): Int {
        require(bytes.size >= 4) { "need 4 bytes, got ${bytes.size}" }
        val b0 = bytes[0].toInt() and 0xFF
        val b1 = bytes[1].toInt() and 0xFF
        val b2 = bytes[2].toInt() and 0xFF
        val b3 = bytes[3].toInt() and 0xFF
        return if (littleEndian) {
            b0 or (b1 shl 8) or (b2 shl 16) or (b3 shl 24)
        } else {
            (b0 shl 24) or (b1 shl 16) or (b2 shl 8) or b3
        }
    }
}
