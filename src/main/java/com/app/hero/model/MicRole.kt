package com.app.hero.model

/** The current user's role in the song being sung in the room. */
enum class MicRole {
    Audience,
    Singer,
    Chorus,
    Compere;

    companion object {
        @JvmStatic
        fun fromValue(value: Int): MicRole = entries.getOrElse(value) { Audience }
    }
}
