package runtime

/** Process-wide run mode of the app: [MODE_LIVE] while a live room runs with its heartbeat. */
object AppFlags {
    const val MODE_LIVE = 1

    @JvmStatic
    fun mode(): Int = MODE_LIVE
}
