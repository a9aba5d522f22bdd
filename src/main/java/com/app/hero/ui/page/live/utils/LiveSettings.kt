package com.app.hero.ui.page.live.utils

import android.content.Context

/**
 * The live session's settings: whether chat text is converted (simplified to traditional
 * characters) when stored, and whether the user's own messages skip that conversion.
 */
class LiveSettings(
    @Volatile var isConvertEnabled: Boolean = false,
    @Volatile var skipSelfConvert: Boolean = true,
) {
    companion object {
        private const val PREFS = "live_settings"
        private const val KEY_CONVERT = "convert_enabled"
        private const val KEY_SKIP_SELF = "skip_self_convert"

        /** The settings saved in the app's preferences (defaults when none were saved). */
        @JvmStatic
        fun load(context: Context): LiveSettings {
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            return LiveSettings(
                isConvertEnabled = prefs.getBoolean(KEY_CONVERT, false),
                skipSelfConvert = prefs.getBoolean(KEY_SKIP_SELF, true),
            )
        }
    }
}
