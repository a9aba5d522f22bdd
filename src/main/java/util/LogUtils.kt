package util

import android.util.Log

/** Tagged logging with lazily built messages, and the plain forms the Java code calls. */
object LogUtils {
    private const val DEFAULT_TAG = "Live"

    inline fun d(tag: String, message: () -> String) {
        Log.d(tag, message())
    }

    inline fun i(tag: String, message: () -> String) {
        Log.i(tag, message())
    }

    inline fun e(tag: String, e: Throwable?, message: () -> String) {
        Log.e(tag, message(), e)
    }

    @JvmStatic
    fun log(message: String) {
        Log.d(DEFAULT_TAG, message)
    }

    @JvmStatic
    fun logWithTag(tag: String, message: String) {
        Log.d(tag, message)
    }
}
