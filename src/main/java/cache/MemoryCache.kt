package cache

import android.util.LruCache

/** Small objects kept in memory by key (up to 256 entries). */
object MemoryCache {
    private val cache = LruCache<String, Any>(256)

    @JvmStatic
    fun get(key: String): Any? = cache.get(key)

    @JvmStatic
    fun put(key: String, value: Any) {
        cache.put(key, value)
    }

    @JvmStatic
    fun clear() {
        cache.evictAll()
    }
}
