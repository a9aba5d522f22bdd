// Stand-in for the network acceleration service (an outside SDK that can't be had). It "accelerates"
// by checking that the app's server on this machine answers: it connects to the host and port of the
// base URL setting (api.ApiConfig.baseUrl, or [AccelSession.serviceUrl] when set) and hands back that
// URL, or an error when the server can't be reached.
package accel

import api.ApiConfig
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI
import java.util.concurrent.atomic.AtomicBoolean

class AccelSession {
    private val finished = AtomicBoolean(false)
    @Volatile private var listener: UrlListener? = null
    @Volatile private var worker: Thread? = null

    /** Starts the session; [listener] gets exactly one of onUrl / onError / onCancel. */
    fun start(listener: UrlListener) {
        this.listener = listener
        worker = Thread({ run() }, "accel-session").apply { isDaemon = true; start() }
    }

    private fun run() {
        val url = serviceUrl ?: ApiConfig.baseUrl
        val error = try {
            val uri = URI(url)
            val host = uri.host ?: throw IllegalArgumentException("no host in $url")
            val port = if (uri.port > 0) uri.port else if (uri.scheme == "https") 443 else 80
            Socket().use { it.connect(InetSocketAddress(host, port), CONNECT_TIMEOUT_MS) }
            null
        } catch (e: Exception) {
            "acceleration failed: ${e.message ?: e.javaClass.simpleName}"
        }
        if (!finished.compareAndSet(false, true)) return
        val l = listener ?: return
        if (error == null) {
            lastAccelTime = System.currentTimeMillis()
            l.onUrl(url)
        } else {
            l.onError(error)
        }
    }

    /** Ends the session after a result; no further callbacks. */
    fun stop() {
        finished.set(true)
        worker = null
    }

    /** Cancels a running session: the listener gets onCancel unless a result was already given. */
    fun cancel() {
        if (finished.compareAndSet(false, true)) {
            worker?.interrupt()
            listener?.onCancel()
        }
    }

    companion object {
        private const val CONNECT_TIMEOUT_MS = 3000

        /** When the last acceleration succeeded (ms since epoch), 0 if never. */
        @JvmStatic @Volatile
        var lastAccelTime: Long = 0L

        /** How long a successful acceleration stays valid (ms). */
        @JvmStatic @Volatile
        var accelValidDuration: Long = 5 * 60 * 1000L

        /** The address to accelerate; null = the app's base URL setting. */
        @JvmStatic @Volatile
        var serviceUrl: String? = null
    }
}
