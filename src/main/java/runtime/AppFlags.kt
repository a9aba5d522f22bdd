package runtime

/** Process-wide run mode of the app: [MODE_LIVE] while a live room runs with its heartbeat. */
object AppFlags {
    const val MODE_NORMAL = 0
    const val MODE_LIVE = 1

    @Volatile
    private var currentMode: Int = MODE_LIVE

    @JvmStatic
    fun mode(): Int = currentMode

    @JvmStatic
    fun setMode(mode: Int) {
        currentMode = mode
    }
}
