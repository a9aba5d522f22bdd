package cache

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import java.io.File

/** Decoded pictures kept in memory by path, up to an eighth of the heap. */
class BitmapCache private constructor() {

    private val cache = object : LruCache<String, Bitmap>(maxBytes()) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount.coerceAtLeast(1)
    }

    /** The picture at [path], decoded once and then served from memory; null if missing or unreadable. */
    fun load(path: String?): Bitmap? {
        if (path.isNullOrEmpty()) return null
        cache.get(path)?.let { return it }
        val file = File(path)
        if (!file.isFile || file.length() == 0L) return null
        val bitmap = BitmapFactory.decodeFile(path) ?: return null
        cache.put(path, bitmap)
        return bitmap
    }

    /** Forgets every cached picture (used when memory runs low). */
    fun clear() {
        cache.evictAll()
    }

    companion object {
        private val shared by lazy { BitmapCache() }

        @JvmStatic
        fun getInstance(): BitmapCache = shared

        private fun maxBytes(): Int = (Runtime.getRuntime().maxMemory() / 8).coerceIn(1L, Int.MAX_VALUE.toLong()).toInt()
    }
}
