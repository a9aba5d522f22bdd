package runtime

import java.util.concurrent.ConcurrentHashMap

/**
 * A keep-alive of kind [kind]: each tick bumps the count; stop() ends it.
 * The running heartbeats are listed in [active] by kind.
 */
class Heartbeat(val kind: Int) {

    @Volatile
    var ticks: Int = 0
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
