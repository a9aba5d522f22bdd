package config

import appinfo.AppConfig

/** Build-time switches. Debug is on for debuggable builds, or when set (tests). */
object BuildFlags {
    @Volatile
    private var debugOverride: Boolean? = null

    @JvmStatic
    fun isDebug(): Boolean = debugOverride ?: AppConfig.isDebuggable()

    @JvmStatic
    fun setDebug(debug: Boolean?) {
        debugOverride = debug
    }
}
