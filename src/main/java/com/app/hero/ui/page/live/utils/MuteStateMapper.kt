/*
 * Maps mute flags to MUTE_ON/MUTE_OFF strings and back; other strings or null give null.
 */
package com.app.hero.ui.page.live.utils

object MuteStateMapper {

    fun parseMuteState(mute: String?): Boolean? = when (mute) {
        "MUTE_ON" -> true
        "MUTE_OFF" -> false
        else -> null
    }

    fun formatMuteState(mute: Boolean): String = if (mute) "MUTE_ON" else "MUTE_OFF"

}
