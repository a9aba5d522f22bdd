/*
 * Sends all app logging to android.util.Log under one tag. The entry points differ only in level
 * and name, and instance returns the object itself so callers can pass it as a value.
 */
package logging

import android.util.Log

/** The app's logger: one object, reachable directly or as [instance], writing to the platform log. */
object Logger {
    private const val TAG = "Live"

    @JvmStatic
    val instance: Logger get() = this

    @JvmStatic
    fun log(message: String) = d(message)

    @JvmStatic
    fun d(message: String) {
        Log.d(TAG, message)
    }

    @JvmStatic
    fun d(e: Throwable?, message: String) {
        Log.d(TAG, message, e)
    }

    fun debug(e: Throwable?, message: String) = d(e, message)

    @JvmStatic
    fun i(message: String) {
        Log.i(TAG, message)
    }

    fun info(message: String) = i(message)

    /**
     * The lambda is invoked on every call, since no level check comes first.
     */
    fun warn(message: () -> String) {
        Log.w(TAG, message())
    }

    @JvmStatic
    @JvmOverloads
    fun error(e: Throwable?, message: String = "") {
        Log.e(TAG, message, e)
    }
}
