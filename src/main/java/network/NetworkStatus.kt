package network

import java.io.IOException

/** Tells network failures from other errors, by the error's message. */
class NetworkStatus private constructor() {

    /**
     * True when [message] describes a network failure (timeout, unreachable/unknown host,
     * refused/reset connection, no network). A missing message counts as [whenUnknown].
     */
    fun isNetworkError(message: String?, whenUnknown: Boolean): Boolean {
        if (message.isNullOrBlank()) return whenUnknown
        val text = message.lowercase()
        return NETWORK_WORDS.any { it in text }
    }

    /** True when [error] (or its cause) is an I/O failure or its message names one. */
    fun isNetworkError(error: Throwable): Boolean {
        var e: Throwable? = error
        while (e != null) {
            if (e is IOException) return true
            if (isNetworkError(e.message, false)) return true
            e = e.cause
        }
        return false
    }

    companion object {
        private val NETWORK_WORDS = listOf(
            "timeout", "timed out", "unable to resolve host", "unknownhost", "failed to connect",
            "connection refused", "connection reset", "network is unreachable", "no network",
            "broken pipe", "connect exception", "socket", "network error",
        )

        private val shared by lazy { NetworkStatus() }

        @JvmStatic
        fun getInstance(): NetworkStatus = shared
    }
}
