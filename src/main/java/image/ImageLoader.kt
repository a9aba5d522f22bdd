package image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache

/** Decodes images from files and keeps the bitmaps in memory (up to 16 MB). */
object ImageLoader {
    private val cache = object : LruCache<String, Bitmap>(16 * 1024 * 1024) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount.coerceAtLeast(1)
    }

    fun load(path: String): Bitmap? =
        cache.get(path) ?: BitmapFactory.decodeFile(path)?.also { cache.put(path, it) }

    fun clearMemory() {
        cache.evictAll()
    }
}
