package cache

import java.util.concurrent.ConcurrentHashMap

/** Values kept only while the user is in a live room; cleared when the room is left. */
object LiveCache {
    private val entries = ConcurrentHashMap<String, Any>()

    @JvmStatic
    fun put(key: String, value: Any) {
        entries[key] = value
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String): T? = entries[key] as T?

    @JvmStatic
    fun size(): Int = entries.size

    @JvmStatic
    fun clear() {
        entries.clear()
    }
}
