package util

import android.util.LruCache

/** Downloaded resources (lyrics among them) kept in memory by key, up to 8 MB. */
class ResourceCache private constructor() {
    private val cache = object : LruCache<String, ByteArray>(8 * 1024 * 1024) {
        override fun sizeOf(key: String, value: ByteArray): Int = value.size.coerceAtLeast(1)
    }

    fun get(key: String?): ByteArray? = key?.let { cache.get(it) }

    fun clear() {
        cache.evictAll()
    }

    companion object {
        private val instance = ResourceCache()

        @JvmStatic
        fun getInstance(): ResourceCache = instance
    }
}
