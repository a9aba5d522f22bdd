package httputil

import java.io.Closeable

/** Releases response bodies (and other closeables) without letting a close failure escape. */
object RequestCleaner {
    @JvmStatic
    fun closeQuietly(closeable: Any?) {
        if (closeable !is Closeable) return
        try {
            closeable.close()
        } catch (e: RuntimeException) {
            throw e
        } catch (_: Exception) {
        }
    }
}
