package http

import android.content.Context
import okhttp3.Cache
import java.io.File

/** The process-wide HTTP disk cache (one OkHttp Cache per directory). */
object HttpDiskCache {
    private const val MAX_SIZE = 50L * 1024 * 1024

    @Volatile
    private var cache: Cache? = null

    fun httpCache(context: Context): Cache =
        cache ?: synchronized(this) {
            cache ?: Cache(File(context.cacheDir, "http_cache"), MAX_SIZE).also { cache = it }
        }
}
