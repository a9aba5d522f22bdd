package appinfo

import android.content.Context
import android.content.pm.ApplicationInfo

/**
 * The application context and the app's version, for code that has no context of its own.
 * The Application calls [init] in onCreate.
 */
object AppConfig {
    @Volatile
    private var appContext: Context? = null

    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext ?: context
    }

    /** The context given to [init], else the running Application (via base.AppSession). */
    @JvmStatic
    val context: Context?
        get() = appContext ?: runCatching { base.AppSession.context }.getOrNull()

    @JvmStatic
    fun versionName(): String {
        val ctx = context ?: return ""
        return runCatching {
            ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName
        }.getOrNull() ?: ""
    }

    @JvmStatic
    fun isDebuggable(): Boolean {
        val ctx = context ?: return false
        return (ctx.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }
}
