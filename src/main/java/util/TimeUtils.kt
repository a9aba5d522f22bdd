package util

import account.ServerClock

/** Time helpers. */
object TimeUtils {
    /** Now, on the server's clock, in milliseconds. */
    @JvmStatic
    fun currentTime(): Long = ServerClock.now()
}
