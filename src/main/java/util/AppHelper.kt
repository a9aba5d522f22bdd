package util

import appinfo.AppConfig
import cache.MemoryCache

object AppHelper {
    /** True when the heap can still take [bytes] more with a 1 MB margin. */
    @JvmStatic
    fun hasEnoughMemory(bytes: Int): Boolean {
        val rt = Runtime.getRuntime()
        val free = rt.maxMemory() - (rt.totalMemory() - rt.freeMemory())
        return free - bytes.toLong() > 1024L * 1024L
    }

    /** Drops the in-memory caches and asks the VM to collect. */
    @JvmStatic
    fun releaseMemory() {
        MemoryCache.clear()
        System.gc()
    }

    @JvmStatic
    fun getString(resId: Int): String = AppConfig.context?.getString(resId) ?: ""
}
