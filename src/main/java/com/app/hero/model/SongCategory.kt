package com.app.hero.model

enum class SongCategory {
    Normal,
    /** Sung together by link-mic users. */
    Chorus,
}
