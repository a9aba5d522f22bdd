package runtime

import android.os.SystemClock
import java.util.concurrent.ConcurrentHashMap

/**
 * A keep-alive of kind [kind]: each tick records the time and bumps the count; stop() ends it.
 * The running heartbeats are listed in [active] by kind.
 */
class Heartbeat(val kind: Int) {

    @Volatile
    var ticks: Int = 0
        private set

    @Volatile
    var lastTickAt: Long = 0L
        private set

    @Volatile
    var isStopped: Boolean = false
        private set

    init {
        active[kind] = this
    }

    fun tick() {
        if (isStopped) return
        ticks++
        lastTickAt = SystemClock.uptimeMillis()
    }

    fun stop() {
        isStopped = true
        active.remove(kind, this)
    }

    companion object {
        @JvmStatic
        val active: MutableMap<Int, Heartbeat> = ConcurrentHashMap()
    }
}
