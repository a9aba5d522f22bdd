/*
 * Typed get and put over one private SharedPreferences file, which init opens or else store()
 * opens on first use, and later calls reuse.
 */
package prefs

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

/** The app's key-value settings, kept in one SharedPreferences file. */
object AppPreferences {
    private const val FILE = "app_preferences"

    @Volatile
    private var prefs: SharedPreferences? = null

    @JvmStatic
    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)
    }

    private fun store(): SharedPreferences {
        // Without init, the running Application is fetched by reflection and passed to init, which
        // sets prefs for the !! below.
        prefs?.let { return it }
        // Not initialised yet: use the running Application.
        val app = Class.forName("android.app.ActivityThread")
            .getMethod("currentApplication").invoke(null) as Application
        init(app)
        return prefs!!
    }

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T> get(key: String, default: T): T {
        val p = store()
        // A missing key gives default without a typed read, and put(key, null) removes the key, so
        // it then reads as default.
        if (!p.contains(key)) return default
        // Dispatch follows the runtime type of default, so get("n", 0) reads an Int, while a null
        // or other default reads a String.
        return when (default) {
            is Int -> p.getInt(key, default)
            is Long -> p.getLong(key, default)
            is Boolean -> p.getBoolean(key, default)
            is Float -> p.getFloat(key, default)
            is String -> p.getString(key, default)
            else -> p.getString(key, null)
        } as T
    }

    @JvmStatic
    fun put(key: String, value: Any?) {
        store().edit().apply {
            when (value) {
                null -> remove(key)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Boolean -> putBoolean(key, value)
                is Float -> putFloat(key, value)
                else -> putString(key, value.toString())
            }
        }.apply()
    }
}
