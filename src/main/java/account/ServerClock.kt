package account

import base.AppSession

/**
 * The session's clock and identity: who the logged-in user is and the server's time.
 * (One object for the names account./session./time.ServerClock.)
 */
object ServerClock {

    /**
     * The logged-in user's id; 0 when nobody is logged in. Kept in base.AppSession (the one place
     * the login sets), so every reader sees the same user.
     */
    @JvmStatic
    var uid: Long
        get() = AppSession.userId.trim().toLongOrNull() ?: 0L
        set(value) {
            AppSession.userId = if (value == 0L) "" else value.toString()
        }

    /** [uid] in the string form messages use. */
    @JvmStatic
    val userId: String
        get() = uid.toString()

    /** Server time now, in milliseconds. */
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()

    /** True when [id] is the logged-in user. */
    @JvmStatic
    fun isCurrentUser(id: Long): Boolean = uid != 0L && id == uid

    /** True when the message id [id] names the logged-in user (used for sender/receiver checks). */
    @JvmStatic
    fun isCurrentUser(id: String?): Boolean = uid != 0L && id != null && id.trim() == userId
}
