package account

/** The logged-in user as the game page is told about it. */
object UserSession {
    /** The logged-in user's id (0 when nobody is logged in). */
    @JvmStatic
    fun userId(): Long = ServerClock.uid
}
