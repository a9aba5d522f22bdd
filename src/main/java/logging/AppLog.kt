package logging

/** The live-room log tag, and the short forms the view models log with. */
object AppLog {
    const val TAG = "LiveRoom"

    fun info(message: String) = Logger.i(message)

    fun error(e: Throwable?, message: String) = Logger.error(e, message)
}
